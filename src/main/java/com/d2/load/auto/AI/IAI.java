package com.d2.load.auto.AI;

/**
 * One AI routine of a simulated client, run by the client's heart beat.
 */
public interface IAI {
	/**
	 * AICreate.AddAI calls this once before the first Run and does not check the result.
	 */
	boolean Init(IClient client);

	void Run(IClient client);
}
