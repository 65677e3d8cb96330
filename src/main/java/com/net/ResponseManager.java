/*
 * Opens files of the unpacked resource pack by name from Constant.resourceCacheDir through one
 * shared ResourceManagement instance. Callers must check for null and close the stream they get.
 */
package com.net;

import com.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Access to the app's downloaded resources.
 */
public class ResponseManager {

	/**
	 * The files of the resource pack, unpacked into Constant.resourceCacheDir by the resource update.
	 */
	public static class ResourceManagement {
		private static final ResourceManagement instance = new ResourceManagement();

		public static ResourceManagement getInstance() {
			return instance;
		}

		/** The named file of the resource pack, or null when the pack has none. */
		public InputStream openFile(String name) throws IOException {
			File file = new File(Constant.resourceCacheDir, name);
			// isFile() is false both for a missing path and for a directory, so either case yields
			// null instead of an exception.
			return file.isFile() ? new FileInputStream(file) : null;
		}
	}
}
