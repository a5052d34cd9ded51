package com.lordetor.netcomp.ioserver.interfaces;

import java.io.IOException;

/**
 * Stand-in for the maker's socket IO engine: a listening socket.
 */
public interface IServerIF {
	void init(IServerNotifyIF notify) throws IOException;

	void listen(int port) throws IOException;

	void unListen() throws IOException;
}
