package com.lordetor.netcomp.ioserver;

import com.lordetor.netcomp.ioserver.interfaces.IServerIF;
import com.lordetor.netcomp.ioserver.interfaces.IServerNotifyIF;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Stand-in for the maker's socket IO engine: a TCP server over java.net, listening on the loopback address. A
 * thread accepts clients and hands each to the owner as a TcpClient.
 */
public class TcpServer implements IServerIF, Runnable {
	private IServerNotifyIF notify;
	private volatile ServerSocket serverSocket;

	@Override
	public void init(IServerNotifyIF notify) {
		this.notify = notify;
	}

	@Override
	public void listen(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this, "TcpServer " + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@Override
	public void run() {
		ServerSocket s = serverSocket;
		try {
			while (true) {
				notify.onAccept(new TcpClient(s.accept()));
			}
		} catch (IOException e) {
		} finally {
			notify.onClose();
		}
	}

	@Override
	public void unListen() throws IOException {
		ServerSocket s = serverSocket;
		serverSocket = null;
		if (s != null) {
			s.close();
		}
	}
}
