/*
 * Tests whether an int lies in a fixed range.
 */
package com.d2.util;

import java.io.Serializable;

/** A range of ints, both ends inclusive. */
public class IntegerRange implements Serializable {
    private final int m_min;
    private final int m_max;

    public IntegerRange(int min, int max) {
        m_min = min;
        m_max = max;
    }

    /**
     * For example, the range 3..5 accepts 3 and 5, and a min above max accepts nothing.
     */
    public boolean isWithInRange(int i) {
        return i >= m_min && i <= m_max;
    }
}
