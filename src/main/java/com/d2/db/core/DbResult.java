package com.d2.db.core;

/**
 * The result of a datbase transaction.
 * <p/>
 * This handles communicating application-specific success/failures to the the
 * caller, including handling caught exceptions and translating them into a
 * simple error code.
 * <p/>
 * This class uses "well known" constants to encode success/failure.
 */
public class DbResult {
    public static final int OK = 0;

    public static final int NOT_FOUND = 1;

    public static final int DB_PROBLEM = 2;

    public DbResult() {
    }

    public DbResult(int errType) {
        this.setErrType(errType);
    }

    /**
     * Were there any errors?
     */
    public boolean isInError() {
        return this.m_inError;
    }

    public void setErrType(int errType) {
        this.m_errType = errType;
        // Once an error code other than OK has been set, the error flag is never cleared again,
        // even by a later setErrType(OK).
        if (this.m_errType != DbResult.OK) {
            this.m_inError = true;
        }
    }

    public void setErrType(int errType, Exception e) {
        this.setErrType(errType);
        this.m_exception = e;
    }

    public int getErrType() {
        return this.m_errType;
    }

    /**
     * Returns an empty string rather than null when no exception was recorded.
     */
    public String getErrMsg() {
        String tstr = "";
        if (this.m_exception != null) {
            tstr = this.m_exception.toString();
        }
        return tstr;
    }

    /**
     * Any application-specific code outside NOT_FOUND and DB_PROBLEM is printed as
     * UNKNOWN_ERRTYPE, followed by the exception text.
     */
    public String toString() {
        if (!this.m_inError) {
            return "OK";
        }

        StringBuffer sb = new StringBuffer();
        switch (this.m_errType) {
            case NOT_FOUND:
                sb.append("NOT_FOUND:");
                break;
            case DB_PROBLEM:
                sb.append("DB_PROBLEM:");
                break;
            default:
                sb.append("UNKNOWN_ERRTYPE:");
                break;
        }
        sb.append(this.getErrMsg());
        return new String(sb);
    }

    /**
     * Exception that caused the error; may be null. Only used in simple info
     * report printing.
     */
    protected Exception m_exception = null;

    /**
     * Did an error occur?
     */
    protected boolean m_inError = false;

    /**
     * One of the OK/NOT_FOUND/DB_PROBLEM values or applicaiton-specific error
     * code.
     */
    protected int m_errType = DbResult.OK;
}
