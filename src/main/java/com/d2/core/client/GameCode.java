package com.d2.core.client;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The class GameCode provides a simple set of constants that can be used to pass information about
 * the type of a particular game.
 */
@SuppressWarnings({"unchecked"})

public class GameCode implements Serializable 
{
    // These maps must be declared before the constants at the bottom, because each constructor
    // registers itself in them during class initialization.
    private static Hashtable m_byString = new Hashtable();
    private static Hashtable m_byInt = new Hashtable();

    // Every construction registers the instance under sval, replacing any earlier instance with
    // the same name.
    protected GameCode( int code, String sval, String gfid ) 
    {
        this( code, sval, gfid, false );
    }

    protected GameCode( int code, String sval, String gfid, boolean isDownloadable) {
        m_code = code;
        m_gfid = GameFeatureId.getInstance(gfid);
        m_isDownloadable = isDownloadable;
        Integer ival = new Integer(code);
        m_byString.put( sval, this );
        // The int map stores the name rather than the instance, so getByInt resolves in two steps
        // through m_byString.
        m_byInt.put( ival, sval );
    }
    
    public static GameCode getByString( String sval ) {
        return (GameCode)m_byString.get( sval );
    }
    
    public static GameCode getByInt( int gameId ) {
        String code=(String)m_byInt.get(new Integer(gameId));
        if(code != null) {
            return GameCode.getByString(code);
        }
        return null;
    }

    // NOTE: This construct allows the class to be instanciated as a JavaBean
    public GameCode() 
    { 
        // The JavaBean instance is not registered and has no feature id.
        m_code = NONE_VAL; 
    }

    public GameFeatureId getGameFeatureId() {
        return m_gfid;
    }

    public int hashCode() 
    {
        // Equality and hashing use only the numeric code; name, feature id and downloadable flag
        // are ignored.
        return m_code;
    }

    public boolean equals( Object obj ) 
    {
        if ( obj == null ) 
            return false;
        if ( obj.getClass() != this.getClass() ) 
            return false;

        GameCode gc = (GameCode)obj;

        return gc.m_code == m_code;
    }

    public int getCode() 
    {
        return m_code;
    }

    public boolean isValid() 
    {
        return ( m_code != NONE_VAL );
    }

    public String toString() {
        return this.deconstitute();
    }

    public boolean isDownloadable() {
        return( m_isDownloadable );
    }

    public Object clone() {

        // new GameCode object based on values from this one; the bean constructor leaves the
        // registry to the registered instance
        GameCode obj = new GameCode();
        obj.m_code = m_code;
        obj.m_gfid = m_gfid;
        obj.m_isDownloadable = m_isDownloadable;

        return obj;
    }

    public boolean reconstitute(String s) {
        GameCode gameCode = (GameCode)m_byString.get(s);
        if (gameCode == null) return (false);
        m_code = gameCode.m_code;
        m_gfid = gameCode.m_gfid;
        m_isDownloadable = gameCode.m_isDownloadable;
        return (true);
    }

    public String deconstitute() {
        // Returns null for a code that was never registered.
        return ((String)m_byInt.get(new Integer(m_code)));
    }

    public String getGameId()
    {
        return this.deconstitute();
    }

    public static Iterator iterator()
    {
        // Iterates the live registry values; registering during iteration can break the iterator.
        return( m_byString.values().iterator() );
    }

    private int m_code = 0;
    private GameFeatureId m_gfid;
    private boolean m_isDownloadable;

    private static final int NONE_VAL = 0;
    private static final int TEST1_VAL = 1;

    // Constants are created after the maps above, so their self-registration finds the maps
    // initialized.
    public static final GameCode NONE = new GameCode( NONE_VAL, "none", "4001" );
    public static final GameCode TEST1 = new GameCode( TEST1_VAL, "test1", "4002" );
}
