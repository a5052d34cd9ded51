package com.lordetor.utils.log4fun.udp;

import java.io.IOException;
import java.net.UnknownHostException;

public class TestMulticastRedirector {
	static final String multicastadd = "235.1.1.1";
	static final int multicastport = 7777;

	public static void main(String[] args) {
		try {
			MulticastRedirector redirector = new MulticastRedirector(
					new MulticastConfig.MultiGroup(multicastadd, multicastport));
			redirector.redirectSysOut(true);
			redirector.redirectSysErr(true);
			for (int i = 0; i < 100; i++) {
				System.out.println(i + ". Cong hoa xa hoi chu nghia viet nam");
				Thread.sleep(100);
			}
			// Both redirections are undone before the last println, so that line goes to the
			// console the program started with.
			redirector.unRedirectSysOut();
			redirector.unRedirectSysErr();
			System.out.println("Cong hoa xa hoi chu nghia viet nam");
			return;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
