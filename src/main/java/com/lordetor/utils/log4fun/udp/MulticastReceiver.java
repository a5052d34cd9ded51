/*
 * Receives datagrams on a port in a daemon thread and prints each one as text to the given stream.
 * startReceive() opens the socket and starts the thread, run() loops until the socket is closed,
 * and stopReceive() closes it to end that loop. Both are synchronized and test the socket field,
 * so a second start or stop does nothing.
 */
package com.lordetor.utils.log4fun.udp;

import com.lordetor.utils.debug.DebugUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Prints what arrives at a group as text. It joins the group only when the address is a multicast one, and
 * otherwise just receives on the port.
 */
public class MulticastReceiver implements Runnable {
	private final InetAddress address;
	private final int port;
	private final PrintStream out;
	/**
	 * volatile because start and stop set it while the receiving thread reads it.
	 */
	private volatile MulticastSocket socket;
	private Thread thread;

	public MulticastReceiver(MulticastConfig.MultiGroup group, PrintStream out) throws IOException {
		this(group.getAddress(), group.getPort(), out);
	}

	public MulticastReceiver(String host, int port, PrintStream out) throws IOException {
		this.address = InetAddress.getByName(host);
		this.port = port;
		this.out = out;
	}

	public synchronized void startReceive() throws IOException {
		if (socket != null) {
			return;
		}
		socket = new MulticastSocket(port);
		if (address.isMulticastAddress()) {
			try {
				socket.joinGroup(address);
			} catch (IOException e) {
				// A failed join must not leave an open socket in the field, or the next start
				// would return at once.
				socket.close();
				socket = null;
				throw e;
			}
		}
		thread = new Thread(this, "MulticastReceiver " + address.getHostAddress() + ":" + port);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		// A local copy keeps the loop on its own socket after stopReceive() clears the field.
		MulticastSocket s = socket;
		byte[] buffer = new byte[65536];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				s.receive(packet);
				// The one 64 KiB buffer is reused, so the text is built, in the default charset,
				// before the next receive.
				out.print(new String(packet.getData(), 0, packet.getLength()));
				out.flush();
			}
		} catch (IOException e) {
			// Closing the socket in stopReceive() makes receive() throw; that expected exit is not
			// printed.
			if (!s.isClosed()) {
				DebugUtil.printStackTrace(e);
			}
		}
	}

	public synchronized void stopReceive() {
		if (socket == null) {
			return;
		}
		try {
			if (address.isMulticastAddress()) {
				socket.leaveGroup(address);
			}
		} catch (IOException e) {
			DebugUtil.printStackTrace(e);
		}
		socket.close();
		try {
			// Waits at most one second for the loop to end.
			thread.join(1000);
		} catch (InterruptedException e) {
		}
		socket = null;
	}
}
