/*
 * Gathers all the bytes, then decodes them once as UTF-8; the file helpers open and close their
 * own streams.
 */
package com.dalrivo.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole UTF-8 texts. Streams passed in are read to the end but left open.
 */
public final class StreamUtils {
	private StreamUtils() {}

	public static String readString(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		// Decoding once at the end keeps a multi-byte character intact even when it is split
		// across two 4096-byte reads.
		return bytes.toString("UTF-8");
	}

	public static String readFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			return readString(input);
		} finally {
			// Closed even when reading fails.
			input.close();
		}
	}

	public static void writeFile(File file, String text) throws IOException {
		// Replaces any existing content, creating the file if it is missing.
		OutputStream output = new FileOutputStream(file);
		try {
			output.write(text.getBytes("UTF-8"));
		} finally {
			output.close();
		}
	}
}
