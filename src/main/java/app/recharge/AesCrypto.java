/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The key and IV are static, so every caller in the process shares
 * them. Before each operation, both methods read the server secret from AppConfig and pass it to
 * setKey when it is longer than 30 characters. A secret that setKey accepts replaces the key and
 * IV for every call after it.
 */
package app.recharge;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private final Context context;

    /**
     * Its UTF-8 bytes must be exactly 16 long, the AES block size, or cipher.init throws
     * InvalidAlgorithmParameterException.
     */
    private static String initVector = "RandomInitVector";

    /**
     * The UTF-8 byte length picks the AES variant: 16 bytes gives AES-128 and 32 bytes gives
     * AES-256. setKey replaces it with a 16-character slice.
     */
    private static String aesKey = "your-32-byte-length-key-here-123";

    /**
     * The whole secret that setKey last accepted; it is only read there, to cut the IV.
     */
    private static String currentKey;

    public AesCrypto(Context context) {
        this.context = context;
    }

    public static String decrypt(String encryptedData)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Checked on every call, so a new server secret takes effect on the next encrypt or
        // decrypt. setKey still ignores secrets of 31 to 36 characters.
        if (AppConfig.getServerSecret().length() > 30) {
            setKey(AppConfig.getServerSecret());
        }
        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes(StandardCharsets.UTF_8));
        SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // Base64.DEFAULT decoding accepts the line breaks that encrypt's output contains. A wrong
        // key or altered data usually ends in BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
        // Uses the platform default charset, as encrypt's getBytes() does, so text round-trips on
        // one device.
        return new String(decrypted);
    }

    public static String encrypt(String plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (AppConfig.getServerSecret().length() > 30) {
            setKey(AppConfig.getServerSecret());
        }
        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes(StandardCharsets.UTF_8));
        SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // DEFAULT encoding breaks lines every 76 characters and ends with a newline, so the
        // returned text contains line breaks.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.DEFAULT);
    }

    // Key and IV are cut from fixed positions of the configured secret, which needs 37 characters
    // for them; a shorter secret leaves the key and IV as they are (the built-in ones at first).
    public static void setKey(String key) {
        // Example: a 40-character secret gives an IV from characters 5 to 20 and a key from
        // characters 21 to 36. Each is 16 characters, so the cipher becomes AES-128.
        if (key.length() > 36) {
            currentKey = key;
            aesKey = key.substring(21, 37);
            initVector = currentKey.substring(5, 21);
        }
    }
}
