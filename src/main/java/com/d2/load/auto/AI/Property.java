package com.d2.load.auto.AI;

/**
 * One named property value of an object.
 */
public class Property {
	String	m_Name;
	/**
	 * Untyped: any value, null included, may be stored.
	 */
	Object	m_Value;
}
