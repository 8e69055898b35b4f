package com.microblink.core;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption and decryption helper. It uses an all-zero IV, so it is
 * not suitable for encrypting/decrypting important information.
 */
public final class AESCrypt {

    // all-zero initialization vector
    public static final byte[] iv = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    public static SecretKeySpec createKey( final String key ) throws UnsupportedEncodingException {
        return new SecretKeySpec( key.getBytes( StandardCharsets.UTF_8 ), "AES" );
    }

    /**
     * Decrypts given encrypted data using AES and provided key
     * @param key Key used for encryption / decryption
     * @param encrypted previously encrypted data
     * @return decrypted data
     * @throws GeneralSecurityException
     */
    @NonNull
    public static String decrypt( @NonNull final String key, @NonNull final String encrypted ) throws GeneralSecurityException {
        try {
            final SecretKeySpec keySpec = createKey( key );
            final byte[] encryptedArray = Base64.decode( encrypted, Base64.NO_WRAP );
            final byte[] decrypted = decrypt( keySpec, iv, encryptedArray );
            return new String( decrypted, "UTF-8" );
        } catch( UnsupportedEncodingException e ) {
            // rethrow as security exception
            throw new GeneralSecurityException( e );
        }
    }

    /**
     * Encrypts data using AES and provided key
     * @param key Key used for encryption / decryption
     * @param data data to encrypt
     * @return encrypted data
     * @throws GeneralSecurityException
     */
    @NonNull
    public static String encrypt( @NonNull final String key,
                                  @NonNull final String data ) throws GeneralSecurityException {
        try {
            final SecretKeySpec keySpec = createKey( key );
            final byte[] encryptedData = encrypt( keySpec, iv, data.getBytes("UTF-8") );
            return Base64.encodeToString( encryptedData, Base64.NO_WRAP );
        } catch(UnsupportedEncodingException e) {
            // rethrow as security exception
            throw new GeneralSecurityException( e );
        }
    }

    @NonNull
    public static byte[] encrypt( @NonNull final SecretKeySpec key,
                                  @NonNull final byte[] iv,
                                  @NonNull final byte[] data ) throws GeneralSecurityException {

        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
        cipher.init( Cipher.ENCRYPT_MODE, key, new IvParameterSpec( iv ) );
        byte[] encryptedData = cipher.doFinal( data );

        return encryptedData;
    }

    @NonNull
    public static byte[] decrypt( @NonNull final SecretKeySpec key,
                                  @NonNull final byte[] iv,
                                  @NonNull final byte[] encryptedData ) throws GeneralSecurityException {

        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
        cipher.init( Cipher.DECRYPT_MODE, key, new IvParameterSpec( iv ) );
        byte[] data = cipher.doFinal( encryptedData );

        return data;
    }
}
