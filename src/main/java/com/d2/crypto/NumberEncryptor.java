package com.d2.crypto;

import com.d2.util.Props;
import com.d2.util.log.GlobalLog;

//for encrypting either positive or negative ints
public class NumberEncryptor
{
    // Private Member variables
    private Encoder	m_encoder;

    // The key is read from env prop encrypt.number.secret; without it the built-in value is used,
    // so ids encoded before still decode.
    private static final int SECRET = Props.instance().getEnvProps().getInt("encrypt.number.secret", 10043);
    /**
     * Written as the first clear-text byte; decoding rejects any other value.
     */
    private static final byte VERSION = 1;
    
    /** ctor for alternate encoding in case, for some reason, the default
        hex string version is overridden */
    public NumberEncryptor(Encoder encoder) {
        m_encoder = encoder;
    }

    //Encrypts a number using the specified settings
    public synchronized String encode(long id)
    {
        //construct the byte array to contain the num
        byte [] clearText = new byte [ 1+ 2+ 8 ];

        // The salt uses only the low 32 bits of a long id, and decodeLong checks it the same way.
        p_setSalt( (int)id, clearText);

        // Fills bytes 3..10 big-endian, shifting from 56 down to 0.
        int i = 8*7; //shift count;
        int j = 3;
        
        while(i >= 0)
        {
            clearText[j] = (byte)((id >> (i)) & (0xff));
            i -= 8;
            j++;
        }

        byte [] cipherText = encrypt(clearText);
        return m_encoder.makeLegible(cipherText);
    }


    //Encrypts a number using the specified settings
    public synchronized String encode(int id)
    {
        // Layout is version, 2-byte salt, then the id big-endian: 7 bytes here, 11 for the long
        // overload.
        byte [] clearText = new byte [ 1 +2+ 4 ];

        p_setSalt(id, clearText);

        int i = 8*3; //shift count;
        int j = 3;

        while(i >= 0)
        {
            clearText[j] = (byte)((id >> (i)) & (0xff));
            i -= 8;
            j++;
        }

        byte [] cipherText = encrypt(clearText);
        return m_encoder.makeLegible(cipherText);
    }

    private void p_setSalt(int id, byte[] clearText)
    {
        short salt = p_getSalt(id);
        clearText[0] = VERSION;
        clearText[1] = (byte)((salt >> 8) & (0xff));
        clearText[2] = (byte)((salt) & (0xff));
    }

    //Decripts a long integer using the specifed setting
    public synchronized long decodeLong(String legible) throws CryptException
    {
        if (legible == null)
        {
            throw new CryptException("NumberEncryptor.decodeLong:  arg is null!");
        }

        byte[] clearText = p_getDecryptedBinary(legible);

        // An int code decrypts to 7 bytes and is rejected here, and the int decode rejects a long
        // code the same way.
        if (clearText.length != 1 + 2 + 8)
        {
             throw new CryptException("decodeLong, array length incorrect: " + legible);
        }

        p_checkVersion(clearText[0]);

        short salt = p_extractSalt(clearText);

        // pull out id
        long id = (((long)clearText[3] << 56) & 0xFF00000000000000L)
                | (((long)clearText[4] << 48) & 0x00FF000000000000L)
                | (((long)clearText[5] << 40) & 0x0000FF0000000000L)
                | (((long)clearText[6] << 32) & 0x000000FF00000000L)
                | (((long)clearText[7] << 24) & 0x00000000FF000000L)
                | (((long)clearText[8] << 16) & 0x0000000000FF0000L)
                | (((long)clearText[9] << 8) & 0x0000000000000FF00L)
                | ((long)clearText[10] & 0xFF);

        // The salt is recomputed from the decoded id, so a mismatch means the bytes were not
        // produced by encode for this id.
        if (! p_checkSalt( (int)id, salt))
        {
            throw new CryptException("NumberEncryptor.decode: bad salt:salt="+ salt + ":id=" +id);
        }

        return id;
    }

    //Decripts an integer using the specifed setting
    public synchronized int decode(String legible) throws CryptException
    {
        //Check to make sure the string is valid
        if (legible == null)
        {
           throw new CryptException("NumberEncryptor.decode: arg is null!");
        }

        byte[] clearText = p_getDecryptedBinary(legible);

        if (clearText.length != 1 + 2 + 4)
        {
            throw new CryptException("NumberEncryptor.decodeLong: array length incorrect: " + legible);
        }

        p_checkVersion(clearText[0]);

        short salt = p_extractSalt(clearText);

        // pull out id
        int id = ((clearText[3] << 24) & 0xff000000)
                 | ((clearText[4] << 16) & 0x00ff0000)
                 | ((clearText[5] << 8) & 0x0000ff00)
                 | (clearText[6] & 0xff);

        if (! p_checkSalt(id, salt))
        {
            throw new CryptException("NumberEncryptor.decode: bad salt:salt="+ salt + ":id=" +id);
        }

        return id;
    }

    /**
     * Every failure throws CryptException, whereas CodeEncryptor returns 0 instead.
     */
    private byte[] p_getDecryptedBinary(String legible) throws CryptException
    {
        byte [] illegible;
        try {
            illegible = m_encoder.makeIllegible(legible);

        } catch (IllegalArgumentException e) {
            throw new CryptException("" +
                                     "NumberEncryptor.p_getDecryptedBinary:  Could not make illegible: "
                                     + legible);
        }
        byte [] clearText = decrypt(illegible);

        if (clearText == null) {
            throw new CryptException("NumberEncryptor.p_getBinary: cleartext is null");
        }

        return clearText;
    }

    //Throws an exception if the passed in version is incorrect
    private void p_checkVersion(byte version) throws CryptException
    {
        if (version != VERSION)
        {
            throw new CryptException("NumberEncryptor.p_checkVersion: Incorrect version");
        }
    }

    private short p_extractSalt(byte[] clearText)
    {
        // Rebuilds the signed short: bytes 0x09 and 0x50 give 2384, and the short cast restores
        // negative salts.
        return (short)((clearText[1] << 8) & 0xff00 | (clearText[2] & 0xff));
    }


    private byte [] encrypt (byte [] clearBytes) {
        // A new cipher is built per call keyed by SECRET; changing encrypt.number.secret stops
        // earlier codes from decoding.
        SymEncrypt se = new SymEncryptDes(SECRET);
        try {
            return se.encrypt(clearBytes);
        } catch (CryptException e) {
            // oops, couldn't encrypt
            GlobalLog.lm(  "failed to encode - " + e);
            // An empty cipher text makes encode return "".
            return new byte[0];
        }
    }

    private byte [] decrypt (byte [] cipherBytes) {
        SymEncrypt se = new SymEncryptDes(SECRET);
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

    private short p_getSalt(int id)
    {
        // The result lies in -32767..32767, so it fits a short; id 0 gives 133456 % 32768 = 2384.
        // Negative sums keep Java's negative remainder, and id+133456 wraps near
        // Integer.MAX_VALUE, but encode and decode use the same formula.
        return (short) ((id + 133456)%(32768));
    }

    private boolean p_checkSalt(int id, short salt)
    {
        return p_getSalt(id) == salt;
    }

}
