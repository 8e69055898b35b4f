/*
 * Holds integer tag identifiers as static constants, together with a helper that encodes a tag as
 * bytes. Most tags are three-byte values beginning with 0x5FC1 or 0x5FFF; 0x7E is the only tag
 * that fits in a single byte. Because the public constructor throws, the class is used only
 * through its static members.
 */
package app.yubikey.piv;

/**
 * PIV object tag identifiers.
 */
public class PivObjectTags {

    // should never be instantiated
    public PivObjectTags() {
        // The constructor is public, so "new PivObjectTags()" compiles but fails at runtime.
        throw new IllegalStateException();
    }

    public static final int TAG_5FC101 = 0x5FC101;
    public static final int TAG_5FC102 = 0x5FC102;
    public static final int TAG_5FC103 = 0x5FC103;
    public static final int TAG_5FC105 = 0x5FC105;
    public static final int TAG_5FC106 = 0x5FC106;
    public static final int TAG_5FC107 = 0x5FC107;
    public static final int TAG_5FC108 = 0x5FC108;

    /**
     * Because two names share one value, a switch statement cannot use both of them as case
     * labels.
     */
    public static final int TAG_5FC109_ALT = 0x5FC109; // same value as TAG_5FC109
    public static final int TAG_5FC109 = 0x5FC109;

    public static final int TAG_5FC10A = 0x5FC10A;
    public static final int TAG_5FC10B = 0x5FC10B;
    public static final int TAG_5FC10C = 0x5FC10C;
    public static final int TAG_5FC10D = 0x5FC10D;
    public static final int TAG_5FC10E = 0x5FC10E;
    public static final int TAG_5FC10F = 0x5FC10F;
    public static final int TAG_5FC110 = 0x5FC110;
    public static final int TAG_5FC111 = 0x5FC111;
    public static final int TAG_5FC112 = 0x5FC112;
    public static final int TAG_5FC113 = 0x5FC113;
    public static final int TAG_5FC114 = 0x5FC114;
    public static final int TAG_5FC115 = 0x5FC115;
    public static final int TAG_5FC116 = 0x5FC116;
    public static final int TAG_5FC117 = 0x5FC117;
    public static final int TAG_5FC118 = 0x5FC118;
    public static final int TAG_5FC119 = 0x5FC119;
    public static final int TAG_5FC11A = 0x5FC11A;
    public static final int TAG_5FC11B = 0x5FC11B;
    public static final int TAG_5FC11C = 0x5FC11C;
    public static final int TAG_5FC11D = 0x5FC11D;
    public static final int TAG_5FC11E = 0x5FC11E;
    public static final int TAG_5FC11F = 0x5FC11F;

    public static final int TAG_5FC120 = 0x5FC120;
    public static final int TAG_5FC121 = 0x5FC121;

    /**
     * 0x7E is the only constant that toTagBytes encodes in a single byte.
     */
    public static final int TAG_7E = 0x7E;

    public static final int TAG_5FFF00 = 0x5FFF00;
    public static final int TAG_5FFF01 = 0x5FFF01;

    /**
     * Encodes a tag identifier: 0x7E as a single byte, any other tag as three big-endian bytes.
     *
     * @param tag an integer identifier for the tag
     * @return a byte array holding the encoded tag
     */
    public static byte[] toTagBytes(int tag) {
        // Only the exact value 0x7E takes the short form; any other small value, such as 0x7F,
        // still becomes three bytes: 0x00, 0x00, 0x7F.
        if (tag == 0x7E) {
            return new byte[]{0x7E};
        } else {
            // Example: 0x5FC102 becomes 0x5F, 0xC1, 0x02. Any bits above the low 24 are dropped,
            // and 0xC1 is stored as the signed byte -63 with its bit pattern unchanged.
            return new byte[]{
                (byte) ((tag >> 16) & 0xFF),
                (byte) ((tag >> 8) & 0xFF),
                (byte) (tag & 0xFF)
            };
        }
    }
}
