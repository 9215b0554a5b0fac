package com.d2.load.auto.AI;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds AI routines to a client; subclasses add them with AddAI.
 */
public abstract class AICreate {
	Client m_Client;
	Map<String, IAI> m_AI = new HashMap<String, IAI>();

	public void SetClient(Client client) {
		m_Client = client;
	}

	/** Initialises ai and runs it on the client every frequency ms (plus the client's jitter). */
	protected void AddAI(int frequency, IAI ai, String name) {
		// SetClient must come first. Init runs before the client schedules ai, and its result is
		// ignored.
		ai.Init(m_Client);
		m_Client.AddAI(ai, frequency);
		// A repeated name replaces the map entry, but the earlier ai stays scheduled.
		m_AI.put(name, ai);
	}
}
