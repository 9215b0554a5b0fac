/*
 * Service configuration built from the properties file. It holds the base settings, the database
 * connection settings read under the EsmDb name, and a flag that chooses between storing data and
 * discarding it.
 */
package com.d2.core.serv.esm;

import com.d2.core.serv.thrserver.ConfigBase;
import com.d2.db.core.DbConnConfig;
import com.d2.db.core.DbConnConfigFile;
import com.d2.util.PropsFile;

import java.util.Properties;

public class Config extends ConfigBase
{
	private DbConnConfig m_dbcfg;
	private boolean m_dbWritesEnabled = true;

	public Config( PropsFile props )
	{
		super( props );
		m_dbcfg = new DbConnConfigFile( props, "EsmDb" );

		// A missing server.dbWritesEnabled property counts as true. false makes Initializer choose
		// LogicDummy.
		m_dbWritesEnabled = props.getBoolean( "server.dbWritesEnabled", true );
	}

	boolean areDbWritesEnabled()
	{
		return m_dbWritesEnabled;
	}

	public DbConnConfig getDbConfig()
	{
		return m_dbcfg;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer( super.toString()  + ":" );
		sb.append( "dbcfg=" + m_dbcfg );
		sb.append( ":dbWritesEnabled=" + m_dbWritesEnabled );
		return new String( sb );
	}

	public Properties getProperties()
	{
		return getProps().getProps();
	}

}
