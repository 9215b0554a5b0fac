package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.serv.game.Public.LogicTool;

public class AISelectNpc implements IAI
{
  public boolean Init(IClient client)
  {
    return true;
  }

  /**
   * Selects a random npc in view; does nothing when there is none.
   */
  public void Run(IClient client)
  {
    int count = client.GetNpcCount();
    if(count<=0)
      return;
    // RandInt includes both ends, so count-1 keeps the index in range.
    client.SelectNpc(client.GetNpc(LogicTool.RandInt(0, count-1)));
  }
}
