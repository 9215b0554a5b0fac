package com.d2.db.core;

import com.d2.util.Props;
import com.d2.util.log.GA;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is for allocating one Connection per thread from a DbConnPool that has
 * multiple connections (i.e. a LiteDbAdaptor).  This is only means of communicating
 * connection context between the DbConnConsumerBase and the DbConnConsumerContext.
 * @see {@link DbConnConsumerContext}
 * For internal use only.
 */
public class DbConnMap {

    //the problem case is when we obtain a second connection from the same pool, after we already
    //    obtained it once (e.g, what if someone changes a connection reference to "static")
    //    this problem is caught in connSupplied.
    //there's also the problem of figuring out the DBC issue, once we obtain a connection
    //    on one thread, and return it on another.  this problem is caught in connReturned().

    //we hold the connection in a stack so that we can report a deadlock when a connection
    //    is allocated from the same pool by one thread

    private ThreadLocal<LinkedList<Connection>> mConnList = new ThreadLocal<LinkedList<Connection>>();

    /**
     * Constructor DbConnMap.
     */
    public DbConnMap()
    {
        super();
    }

    //receive a supplied connection
    public void connSupplied(Connection conn) {
        List<Connection> connList = p_getConnList();

        // Holding more than one connection from the same pool is only reported when
        // deadlock.detection is on. Even then the connection is still recorded.
        if (connList.size() > 0 && Props.instance().getServProps().getBoolean("deadlock.detection", false)) {
            Throwable t = new Throwable().fillInStackTrace();
            GA.lab("multiple database connections from a single pool were allocated to this thread", t);
        }

        connList.add(conn);
    }

    //retrieve/eat a supplied connection
    public void connReturned() {
        LinkedList list = p_getConnList();

        // An empty stack means the return has no matching supply on this thread. It is logged and
        // otherwise ignored.
        if (list.isEmpty()) {
            RuntimeException temp = new RuntimeException("Possible thread safety issue, DB context " +
                        "passed from one thread to another");
            temp.fillInStackTrace();
            GA.lab("a database connection was allocated on one thread, and returned on another", temp);
            return;
        }

        list.removeLast();
    }

    public Connection getSuppliedConnection() {
        LinkedList<Connection> list = p_getConnList();
        // Returns the most recently supplied connection, or null when none is held.
        return list.isEmpty() ? null : list.getLast();
    }

    /**
     * Creates the thread's list lazily on first use.
     */
    private LinkedList<Connection> p_getConnList() {
        LinkedList<Connection> list = mConnList.get();

        if (list == null)
        {
            list = new LinkedList<Connection>();
            mConnList.set(list);
        }

        return list;
    }
}
