/*
 * Small byte-array helpers: read a whole file, copy a slice, join two arrays.
 */
package com.iflytek.util.file;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * 读取整个文件，失败返回null
	 */
	public static byte[] readBytes(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// Reads 8 KB chunks until end of file; the finally block closes the stream whether
				// reading succeeds or throws.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file or a read failure yields null instead of an exception.
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] dest = new byte[count];
		// Throws when begin plus count runs past src; with a 10-byte src, begin 8 and count 4
		// fails.
		System.arraycopy(src, begin, dest, 0, count);
		return dest;
	}

	/**
	 * 拼接两段数据，任一段为null时视为空
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		if (a == null) {
			// Can return an input array itself instead of a copy, so the caller then shares that
			// array.
			return b == null ? new byte[0] : b;
		}
		if (b == null) {
			return a;
		}
		byte[] dest = new byte[a.length + b.length];
		System.arraycopy(a, 0, dest, 0, a.length);
		System.arraycopy(b, 0, dest, a.length, b.length);
		return dest;
	}
}
