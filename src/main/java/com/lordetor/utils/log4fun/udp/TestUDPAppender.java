package com.lordetor.utils.log4fun.udp;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

public class TestUDPAppender {
	static final String multicastadd = "235.1.1.1";
	static final int multicastport = 7777;

	public static void main(String[] args) {
		if (args.length == 0) {
			Logger rootLogger = Logger.getRootLogger();
			UDPAppender appender = new UDPAppender(new PatternLayout(
					"%p [%t] %c (%F:%L) - %m%n"), "235.1.1.2", 8888);
			// activateOptions must run before the first log call, because it opens the socket and
			// installs the UDP writer.
			appender.activateOptions();
			rootLogger.addAppender(appender);
		} else {
			DOMConfigurator.configure("log4j.xml");
		}

		try {
			Logger log = Logger.getLogger("test1");
			log.info("Cong hoa xa hoi");
			log.info("Cong hoa xa hoi");
			log.info("Cong hoa xa hoi");
			log.info("Cong hoa xa hoi");
			log.info("Cong hoa xa hoi");
			log.info("Cong hoa xa hoi");
			for (int i = 0; i < 100; i++) {
				log.info(i + ". Cong hoa xa hoi chu nghia viet nam");
				Thread.sleep(100);
			}
			// Goes to stdout rather than the logger, so it marks the end locally.
			System.out.println("Cong hoa xa hoi chu nghia viet nam");

			return;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
