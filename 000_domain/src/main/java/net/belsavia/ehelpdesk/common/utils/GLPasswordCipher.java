/*
 * Encrypts and decrypts stored passwords with AES in CBC mode under one fixed built-in key.
 * Encryption puts a fresh random 16-byte IV in front of the ciphertext and Base64-encodes the
 * whole. Decryption splits that same layout apart, so the two methods must agree on IV length and
 * order.
 */
package net.belsavia.ehelpdesk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

public class GLPasswordCipher {

    /**
     * Its UTF-8 bytes are the AES key, so their count sets the key size; changing it makes every
     * value already encrypted undecryptable.
     */
    private static final String KEY = "gL#eHd!pW7$kQ2zX";

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private GLPasswordCipher() {
    }

    public static String encryptPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            // A new random IV on each call means the same password encrypts to different output
            // every time.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));

            // Layout is IV then ciphertext; e.g. a 5-byte password pads to one 16-byte block,
            // giving 32 bytes and 44 Base64 characters.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("unable to encrypt password", e);
        }
    }

    public static String decryptPassword(String encryptedPassword) {
        // Null and empty input are returned unchanged instead of being decrypted.
        if (StringUtils.isEmpty(encryptedPassword)) {
            return encryptedPassword;
        }
        byte[] data = Base64.getDecoder().decode(encryptedPassword);
        // Input no longer than the IV holds no ciphertext; malformed Base64 already fails in the
        // decoder with its own IllegalArgumentException.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("not an encrypted password");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("unable to decrypt password", e);
        }
    }

    private static SecretKeySpec getKey() {
        return new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), ALGORITHM);
    }
}
