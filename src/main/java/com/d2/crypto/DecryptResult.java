package com.d2.crypto;

/** used by decryptors to return the plaintext within a larger byte array.
    This is because of some decrypt methods (e.g., the ones that write directly to a stream)
    which might have a bigger amount decrypted than what's requested (e.g., they might have
    to decrypt out to some multiple of a block size, but you might say, just read 10 bytes).
    Previously, SymEncrypt.decrypt was written just to decrypt all the bytes passed in,
    so it was easy to say what the 'right' amount of data was; now that one is putting
    implementations on streams of decrypted data which can return part of the data, that
    isn't the case.  So the implementations also put a status for when the decode data
    is from an 'old' encoded string (one that the program no longer uses for new strings,
    but still wishes to use when decoding */
public class DecryptResult {

  // status values
  public static final int NORMAL = 0;
  /**
   * Any type other than OLD, including unknown values, makes isOld return false.
   */
  public static final int OLD = 1;

  /** ctor for normal plaintext */
  public DecryptResult(byte [] barray) {
    this(barray, NORMAL);
  }
  /** ctor */
  public DecryptResult(byte [] barray, int type) {
    // Keeps the array as passed; per the class note, it may hold more than the requested data.
    m_barray = barray;
    m_type = type;
  }
  /** returns array of plaintext */
  public byte [] getArray() {
    return m_barray;
  }
  /** returns true if decoded text was previously encrypted prior to
      the current credit card handling code interning included credit card
      numbers - logic can test this and immediately re-encrypt the number */
  public boolean isOld() {
    // Lets callers detect old-format data and encrypt it again.
    return m_type == OLD;
  }

  byte [] m_barray;
  int m_type;
}
