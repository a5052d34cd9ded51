package com.lordetor.utils.log4fun.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Puts in place of System.out and System.err a stream that sends what is printed to a group. The boolean of
 * redirectSysOut and redirectSysErr is the stream's autoFlush: true sends each line as it is printed, false
 * only when the stream is flushed, at the latest when it is put back.
 */
public class MulticastRedirector {
	private final InetAddress address;
	private final int port;
	private final MulticastSocket socket;
	private PrintStream oldOut;
	private PrintStream oldErr;

	public MulticastRedirector(MulticastConfig.MultiGroup group) throws IOException {
		address = InetAddress.getByName(group.getAddress());
		port = group.getPort();
		// Unbound socket used only for sending.
		socket = new MulticastSocket();
	}

	class GroupOutputStream extends OutputStream {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		@Override
		public synchronized void write(int b) throws IOException {
			buffer.write(b);
			// Sends a datagram once 8192 bytes collect, so no datagram grows past that even
			// without a flush.
			if (buffer.size() >= 8192) {
				flush();
			}
		}

		@Override
		public synchronized void flush() throws IOException {
			if (buffer.size() > 0) {
				byte[] data = buffer.toByteArray();
				// The buffer is reset before sending, so a failed send drops the data rather than
				// sending it twice.
				buffer.reset();
				socket.send(new DatagramPacket(data, data.length, address, port));
			}
		}
	}

	public synchronized void redirectSysOut(boolean autoFlush) {
		// Repeated calls keep the first saved stream, so unRedirectSysOut restores the original
		// System.out.
		if (oldOut == null) {
			oldOut = System.out;
			System.setOut(new PrintStream(new GroupOutputStream(), autoFlush));
		}
	}

	public synchronized void redirectSysErr(boolean autoFlush) {
		if (oldErr == null) {
			oldErr = System.err;
			System.setErr(new PrintStream(new GroupOutputStream(), autoFlush));
		}
	}

	public synchronized void unRedirectSysOut() {
		if (oldOut != null) {
			// Flushes the group stream so buffered text is sent before the stream is replaced.
			System.out.flush();
			System.setOut(oldOut);
			oldOut = null;
		}
	}

	public synchronized void unRedirectSysErr() {
		if (oldErr != null) {
			System.err.flush();
			System.setErr(oldErr);
			oldErr = null;
		}
	}
}
