/* Stand-in for the JCAOS crypto library: its environment; the licence path is only recorded. */
package com.soltato.jcaos;

public class Environment {
	private static String licensePath;

	public static void setLicensePath(String path) {
		licensePath = path;
	}
}
