/*
 * Holds the objects a client knows. Every other object sits in the id map and in exactly one of
 * the npc or player lists, chosen by its type when added. The client's own object is held only in
 * m_Self, where GetObject and the position lookups find it. Deleting or clearing also calls Clear
 * on each object.
 */
package com.d2.load.auto.AI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects a client knows: its own object, players and npcs.
 */
public class ObjectMaster {
	/** Object type of a person: filed as a player; every other type is an npc. */
	public static final int TYPE_PLAYER = 4;

	ObjectEntity				m_Self;
	Map<OBJID, ObjectEntity>	m_Object	= new HashMap<OBJID, ObjectEntity>();
	List<ObjectEntity>			m_Npc		= new ArrayList<ObjectEntity>();
	List<ObjectEntity>			m_Player	= new ArrayList<ObjectEntity>();

	void SetSelf(ObjectEntity self) {
		m_Self = self;
	}

	void AddObject(OBJID id, ObjectEntity obj) {
		// Adding under an existing id first deletes the old entity, so an id never sits in a list
		// twice.
		DelObject(m_Object.get(id));
		m_Object.put(id, obj);
		(obj.m_ObjectType == TYPE_PLAYER ? m_Player : m_Npc).add(obj);
	}

	/** Finds the client's own object too. */
	ObjectEntity GetObject(OBJID id) {
		if (m_Self != null && m_Self.m_ID.equals(id))
			return m_Self;
		return m_Object.get(id);
	}

	boolean IsSelf(ObjectEntity obj) {
		return obj == m_Self;
	}

	float PosX(OBJID id) {
		ObjectEntity obj = GetObject(id);
		// An unknown id gives position 0 instead of an error.
		return obj == null ? 0 : obj.PosX();
	}

	float PosZ(OBJID id) {
		ObjectEntity obj = GetObject(id);
		return obj == null ? 0 : obj.PosZ();
	}

	int GetNpcCount() {
		return m_Npc.size();
	}

	ObjectEntity GetNpc(int index) {
		// An index past the end gives null.
		return index < m_Npc.size() ? m_Npc.get(index) : null;
	}

	int GetPlayerCount() {
		return m_Player.size();
	}

	ObjectEntity GetPlayer(int index) {
		// Unlike GetNpc, an index past the end throws IndexOutOfBoundsException.
		return m_Player.get(index);
	}

	void DelObject(ObjectEntity obj) {
		// Only an object still in the map is removed and cleared, so deleting it a second time
		// does nothing.
		if (obj == null || m_Object.remove(obj.m_ID) == null)
			return;
		m_Npc.remove(obj);
		m_Player.remove(obj);
		obj.Clear();
	}

	void Clear() {
		for (ObjectEntity obj : m_Object.values())
			obj.Clear();
		if (m_Self != null)
			m_Self.Clear();
		m_Object.clear();
		m_Npc.clear();
		m_Player.clear();
		m_Self = null;
	}
}
