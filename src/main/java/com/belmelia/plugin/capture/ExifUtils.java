/*
 * Parses JPEG bytes directly: getOrientation walks the marker segments to the EXIF segment,
 * readOrientation searches its first TIFF directory for the orientation tag, and read assembles
 * multi-byte integers in either byte order. Anything truncated or malformed ends in 0, never an
 * exception from the bounds guards shown.
 */
package com.belmelia.plugin.capture;

/**
 * Reads the orientation a camera wrote into a JPEG's EXIF block, straight from the bytes.
 */
public class ExifUtils {

	/** The clockwise rotation in degrees (0, 90, 180 or 270) the JPEG's EXIF tag asks for; 0 if none. */
	public static int getOrientation(byte[] jpeg) {
		if (jpeg == null || jpeg.length < 4 || read(jpeg, 0, 2, false) != 0xFFD8)
			return 0;
		// Walk the segments after the start-of-image marker up to the image data.
		int offset = 2;
		while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF) {
			int marker = jpeg[offset + 1] & 0xFF;
			// A segment length counts its own two bytes but not the marker, which is why the next
			// segment starts at offset + 2 + length.
			int length = read(jpeg, offset + 2, 2, false);
			if (marker == 0xDA || length < 2 || offset + 2 + length > jpeg.length)
				break;
			// APP1 "Exif\0\0" is followed by a TIFF header and its first directory.
			if (marker == 0xE1 && length >= 16 && read(jpeg, offset + 4, 4, false) == 0x45786966)
				return readOrientation(jpeg, offset + 10, offset + 2 + length);
			offset += 2 + length;
		}
		return 0;
	}

	private static int readOrientation(byte[] jpeg, int tiff, int end) {
		// The first two TIFF bytes choose the byte order used for every later read in this
		// segment.
		boolean little = read(jpeg, tiff, 2, false) == 0x4949;
		// The directory offset is relative to the TIFF header. A 4-byte value with its top bit set
		// reads as negative, and dir < tiff rejects it.
		int dir = tiff + read(jpeg, tiff + 4, 4, little);
		if (dir < tiff || dir + 2 > end)
			return 0;
		int count = read(jpeg, dir, 2, little);
		// Each directory entry is 12 bytes: tag (2), type (2), count (4) and value (4). The loop
		// stops at the stated count or at the segment end, whichever comes first.
		for (int entry = dir + 2; count > 0 && entry + 12 <= end; count--, entry += 12) {
			if (read(jpeg, entry, 2, little) == 0x0112) {
				// entry + 8 is the value field, where a 2-byte value sits first in either byte
				// order.
				switch (read(jpeg, entry + 8, 2, little)) {
					case 3:
						return 180;
					case 6:
						return 90;
					case 8:
						return 270;
					default:
						return 0;
				}
			}
		}
		return 0;
	}

	private static int read(byte[] bytes, int offset, int length, boolean littleEndian) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			// Little-endian reads the bytes from the last to the first, so bytes 12 34 give 0x1234
			// big-endian and 0x3412 little-endian.
			int b = bytes[littleEndian ? offset + length - 1 - i : offset + i] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}
}
