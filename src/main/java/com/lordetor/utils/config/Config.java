/*
 * Keeps "section.key" string properties in memory, read from and written to one file, with int and
 * boolean getters and setters that all go through the joined key. load() reads the file and, when
 * reading fails, falls back to setDefault(), which subclasses override. Setting null stores an
 * empty string, and the typed getters treat a blank value as missing.
 */
package com.lordetor.utils.config;

import com.lordetor.utils.debug.DebugUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A properties file of "section.key" entries.
 */
public class Config {
	private final String filename;
	private final Properties props = new Properties();

	public Config(String filename) {
		this.filename = filename;
	}

	/**
	 * Reads the file; where there is none, sets the defaults and writes them to the file.
	 */
	public void load() {
		try {
			InputStream in = new FileInputStream(filename);
			// The finally closes the stream even when parsing fails; that failure then reaches the
			// catch below.
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			DebugUtil.show("Config.load(" + filename + "): " + e + ". Use default");
			setDefault();
			// An existing but unreadable file is left as it is; only a missing one is created from
			// the defaults.
			if (!new File(filename).exists()) {
				store();
			}
		}
	}

	public void store() {
		try {
			OutputStream out = new FileOutputStream(filename);
			try {
				props.store(out, getComment());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			DebugUtil.printStackTrace(e);
		}
	}

	protected void setDefault() {
	}

	protected String getComment() {
		return "";
	}

	public String getKey(String section, String key) {
		return props.getProperty(section + "." + key);
	}

	public String getKey(String section, String key, String defaultValue) {
		return props.getProperty(section + "." + key, defaultValue);
	}

	public void setKey(String section, String key, String value) {
		// Properties cannot hold null, so null is stored as an empty string, which the typed
		// getters read back as their default.
		props.setProperty(section + "." + key, value == null ? "" : value);
	}

	public int getKeyInt(String section, String key) {
		return getKeyInt(section, key, 0);
	}

	public int getKeyInt(String section, String key, int defaultValue) {
		String value = getKey(section, key);
		// A blank value falls back to the default, but non-numeric text throws
		// NumberFormatException; " 42 " gives 42.
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	public void setKeyInt(String section, String key, int value) {
		setKey(section, key, String.valueOf(value));
	}

	public boolean getKeyBoolean(String section, String key) {
		return getKeyBoolean(section, key, false);
	}

	public boolean getKeyBoolean(String section, String key, boolean defaultValue) {
		String value = getKey(section, key);
		// parseBoolean never throws: any text other than true, in any case, reads as false.
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void setKeyBoolean(String section, String key, boolean value) {
		setKey(section, key, String.valueOf(value));
	}

	/**
	 * @param section
	 * @param strip true to take the section off the keys
	 * @return the entries under the section
	 */
	public Properties getKeys(String section, boolean strip) {
		Properties ret = new Properties();
		// The dot belongs to the prefix so that section "db" does not match "dbx.a"; with strip,
		// "db.a" becomes "a".
		String prefix = section + ".";
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				ret.setProperty(strip ? name.substring(prefix.length()) : name, props.getProperty(name));
			}
		}
		return ret;
	}

	public void appendKeys(String section, Properties prop) {
		for (String name : prop.stringPropertyNames()) {
			// Each name is put under the section, so appending getKeys(s, true) back to s restores
			// the same keys.
			setKey(section, name, prop.getProperty(name));
		}
	}

	/**
	 * Returns the live field, so changes made through it appear in the next store().
	 */
	public Properties getProps() {
		return props;
	}
}
