package com.d2.load.auto.AI;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart beats of the AI routines: each may run once its frequency in ms has passed.
 */
public class HeartMaster {
	static class Heart {
		IAI		m_AI;
		int		m_Frequency;
		long	m_Last;
	}

	List<Heart> m_Heart = new ArrayList<Heart>();

	public void AddHeart(IAI ai, int frequency) {
		Heart h = new Heart();
		h.m_AI = ai;
		h.m_Frequency = frequency;
		// The first run waits a full frequency from the add.
		h.m_Last = System.currentTimeMillis();
		m_Heart.add(h);
	}

	public int GetHeartCount() {
		return m_Heart.size();
	}

	/**
	 * index runs from 0 to GetHeartCount()-1.
	 */
	public IAI GetAI(int index) {
		return m_Heart.get(index).m_AI;
	}

	/** True once frequency ms have passed since the last run (or the add); the wait then restarts. */
	public boolean CanRunHeart(int index) {
		Heart h = m_Heart.get(index);
		long now = System.currentTimeMillis();
		// The wait is measured from the last actual run, so a late run pushes later ones back.
		if (now - h.m_Last < h.m_Frequency)
			return false;
		h.m_Last = now;
		return true;
	}
}
