/* Stand-in for the JCAOS crypto library: file reading. */
package com.soltato.jcaos.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {
	public static byte[] read(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}
