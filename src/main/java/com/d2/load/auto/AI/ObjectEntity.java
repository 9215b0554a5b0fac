/*
 * Holds one mirrored game object: id, type, x/z position, parent, container slots and property,
 * record and box tables. Table operations are delegated to PropertyMaster, RecordMaster and
 * BoxMaster, and Client fills and updates these entities from server messages.
 */
package com.d2.load.auto.AI;

import java.util.ArrayList;
import java.util.List;

// 对象结构
public class ObjectEntity {
	OBJID						m_ID;						// ID
	String m_ClassName;
	String						m_Config;					// 配置
	int							m_ObjectType;				// 类型
	float						m_X;						// 坐标x
	float						m_Z;						// 坐标z
	OBJID						m_Parent;					// 父对象ID
	int							m_Cap;						// 袋子的容量
	List<OBJID>					m_Child	= new ArrayList<OBJID>();	// 子对象ID
	PropertyMaster				m_PropertyMaster		= new PropertyMaster();		// 属性
	RecordMaster				m_RecordMaster			= new RecordMaster();		// 记录
	BoxMaster					m_BoxMaster			= new BoxMaster();			// 位置索引
									
	
	float PosX() {
		return m_X;
	}
	
	float PosZ() {
		return m_Z;
	}
	
	void AddBox(String name, OBJID obj) {
		m_BoxMaster.AddBox(name, obj);
	}

	void AddProperty(String name, Object value) {
		m_PropertyMaster.AddProperty(name, value);
	}

	/**
	 * Goes through AddProperty, so it creates or replaces the entry, unlike
	 * PropertyMaster.SetProperty, which ignores unknown names.
	 */
	void SetProperty(String name, Object value) {
		m_PropertyMaster.AddProperty(name, value);
	}

	void AddRecord(String name) {
		m_RecordMaster.AddRecord(name);
	}

	void AddRecordRows(String name, int rows) {
		m_RecordMaster.AddRecordRows(name, rows);
	}

	void SetRecordRows(String name, int row, ArrayList<Object> value) {
		m_RecordMaster.SetRecordRows(name, row, value);
	}

	void AddRecordValue(String name, int row, int clo, Object value) {
		m_RecordMaster.AddRecordValue(name, row, clo, value);
	}

	/**
	 * Appends cap empty slots so SetChild can set by index; calling it again appends more slots.
	 */
	void SetCap(int cap) {
		m_Cap = cap;
		for (int i = 0; i < cap; i++) {
			m_Child.add(null);
		}
	}

	void SetChild(int index, OBJID id) {
		m_Child.set(index, id);
	}

	void AddChild(OBJID id) {
		m_Child.add(id);
	}

	Object QueryProperty(String name) {
		return m_PropertyMaster.QueryProperty(name);
	}

	void Clear() {
		m_Child.clear();
		m_PropertyMaster.Clear();
		m_RecordMaster.Clear();
		m_BoxMaster.Clear();
	}

	/**
	 * Equality depends only on the object id.
	 */
	@Override
	public boolean equals(Object obj) {
		ObjectEntity o = (ObjectEntity) obj;
		return m_ID.equals(o.m_ID);
	}
}
