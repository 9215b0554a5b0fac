package com.d2.load.ln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.d2.load.auto.AI.IClient;
import com.d2.load.auto.AI.OBJID;
import com.d2.load.auto.AiLogic.AIFirst;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.stub.GameServer;

/**
 * LoadTestMain against the game server stand-in through the native DmNetClient stand-in, driven as
 * main and run drive it, short of run's System.exit at RUNTIMES.
 */
public class LoadTestMainTest {
	static GameServer game, create;

	/** Starts the stand-in g on port and port + 1 unless it runs, then the clients of props. */
	static synchronized GameServer start(String props, GameServer g, int port) throws Exception {
		if (g == null)
			g = new GameServer(port, port + 1).start();
		// pro is the static properties path that LoadTestMain reads.
		LoadTestMain.pro = new File(LoadTestMainTest.class.getResource(props).toURI()).getPath();
		new LoadTestMain().m_JavaClient.Init(new Config());
		return g;
	}

	static void await(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Polls every 100 ms and returns silently on timeout, leaving the failure to the asserts
		// that follow.
		while (!done.call() && System.currentTimeMillis() < end)
			Thread.sleep(100);
	}

	static boolean stopped() {
		for (LoadTestThread t : JavaDmClient.m_LoadTest)
			if (t.m_Thread.isAlive())
				return false;
		return true;
	}

	/** Log in, create and select roles, own object, AIs send; one client switches server. */
	@Test
	public void clientsPlay() throws Exception {
		game = start("/load/loadtest.properties", game, 7430);
		// Waits for all three clients to send commands and for one to switch server.
		await(40000, () -> game.commanded.size() == 3 && game.switched.size() == 1);
		for (int i = 0; i < 3; i++)
			assertTrue(game.roles.containsKey("loadt" + i));
		// Message 52 must arrive three times, once per client.
		assertEquals(3, game.received.get(52).get());
		assertEquals(3, game.commanded.size());	// only after its own object does a client's AI run
		assertEquals(1, game.switched.size());
		assertEquals(1, game.received.get(4).get());
		// stopped() is checked right after without waiting, so CloseThread must end each thread
		// before it returns.
		for (LoadTestThread t : JavaDmClient.m_LoadTest)
			t.CloseThread();
		assertTrue(stopped());
	}

	/** A later tick that finds the character dead (State 2) revives it and sets HP and MP to their maximums. */
	@Test
	public void firstAiRevives() {
		List<String> sent = new ArrayList<String>();
		IClient client = (IClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IClient.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "GetSelf": return new OBJID();
				case "QueryInt": return "State".equals(a[1]) ? 2 : "MaxHP".equals(a[1]) ? 120 : 50;
				case "Custom":
					VarList v = (VarList) a[1];
					if (v.Size() == 3)
						sent.add(v.GetValue(0) + " " + v.GetValue(1) + " " + v.GetValue(2));
					return true;
				default: return null;
			}
		});
		AIFirst ai = new AIFirst();
		// The output of the first Run is discarded; only a later tick is expected to revive.
		ai.Run(client);
		sent.clear();
		ai.Run(client);
		assertEquals("[setvalue HP 120, setvalue MP 50]", sent.toString());
	}

	/** mode=create creates a role and stops its thread instead of hanging in it. */
	@Test
	public void createModeStops() throws Exception {
		create = start("/load/loadtest-create.properties", create, 7432);
		await(10000, LoadTestMainTest::stopped);
		assertTrue(stopped());
		assertEquals(3, create.roles.size());
		// In create mode no client sends message 52, so nothing was counted for it.
		assertEquals(null, create.received.get(52));
	}

	/** In create mode the thread that clients share stops only once every one of them has a role. */
	@Test
	public void createWaitsForEveryClient() throws Exception {
		LoadTestMain.pro = new File(getClass().getResource("/load/loadtest-create.properties").toURI()).getPath();
		LoadTestThread t = new LoadTestThread(64, 0);
		t.AddClient(new Config(), "loadt0", 0);
		t.AddClient(new Config(), "loadt1", 1);
		t.Start();
		byte[] role = "{\"rolecount\":1}".getBytes();
		// 5 bytes for the string's length field and terminator, on top of the text.
		SendMsg m = new SendMsg(5 + role.length);
		m.AddString(role, role.length);
		m.SetType(51);
		byte[] msg = m.GetData();
		// Client 0 now has a role, but client 1 has none, so the thread has to stay alive.
		t.read(0, new RecvMsg(msg, msg.length));
		t.m_Thread.join(500);
		assertTrue(t.m_Thread.isAlive());
		t.read(1, new RecvMsg(msg, msg.length));
		t.m_Thread.join(5000);
		assertFalse(t.m_Thread.isAlive());
	}
}
