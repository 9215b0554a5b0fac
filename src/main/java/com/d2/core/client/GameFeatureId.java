package com.d2.core.client;

import com.d2.util.Utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a feature of a game.
 */
public class GameFeatureId  implements Serializable
{
    /**
     * Only filled by the private constructor with store set to true; getById reads only this map.
     */
    private static final Map<String, GameFeatureId> sMap = new HashMap<String, GameFeatureId>();

    public static GameFeatureId getInstance(String id)
    {
        // Locking on the map keeps concurrent callers from creating two instances for one id.
        synchronized( gInstances ) {
            GameFeatureId gfid = gInstances.get( id );
            if ( gfid == null ) {
                gfid = new GameFeatureId( id );
                gInstances.put( id, gfid );
            }
            return gfid;
        }
    }

    // Instances handed out by getInstance, one per id
    private static final Map<String, GameFeatureId> gInstances= new HashMap<String, GameFeatureId>();

    // Standard game feature ids
    /** The value for an unknown game feature id. */
    public static final GameFeatureId UNKNOWN = new GameFeatureId("0000", true);
    /** The value for a game feature id of a Hit generating event. */
    public static final GameFeatureId HIT = new GameFeatureId("0001", true);

    private String mId;

    /**
     * Returns the stored game feature id for the given value, or UNKNOWN if none is stored.
     */
    public static GameFeatureId getById(String id)
    {
        // A lookup miss, including a null id, returns UNKNOWN rather than null.
        GameFeatureId gfid = sMap.get(id);
        if (gfid != null)
        {
            return gfid;
        }
        else
        {
            return UNKNOWN;
        }
    }

    public GameFeatureId(String id)
    {
        this(id, false);
    }

    private GameFeatureId(String id, boolean store)
    {
        // Rejecting null here lets isValid, equals and hashCode use mId without null checks.
        if (id == null)
        {
            throw new IllegalArgumentException("id == null");
        }
        mId = id;

        if (store)
        {
            sMap.put(id, this);
        }
    }

    /**
     * Indicates if the game feature is a valid one or not.
     * @return <tt>true</tt> if the game feature id is valid.
     */
    public boolean isValid()
    {
        // Only an empty id is invalid; "0000" (UNKNOWN) passes this check.
        return mId.length() > 0;
    }

    /**
     * Returns the game feature id value
     */
    public String getId()
    {
        return mId;
    }

    /**
     * Returns a string value of the game feature id.
     * @return a string value of the game feature id.
     */
    public String toString()
    {
        return "GameFeatureId[" + mId + "]";
    }

    /**
     * Extension of java.lang.Object.equals to provide business specific equality checking.
     * @return <tt>true</tt> if the two instances of GameFeatureId are equal;
     * <tt>false</tt> if they are not equal or the object is not an instance of GameFeatureId.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof GameFeatureId)
        {
            GameFeatureId that = (GameFeatureId) obj;
            // Equality is by id string, so instances from getInstance and from the public
            // constructor compare equal.
            return Utility.equals(this.mId, that.mId);
        }
        else
        {
            return false;
        }
    }

    /**
     * Extension of java.lang.Object.hashCode to provide business specific hash code.
     * @return the hash code for this instance of GameFeatureId.
     */
    public int hashCode()
    {
        return mId.hashCode();
    }
}
