/*
 * Fixed set of comparison operators, each with an integer code and a display text, kept as
 * canonical instances in a static map keyed by code. getByCode and readResolve both read that map,
 * so a deserialised operator is replaced by the matching constant and == comparisons keep working.
 */
package com.d2.core.client;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public class Operator implements Serializable
{
  /**
   * Must precede the constants, which register themselves in it during static initialisation.
   */
  private static HashMap g_byInt = new HashMap();
  private int m_code;
  private String m_sval;

  public static final Operator EQ = new Operator(0, "equals");
  public static final Operator NE = new Operator(1, "not equals");
  public static final Operator LT = new Operator(2, "less than");
  public static final Operator LE = new Operator(3, "less than or equal");
  public static final Operator GT = new Operator(4, "greater than");
  public static final Operator GE = new Operator(5, "greater than or equal");
  public static final Operator IN = new Operator(6, "equals in a list");
  public static final Operator LIKE = new Operator(7, "like");

  public static Operator getByCode(int code)
  {
    // Returns null for a code with no constant, such as 8.
    return (Operator) g_byInt.get(new Integer(code));
  }

  private Operator(int code, String sval)
  {
    m_code = code;
    m_sval = sval;
    g_byInt.put(new Integer(code), this);
  }

  public int getCode()
  {
    return m_code;
  }

  @Override
  public String toString()
  {
    return m_sval;
  }

  private Object readResolve() throws ObjectStreamException
  {
    // A code read from the stream with no matching constant resolves to null.
    return g_byInt.get(new Integer(m_code));
  }
}
