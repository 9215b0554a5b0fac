/*
 * Turns a numeric id plus a name into a readable code and back. A static initializer reads the env
 * props once to pick the strategy and character map, and instance() returns that single object.
 * Encoding builds a plaintext of version byte, name fragment byte and the id's bytes, most
 * significant first. It DES-encrypts that with a key the strategy derives from the name, then
 * spells the ciphertext with AlphaEncoder. Decoding reverses these steps and checks length,
 * version and name byte, logging and returning 0 when a check fails.
 */
package com.d2.crypto;

import com.d2.util.Props;
import com.d2.util.PropsFile;
import com.d2.util.log.GlobalLog;

public class CodeEncryptor {
	
	private Encoder mEncoder;
	
	private EncryptStrategy mStrategy;
	
	private static CodeEncryptor mInstance = null;
	
	
	private final static String CHINA = "china";
	private final static String ENCRYPT_VERSION = "encrypt.version";
	/**
	 * The alternate map is used only when encrypt.charmap equals "china" in any letter case; any
	 * other value, or none, keeps the default map.
	 */
	private final static String ENCRYPT_CHARMAP = "encrypt.charmap";
	
	static 
	{
		PropsFile envProps = Props.instance().getEnvProps();
		
		String encryptVer = envProps.get(ENCRYPT_VERSION);
		// A missing property means version 1. A value that is not a valid byte makes Byte.valueOf
		// throw during class initialization.
		byte encryptVerByte = 1; //default
		if (encryptVer != null)
		{
			encryptVerByte = Byte.valueOf(encryptVer);
		}
		
		String charMap = envProps.get(ENCRYPT_CHARMAP);
		char[] charMapArray = AlphaEncoder.g_defCharMap;
		if (CHINA.equalsIgnoreCase(charMap))
		{
			charMapArray = AlphaEncoder.g_chinaCharMap;
		}

		// Version 2 uses the configured map with the Unicode strategy. Version 1 and any other
		// value use the default map with the version-1 strategy, so the char map property only
		// matters for version 2.
		switch(encryptVerByte)
		{
			case EncryptStrategy.VERSION1:
				mInstance = new CodeEncryptor();
				break;
			case EncryptStrategy.VERSION2:
				mInstance = new CodeEncryptor(charMapArray, new UnicodeEncryptStrategy());
				break;
			default:
				mInstance = new CodeEncryptor();
		}
		
	}
	
    /**
     * Returns the shared CodeEncryptor instance
     */
    public static CodeEncryptor instance() {
    	// Set by every branch of the static switch, so it is non-null once the class has
    	// initialized.
    	return mInstance;
    }	

    private CodeEncryptor() {
    	mEncoder = new AlphaEncoder();
    	mStrategy = new Ver1EncryptStrategy();
    }
    
    private CodeEncryptor(char[] charMap, EncryptStrategy encryptStrategy)
    {
    	mEncoder = new AlphaEncoder(charMap);
    	mStrategy = encryptStrategy;
    }
    
    /** encodes given string and account id into a readable string */
    public String encode( int id, String name) {
        // Layout: [version, name fragment, id bytes 24..0]. For example, id 0x01020304 fills bytes
        // 2-5 with 01 02 03 04.
        byte [] clearText = new byte[6];

        // fill in version and some kind of fragment of account name
        clearText[0] = mStrategy.getVersion();
        clearText[1] = mStrategy.getNameFragmentByte(name);
    	
        clearText[2] = (byte)((id >> 24) & (0xff));
        clearText[3] = (byte)((id >> 16) & (0xff));
        clearText[4] = (byte)((id >> 8) & (0xff));
        clearText[5] = (byte)((id) & (0xff));

        // The key depends on the name, so the same name must be passed to decode. If encryption
        // fails, the empty array encodes to an empty string.
        byte [] cipherText = encrypt(clearText, mStrategy.nameToKey(name));
        return mEncoder.makeLegible(cipherText);
    }
 
    /** encodes given string and account id into a readable string */
    public String encode( long id, String name) {
        // Same layout with eight id bytes, ten in total. decode accepts only six-byte plaintext,
        // so these codes must go through decodeLong.
        byte [] clearText = new byte[10];
    	
        // fill in version and some kind of fragment of account name
        clearText[0] = mStrategy.getVersion();
        clearText[1] = mStrategy.getNameFragmentByte(name);
        
        clearText[2] = (byte)((id >> 56) & (0xff));
        clearText[3] = (byte)((id >> 48) & (0xff));
        clearText[4] = (byte)((id >> 40) & (0xff));
        clearText[5] = (byte)((id >> 32) & (0xff));
        clearText[6] = (byte)((id >> 24) & (0xff));
        clearText[7] = (byte)((id >> 16) & (0xff));
        clearText[8] = (byte)((id >> 8) & (0xff));
        clearText[9] = (byte)((id) & (0xff));
         
        byte [] cipherText = encrypt(clearText, mStrategy.nameToKey(name));
        return mEncoder.makeLegible(cipherText);
    }

    /** extracts the int id from the codestring
     * returns 0 if name incorrect
     */
    public int decode( String legible, String name) {
        byte [] illegible;
        try {
            illegible = mEncoder.makeIllegible(legible);
        } catch (IllegalArgumentException e) {
            GlobalLog.lm("confirmation code decode failed - " + e.toString());
            return 0;
        }

        // The decrypted length is whatever SymEncryptDes returns. The checks below accept only the
        // 1+1+4 layout built by encode(int, String).
        byte [] clearText = decrypt(illegible, mStrategy.nameToKey(name));

        if (clearText == null) {
            GlobalLog.lm("confirmation code decode failed - null result from decryption");
            return 0;
        }
        	
        if (clearText.length != 1 + 1 + 4) {
            GlobalLog.lm("confirmation code decode failed - wrong length: " + clearText.length);
            return 0;
        }

        if (clearText[0] != mStrategy.getVersion()) {
            GlobalLog.lm("confirmation code decode failed - wrong version: " + clearText[0]);
            return 0;
        }

        // Rejects plaintext whose fragment byte differs from the one the current strategy derives
        // from the supplied name.
        if (clearText[1] != mStrategy.getNameFragmentByte(name)){
            GlobalLog.lm("confirmation code decode failed - " + clearText[1] + " doesn't match " + name);
            return 0;
        }

        // pull out id
        return ((clearText[2] << 24) & (0xffffffff-0xffffff))
                 | ((clearText[3] << 16) & (0xffffff-0xffff))
                 | ((clearText[4] << 8) & (0xffff - 0xff))
                 | ((clearText[5]) & (0xff));
    }

    
    /** extracts the long id from the codestring
     * returns 0 if name incorrect
     */
    public long decodeLong( String legible, String name) {
        byte [] illegible;
        try {
            illegible = mEncoder.makeIllegible(legible);
        } catch (IllegalArgumentException e) {
            GlobalLog.lm("confirmation code decode failed - " + e.toString());
            return 0;
        }

        byte [] clearText = decrypt(illegible, mStrategy.nameToKey(name));

        if (clearText == null) {
            GlobalLog.lm("confirmation code decode failed - null result from decryption");
            return 0;
        }

        // Expects the 1+1+8 layout built by encode(long, String).
        if (clearText.length != 1 + 1 + 8) {
            GlobalLog.lm("confirmation code decode failed - wrong length: " + clearText.length);
            return 0;
        }

        if (clearText[0] != mStrategy.getVersion()) {
            GlobalLog.lm("confirmation code decode failed - wrong version: " + clearText[0]);
            return 0;
        }

        if (clearText[1] != mStrategy.getNameFragmentByte(name)){
            GlobalLog.lm("confirmation code decode failed - " + clearText[1] + " doesn't match " + name);
            return 0;
        }

        // pull out id
        return ((((long)clearText[2]) << 56) & (0xffffffffffffffffl-0xffffffffffffffl))
                 | ((((long)clearText[3]) << 48) & (0xffffffffffffffl-0xffffffffffffl))
                 | ((((long)clearText[4]) << 40) & (0xffffffffffffl-0xffffffffffl))
                 | ((((long)clearText[5]) << 32) & (0xffffffffffl-0xffffffffl))
                 | ((((long)clearText[6]) << 24) & (0xffffffffl-0xffffffl))
                 | ((((long)clearText[7] << 16)) & (0xffffffl-0xffffl))
                 | ((((long)clearText[8] << 8)) & (0xffffl - 0xffl))
                 | ((((long)clearText[9])) & (0xffl));
    }

    /**
     * Builds a new DES cipher from the integer key on each call. A CryptException is logged and an
     * empty array is returned instead of null.
     */
    private byte [] encrypt (byte [] clearBytes, int key) {
    	SymEncrypt se = new SymEncryptDes(key);
    	
        try {
            return se.encrypt(clearBytes);
        } catch (CryptException e) {
            // oops, couldn't encrypt
            GlobalLog.lm(  "failed to encode - " + e);
            return new byte[0];
        }
    }

    /**
     * Returns null on CryptException, which both decode methods test for. Otherwise only the
     * plaintext array is used, and the DecryptResult status is not consulted.
     */
    private byte [] decrypt (byte [] cipherBytes, int key) {
        SymEncrypt se = new SymEncryptDes(key);
        DecryptResult result;

        try {
            result = se.decrypt(cipherBytes);
        } catch (CryptException e) {
            // oops, couldn't decrypt
            GlobalLog.lm(  "failed to decode - " + e);
            return null;
        }

        return result.getArray();
    }
}
