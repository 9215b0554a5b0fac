/*
 * Feeds PrintWriter output to the debug log, one GlobalLog.lm call per completed line.
 */
package com.d2.util.log;

import java.io.PrintWriter;
import java.io.Writer;

/** A PrintWriter whose every line goes to GlobalLog.lm. */
public class GLPrintWriter extends PrintWriter {
    public GLPrintWriter() {
        super(new Writer() {
            private final StringBuilder m_line = new StringBuilder();

            public synchronized void write(char[] c, int off, int len) {
                for (int i = off; i < off + len; i++) {
                    // Carriage returns are dropped, so CRLF and LF both end a line; text after the
                    // last newline stays buffered until a later newline, since flush and close
                    // leave it there.
                    if (c[i] == '\n') {
                        GlobalLog.lm(m_line.toString());
                        m_line.setLength(0);
                    } else if (c[i] != '\r') {
                        m_line.append(c[i]);
                    }
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }
}
