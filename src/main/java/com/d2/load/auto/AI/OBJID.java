/*
 * Identifies a game object by three ints; equals and hashCode use all three, so it works as a map
 * key.
 */
package com.d2.load.auto.AI;

public class OBJID {
	public int	m_Obj1;
	public int	m_Obj2;
	public int	m_Obj3;

	@Override
	public boolean equals(Object obj) {
		OBJID other = (OBJID) obj;
		if ((other.m_Obj1 == m_Obj1) && (other.m_Obj2 == m_Obj2) && other.m_Obj3 == m_Obj3)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		int result = m_Obj1;
		result = 31 * result + m_Obj2;
		result = 31 * result + m_Obj3;
		return result;
	}
}
