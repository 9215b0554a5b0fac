package com.d2.load.auto.AI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeartMasterTest {

	/** A heart runs once its frequency has passed since the add or its last run, then waits again. */
	@Test
	public void runsOncePerFrequency() throws InterruptedException {
		HeartMaster hm = new HeartMaster();
		IAI slow = new IAI() {
			public boolean Init(IClient client) {
				return true;
			}

			public void Run(IClient client) {
			}
		};
		// Hearts are indexed in the order they were added: 0 waits 60 seconds and 1 waits 150 ms.
		hm.AddHeart(slow, 60000);
		hm.AddHeart(slow, 150);
		assertFalse(hm.CanRunHeart(1));
		Thread.sleep(200);
		assertTrue(hm.CanRunHeart(1));
		// A run restarts the wait, so an immediate second check is false.
		assertFalse(hm.CanRunHeart(1));
		assertFalse(hm.CanRunHeart(0));
		Thread.sleep(200);
		assertTrue(hm.CanRunHeart(1));
	}
}
