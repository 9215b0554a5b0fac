package com.d2.load.auto.AI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Record tables of an object: per name, rows of column values.
 */
public class RecordMaster {
	Map<String, List<ArrayList<Object>>> m_Record = new HashMap<String, List<ArrayList<Object>>>();

	void AddRecord(String name) {
		// Re-adding a name discards its rows.
		m_Record.put(name, new ArrayList<ArrayList<Object>>());
	}

	/** Appends rows empty rows. */
	void AddRecordRows(String name, int rows) {
		for (int i = 0; i < rows; i++)
			m_Record.get(name).add(new ArrayList<Object>());
	}

	/** Sets row; -1 appends it. */
	void SetRecordRows(String name, int row, ArrayList<Object> value) {
		List<ArrayList<Object>> rec = m_Record.get(name);
		if (row == -1)
			rec.add(value);
		else
			rec.set(row, value);
	}

	void AddRecordValue(String name, int row, int col, Object value) {
		ArrayList<Object> r = m_Record.get(name).get(row);
		// Pads the row with nulls up to col, so columns can be set in any order.
		while (r.size() <= col)
			r.add(null);
		r.set(col, value);
	}

	void Clear() {
		m_Record.clear();
	}
}
