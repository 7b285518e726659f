package com.soltato.sso.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Properties read from INI text: a "[GROUP]" line opens a group, "KEY=VALUE" lines set keys in the
 * open group, and keys before any group are ungrouped. Blank lines and whitespace around names and
 * values are ignored; a later key replaces an earlier one.
 */
public class IniProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> properties = new HashMap<String, String>();
	private final LinkedHashMap<String, HashMap<String, String>> groups =
			new LinkedHashMap<String, HashMap<String, String>>();

	/**
	 * Constructor: no groups and no keys.
	 */
	public IniProperties() {
	}

	/**
	 * Parses text.
	 * @param text INI text
	 * @throws IOException text is null or has a line that is neither a group nor KEY=VALUE
	 */
	public IniProperties(String text) throws IOException {
		if (text == null)
			throw new IOException("no ini text");
		BufferedReader reader = new BufferedReader(new StringReader(text));
		HashMap<String, String> current = properties;
		String line;
		for (int no = 1; (line = reader.readLine()) != null; no++) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				current = groups.computeIfAbsent(name, n -> new HashMap<String, String>());
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0)
				throw new IOException("invalid ini line " + no + ": " + line);
			current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	/**
	 * @return the ungrouped value of key, or null
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * @return the value of key in group, or null when either is missing
	 */
	public String getProperty(String group, String key) {
		HashMap<String, String> values = groups.get(group);
		return values == null ? null : values.get(key);
	}

	/**
	 * @return group names in order of first appearance; empty when there are none
	 */
	public String[] getGroupNames() {
		return groups.keySet().toArray(new String[0]);
	}
}
