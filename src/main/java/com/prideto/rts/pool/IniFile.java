/*
 * Reads the whole stream into memory, takes a CRC32 of the raw bytes, then parses the text as
 * UTF-8 into one map keyed "section.key". Blank and comment lines are skipped, and a header line
 * changes the section for the lines after it. The get-based readers throw when a key is absent.
 * The optional readers first check the map and return the fallback when the key is absent, but
 * still throw when a present value does not parse.
 */
package com.prideto.rts.pool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * An ini file: [section] headers and "key: value" (or "key = value") lines; lines starting
 * with # or ; are comments. A missing required key or a value of the wrong kind throws a
 * RuntimeException naming the file, the section and the key.
 */
public class IniFile {
	final String name;
	/**
	 * Lines before any header go under section "", so they are stored as ".key". A repeated key in
	 * one section keeps the last value.
	 */
	final HashMap<String, String> values = new HashMap<>();
	/**
	 * Computed over the bytes before decoding, so comments, spacing and line endings all change
	 * it.
	 */
	final int checksum;
	InputStream stream;

	public IniFile(InputStream stream, String name) throws IOException {
		this.stream = stream;
		this.name = name;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops as soon as read returns 0 or less, not only at end of stream (-1).
		for (int n; (n = stream.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		CRC32 crc = new CRC32();
		crc.update(bytes.toByteArray());
		checksum = (int) crc.getValue();
		String section = "";
		for (String line : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim();
				continue;
			}
			int colon = line.indexOf(':');
			int equals = line.indexOf('=');
			// Splits at whichever of ':' and '=' comes first. For example, "a=b:c" gives key "a"
			// and value "b:c", while "a:b=c" gives key "a" and value "b=c".
			int split = colon < 0 ? equals : (equals < 0 ? colon : Math.min(colon, equals));
			if (split < 0) {
				throw new RuntimeException(name + ": cannot read line '" + line + "' in [" + section + "]");
			}
			// A line such as "key:" stores the empty string, which readString returns rather than
			// reporting the key missing.
			values.put(section + "." + line.substring(0, split).trim(), line.substring(split + 1).trim());
		}
	}

	/** A hash of the whole file, the same wherever the file is the same. */
	public int getChecksum() {
		return checksum;
	}

	String get(String section, String key) {
		String value = values.get(section + "." + key);
		if (value == null) {
			throw new RuntimeException(name + ": [" + section + "] " + key + " is missing");
		}
		return value;
	}

	RuntimeException badValue(String section, String key, String kind) {
		// Only reached after get succeeded, so the repeated get here finds the value and quotes it
		// raw.
		return new RuntimeException(name + ": [" + section + "] " + key + " is not " + kind + ": '" + get(section, key) + "'");
	}

	public String readString(String section, String key) {
		return get(section, key);
	}

	public int readInt(String section, String key) {
		try {
			return Integer.parseInt(get(section, key));
		} catch (NumberFormatException e) {
			throw badValue(section, key, "a whole number");
		}
	}

	public float readFloat(String section, String key) {
		try {
			return Float.parseFloat(get(section, key));
		} catch (NumberFormatException e) {
			throw badValue(section, key, "a number");
		}
	}

	public boolean readBoolean(String section, String key) {
		String value = get(section, key);
		if (value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("false")) {
			return false;
		}
		throw badValue(section, key, "true or false");
	}

	public Integer readOptionalInt(String section, String key, Integer fallback) {
		return values.containsKey(section + "." + key) ? Integer.valueOf(readInt(section, key)) : fallback;
	}

	/** The text, or the fallback when absent. */
	public String readOptional(String section, String key, String fallback) {
		return values.containsKey(section + "." + key) ? get(section, key) : fallback;
	}

	public Float readOptional(String section, String key, Float fallback) {
		return values.containsKey(section + "." + key) ? Float.valueOf(readFloat(section, key)) : fallback;
	}

	public Boolean readOptional(String section, String key, Boolean fallback) {
		return values.containsKey(section + "." + key) ? Boolean.valueOf(readBoolean(section, key)) : fallback;
	}

	public Short readOptional(String section, String key, Short fallback) {
		if (!values.containsKey(section + "." + key)) {
			return fallback;
		}
		try {
			// An out-of-range value such as "40000" also throws NumberFormatException, so it is
			// reported as not a whole number.
			return Short.valueOf(get(section, key));
		} catch (NumberFormatException e) {
			throw badValue(section, key, "a whole number");
		}
	}

	public void close() {
		try {
			// The constructor leaves the stream open, so the caller must call this to release it.
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(name + ": " + e.getMessage(), e);
		}
	}
}
