package com.d2.db.core;

/**
 * Implementations report failure through ConnResult rather than by throwing.
 */
interface DbConnFactory
{
   /**
    * Attempt to create a database connection with the given connection props..  The caller
    * is responsible for setting up the connection props
    * @param connProps the database connection property info
    * @return the new connection
    */
    ConnResult create(ConnProps connProps);
}
