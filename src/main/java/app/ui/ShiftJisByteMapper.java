/*
 * Returns the second byte minus 0x9F when the first byte is 0x82; for example, 82 A0 gives 1.
 * Otherwise it returns -1.
 */
package app.ui;

/**
 * Decoder for decoding byte in Shift_JIS
 */
public class ShiftJisByteMapper extends ByteSequenceDecoder {

	@Override public int decode(byte[] bytes, int idx) {
		int rc = -1;

		if ((0xFF & bytes[idx]) == 0x82) {
			if ((0xFF & bytes[idx+1]) >= 0x9F && (0xFF & bytes[idx+1]) <= 0xF1) {
				rc = (0xFF & bytes[idx+1]) - 0x9F;
			}
		}

		return rc;
	}
}
