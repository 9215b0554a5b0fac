package com.d2.db.core;

/**
 * This class encapsulates a callable SQL argument. The members of this class
 * are m_position, m_type and m_value. Type m_type is int. The class provides
 * the set and get methods for all the private members.
 * 
 */
public class DbCallableStatementArg {

  /**
   * One-based parameter position in the SQL, used directly as the JDBC index by bindVariables().
   */
  private int m_position = 0;

  /**
   * A java.sql.Types code that decides the setter and the required value class in
   * DbCallableStatement.bindVariables(). The default 0 means NULL, where the value must be an
   * Integer type code.
   */
  private int m_type = 0;

  /**
   * Its class must match m_type's expected class, or binding fails with a ClassCastException.
   */
  private Object m_value;

  /**
   * Creates an instance of DbCallableStatementArg with the given values in the
   * private members.
   * 
   * @param position The position of this callableStatementArg in the array of
   *          CallableStatementArgs, starting at 1.
   * @param argtype the type of this callable arg as a java.sql.Types code
   * @param value the actual value of this callable arg
   *           
   */
  public DbCallableStatementArg(int position, int argtype, Object value) {
    // No validation is done. A mismatch between argtype and the value's class surfaces only at
    // bind time.
    m_position = position;
    m_type = argtype;
    m_value = value;
  } // CallableStatementArg

  /**
   * Set private members m_value, m_type and m_position to the passed in
   * parameters value, argtype and position
   * 
   * @param position The position of this callableStatementArg in the array of
   *          CallableStatementArgs, starting at 1.
   * @param argtype the type of this callable arg as a java.sql.Types code
   * @param value the actual value of this callable arg
   *           
   */
  public void setArg(int position, int argtype, Object value) {
    // Replaces all three fields at once, so one instance can be reused for another binding.
    m_position = position;
    m_type = argtype;
    m_value = value;
  } // setArg

  /**
   * Set the private member m_position to the passed in parameter position
   * 
   * @param position The position of this callableStatementArg in the array of
   *          CallableStatementArgs, starting at 1.
   *           
   */
  public void setPosition(int position) {
    // No range check. A position below 1 or past the statement's parameter count fails only in the
    // driver.
    m_position = position;
  }//setPosition

  /**
   * Sets the private member m_type to the passed in argtype
   * 
   * @param argtype the type of this callable arg as a java.sql.Types code
   *           
   */
  public void setType(int argtype) {
    // Changing the type without also changing the value can make the bind-time cast fail.
    m_type = argtype;
  } //setType

  /**
   * Sets the private member m_value to the passed in value
   * 
   * @param value the actual value of this callable arg
   *           
   */
  public void setValue(Object value) {
    // Changing the value without also changing the type can make the bind-time cast fail.
    m_value = value;
  } //setValue

  /**
   * Returns position of this callableStatementArg
   * 
   * @return position the position of the callable arg in the array of
   *         CallableStatementArgs
   *           
   */
  public int getPosition() {
    return m_position;
  } // getPosition

  /**
   * Returns type of this callableStatementArg
   * 
   * @return argtype the type of this callable arg as a java.sql.Types code
   *           
   */
  public int getType() {
    return m_type;
  } // getType

  /**
   * Returns value of this callableStatementArg
   * 
   * @return value the actual value of this callable arg
   *           
   */
  public Object getValue() {
    return m_value;
  } // getValue

  /**
   * prints out the contents of position, type and value of this
   * callableStatementArg
   * 
   * @return value String This callable arg string
   *           
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("position/type/value = ");
    sb.append(m_position + "/");
    sb.append(m_type + "/");
    // Appends via String.valueOf, so a null value prints as "null". For example, position 1, type
    // 12 and value "x" prints as "position/type/value = 1/12/x".
    sb.append(m_value);

    return new String(sb);

  }

}// endclass
