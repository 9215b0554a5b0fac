/*
 * Cycles a bot between a configured scene and back. The first Run sends message 53 with the
 * GoSceneId config value. Later Runs send 54 when a draw from RandInt(0, 100) exceeds 90, and the
 * Run after that sends 50 and clears both fields so the cycle starts again.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogicTool;

public class AIGoScene implements IAI
{
int flag = 0;  
int gohome = 0;
  public boolean Init(IClient client)
  {
    return true;
  }

  public void Run(IClient client)
  {
    if(flag==0)
      {
        // The increment comes before the config check, so a missing GoSceneId still sends later
        // Runs to the random branch.
        flag ++;
        String gosceneid = client.GetConfigValue("GoSceneId");
        if(gosceneid==null)
          return;
        // A non-numeric GoSceneId makes Integer.valueOf throw NumberFormatException.
        int sid = Integer.valueOf(gosceneid);
        VarList var = new VarList();
        var.AddInt(sid);
        client.Custom(53, var);
      }else
        {
          if(gohome == 1)
            {
              client.Custom(50, null);
              flag = 0;
              gohome = 0;
            }else{
              int randint = LogicTool.RandInt(0, 100);
              if(randint>90)
                {
                  gohome = 1;
                  client.Custom(54, null);
              }
            }
        }
  }
}
