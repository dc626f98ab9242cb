package com.renmerix.core.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One serialized object per file. read() returns null when the file is missing or unreadable.
 */
public class UtilFileObject {
	private String path;

	public UtilFileObject(String path) {
		this.path = path;
	}

	public void write(Object obj) {
		File file = new File(path);
		chkDir(file.getParent());
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(SerializerObject.serializeObject(obj));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object read() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(new FileInputStream(path), bytes);
			return SerializerObject.deserializeObject(bytes.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}

	public void delete() {
		new File(path).delete();
	}

	public static void chkDir(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Copies until the end of in, then closes both streams.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
