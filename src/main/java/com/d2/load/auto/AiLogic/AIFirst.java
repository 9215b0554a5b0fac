/*
 * A bot behaviour that, on its first Run, sends three GM commands through custom message 1000:
 * "sel" with the bot's own three object id parts, then "shutfreshguide", then "addexp" 10000000.
 * Every later Run acts only when the bot's State property reads 2. It then sends message 34 with
 * argument 0, sends "sel" again, and sets HP and MP to the values read from MaxHP and MaxMP.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.load.auto.AI.OBJID;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.Tools.VarList;

public class AIFirst implements IAI
{
/**
 * Zero only before the first Run's setup; the increment keeps that setup to a single Run per
 * instance.
 */
int initStep = 0;
  public boolean Init(IClient client)
  {
    return true;
  }
@Override
  public void Run(IClient client)
  {
    if(initStep==0){
      VarList gmvar = new VarList();
      gmvar.AddString("sel");
      PlatObject vobj = new PlatObject();
      OBJID self = client.GetSelf();
      vobj.put("obj1", self.m_Obj1);
      vobj.put("obj2", self.m_Obj2);
      vobj.put("obj3", self.m_Obj3);
      // The three id parts are packed into a PlatObject and sent as its string with type tag 5;
      // the State 2 branch repeats this same block.
      gmvar.AddTypeValue(5, vobj.toString());
      client.Custom(1000, gmvar);
      gmvar = new VarList();
      gmvar.AddString("shutfreshguide");
      client.Custom(1000, gmvar);
      
      gmvar = new VarList();
      gmvar.AddString("addexp");
      gmvar.AddString("10000000");
      client.Custom(1000, gmvar);
      
      initStep++;
    }else{
      if(client.QueryInt(client.GetSelf(), "State")==2){
        //复活
        VarList gmvar = new VarList();
        gmvar.AddInt(0);
        client.Custom(34, gmvar);
        //设置GM工具
        gmvar = new VarList();
        gmvar.AddString("sel");
        PlatObject vobj = new PlatObject();
        OBJID self = client.GetSelf();
        vobj.put("obj1", self.m_Obj1);
        vobj.put("obj2", self.m_Obj2);
        vobj.put("obj3", self.m_Obj3);
        gmvar.AddTypeValue(5, vobj.toString());
        client.Custom(1000, gmvar);
        
        //恢复HP MP
        int maxhp = client.QueryInt(client.GetSelf(), "MaxHP");
        int maxmp = client.QueryInt(client.GetSelf(), "MaxMP");
        // Each value is sent as a decimal string, so a MaxHP of 5000 sends setvalue, HP, 5000.
        gmvar = new VarList();
        gmvar.AddString("setvalue");
        gmvar.AddString("HP");
        gmvar.AddString(String.valueOf(maxhp));
        client.Custom(1000, gmvar);
        
        gmvar = new VarList();
        gmvar.AddString("setvalue");
        gmvar.AddString("MP");
        gmvar.AddString(String.valueOf(maxmp));
        client.Custom(1000, gmvar);
        
        
      }
    }
  }
}
