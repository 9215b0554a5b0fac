/*
 * Records and reads a fail-over marker file named after an id, holding one line of a millisecond
 * timestamp and a mode code. A writer overwrites the file with the current time and mode. A reader
 * checks the file once, at creation, and deletes it afterwards. It reports fail-over only when the
 * file is under ten minutes old and records primary mode. Errors on either side are logged through
 * GlobalLog and never thrown.
 */
package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

class HealthCheckFile
{

    ////
    // Con/Destructors and factories

    static HealthCheckFile createForReading(String id)
    {
        HealthCheckFile file = new HealthCheckFile(id);
        // Reading consumes the file, because the check deletes it; a second reader with the same
        // id finds nothing and reports false.
        file.p_checkFailOverMode();
        return file;
    }

    static HealthCheckFile createForWriting(String id)
    {
        // Writing needs no prior check; writeData truncates any existing file.
        return new HealthCheckFile(id);
    }

    ////
    // Fields and methods

    void writeData(boolean inFailOverMode) {

        File file = null;
        PrintWriter pw = null;

        try {
            file = new File(p_getFileName(this.m_id));
            pw = new PrintWriter(new FileWriter(file));

            // Line format is '<millis> <mode>', with mode 0 for primary and 1 for fail-over;
            // p_checkFailOverMode reads the tokens in this order.
            pw.print(System.currentTimeMillis());
            pw.print(" ");
            pw.print(inFailOverMode ? HealthCheckFile.FAIL_OVER_MODE : HealthCheckFile.PRIMARY_MODE);
            pw.println();
            pw.flush();
        }
        catch (Exception e) {
            // Failures are only logged, so callers get no signal that the file was not written.
            GlobalLog.lh("HealthCheckFile: error writing: " + e);
        }
        finally {
            try {
                if (pw != null) {
                    pw.close();
                }
            }
            catch (Exception e) {
                GlobalLog.lh("HealthCheckFile: error closing: " + e);
            }
        }
    }

    String p_getFileName(String id) {
        // Relative name, so the file resolves against the process working directory.
        return id + "_failover";
    }

    boolean isInFailOverMode() {
        return this.m_inFailOverMode;
    }

    private void p_checkFailOverMode() {
        // Does a valid fail over file exist?

        this.m_inFailOverMode = false;

        File file = null;
        BufferedReader rdr = null;
        // The flag is cleared first, so an empty or malformed file leaves it false. readLine
        // returns null for an empty file, and the tokenizer or parse then throws into the catch.
        try
        {
            String fname = p_getFileName(this.m_id);
            file = new File(fname);
            if (file.exists()) {
                // ok so now we check to make sure the datea is less than 10 minutes old

                rdr = new BufferedReader(new FileReader(file));

                String line = rdr.readLine();

                StringTokenizer t = new StringTokenizer(line);
                String stimestamp = t.nextToken();

                String smode = t.nextToken();

                long timestamp = Long.parseLong(stimestamp);
                int mode = Integer.parseInt(smode);

                // Example: a file written 5 minutes ago with mode 0 gives 300000 < 600000, so
                // true. Mode 1, or an age of 10 minutes or more, leaves it false.
                if (System.currentTimeMillis() - timestamp < FAIL_OVER_THRESHOLD &&
                    mode == HealthCheckFile.PRIMARY_MODE)
                {
                    this.m_inFailOverMode = true;
                }

            }
        }
        catch (Exception e) {
            GlobalLog.lh("HealthCheckFile: Problem checking for file: " + e);
        }
        finally {
            try {
                if (rdr != null) {
                    rdr.close();
                }
            }
            catch (Exception e2) {
                GlobalLog.lh("DbHealthCheck: Error closing file: " + e2);
            }

            // delete the file
            if (file != null && file.exists()) {
                // Deletion runs whether or not the check succeeded, so each file is evaluated at
                // most once.
                try {
                    file.delete();
                }
                catch (Exception e2) {
                    GlobalLog.lh("DbHealthCheck: Problem deleting file: " + file.getName() + ":exc=" + e2);
                }
            }
        }
    }


    private String m_id = null;
    private boolean m_inFailOverMode = false;

    private static final int PRIMARY_MODE = 0;
    private static final int FAIL_OVER_MODE = 1;

    /**
     * Ten minutes in milliseconds.
     */
    private static final int FAIL_OVER_THRESHOLD = 600000;

    ////
    // Con/Destructor

    private HealthCheckFile(String id)
    {
        this.m_id = id;

    }

}
