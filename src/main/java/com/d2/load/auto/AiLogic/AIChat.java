/*
 * Chat routine: each run sends one line naming the client's own object through custom command 20.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.serv.game.Kernel.Tools.VarList;

public class AIChat implements IAI
{
/**
 * Custom id of a chat line.
 */
public static final int CUSTOM_CHAT = 20;
  public boolean Init(IClient client)
  {
    return true;
  }

  /**
   * Sends one chat line.
   */
  public void Run(IClient client)
  {
    VarList var = new VarList();
    // The Name is queried on every run.
    var.AddString("chat from " + client.QueryString(client.GetSelf(), "Name"));
    client.Custom(CUSTOM_CHAT, var);
  }
}
