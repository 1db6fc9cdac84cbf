/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carries ciphertext as
 * Base64 text, and reads encrypted raw resources back as text or as an array of lines. getKeyBytes
 * turns a password into 16 bytes, and those same bytes serve as both key and initial vector, so
 * both directions must derive them the same way. Calls chain downward from decryptArray to
 * decryptFile to decrypt(String, String) to the byte-level decrypt. Each method catches its own
 * exceptions, logs them through ArbGlobal.addError and returns null or an empty string.
 */
package arb.mhm.arbstandard;

import android.util.Base64;

import arb.mhm.arbactivity.ArbCompatActivity;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ArbAES {
    private final String characterEncoding = "UTF-8";
    private final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private final String aesEncryptionAlgorithm = "AES";
    public final String keyPass = "!O*33K7479io";

    /**
     * A fresh Cipher is built on every call, so calls share no cipher state. A wrong key, bad
     * padding or a length that is not a multiple of 16 makes doFinal throw, and the method then
     * returns null.
     */
    private byte[] decrypt(byte[] cipherText, byte[] key, byte[]  initialVector) {
        byte[] plainText = null;
        try
        {
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            SecretKeySpec secretKeySpecy = new SecretKeySpec(key, aesEncryptionAlgorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
            plainText = cipher.doFinal(cipherText);
        }
        catch (Exception E){
            ArbGlobal.addError("ArbStandard019", E);
        }
        return plainText;
    }

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so 5 input bytes give 16 output bytes and 16 give
     * 32. Returns null on failure.
     */
    private byte[] encrypt(byte[] plainText, byte[] key, byte[] initialVector) {
        byte[] cipherText = null;
        try
        {
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            SecretKeySpec secretKeySpecy = new SecretKeySpec(key, aesEncryptionAlgorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
            cipherText = cipher.doFinal(plainText);
        }
        catch (Exception E){
            ArbGlobal.addError("ArbStandard060", E);
        }
        return cipherText;
    }

    /**
     * The key is always 16 bytes, which selects AES-128. The password's UTF-8 bytes are cut off
     * after 16, and shorter passwords are zero-filled, so 5 password bytes are followed by 11
     * zeros. A null key returns null.
     */
    private byte[] getKeyBytes(String key){
        byte[] keyBytes = null;
        try {
            keyBytes = new byte[16];
            byte[] parameterKeyBytes = key.getBytes(characterEncoding);
            System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        }
        catch (Exception E){
            ArbGlobal.addError("ArbStandard061", E);
            keyBytes = null;
        }
        return keyBytes;
    }

    /**
     * Returns null, not an empty string, on failure. Base64.DEFAULT breaks long output into lines,
     * which decrypt accepts because it decodes with the same flag.
     */
    public String encrypt(String plainText, String pass) {
        String encryptedText = null;
        try {
            byte[] plainTextbytes = plainText.getBytes(characterEncoding);
            byte[] keyBytes = getKeyBytes(pass);
            encryptedText = Base64.encodeToString(encrypt(plainTextbytes, keyBytes, keyBytes), Base64.DEFAULT);
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard062", E);
        }
        return encryptedText;
    }

    /**
     * Every failure path, including invalid Base64 or a failed decryption, returns an empty
     * string, so an empty plaintext looks the same as an error.
     */
    public String decrypt(String encryptedText, String pass) {
        String decryptedText = "";
        try {
            byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
            byte[] keyBytes = getKeyBytes(pass);
            if (keyBytes == null || cipheredBytes == null){
                decryptedText = "";
            } else {
                byte[] decrypted = decrypt(cipheredBytes, keyBytes, keyBytes);
                if (decrypted == null){
                    decryptedText = "";
                }else{
                    decryptedText = new String(decrypted, characterEncoding);
                }
            }
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard078", E);
        }
        return decryptedText;
    }

    /**
     * An empty pass returns the resource text unchanged. A null pass throws and yields an empty
     * string.
     */
    public String decryptFile(ArbCompatActivity activity, int file_id, String pass){
        String s = "";
        try {
            s = ArbFile.getFileText(activity, file_id);
            if (!pass.equals("")){
                s = decrypt(s, pass);
            }
            return s;
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard064", E);
            return "";
        }
    }

    /**
     * Writes the trimmed non-blank lines from index 0, then an empty end marker, so list needs
     * room for the line count plus one. For example, "a\n\nb" gives list[0] "a", list[1] "b" and
     * list[2] "". If list is too short, the failed write is logged and the entries already written
     * remain.
     */
    public void decryptArray(ArbCompatActivity activity, int file_id, String pass, String[] list){
        try {
            String s = decryptFile(activity, file_id, pass);
            int j = -1;
            while (s.indexOf("\n") >= 0){
                int i = s.indexOf("\n");
                String m = s.substring(0, i).trim();
                s = s.substring(i+1, s.length());
                m = m.trim();
                if (!m.equals("")){
                    j++;
                    list[j] = m;
                }
            }
            // Text after the last newline has no newline of its own, so it is picked up here.
            if (!s.trim().equals("")){
                j++;
                list[j] = s.trim();
            }
            j++;
            list[j] = "";
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard065", E);
        }
    }
}
