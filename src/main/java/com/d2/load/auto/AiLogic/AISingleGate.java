/*
 * Moves a bot into scene 3101 and then configures and starts a single gate on each Run inside it,
 * through GM commands on custom message 1000. The first Run sends "sel" with the bot's object id.
 * Outside 3101 a Run only sends "ss" with the scene id. Inside, it sets SGateType 2, SGateIsStart
 * 1, SGateReliveCnt 2 and a random SGateCurOrder, then sends message 371.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.load.auto.AI.OBJID;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogicTool;

public class AISingleGate implements IAI
{
int sceneid = 3101;      
  public boolean Init(IClient client)
  {
    return true;
  }

  /**
   * Becomes 1 after the first "sel", so selection is sent once per instance.
   */
  int selSent = 0;
  public void Run(IClient client)
  {
    // This list is only used by "sel"; each later command gets a new list, so no Custom call sees
    // arguments left over from another.
    VarList gmvar = new VarList();
    if(selSent==0){
      gmvar.AddString("sel");
      PlatObject vobj = new PlatObject();
      OBJID self = client.GetSelf();
      vobj.put("obj1", self.m_Obj1);
      vobj.put("obj2", self.m_Obj2);
      vobj.put("obj3", self.m_Obj3);
      gmvar.AddTypeValue(5, vobj.toString());
      client.Custom(1000, gmvar);
      selSent++;
    }
    
    if(client.QueryInt(client.GetSelf(), "LogicSceneId")!=sceneid){
      //ss
      gmvar = new VarList();
      gmvar.AddString("ss");
      gmvar.AddString(String.valueOf(sceneid));
      client.Custom(1000, gmvar);
    }else{
      //set gatetype
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("SGateType");
      gmvar.AddString("2");
      client.Custom(1000, gmvar);
      //set SGateIsStart
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("SGateIsStart");
      gmvar.AddString("1");
      client.Custom(1000, gmvar);
      
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("SGateReliveCnt");
      gmvar.AddString("2");
      client.Custom(1000, gmvar);
      
      //随机命令
      int order = LogicTool.RandInt(10, 140);
      // A new order from RandInt(10, 140) is drawn on every Run spent in the scene, so each gate
      // start carries a freshly drawn value.
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("SGateCurOrder");
      gmvar.AddString(String.valueOf(order));
      client.Custom(1000, gmvar);
      
      client.Custom(371, null);
    }
    
  }
  
}
