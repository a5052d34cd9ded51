/*
 * Gives typed access to mail settings kept through the Config base class. The outer class reads
 * and writes keys under section mail (username, password, debug), and the inner SMTPCfg does the
 * same under mail.smtp (host, port, auth, TLS and SSL flags, trust). Every accessor passes a
 * section and key to the inherited getKey/setKey helpers, so both classes share one store.
 * setDefault fills in the SMTP part first and then the outer keys. The constructor that takes a
 * file name loads at once; the no-argument one does not.
 */
package com.lordetor.utils.mail;

import com.lordetor.utils.config.Config;

public class MailConfig extends Config {
	/**
	 * An inner, non-static class, so its accessors reach the enclosing Config's key methods and
	 * store.
	 */
	public class SMTPCfg {
		private final String section = "mail.smtp";

		public String getFrom() {
			return getKey(section, "from");
		}

		public void setFrom(String val) {
			setKey(section, "from", val);
		}

		public String getUser() {
			return getKey(section, "user");
		}

		public void setUser(String val) {
			setKey(section, "user", val);
		}

		public String getHost() {
			return getKey(section, "host");
		}

		public void setHost(String val) {
			setKey(section, "host", val);
		}

		public int getPort() {
			// 25 is returned only when no port key is present; setDefault writes 465.
			return getKeyInt(section, "port", 25);
		}

		public void setPort(int val) {
			setKeyInt(section, "port", val);
		}

		public boolean isAuthEnabled() {
			// Uses the overload without a fallback, unlike the TLS and SSL flags below.
			return getKeyBoolean(section, "auth");
		}

		public void setAuthEnabled(boolean val) {
			setKeyBoolean(section, "auth", val);
		}

		public boolean isStartTLSEnabled() {
			return getKeyBoolean(section, "starttls.enable", false);
		}

		public void setStartTLSEnabled(boolean val) {
			setKeyBoolean(section, "starttls.enable", val);
		}

		public boolean isSSLEnabled() {
			return getKeyBoolean(section, "ssl.enable", false);
		}

		public void setSSLEnabled(boolean val) {
			setKeyBoolean(section, "ssl.enable", val);
		}

		public String getSSLTrust() {
			return getKey(section, "ssl.trust");
		}

		public void setSSLTrust(String val) {
			setKey(section, "ssl.trust", val);
		}

		public String getProperty(String key) {
			return getKey(section, key);
		}

		public void setProperty(String key, String value) {
			setKey(section, key, value);
		}

		protected void setDefault() {
			setFrom("mailer@mail.example");
			setHost("mail.example");
			setPort(465);
			setAuthEnabled(true);
			// Writes back the current value, false if unset, so an existing setting survives
			// defaulting and a missing key is created.
			setStartTLSEnabled(isStartTLSEnabled());
			setSSLEnabled(isSSLEnabled());
			String sslTrust = getSSLTrust();
			// A trust value is written back only when it is non-empty; otherwise the key is left
			// untouched.
			if (sslTrust != null && !sslTrust.isEmpty()) {
				setSSLTrust(sslTrust);
			}
		}
	}

	private final String section = "mail";
	/**
	 * Created along with the outer instance, so smtp can be used as soon as a constructor returns.
	 */
	public final SMTPCfg smtp = new SMTPCfg();

	@Override
	protected String getComment() {
		return "iSmart Center mail sender settings";
	}

	@Override
	protected void setDefault() {
		smtp.setDefault();
		setUserName("mailer@mail.example");
		setPassword("");
		setDebugEnabled(false);
	}

	public MailConfig(String filename) throws Exception {
		super(filename);
		load();
	}

	public MailConfig() {
		// Does not load; callers such as MailSender call load themselves.
		super(DEFAULT_CONFIG_FILE);
	}

	public String getUserName() {
		return getKey(section, "username");
	}

	public void setUserName(String val) {
		setKey(section, "username", val);
	}

	public String getPassword() {
		return getKey(section, "password");
	}

	public void setPassword(String val) {
		setKey(section, "password", val);
	}

	public boolean isDebugEnabled() {
		return getKeyBoolean(section, "debug");
	}

	public void setDebugEnabled(boolean val) {
		setKeyBoolean(section, "debug", val);
	}

	private static final String DEFAULT_CONFIG_FILE = "config/mail.properties";
}
