/*
 * Supplies entity identifiers by running a database sequence's next-value query. configure must
 * run before generate: it settles the sequence name, asks the dialect for the next-value SQL and
 * keeps the identifier type. The sequence name defaults to hibernate_sequence and is
 * schema-qualified when a schema parameter is given. generate runs that SQL through the session's
 * batcher, converts the first column of the first row with the identifier type, and closes the
 * result set and statement before returning.
 */
package com.d2.db.core.hibernate3;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.exception.JDBCExceptionHelper;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

/**
 * Sequence identity generator which reads the next value of a database sequence
 * and converts it to the identifier type.
 */
public class SequenceIdentityGenerator implements Configurable, IdentifierGenerator
{
	private static final Log mLog = LogFactory.getLog(SequenceIdentityGenerator.class);

	public static final String CLASS_NAME = "className";

	public static final String HIBERNATE_SEQUENCE = "hibernate_sequence";

	public static final String SCHEMA = "schema";

	public static final String SEQUENCE = "sequence";

	private static final String DOT = ".";

	// State variables
	private String mSequenceName = null;

	private Type mIdType = null;

	private String mNextValSql = null;


	/* (non-Javadoc)
	 * @see org.hibernate.id.Configurable#configure(org.hibernate.type.Type, java.util.Properties, org.hibernate.dialect.Dialect)
	 */
	public void configure(Type type, Properties params, Dialect dialect) throws org.hibernate.MappingException
	{
		mLog.info("configure(" + type + ", " + params + ", " + dialect + ")");

		this.mSequenceName = org.hibernate.util.PropertiesHelper.getString(SEQUENCE, params, HIBERNATE_SEQUENCE);

		String schemaName = params.getProperty(SCHEMA);

		// A name that already contains a dot is treated as qualified, so the schema is not added;
		// for example, schema "app" and sequence "order_seq" give "app.order_seq".
		if (schemaName != null && mSequenceName.indexOf(DOT) < 0)
		{
			this.mSequenceName = schemaName + '.' + mSequenceName;
		}

		this.mNextValSql = dialect.getSequenceNextValString(mSequenceName);

		this.mIdType = type;
	}

	 /* (non-Javadoc)
	 * @see org.hibernate.id.IdentifierGenerator#generate(org.hibernate.engine.SessionImplementor, java.lang.Object)
	 */
	public Serializable generate(SessionImplementor session, Object obj) throws org.hibernate.HibernateException
	{
		if (mLog.isDebugEnabled())
		{
			mLog.debug("generate(" + session + ", " + obj + ")");
		}

		try
		{
			PreparedStatement st = session.getBatcher().prepareStatement(mNextValSql);

			try
			{
				ResultSet rs = st.executeQuery();

				Serializable result;

				try
				{
					// The return value of next() is not checked, so the read depends on the query
					// returning a row.
					rs.next();

					// The first column is read by its reported label because nullSafeGet looks
					// columns up by name.
					String idLabel = rs.getMetaData().getColumnLabel(1);

					result = (Serializable) mIdType.nullSafeGet(rs, idLabel, session, obj);
				}
				finally
				{
					rs.close();
				}

				if (mLog.isDebugEnabled())
				{
					mLog.debug("Sequence identifier generated: " + result);
				}

				return result;
			}
			finally
			{
				// The statement is released through the batcher whether the read succeeds or
				// throws.
				session.getBatcher().closeStatement(st);
			}
		}
		catch (SQLException sqle)
		{
			// SQL failures are turned into a Hibernate exception by the factory's converter, with
			// the sequence SQL attached.
			throw JDBCExceptionHelper.convert(session.getFactory().getSQLExceptionConverter(), sqle, "could not get next sequence value", mNextValSql);
		}
	}
}
