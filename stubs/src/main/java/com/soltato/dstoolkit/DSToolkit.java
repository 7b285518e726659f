/* Stand-in for the DSToolkit crypto library: the toolkit handle; init only records the licence path. */
package com.soltato.dstoolkit;

public class DSToolkit {
	private static String licensePath;

	public static void init(String homeDir) {
		licensePath = homeDir;
	}
}
