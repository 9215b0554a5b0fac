/*
 * Drives a bot toward scene 5001 and then into fights there through GM commands on custom message
 * 1000. The first Run sends "sel" with the bot's object id. While LogicSceneId differs from 5001,
 * each Run sets AtTollGateID, AtSubTollGate, AtFightMonstePointID and FightMonsterPointState to
 * fixed values and then sends "ss" with the scene id. Inside 5001, each Run where
 * FightMonsterPointState reads 1 sends message 313 with the stored point id.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.load.auto.AI.OBJID;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.Tools.VarList;

public class AIMulGate implements IAI
{
int sceneid = 5001;      
  public boolean Init(IClient client)
  {
    return true;
  }

  /**
   * Becomes 1 after the first "sel", so selection is sent once per instance, on the same Run that
   * may also send the scene commands.
   */
  int selSent = 0;
  public void Run(IClient client)
  {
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
    
    // The setvalue commands go out before "ss" and repeat on every Run until LogicSceneId equals
    // 5001.
    if(client.QueryInt(client.GetSelf(), "LogicSceneId")!=sceneid){
      //set AtTollGateID
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("AtTollGateID");
      gmvar.AddString(String.valueOf(100000));
      client.Custom(1000, gmvar);
      //set AtSubTollgate
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("AtSubTollGate");
      gmvar.AddString(String.valueOf(200001));
      client.Custom(1000, gmvar);
        
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("AtFightMonstePointID");
      gmvar.AddString(String.valueOf(300011));
      client.Custom(1000, gmvar);
      
      gmvar = new VarList();
      gmvar.AddString("setvalue");
      gmvar.AddString("FightMonsterPointState");
      gmvar.AddString(String.valueOf(1));
      client.Custom(1000, gmvar);
      
      //ss
      gmvar = new VarList();
      gmvar.AddString("ss");
      gmvar.AddString(String.valueOf(sceneid));
      client.Custom(1000, gmvar);
    }else{
      if(client.QueryInt(client.GetSelf(), "FightMonsterPointState")==1){       
        //fight at the current monster point
          int AtFightMonstePointID= client.QueryInt(client.GetSelf(), "AtFightMonstePointID");
         VarList msg = new VarList();
         msg.AddInt(AtFightMonstePointID);
         client.Custom(313, msg);   
      }
    }
  }
  
}
