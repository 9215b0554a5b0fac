package com.d2.db.core;

import com.d2.core.client.AggregationOperator;
import com.d2.core.client.Operator;
import com.d2.util.log.GA;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbUtils{

	private static Log log = LogFactory.getLog(DbUtils.class);
	public static String getDbString(Operator operator){
		// Operators other than the eight listed are logged and yield null, so callers must handle
		// a null result.
		String retval = null;
		if (operator == Operator.EQ) retval = "=";
		else if (operator == Operator.NE) retval = "<>";
		else if (operator == Operator.LT) retval = "<";
		else if (operator == Operator.LE) retval = "<=";
		else if (operator == Operator.GT) retval = ">";
		else if (operator == Operator.GE) retval = ">=";
		else if (operator == Operator.IN) retval = "IN";
		else if (operator == Operator.LIKE) retval = "LIKE";
		else GA.lab("DbUtils: Unrecognized operator: " + operator);
		return retval;
	}

	public static String getDbString(AggregationOperator operator){
		String retval = null;
		if (operator == AggregationOperator.SUM) retval = "SUM";
		else if (operator == AggregationOperator.MAX) retval = "MAX";
		else if (operator == AggregationOperator.MIN) retval = "MIN";
		else GA.lab("Unknown aggregation operator: " + operator);
		return retval;
	}

	/**
	 * Given the database version of an operator, tries to return the client enum type for it.
	 * @param dbString Such as <code>==</code>, <code>!=</code>.
	 */
	public static Operator getOperator(String dbString){
		// Only the Java-style forms "==" and "!=" are accepted for equality; "=" and "<>" fall
		// through, are logged and return null.
		Operator retval = null;
		if ("==".equals(dbString)) retval = Operator.EQ;
		else if ("!=".equals(dbString)) retval = Operator.NE;
		else if (">".equals(dbString)) retval = Operator.GT;
		else if ("<".equals(dbString)) retval = Operator.LT;
		else if (">=".equals(dbString)) retval = Operator.GE;
		else if ("<=".equals(dbString)) retval = Operator.LE;
		else GA.lab("DbUtils: Unrecoginzed operator string: " + dbString);
		return retval;
	}
	
	
	/**
	 * Free resources associated with a result set and statement attached to a 
	 * database connection.
	 * 
	 * Failures while closing are logged as warnings and reported through the
	 * return value. A connection still within a transaction is rolled back
	 * before it is closed.
	 * 
	 * @param conn The database to free resources for.
	 * @param stmt Database statement to free resources for. 
	 * @param res Result set to free resources for.
	 *
	 * @return Returns false if any error occurs
	 * 
	 */
	public static boolean cleanup(Connection conn, Statement stmt, ResultSet res) {
		boolean inError = false;
		Connection debugConn = conn;
		
		// The connection is only for error messages; a missing one is recovered from the statement
		// or result set when possible.
		if (debugConn == null) {
			try {
				if (stmt != null) debugConn = stmt.getConnection();
				else if (res != null) debugConn = res.getStatement().getConnection();
			} catch (SQLException e) {
				log.debug("could not fgure connection to report parameter on", e);
			}
		}
		// Resources are closed in reverse order of creation: result set, then statement, then
		// connection.
		if (res != null) {
			try {
				res.close();
			} catch (SQLException e) {
				log.warn("failed while closing result set\n" + DBConn.formatSqlException(debugConn, e));
				inError = true;				
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				log.warn("failed while closing statement\n" + DBConn.formatSqlException(debugConn, e));
				inError = true;				
			}
		}
		if (conn != null) {			
			try {
				try {
					// If a connection is still in manual-commit mode, it is rolled back and
					// autocommit is restored. This keeps a connection from carrying an open
					// transaction after it is closed.
					if (!conn.getAutoCommit()) {
						try {
							log.warn("still within transaction; calling rollback");					
							conn.rollback();
						} catch (SQLException e) {
							 log.warn("rollback failed\n" + DBConn.formatSqlException(conn, e));
						}
						// A failed autocommit reset makes the result false; the connection is
						// still closed.
						try {
							conn.setAutoCommit(true);
						} catch (SQLException e) {
							 GA.lab("failed to reset autocommit attribute\n" + DBConn.formatSqlException(conn, e));
							 inError = true;
						}
					}
				} finally {
					conn.close();
				}
			} catch (SQLException e) {				
				log.warn("failed while closing connection " + DBConn.formatSqlException(debugConn, e));
				inError = true;				
			}			
		}				
		// True only if every close succeeded; a failed rollback is logged but does not affect the
		// result.
		return !inError;					
	}
	/**
	 * Returns a wrapper around the supplied <code>res</code> that 
	 * provides enhanced access methods.
	 * <p>
	 * This is simply a short-cut to calling the <code>SQLResultSet</code> 
	 * constructor.
	 * 
	 * @param res the <code>ResultSet</code> object to wrap.
	 * @return the wrapper object.
	 */
	public static SQLResultSet wrap(ResultSet res) {
		return new SQLResultSet(res);
	}
}
