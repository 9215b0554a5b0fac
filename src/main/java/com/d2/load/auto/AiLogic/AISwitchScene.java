/*
 * Wanders a bot between its nation's scenes and a shared list of other scenes, and reacts when it
 * stops moving. Nation picks a row of m_NationScene. A Run whose x and z each moved less than 0.01
 * counts as stationary, and every third such Run sends either 53 or 50. Moving Runs record the
 * position and send 50 on the first one. After that they pick a target from the nation row or from
 * otherscene, depending on m_flag, and send 53 with it.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.IAI;
import com.d2.load.auto.AI.IClient;
import com.d2.load.auto.AI.OBJID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogicTool;

public class AISwitchScene implements IAI
{
int tickCount = 0;  
float oldx = 0.0f;
float oldz = 0.0f;
int oldsceneid = -1; 
/**
 * 0 draws targets from the nation row and 1 from otherscene; -1 holds only until the first moving
 * Run.
 */
int m_flag = -1;
static int[] nation0 = {111,2101,2102,2103};
static int[] nation1 = {121,2201,2202,2203};
static int[] nation2 = {151,2501,2502,2503};
static int[] nation3 = {141,2401,2402,2403};
static int[] nation4 = {131,2301,2302,2303};
static int[][] m_NationScene = {nation0,nation1,nation2,nation3,nation4};


/**
 * Indices come from RandInt(0, OtherSceneCount-1), so this matches the 11 entries of otherscene.
 */
static int OtherSceneCount = 11;
static int[] otherscene = {161,171,
  2601,2602,2603,2604,2605,
  2701,2702,2703,2704};

int samecount = 0;
/**
 * Counts choosing Runs since the last mode change. While it is below 3 the draw is forced to 0, so
 * a switch can happen no earlier than the third choosing Run.
 */
int changeserverflag = 0;
  AISwitchScene()
  {
  }

  public boolean Init(IClient client)
  {
    // AI的初始化
    return true;
  }

  public void Run(IClient client)
  {
    OBJID self = client.GetSelf();
    int nation = client.QueryInt(self, "Nation");    
    float x = client.PosX(self);
    float z = client.PosZ(self);
    // Nation indexes m_NationScene directly, so it must be 0 to 4.
    int[] nationscene = m_NationScene[nation];
    
    // On the first Run the old position is 0,0, so a bot at the origin counts as stationary;
    // tickCount!=1 skips the check on the second Run.
    if((Math.abs(x-oldx)<0.01f && Math.abs(z-oldz)<0.01f)&&tickCount!=1)
    {
      samecount ++;
      // The acting stationary Runs alternate: after 53 to the second nation scene, oldsceneid is
      // that scene, so the next acting Run sends 50 and resets it to the first.
      if(samecount%3==0)
      {
        if(oldsceneid == nationscene[0])
        {
          oldsceneid = nationscene[1];
          VarList var = new VarList();
          var.AddInt(oldsceneid);
          client.Custom(53, var);
        }else
        {
          oldsceneid = nationscene[0];
          m_flag = 0;
          client.Custom(50, null);
        }
      }
      return;
    }
    samecount = 0;
    oldx = x;
    oldz = z;
    
    // The post-increment lets only the first moving Run enter here.
    if(tickCount++==0)
    {
      client.Custom(50, null);
      oldsceneid = nationscene[0];
      m_flag = 0;
      return;
    }
    int gosceneid=-1;
    
    changeserverflag ++;
    if(m_flag==0)
    {
      int randint = LogicTool.RandInt(0, 100);
      
      if(changeserverflag<3)
        randint = 0;
      if(randint>=80)
      {
         m_flag = 1;
         randint = LogicTool.RandInt(0, OtherSceneCount-1);
         gosceneid = otherscene[randint];
         changeserverflag = 0;
      }else
      {
        randint = LogicTool.RandInt(0, 3);
        gosceneid = nationscene[randint]; 
      }
    }else
    {
      int randint = LogicTool.RandInt(0, 100);
      if(changeserverflag<3)
        randint = 0;
      if(randint>80)
      {
         m_flag = 0;
         client.Custom(50, null);
         changeserverflag = 0;
         return;
      }
      randint = LogicTool.RandInt(0, OtherSceneCount-1);
      gosceneid = otherscene[randint];
    }
    
    VarList var = new VarList();
    var.AddInt(gosceneid);
    oldsceneid = gosceneid;
    client.Custom(53, var);
    // tickCount was already incremented above, so 54 is sent only when that count is a multiple of
    // 3.
    if(tickCount%3==0)
    {
      VarList var1 = new VarList();
      client.Custom(54, var1);
    }
  }
}
