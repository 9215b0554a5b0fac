/*
 * Holds one bind argument for DBPreparedStatement: a JDBC parameter index, a type code from the
 * constants below, and a value. DBPreparedStatement.bindVariables switches on the type code and
 * casts the value to the matching Java type before calling the setter.
 */
package com.d2.db.core;

/**
 *
 * Arguments that can be bound to a {@link DBPreparedStatement}.
 *
 */
public class DBPreparedStatementArg {

	private int m_position;
	/**
	 * Must be one of the constants below; bindVariables has no default case, so any other code
	 * leaves that parameter unbound without error.
	 */
	private int m_type;
	/**
	 * For NULL this must be an Integer holding a java.sql.Types code; for BOOLEAN, BYTE, DOUBLE,
	 * FLOAT, INT, LONG and SHORT it is unboxed, so it must not be null.
	 */
	private Object m_value;

	public static final int ARRAY = 1;
	public static final int BIGDECIMAL = 2;
	public static final int BLOB = 3;
	public static final int BOOLEAN = 4;
	public static final int BYTE = 5;
	public static final int BYTES = 6;
	public static final int CLOB = 7;
	public static final int DATE = 8;
	public static final int DOUBLE = 9;
	public static final int FLOAT = 10;
	public static final int INT = 11;
	public static final int LONG = 12;
	public static final int NULL = 13;
	public static final int OBJECT = 14;
	public static final int REF = 15;
	public static final int SHORT = 16;
	public static final int STRING = 17;
	public static final int TIME = 18;
	public static final int TIMESTAMP = 19;

	public DBPreparedStatementArg(int position, int type, Object value) {
		m_position = position;
		m_type = type;
		m_value = value;
	}

	/**
	 * Lets one instance be reused for another binding by replacing all three fields at once.
	 */
	public void setArg(int position, int type, Object value) {
		m_position = position;
		m_type = type;
		m_value = value;
	}

	public void setPosition(int position) {
		m_position = position;
	}

	public void setType(int type) {
		m_type = type;
	}

	public void setValue(Object value) {
		m_value = value;
	}

	public int getPosition() {
		return m_position;
	}

	public int getType() {
		return m_type;
	}

	public Object getValue() {
		return m_value;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// For example, a STRING argument "abc" at index 2 prints as "position/type/value =
		// 2/17/abc".
		StringBuffer sb = new StringBuffer();
		sb.append("position/type/value = ");
		sb.append(m_position + "/");
		sb.append(m_type + "/");
		sb.append(m_value);
		return new String(sb);
	}
}
