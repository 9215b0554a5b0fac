package com.d2.load.ln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.d2.stub.GameServer;

/**
 * LoadTestMain against the game server stand-in through the native DmNetClient stand-in, driven as
 * main and run drive it, short of run's System.exit at RUNTIMES.
 */
public class LoadTestMainTest {
	static GameServer game, create;

	static LoadTestMain start(String props) throws Exception {
		LoadTestMain.pro = new File(LoadTestMainTest.class.getResource(props).toURI()).getPath();
		LoadTestMain l = new LoadTestMain();
		l.m_JavaClient.Init(new Config());
		return l;
	}

	static void await(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end)
			Thread.sleep(100);
	}

	static boolean stopped() {
		for (LoadTestThread t : JavaDmClient.m_LoadTest)
			if (t.m_Thread.isAlive())
				return false;
		return true;
	}

	/** Job 1: log in, create and select roles, own object, AIs send; one client switches server. */
	@Test
	public void clientsPlay() throws Exception {
		synchronized (LoadTestMainTest.class) {
			if (game == null)
				game = new GameServer(7430, 7431).start();
		}
		start("/load/loadtest.properties");
		await(40000, () -> game.commanded.size() == 3 && game.switched.size() == 1);
		for (int i = 0; i < 3; i++)
			assertTrue(game.roles.containsKey("loadt" + i));
		assertEquals(3, game.received.get(52).get());
		assertEquals(3, game.commanded.size());	// only after its own object does a client's AI run
		assertEquals(1, game.switched.size());
		assertEquals(1, game.received.get(4).get());
		for (LoadTestThread t : JavaDmClient.m_LoadTest)
			t.CloseThrad();
		assertTrue(stopped());
	}

	/** Job 2: mode=create creates a role and stops its thread instead of hanging in it. */
	@Test
	public void createModeStops() throws Exception {
		synchronized (LoadTestMainTest.class) {
			if (create == null)
				create = new GameServer(7432, 7433).start();
		}
		start("/load/loadtest-create.properties");
		await(10000, LoadTestMainTest::stopped);
		assertTrue(stopped());
		assertFalse(create.roles.isEmpty());
		assertEquals(null, create.received.get(52));
	}
}
