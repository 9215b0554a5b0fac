/*
 * Fixed set of aggregation operators with a code and a name, kept as singletons across
 * serialization.
 */
package com.d2.core.client;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public class AggregationOperator implements Serializable
{
  /**
   * Must stay declared above the constants, since static fields initialize in order and each
   * constructor puts itself here.
   */
  private static HashMap g_byInt = new HashMap();
  private int m_code;
  private String m_sval;

  public static final AggregationOperator SUM = new AggregationOperator(0, "sum");
  public static final AggregationOperator MAX = new AggregationOperator(1, "max");
  public static final AggregationOperator MIN = new AggregationOperator(2, "min");

  private AggregationOperator(int code, String sval)
  {
    m_code = code;
    m_sval = sval;
    g_byInt.put(Integer.valueOf(code), this);
  }

  @Override
  public String toString()
  {
    return m_sval;
  }

  /** Returns the shared constant, so deserialized operators compare with ==. */
  private Object readResolve() throws ObjectStreamException
  {
    // Looks the code up in the table, e.g. code 1 maps back to MAX.
    return g_byInt.get(Integer.valueOf(m_code));
  }
}
