/*
 * Base for connection managers on the listening side. init passes this object to the server as its
 * notification handler, opens the port, then runs the base-class init; exit stops listening before
 * the base-class exit.
 */
package com.lordetor.utils.net;

import com.lordetor.netcomp.ioserver.interfaces.IServerIF;
import com.lordetor.netcomp.ioserver.interfaces.IServerNotifyIF;
import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.debug.MonitorUtil;

import java.io.IOException;

public abstract class ServerSideConnectionManager<Message> extends ConnectionManBase<Message> implements IServerNotifyIF {
	private IServerIF server;
	private int port;

	/**
	 * Returns 0 at once if already INITIALIZED; an IOException from server setup is logged and
	 * rethrown, so the base init is skipped.
	 */
	public int init(IServerIF vcserver, int port) throws Exception {

		if (getState() == MonitorUtil.LinkState.INITIALIZED)
			return 0;

		if (logger.isDebugEnabled()) logger.debug("Enter init()...");

		server = vcserver;

		try {
			server.init(this);

			if (logger.isInfoEnabled())
				logger.info(getClass().getSimpleName() + ": the Server listen on port " + port);

			this.port = port;
			server.listen(port);
		} catch (IOException ex) {
			logger.error(ex.getMessage());
			throw ex;
		}

		super.init();

		return 0;
	}

	public int onClose() {
		return 0;
	}

	@Override
	public void showStatus(boolean detail) {
		super.showStatus(detail);
		DebugUtil.show("Port listen: " + port);
	}

	@Override
	public void exit() {
		try {
			server.unListen();
			server = null;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		super.exit();
	}

}
