package com.d2.serv.game.Public;

import java.util.concurrent.ThreadLocalRandom;

public class LogicTool {
	/** Uniform random int from min to max, both ends included. */
	public static int RandInt(int min, int max) {
		// max+1 because nextInt excludes its upper bound; min must not exceed max.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}
}
