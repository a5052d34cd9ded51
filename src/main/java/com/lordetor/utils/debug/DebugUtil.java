/*
 * Static debugging helpers built on one commons-logging logger: flag-guarded stack trace and
 * password logging, byte arrays dumped as hex or text, and local address and host name lookups
 * that give an empty string on failure. The public static flags are plain mutable fields, read on
 * each call.
 */
package com.lordetor.utils.debug;

import com.lordetor.utils.log4fun.udp.Log4jRedirector;
import com.lordetor.utils.text.StringUtil;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DebugUtil {
	private static Log logger = LogFactory.getLog(DebugUtil.class);

	public static boolean PRINT_STACKTRACE_ENABLED = true;
	public static boolean PRINT_PASSWORD = false;
	public static boolean DATA_FOR_OVERLOADTEST = false;
	public static int OVERLOADTEST_COUNT = 1;

	public static void debugPassword(String password) {
		if (DebugUtil.PRINT_PASSWORD) {
			logger.info("Password is " + password);
		}
	}

	public static void printStackTrace(Throwable toprint) {
		if (PRINT_STACKTRACE_ENABLED) {
			// The throwable serves as both message and cause, so its toString becomes the log
			// message.
			logger.warn(toprint, toprint);
		}
	}

	public static void printStackTrace(Object info, Throwable toprint) {
		if (PRINT_STACKTRACE_ENABLED) {
			logger.warn(info, toprint);
		}
	}

	public static String getLocalAddress() {
		String ret = "";
		// Any lookup failure, such as an unresolvable local host, is swallowed and leaves ret
		// empty.
		try {
			InetAddress thisIp = InetAddress.getLocalHost();

			ret = thisIp.getHostAddress();
			if (null == ret) {
				ret = "";
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public static String getLocalHostName() {
		String ret = "";
		try {
			InetAddress thisIp = InetAddress.getLocalHost();

			ret = thisIp.getHostName();
			if (null == ret) {
				ret = "";
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public static void debug(Object msg) {
		if (logger.isDebugEnabled())
			logger.debug(msg);
	}

	public static void debugHex(byte[] buff) {
		// Guarded by the debug level but logged at info, so the dump appears only when debug is
		// enabled.
		if (logger.isDebugEnabled())
			logger.info(String.format("buffer[%1$d]:hex(%2$s)", buff.length, StringUtil.toHexString(buff)));
	}

	public static void debug(byte[] buff) {
		// new String(buff) decodes with the platform default charset.
		if (logger.isDebugEnabled())
			logger.info(String.format("buffer[%1$d]:content(%2$s)", buff.length, new String(buff)));
	}

	public static void debugHex(byte[] buff, String info) {
		if (logger.isDebugEnabled())
			logger.info(String.format("%1$s:hex(%2$s)", info, StringUtil.toHexString(buff)));
	}

	public static void debug(byte[] buff, String info) {
		if (logger.isDebugEnabled())
			logger.info(String.format("%1$s:content(%2$s)", info, new String(buff)));
	}

	public static void show(Object msg) {
		// Output goes through Log4jRedirector rather than this class's logger.
		Log4jRedirector.println(msg);
	}
}
