/*
 * Holds the metadata of a PIV slot key (key type, PIN policy, touch policy, and whether the key
 * was generated) along with the key's encoded bytes. The constructor copies the byte array, so
 * later changes to the caller's array do not affect this object. toPublicKey turns the stored
 * bytes into a PublicKey by way of yubikit's SlotMetadata.
 */
package app.yubikey.piv;

import com.yubico.yubikit.piv.KeyType;
import com.yubico.yubikit.piv.PinPolicy;
import com.yubico.yubikit.piv.TouchPolicy;

import java.security.PublicKey;
import java.util.Arrays;

public class PivPublicKeyInfo {

    public final KeyType keyType;
    public final PinPolicy pinPolicy;
    public final TouchPolicy touchPolicy;
    public final byte[] encodedKey;
    public final boolean generated;

    public PivPublicKeyInfo(KeyType keyType, PinPolicy pinPolicy, TouchPolicy touchPolicy, boolean generated, byte[] encodedKey) {
        this.keyType = keyType;
        this.pinPolicy = pinPolicy;
        this.touchPolicy = touchPolicy;
        this.generated = generated;
        // A null encodedKey throws a NullPointerException here, when encodedKey.length is read.
        this.encodedKey = Arrays.copyOf(encodedKey, encodedKey.length);
    }

    public KeyType getKeyType() {
        return this.keyType;
    }

    public PinPolicy getPinPolicy() {
        return this.pinPolicy;
    }

    public PublicKey toPublicKey() {
        // Every call builds a new SlotMetadata and decodes the key again; the result is not
        // cached.
        return new com.yubico.yubikit.piv.SlotMetadata(this.keyType, this.pinPolicy, this.touchPolicy, this.generated, this.encodedKey).getPublicKey();
    }

    public TouchPolicy getTouchPolicy() {
        return touchPolicy;
    }


    public boolean isGenerated() {
        return generated;
    }
}
