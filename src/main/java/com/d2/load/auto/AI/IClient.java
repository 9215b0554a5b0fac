package com.d2.load.auto.AI;

import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * What an AI routine sees of its client: the world it knows and the commands it can send.
 */
public interface IClient {
	OBJID GetSelf();

	/**
	 * customid picks the command; args carries its typed values.
	 */
	boolean Custom(int customid, VarList args);

	int QueryInt(OBJID id, String pro);

	String QueryString(OBJID id, String pro);

	String GetConfigValue(String key);

	float PosX(OBJID id);

	float PosZ(OBJID id);

	int GetNpcCount();

	/**
	 * index runs from 0 to GetNpcCount()-1.
	 */
	OBJID GetNpc(int index);

	void SelectNpc(OBJID id);
}
