package com.lordetor.utils.log4fun.udp;

import java.util.Enumeration;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Sets up log4j, and sends console text through a UDP appender once one is set up.
 */
public class Log4jRedirector {
	public static final String DEFAULT_PATTERNLAYOUT = "%d{HH:mm:ss,SSS} %p [%t] %c{1} - %m%n";
	private static UDPAppender udpAppender;

	public static void println(Object msg) {
		System.out.println(msg);
		// Read once so that the null check and the write use the same appender.
		UDPAppender appender = udpAppender;
		if (appender != null) {
			appender.write(msg, true);
		}
	}

	/**
	 * @param file an .xml or a properties file; a basic console set-up when none is named
	 */
	public static void log4jConfigure(String file) {
		if (file == null || file.trim().isEmpty()) {
			BasicConfigurator.configure();
		} else if (file.toLowerCase().endsWith(".xml")) {
			DOMConfigurator.configure(file);
		} else {
			PropertyConfigurator.configure(file);
		}
	}

	/**
	 * On a repeat call the old appender is closed and replaced on every logger it was attached to.
	 * After the first call the new appender is on no logger until log4jUDPAppenderAddModule adds
	 * it.
	 */
	public static synchronized void log4jSetupUDPAppender(String host, int port, String pattern, String level) {
		UDPAppender appender = new UDPAppender(new PatternLayout(pattern), host, port);
		appender.setThreshold(Level.toLevel(level));
		appender.activateOptions();
		if (udpAppender != null) {
			udpAppender.close();
			Enumeration<?> loggers = LogManager.getCurrentLoggers();
			while (loggers.hasMoreElements()) {
				Logger logger = (Logger) loggers.nextElement();
				if (logger.isAttached(udpAppender)) {
					logger.removeAppender(udpAppender);
					logger.addAppender(appender);
				}
			}
		}
		udpAppender = appender;
	}

	/**
	 * Sends the log of the package's loggers through the UDP appender.
	 */
	public static synchronized void log4jUDPAppenderAddModule(String packageName) {
		// Does nothing until log4jSetupUDPAppender has run.
		if (udpAppender != null) {
			Logger.getLogger(packageName).addAppender(udpAppender);
		}
	}
}
