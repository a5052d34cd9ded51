package com.lordetor.netcomp.ioserver;

import com.lordetor.netcomp.ioserver.interfaces.IClientIF;
import com.lordetor.netcomp.ioserver.interfaces.IClientNotifyIF;
import com.lordetor.netcomp.ioserver.interfaces.NetCompException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for the maker's socket IO engine: a TCP client over java.net. A thread reads the socket and tells
 * the owner of each block of bytes, then of the disconnect.
 */
public class TcpClient implements IClientIF, Runnable {
	private volatile Socket socket;
	private IClientNotifyIF notify;
	private volatile boolean exited;

	public TcpClient() {
	}

	public TcpClient(Socket accepted) {
		socket = accepted;
	}

	@Override
	public void init(IClientNotifyIF notify) {
		this.notify = notify;
		if (isConnected()) {
			startReading();
		}
	}

	@Override
	public void connect(InetSocketAddress remote, int timeout) throws IOException {
		Socket s = new Socket();
		try {
			s.connect(remote, timeout);
		} catch (IOException e) {
			s.close();
			notify.onConnect(false);
			throw e;
		}
		socket = s;
		notify.onConnect(true);
		startReading();
	}

	private void startReading() {
		Thread reader = new Thread(this, "TcpClient " + socket.getRemoteSocketAddress());
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public void run() {
		Socket s = socket;
		byte[] buffer = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			int n;
			while ((n = in.read(buffer)) > 0) {
				notify.onReceive(Arrays.copyOf(buffer, n));
			}
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			if (!exited) {
				notify.onDisconnect();
			}
		}
	}

	@Override
	public void send(byte[] data, int offset) throws NetCompException {
		Socket s = socket;
		if (s == null || s.isClosed()) {
			throw new NetCompException("not connected");
		}
		try {
			synchronized (s) {
				s.getOutputStream().write(data, offset, data.length - offset);
			}
		} catch (IOException e) {
			throw new NetCompException("send failed: " + e);
		}
	}

	@Override
	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		Socket s = socket;
		return s == null ? null : (InetSocketAddress) s.getRemoteSocketAddress();
	}

	@Override
	public void disconnect() throws IOException {
		Socket s = socket;
		if (s != null) {
			s.close();
		}
	}

	@Override
	public void exit() {
		exited = true;
		try {
			disconnect();
		} catch (IOException e) {
		}
	}
}
