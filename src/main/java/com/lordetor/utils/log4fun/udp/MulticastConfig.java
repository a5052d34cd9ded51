/*
 * Holds a multicast group as a host string and a port, which MulticastReceiver and
 * MulticastRedirector resolve with InetAddress.getByName.
 */
package com.lordetor.utils.log4fun.udp;

public class MulticastConfig {
	/**
	 * A group's address and port.
	 */
	public static class MultiGroup {
		private final String address;
		private final int port;

		public MultiGroup(String address, int port) {
			this.address = address;
			this.port = port;
		}

		public final String getAddress() {
			return address;
		}

		public final int getPort() {
			return port;
		}

		@Override
		public String toString() {
			// Printed as address:port.
			return address + ":" + port;
		}
	}
}
