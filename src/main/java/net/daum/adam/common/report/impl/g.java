package net.daum.adam.common.report.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Installation id: made once and kept in a file, so every report of this installation carries
 * the same id.
 */
public class g {
	private static final String FILE = "ADAM_INSTALLATION";

	public static synchronized String a(Context context) {
		File file = new File(context.getFilesDir(), FILE);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = in.read(bytes);
			in.close();
			return new String(bytes, 0, Math.max(read, 0), "UTF-8");
		} catch (IOException ex) {
			return "Couldn't retrieve InstallationId";
		}
	}
}
