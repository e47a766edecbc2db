package unnamed;

/**
 * CRC-32 (the PNG chunk checksum) of a byte range.
 */
public class Checksum {
	public static int compute(byte[] data, int offset, int length) {
		int crc = 0xFFFFFFFF;
		for (int i = offset; i < offset + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
			}
		}
		return ~crc;
	}
}
