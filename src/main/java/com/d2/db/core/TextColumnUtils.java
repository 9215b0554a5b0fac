package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.CLOB;

/**
 * Helpers for writing and reading Oracle CLOB columns through a select that returns a single row.
 */
public class TextColumnUtils
{

    /**
     * The query must select the row holding an existing (empty_clob) CLOB in the given 1-based
     * column. Null arguments, column <= 0, a blank query or no row return without writing.
     */
    public static void writeText(Statement stmt, String query, int column, String text) throws IOException, SQLException
    {
        if (stmt == null || query == null || column <= 0 || text == null) {
            return;
        }
        if (query.trim().length() <= 0) {
            return;
        }
        // get the result set containing the CLOB column
        ResultSet rs = stmt.executeQuery(query);
        // get the only row from the result set
        if (!rs.next()) {
            // Nothing to write without a row.
            GlobalLog.lh("TextColumnUtils.writeText: no results for query: " + query);
            rs.close();
            return;
        }

        // get the CLOB object
        CLOB  clob = (CLOB)rs.getClob(column);
        if (clob != null) {
            // Creating a Writer object is an Oracle-specific call:
            Writer clobWriter = clob.getCharacterOutputStream();
            
            // creating reader for the sql query
            StringReader reader = new StringReader(text);
            
            // Write chars to the CLOB (and thus, the database):
            char[] buffer = new char[clob.getBufferSize()];
            int length = 0;
            while ((length = reader.read(buffer)) != -1) {
                clobWriter.write(buffer, 0, length);
            }
            // Closing the writer flushes the remaining characters to the database.
            clobWriter.close();
            reader.close();
        } else {
            GlobalLog.lh(
                    "TextColumnUtils.writeText: unable to create CLOB - when inserting a record "
                    + "containing a Clob field, the Clob field must be created with "
                    + "Oracle function empty_clob() when the field is NULL");
        }
        // close the resultset
        rs.close();
    }
    
    
    /**
     * Same as the query form, but runs an already prepared select statement.
     */
    public static void writeText(PreparedStatement stmt, int column, String text) throws IOException, SQLException
    {
        if (stmt == null || column <= 0 || text == null) {
            return;
        }
        // get the result set containing the CLOB column
        ResultSet rs = stmt.executeQuery();
        // get the only row from the result set
        if (!rs.next()) {
            GlobalLog.lh("TextColumnUtils.writeText: no results for updating CLOB field");
            rs.close();
            return;
        }

        // get the CLOB object
        CLOB  clob = (CLOB)rs.getClob(column);
        if (clob != null) {
            // Creating a Writer object is an Oracle-specific call:
            Writer clobWriter = clob.getCharacterOutputStream();
            
            // creating reader for the sql query
            StringReader reader = new StringReader(text);
            
            // Write chars to the CLOB (and thus, the database):
            char[] buffer = new char[clob.getBufferSize()];
            int length = 0;
            while ((length = reader.read(buffer)) != -1) {
                clobWriter.write(buffer, 0, length);
            }
            clobWriter.close();
            reader.close();
        } else {
            GlobalLog.lh(
                    "TextColumnUtils.writeText: unable to create CLOB - when inserting a record "
                    + "containing a Clob field, the Clob field must be created with "
                    + "Oracle function empty_clob() when the field is NULL");
        }
        // close the resultset
        rs.close();
    }
    
    /**
     * Reads the whole CLOB as ASCII bytes and decodes them with the platform default charset; it
     * returns null on bad arguments, no row, or a NULL column.
     */
    public static String readText(Statement stmt, String query, int column) throws IOException, SQLException
    {
        byte[]  asciiCharArray = null;
        
        if (stmt == null || query == null || column <= 0) {
            return null;
        }
        if (query.trim().length() <= 0) {
            return null;
        }

        // get the result set containing the CLOB column
        ResultSet rs = stmt.executeQuery(query);

        // get the only row from the result set
        if (!rs.next()) {
            GlobalLog.lh("TextColumnUtils.readText: no results for query: " + query);
            rs.close();
            return null;
        }

        // get the CLOB object
        Clob  clob = (Clob)rs.getObject(column);
        
        if (clob != null) {
            InputStream instream = clob.getAsciiStream();
            
            // create the byte array of the correct size
            int     len = (int)clob.length();
            asciiCharArray = new byte[len];
            
            // read the data into the byte array, however few bytes one read gives
            instream.readNBytes(asciiCharArray, 0, len);
            
            // close the input stream
            instream.close();
        }
        rs.close();

        // return the ascii char array
        if (asciiCharArray != null) {
            return new String(asciiCharArray);
        } else {
            return null;
        }
    }

}
