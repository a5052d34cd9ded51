package com.lordetor.utils.log4fun.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.apache.log4j.Layout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;

public class UDPAppender extends WriterAppender {
	protected InetAddress address;
	/**
	 * Defaults to 8888, while the address has no field default and is set by each constructor.
	 */
	protected int port = 8888;

	public UDPAppender() {
		setAddress("235.1.1.2");
	}

	public UDPAppender(Layout layout) {
		setLayout(layout);
		setAddress("235.1.1.2");
	}

	public UDPAppender(Layout layout, String address, int port) {
		setLayout(layout);
		setAddress("235.1.1.2");
		setAddress(address);
		setPort(port);
	}

	void targetWarn(String val) {
		LogLog.warn("[" + val + "] should be an valid ip address.");
		LogLog.warn("Using previously set target, 235.1.1.2:8888 by default.");
	}

	public void activateOptions() {
		super.activateOptions();
		try {
			// The socket has no fixed destination: each packet carries address and port, so a
			// later setAddress or setPort takes effect on the next send.
			socket = new DatagramSocket();
			System.out.println("activateOptions: Create Socket");
		} catch (IOException e) {
			e.printStackTrace();
		}
		setWriter(createWriter(new UDPOutputStream()));
	}

	public final void close() {
		super.close();
		// Nulling the socket makes a second close do nothing.
		if (socket != null) {
			System.out.println("close: Close socket");
			socket.close();
			socket = null;
		}
	}

	class UDPOutputStream extends OutputStream {
		public UDPOutputStream() {
		}

		/**
		 * Does nothing.
		 */
		public void close() throws IOException {
		}

		/**
		 * Does nothing.
		 */
		public void flush() throws IOException {
		}

		/**
		 * Sends the given part of the buffer as one datagram.
		 */
		public void write(byte[] buffer, int offset, int len) throws IOException {
			DatagramPacket dgram = new DatagramPacket(buffer, offset, len,
					address, port);
			socket.send(dgram);
		}

		/**
		 * Writes the whole buffer.
		 */
		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}

		/**
		 * Sends the int as four big-endian bytes.
		 */
		public void write(int b) throws IOException {
			// An int goes out as its own 4-byte datagram, e.g. 65 is sent as 00 00 00 41.
			byte[] bytes = new byte[4];
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			buf.putInt(b);
			// flip only moves the buffer's position, and the send below reads the backing array
			// directly.
			buf.flip();
			write(bytes, 0, bytes.length);
		}
	}

	private DatagramSocket socket;

	public final String getAddress() {
		return address.getHostAddress();
	}

	public final void setAddress(String val) {
		try {
			// getByName accepts a host name or a literal IP; if it fails, the previous address
			// stays in place.
			address = InetAddress.getByName(val);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			targetWarn(val);
		}
	}

	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	/**
	 * Sends the printed form of obj as one datagram, with a line separator added when print is
	 * true. If the send fails, the same bytes are written to System.out instead.
	 */
	public void write(Object obj, boolean print) {
		byte[] buff  = marshalObject(obj, print);
		DatagramPacket dgram = new DatagramPacket(buff, buff.length, address,
				port);
		try {
			socket.send(dgram);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print(new String(buff));
			if (print)
				System.out.println();
		}

	}

	/**
	 * PrintStream uses the platform default charset, e.g. "abc" with print true yields the bytes
	 * of abc followed by the line separator.
	 */
	private byte[] marshalObject(Object obj, boolean print) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(os);
		p.print(obj);
		if (print)
			p.println();
		return os.toByteArray();
	}
}
