/*
 * Runs in a cycle of seven. Phases 0 to 4 each send message 145 with the bot's Name and a fixed
 * text, phase 5 sends nothing, and phase 6 sends message 144 with no arguments.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.load.auto.AI.OBJID;
import com.d2.serv.game.Kernel.Tools.VarList;

public class AISendMail implements IAI
{
int flag = 0;  
  public boolean Init(IClient client)
  {
    return true;
  }
  
  
  public void Run(IClient client)
  {
    int phase = flag%7;
    if(phase!=5&&phase!=6)
      {
        VarList var = new VarList();
        OBJID self = client.GetSelf();
        var.AddString(client.QueryString(self,"Name"));
        var.AddString("我是机器人，我给自己发邮件！");
        client.Custom(145, var);
      }
    if(phase==6)
      client.Custom(144, null);
    flag ++;
  }
}
