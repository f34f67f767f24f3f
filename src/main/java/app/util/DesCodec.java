/*
 * Decrypts DES-encrypted data read from streams or strings. Text input goes through readChars,
 * base64Decode, desDecrypt and a UTF-8 decode; binary input goes through readBytes and desDecrypt.
 * desDecrypt builds its key from the static desKeySeed on every call, so the seed must be in place
 * before any decryption. Caught exceptions are printed rather than rethrown: the readers and
 * doFinal then return null, and decryptString returns an empty string.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCodec {

    /**
     * Key material for desDecrypt. Its bytes in the platform default charset go to DESKeySpec,
     * which uses the first 8 and rejects anything shorter.
     */
    public static String desKeySeed = "YOUR_KEY";  

    public static byte[] decryptFromStream(InputStream fin)
    {
        return desDecrypt(readBytes(fin));
    }
    
    /**
     * Text path: the stream is read as characters, then base64-decoded, decrypted and decoded as
     * UTF-8 by decrypt.
     */
    public static String decryptTextStream(InputStream fin)
    {
        return DesCodec.decrypt(new String(readChars(fin)));
    }
    
    /**
     * Reads until end of stream into one in-memory array. If a read fails it returns null, and the
     * streams are not closed here in that case. On success, closing the buffered wrapper also
     * closes the caller's stream.
     */
    public static byte[] readBytes(InputStream in)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream bufStm = new BufferedInputStream(in);
        byte[] buf = new byte[16384]; // 16K
        
        try
        {
            int n;
            while ((n = bufStm.read(buf)) != -1)
            {
                if (n <= 0) continue;
                
                baos.write(buf, 0, n);
            }
            
            byte[] ret = baos.toByteArray();
            
            try { bufStm.close(); baos.close(); } catch (Exception e) { System.out.println(e); }
            
            return ret;
        }
        catch (IOException ife) { ife.printStackTrace(); return null; }
    }

    /**
     * Character counterpart of readBytes. It decodes with the platform default charset because
     * InputStreamReader is given none, and returns null when a read fails.
     */
    public static char[] readChars(InputStream in)
    {
        CharArrayWriter caw = new CharArrayWriter();
        
        try
        {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufStm = new BufferedReader(isr);
            char[] buf = new char[16384]; // 16K
            
            int n;
            while ((n = bufStm.read(buf)) != -1)
            {
                if (n <= 0) continue;
                caw.write(buf, 0, n);
            }
            
            try { caw.close(); bufStm.close(); isr.close(); } catch (Exception e) { System.out.println(e); }
            
            return caw.toCharArray();
        }
        catch (IOException ife) { ife.printStackTrace(); return null; }
    }


    public static String decrypt(String strIn) {
        return decryptString(strIn, "UTF-8");
    }

    /**
     * Produces a fresh random encoded DES key, drawn from a new SecureRandom on each call.
     */
    public static byte[] generateDesKey(){
        SecureRandom sr = new SecureRandom();
          
        // 获得Key生成器，这里使用的是DES加密
        KeyGenerator kg=null;  
        try {
            kg = KeyGenerator.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        kg.init(sr);  
  
        Key key = kg.generateKey();
        return key.getEncoded();
    }
    
    /**
     * Derives the key from desKeySeed through DESKeySpec and a DES SecretKeyFactory, then decrypts
     * the whole buffer with one doFinal call. Returns null when the input is not a whole number of
     * cipher blocks, when the padding check fails (for example with a wrong key or corrupted
     * data), or when the cipher is in a bad state.
     */
    public static byte[] desDecrypt(byte[] buf)
    {
        SecureRandom sr = new SecureRandom(); 
        byte rawKeyData[] = generateDesKey();  
  
        DESKeySpec deskey = null;
        try {
            deskey = new DESKeySpec(desKeySeed.getBytes());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象  
        SecretKeyFactory keyFactory = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SecretKey key = null;
        try {
            key = keyFactory.generateSecret(deskey);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }  
  
        // 创建一个编码器  
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        byte data[] = buf;  
  
        // 解密，并把字节数组返回  
        try {
            return cipher.doFinal(data);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Treats strIn as base64 text, decrypts it, and decodes the plaintext bytes with the named
     * charset. An unsupported charset name yields an empty string.
     */
    public static String decryptString(String strIn, String charset) { 
        try {
            return new String(desDecrypt(base64Decode(strIn.toCharArray())),
                charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }    
    
    
    /**
     * Maps each character code 0-255 to its 6-bit base64 value, or to -1 for any character outside
     * the alphabet, including '=' and whitespace.
     */
    public static byte[] base64DecodeTable = new byte[256];
    
    static
    {
        // Fill inverse alphabet for BASE64 decoder 
        //   (Create a table so that it can be determined, with a lookup, which
        //    6-bits each allowed character represents)
        int i;
        // All 256 entries start at -1, so only the 64 alphabet characters decode. For example, 'C'
        // maps to 2, 'c' to 26+2 = 28, and '5' to 52+5 = 57.
        for(i = 0;i < 256;i++)      base64DecodeTable[i] = (byte)-1;
        for(i = 'A';i <= 'Z';i++)   base64DecodeTable[i] = (byte) (i               - 'A');
        for(i = 'a';i <= 'z';i++)   base64DecodeTable[i] = (byte) (i+26 - 'a');
        for(i = '0';i <= '9';i++)   base64DecodeTable[i] = (byte) (i+52 - '0');
        base64DecodeTable['+']      = (byte)62;
        base64DecodeTable['/']      = (byte)63; 
    } 
    
    /**
     * Decodes in two passes. The first pass counts valid characters to size the output exactly.
     * The second packs 6 bits per valid character and emits a byte whenever 8 or more bits are
     * pending. Any character not in the table, '=' padding included, is skipped, so line breaks
     * and missing padding are tolerated.
     */
    public static byte[] base64Decode( char[] strEncoded ) 
    { 
        // First determine how many characters of interest are actually
        // passed in to make decoding simple; unknown characters are ignored.
        int iDestPtr = strEncoded.length;
        // After counting, every 4 valid characters give 3 bytes, 3 leftover characters give 2
        // more, and 2 leftover give 1. For example, 6 valid characters carry 36 bits and are sized
        // as 3 + 1 = 4 bytes. A single leftover character adds nothing, because its 6 bits cannot
        // fill a byte.
        for(int i = 0;i < strEncoded.length;i++)
            if (strEncoded[i] > 255 || DesCodec.base64DecodeTable[strEncoded[i]] < 0)
                iDestPtr--;        

        // Determine the length required for the output
        int iDestLen = (iDestPtr / 4) * 3;

        // Adjust for single = 
        if (iDestPtr % 4 == 3)  iDestLen += 2;

        // Adjust for double '=='
        if (iDestPtr % 4 == 2)  iDestLen++;         
        
        // Allocate the required memory for the output
        byte[] ret = new byte[iDestLen]; 
    
        // Now do the actual decoding of the data
        iDestPtr = 0;

        // iPadding counts the bits gathered in b that have not yet been written. Only b's low bits
        // matter, since older bits are shifted out or masked off.
        int iPadding = 0;
        int i = 0; 
        int b = 0;
        while (i < strEncoded.length)
        { 
            byte bTemp;

            // Chars above 255 fall outside the table and are skipped like any other invalid
            // character.
            if (strEncoded[i] > 255)
                bTemp = (byte)-1;
            else
                bTemp = base64DecodeTable[strEncoded[i]];

            if (bTemp >= 0)
            { 
                b <<= 6; iPadding += 6;  
                b |= bTemp;
                // After two characters iPadding is 12, so one byte is written from bits 11-4 and 4
                // bits carry over. A third character brings it to 10 and a fourth to 8, so every 4
                // characters emit exactly 3 bytes.
                if (iPadding >= 8)
                { 
                    iPadding -= 8;
                    ret[iDestPtr++] = (byte)(((b >> iPadding) & 0xff));
                }
            }
            i++;
        } 
        // Check that it is consistent
        if (iDestPtr != iDestLen) throw new Error("Miscalculated data length (wrote " + iDestPtr + " instead of " + iDestLen + ")");
        
        return ret;
    }  
}
