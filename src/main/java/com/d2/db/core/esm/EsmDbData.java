package com.d2.db.core.esm;

import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmValue;

import java.io.Serializable;
import java.util.Date;

/**
 * Database implementation of ESM data.
 *
 */
public class EsmDbData implements Serializable {
	// Empty Constructor for Hibernate

	/**
	 * (no args) Constructor.
	 */
	EsmDbData() {
	}
	
	/**
	 * Constructor.
	 * 
	 * @param esmDataId the ESM data id.
	 */
	EsmDbData(EsmDataId esmDataId) {
		setId(esmDataId.getId());
	}
	
	/**
	 * Sets the data's ID.
	 * 
	 * @param id The ID.
	 */
	void setId(long id) {
		m_id = id;
	}

	/**
	 * Constructor.
	 * 
	 * @param keyId the ID of the ESM key.
	 * @param esmValue the ESM value to store.
	 */
	EsmDbData(EsmKeyId keyId, EsmValue esmValue) {
		// Builds a new row from a key id and a value. m_id stays unset until the row is saved.
		setKeyId(keyId.getId());
		setValue(esmValue.getValue());
		setTimestamp(esmValue.getTimestamp());
	}
	
	/**
	 * Sets the ID of the ESM key associated with the data.
	 * 
	 * @param id The ID.
	 */
	void setKeyId(long id) {
		m_keyId = id;
	}

	/**
	 * Sets the ESM value.
	 * 
	 * @param value The ESM value.
	 */
	void setValue(int value) {
		m_value = value;
	}
	/**
	 * Sets the timestamp when the ESM data was stored.
	 * 
	 * @param timestamp the timestamp when the ESM data was stored.
	 */
	void setTimestamp(Date timestamp) {
		m_timestamp = timestamp;
	} 

	/**
	 * Sets the timestamp for the data, using the number of milliseconds since
	 * January 1, 1970, 00:00:00 GMT.
	 * 
	 * @param ms The timestamp, as the number of milliseconds since
	 *   January 1, 1970, 00:00:00 GMT.
	 */
	void setTimestamp(long ms) {
		// The argument is milliseconds since the epoch. For example, 0 gives 1970-01-01 00:00:00
		// GMT.
		m_timestamp = new Date(ms);
	} 

	/**
	 * Returns the timestamp for the data, as a <code>Date</code> object.
	 * 
	 * @return The date.
	 */
	Date getTimestamp()
	{ 
		// This is null on rows built by the no-arg or id constructor. EsmAccessor.getData calls
		// getTime on it.
		return m_timestamp; 
	}

	/**
	 * Returns the ESM value.
	 * 
	 * @return The value.
	 */
	int getValue()
	{ 
		return m_value; 
	}
	
	/**
	 * Returns the ID.
	 * 
	 * @return The ID.
	 */
	public long getId()
	{ 
		return m_id; 
	}
	
	/**
	 * Returns the ID the ESM key.
	 * 
	 * @return The ID.
	 */
	public long getKeyId()
	{ 
		return m_keyId; 
	}

	/**
	 * Returns a string representation of the ESM data object.
	 * 
	 * @return The string representation.
	 */
	public String toString() {
		// Example output: "id=5:keyId=2:value=7:ts=" followed by Date.toString().
		return "id=" + m_id + ":keyId=" + m_keyId + ":value=" + m_value + ":ts=" + m_timestamp;
	}


	// Instance variables
	private long 	 m_id;			// the entry's ID
	/**
	 * Matches EsmDbKey.getId. EsmAccessor.removeKey deletes data rows by this column.
	 */
	private long 	 m_keyId;		// the ID of the ESM key
	private int 	 m_value;		// the ESM value
	private Date	 m_timestamp; 	// the timestamp
					 
}
