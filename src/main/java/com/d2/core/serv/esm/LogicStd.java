/*
 * Database-backed Logic. The constructor builds a session factory from the configuration's
 * properties and registers the accessor's classes with it. Each operation then opens its own
 * session, delegates to the accessor and closes the session. Writes commit before closing, and
 * reads never commit. A failure during set-up raises an alert and aborts construction.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.service.ServiceException;
import com.d2.db.core.DbException;
import com.d2.db.core.esm.EsmAccessor;
import com.d2.db.core.hibernate3.DbSession;
import com.d2.db.core.hibernate3.DbSessionFactory;
import com.d2.util.log.GlobalLog;
import com.d2.util.log.noc.NocAlert;
import com.d2.util.log.noc.OscAlert;

import java.util.NoSuchElementException;

class LogicStd implements Logic
{
	private Config m_cfg;
	private DbSessionFactory m_sessionFactory;
	private EsmAccessor m_accessor;

	LogicStd( Config cfg )
	{
		m_cfg = cfg;
		GlobalLog.lh( "LogicStd.ctor" );

		try
		{
			m_accessor = new EsmAccessor();
			m_sessionFactory = new DbSessionFactory( "EsmDb", m_cfg.getProperties() );
			m_accessor.registerClasses( m_sessionFactory );
		}
		catch ( ServiceException e )
		{
			NocAlert alert = new NocAlert( OscAlert.DB_NO_CONNECTION_ERROR );
			alert.setMessage( "Unable to initialize connection to database: " + e );
			GlobalLog.nocAlert( alert );
			GlobalLog.eh( e );
			// Rethrowing as an unchecked exception aborts service start-up, since no operation can
			// run without a session factory.
			throw new RuntimeException( e );
		}
	}

	/**
	 * @see com.d2.core.serv.esm.Logic#submitData(com.d2.core.client.esm.EsmData)
	 */
	public EsmDataId submitData( EsmData esmData )
		throws ServiceException
	{
		EsmDataId id = null;

		try
		{
			id = p_submitData( esmData );
		}
		catch ( NoSuchElementException nse )
		{
			GlobalLog.lad( "Caught one of those NoSuchElementExceptions" );
			// A NoSuchElementException from the first attempt triggers one more attempt with a
			// fresh session. If that attempt throws too, the exception goes to the caller.
			id = p_submitData( esmData );
		}

		return id;
	}

	private EsmDataId p_submitData( EsmData esmData )
		throws ServiceException
	{
		GlobalLog.lm( "Logic.submitData: esmData=" + esmData );
		// Opened with true for the write paths here, and followed by an explicit commit. Reads use
		// the no-argument form.
		DbSession session = m_sessionFactory.openSession( true );

		EsmDataId id = null;
		try
		{
			id = m_accessor.submitData( session, esmData );
			// The commit runs only after the accessor succeeds; if the accessor throws, the
			// finally block closes the session without committing.
			session.commit();
		}
		finally
		{
			// Closing in finally releases the session on every path, including a failed commit.
			session.close();
		}
		return id;
	}

	/**
	 * @see com.d2.core.serv.esm.Logic#getData(com.d2.core.client.esm.EsmDataId)
	 */
	public EsmData getData( EsmDataId dataId )
		throws DbException
	{
		GlobalLog.lm( "Logic.getData: dataId=" + dataId );
		DbSession session = m_sessionFactory.openSession();

		try
		{
			// The return inside try still runs the finally block, so the session is closed after
			// the item is fetched.
			return m_accessor.getData( session, dataId );
		}
		finally
		{
			session.close();
		}
	}

	/**
	 * @see com.d2.core.serv.esm.Logic#removeKey(com.d2.core.client.esm.EsmKey)
	 */
	public void removeKey( EsmKey key )
		throws DbException, ServiceException
	{
		GlobalLog.lm( "Logic.removeKey: key=" + key );
		// Follows the same write pattern as p_submitData: open with true, commit after the
		// removal, and always close.
		DbSession session = m_sessionFactory.openSession( true );
		try
		{
			m_accessor.removeKey( session, key );
			session.commit();
		}
		finally
		{
			session.close();
		}
	}


}
