/*
 * Collects the arguments for a JDBC prepared statement in the order they are added. Primitives are
 * boxed, nulls are stored as typed markers, and java.util.Date values are stored as Timestamps to
 * the whole second. getDBArgs walks the list once and turns each entry into a
 * DBPreparedStatementArg, choosing its 1-based position and kind from the entry's runtime class.
 * The set methods overwrite an existing slot, so that position must already have been added.
 */
package com.d2.db.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBArgList {

	/* consts to make it easier to distinguish between the JDBC 
	   data types when generating prepared statements */
	public static final int INTEGER = java.sql.Types.NUMERIC;
	public static final int LONG =    java.sql.Types.NUMERIC;
    public static final int DATE = java.sql.Types.DATE;
    public static final int TIMESTAMP = java.sql.Types.TIMESTAMP;
    
    public static final int VARCHAR =   java.sql.Types.VARCHAR;
    public static final int NUMERIC =   java.sql.Types.NUMERIC;
	
	List mArgList = new ArrayList();

	/**
	 * pos is 0-based, and List.set throws IndexOutOfBoundsException when pos is not below the
	 * current size.
	 */
	public void set(int pos, Object obj) {
		mArgList.set(pos, obj);
	}
	
	public void set(int pos, int val) {
		mArgList.set(pos, new Integer(val));
	}
	
	public void set(int pos, long val) {
		mArgList.set(pos, new Long(val));
	}
	
	public void set(int pos, float val) {
		mArgList.set(pos, new Float(val));
	}
	
	public void set(int pos, double val) {
		mArgList.set(pos, new Double(val));
	}
	
	public void set(int pos, boolean val) {
		mArgList.set(pos, new Boolean(val));
	}

	public void setNull(int pos, int sqlType) {
		mArgList.set(pos, new Null(sqlType));
	}
	
	public void add(String str) {
		// A null string is kept as a VARCHAR-typed null marker instead of being rejected as in
		// add(Object).
		if (str == null) 
			addNull(java.sql.Types.VARCHAR);

		else
			mArgList.add(str);
	}

	/**
	 * Rejects null because a bare null carries no SQL type; addNull stores a typed marker instead.
	 */
	public void add(Object o) {
		if(o == null) 
			throw new IllegalArgumentException("obj can't be null");
		
		/*  dates are stored as timestamps with the milliseconds dropped */
		if(o instanceof java.util.Date) {// its a date
			long time = ((java.util.Date) o).getTime();
			// drop the milliseconds
			time = (time/1000)*1000;
			mArgList.add(new java.sql.Timestamp(time));
		}
		else {
			mArgList.add(o);
		}
	}
	public void add(int val) {
		mArgList.add(new Integer(val));
	}
	
	public void add(long val) {
		mArgList.add(new Long(val));
	}
	
	public void add(float val) {
		mArgList.add(new Float(val));
	}
	
	public void add(double val) {
		mArgList.add(new Double(val));
	}
	
	public void add(boolean val) {
		mArgList.add(new Boolean(val));
	}

	/** add a place holder null value that preserves the type */
	public void addNull(int sqlType) {
		mArgList.add(new Null(sqlType));
	}
	  
	/**
	 * little helper class to mark a null 
	 */
	class Null {
    	/**
    	 * The java.sql.Types code that getDBArgs passes as the value of a NULL argument.
    	 */
    	int mSqlType;
    	Null(int sqlType) {
    		mSqlType = sqlType;
    	}
    }
    
	public DBPreparedStatementArg[] getDBArgs() {
		DBPreparedStatementArg[] args = new DBPreparedStatementArg[mArgList.size()];
		
		Iterator itr = mArgList.iterator();
		int pos=0;
		while(itr.hasNext()) {
			Object object = itr.next();
		
			 // An Integer becomes INT, while Long, Float, Double and Boolean all fall through to
			 // OBJECT.
			 if(object instanceof Null) {
				Null marker = (Null) object;
				// JDBC parameter indexes start at 1, so list entry 0 becomes parameter 1.
				args[pos] = new DBPreparedStatementArg(pos + 1, 
				        DBPreparedStatementArg.NULL, new Integer(marker.mSqlType));
			 }
			 
			 else if(object instanceof com.d2.db.core.DbClob) {
				args[pos] = new DBPreparedStatementArg(pos + 1,
					    DBPreparedStatementArg.CLOB, object);
			 }
			 
			 else if(object instanceof com.d2.db.core.DbBlob) {
				args[pos] = new DBPreparedStatementArg(pos + 1,
					    DBPreparedStatementArg.BLOB, object);
			 }
			 
			 else if(object instanceof java.sql.Timestamp) {
				args[pos] = new DBPreparedStatementArg(pos + 1,
							DBPreparedStatementArg.TIMESTAMP, object);
			 }
			
			 else if(object instanceof String) {
				args[pos] = new DBPreparedStatementArg(pos + 1,
					    DBPreparedStatementArg.STRING, object);
			 }
			 
			 else if(object instanceof Integer) {
				args[pos] = new DBPreparedStatementArg(pos + 1,
					    DBPreparedStatementArg.INT, object);
			 }
			 
			 else {
				// its an object type: might be Long, float, double, Boolean, Numeric,
				// or anything else that wants to be handled behind the scene
				args[pos] = new DBPreparedStatementArg(pos + 1,
					    DBPreparedStatementArg.OBJECT, object);
			 }
			 pos++;
		}
	
		return args;
	}

	/**
	 * Empties the list so the same instance can be filled again for another statement.
	 */
	public void clear() {
		mArgList.clear();
	}

	public String toString() {
		return "DBArgList" + mArgList;
	}

}
