package com.d2.crypto;

/** version 2: key and fragment from the name's chars, so non-Latin names count in full */
public class UnicodeEncryptStrategy implements EncryptStrategy {

    public int nameToKey(String name) {
        int key = SECRET;
        for (int i = 0; i < name.length(); i++) {
            // A base-37 hash over chars that wraps on int overflow; an empty name gives SECRET.
            key = key * 37 + name.charAt(i);
        }
        return key;
    }

    public byte getNameFragmentByte(String name) {
        int f = SECRET;
        for (int i = 0; i < name.length(); i++) {
            // Folds each char's high byte into its low byte: U+0416 adds 0x12 to the byte that is
            // kept.
            f += name.charAt(i) ^ (name.charAt(i) >> 8);
        }
        return (byte)f;
    }

    public byte getVersion() {
        return VERSION2;
    }
}
