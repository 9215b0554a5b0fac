/*
 * Registers each bot behaviour with AICreate through AddAI, passing a number and a name for each.
 */
package com.d2.load.auto.AiLogic;

import com.d2.load.auto.AI.AICreate;

public class AIMain extends AICreate
{
  public void AI_Main() 
  {
    AddAI(10000, new AIFirst(), "AIFirst");
    AddAI(9000, new AISwitchScene(), "AISwitchScene");
    AddAI(18000, new AISelectNpc(), "AISelectNpc");
    AddAI(10000, new AIChat(), "AIChat");
    AddAI(1000, new AIGoScene(), "AIGoScene");
    AddAI(15000, new AISendMail(), "AISendMail");
    
    AddAI(30000, new AISingleGate(), "AISingleGate");
    AddAI(30000, new AIMulGate(), "AIMulGate");
  }
}
