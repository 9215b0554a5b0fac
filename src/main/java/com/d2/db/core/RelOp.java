/*
 * Defines five relational comparison operators (equal, greater-or-equal, greater, less,
 * less-or-equal) as shared constants, each holding a private integer code. Equality and hashing
 * depend only on that code.
 */
package com.d2.db.core;

public class RelOp 
{
    private static final int EQ_VAL = 0;
    private static final int GE_VAL = 1;
    private static final int GT_VAL = 2;
    private static final int LT_VAL = 3;
    private static final int LE_VAL = 4;

    public static final RelOp EQ = new RelOp(EQ_VAL);
    public static final RelOp GE = new RelOp(GE_VAL);
    public static final RelOp GT = new RelOp(GT_VAL);
    public static final RelOp LT = new RelOp(LT_VAL);
    public static final RelOp LE = new RelOp(LE_VAL);


    private int m_code;
    
    /**
     * Private, so instances can be created only inside this class; the five constants above are
     * the ones the shown code creates.
     */
    private RelOp(int code) {
        m_code = code;
    }

    /**
     * Two operators are equal when they are the same class and hold the same code, so a
     * deserialized or copied instance still matches its constant.
     */
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        RelOp r = (RelOp)obj;
        return (r.m_code == m_code);
    }
    
    /**
     * Returns the code itself, which keeps it consistent with equals because equal operators share
     * a code.
     */
    public int hashCode() {
        return m_code;
    }
    
}
