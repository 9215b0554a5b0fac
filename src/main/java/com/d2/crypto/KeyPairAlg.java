package com.d2.crypto;

public enum KeyPairAlg {

  DSA("DSA"),
  RSA("RSA"),
  DH("DH"); // Diffie-Helman

  private String mCode;

  KeyPairAlg(String code) {
    mCode = code;
  }

  /**
   * Returns the algorithm for the given code, or null if none matches.
   */
  public static KeyPairAlg getByCode(String code) {
    KeyPairAlg alg = null;
    if (code != null) {
      // enum valueOf() throws an exception if the arg passed in can't
      // be coerced to valid enum val, so we do catch here and leave
      // field null
      try {
        // valueOf matches the constant name, which equals the code here; lower-case "rsa" yields
        // null.
        alg = valueOf(code);
      }
      catch (Exception e) {}
    }
    return alg;
  }

  @Override
  public String toString() {
    // Returns the code the JDK expects, for example "DH".
    return mCode;
  }

  public String getCode() {
    return mCode;
  }

}
