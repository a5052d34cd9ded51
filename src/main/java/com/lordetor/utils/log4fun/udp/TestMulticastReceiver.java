package com.lordetor.utils.log4fun.udp;

import java.io.IOException;
import java.net.UnknownHostException;

public class TestMulticastReceiver {
	static final String multicastadd = "235.1.1.1";
	static final int multicastport = 7777;

	public static void main(String[] args) {
		MulticastReceiver receiver = null;
		try {
			receiver = new MulticastReceiver(new MulticastConfig.MultiGroup(
					multicastadd, multicastport), System.out);
			receiver.startReceive();
			Thread.sleep(120000);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The receiver stays null if its constructor threw, so only a built receiver is stopped;
		// an interrupted sleep also ends up here.
		if (receiver != null) {
			receiver.stopReceive();
		}
	}
}
