/*
 * Computes a 16-bit CRC bit by bit, least significant bit first, starting from 0xFFFF with no
 * final inversion.
 */
package util.checksum;

public class Crc16 {

    // Residue of a buffer that ends with its valid CRC
    public static final short CRC_RESIDUE = -3912;

    /**
     * Throws, so the class is used only through its static methods.
     */
    public Crc16() {
        throw new IllegalStateException();
    }

    /**
     * Reads only the first length bytes, which must not exceed buffer.length. A length of 0
     * returns (short) 0xFFFF, which is -1.
     */
    public static short crc16(byte[] buffer, final int length) {
        int crc = 0xFFFF;
        for (int indexBuffer = 0; indexBuffer < length; indexBuffer++) {
            final int out = (buffer[indexBuffer] & 0xFF);
            crc ^= out;
            for (int indexBit = 0; indexBit < 8; indexBit++) {
                final boolean reverseBitCrc = (crc & 0x01) == 1;
                crc >>= 1;

                if (reverseBitCrc) {
                    crc ^= 0x8408;
                }
            }
        }
        return (short) (crc & 0xffff);
    }

    public static boolean isValidCrc(byte[] buffer, final int length) {

        return crc16(buffer, length) == CRC_RESIDUE;
    }

}
