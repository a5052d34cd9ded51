package com.lordetor.utils.net;

import com.lordetor.utils.debug.DebugUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * The Connection Manager at the side of client
 *	Checks its connections periodically
 *
 */

public abstract class ClientSideConnectionManager<Message> extends ConnectionManBase<Message> {
	/* (non-Javadoc)
	 * @see com.lordetor.utils.net.ConnectionManBase#onClientDisconnect(com.lordetor.utils.net.Connection)
	 */
	@Override
	public void onClientDisconnect(Connection<Message> connection) {
		// do nothing
	}

	private long lastCheck = 0;
	private int checkconnectionInterval;

	/* (non-Javadoc)
	 * @see com.lordetor.utils.net.ConnectionManBase#init()
	 */
	@Override
	public int init() {
		return super.init();
	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.net.ConnectionManBase#showStatus(boolean)
	 */
	@Override
	public void showStatus(boolean detail) {
		super.showStatus(detail);
	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.net.ConnectionManBase#exit()
	 */
	@Override
	public void exit() {
		super.exit();
	}

	/**
	 * Does nothing until checkconnectionInterval milliseconds have passed since the last run.
	 */
	public void checkConnections() {

		// skip until the check interval has passed
		if ((this.lastCheck + checkconnectionInterval) > System.currentTimeMillis())
			return;

		// The stamp is taken before checking, so a slow pass still counts from its start.
		this.lastCheck = System.currentTimeMillis();

		try {
			Set<Integer> s = connectionMap.keySet();

			// Iterates while holding the lock on connectionMap, so writers that also lock it
			// cannot change it mid-walk.
			synchronized (connectionMap) {
				Iterator<Integer> i = s.iterator();
				while (i.hasNext()) {
					Connection<Message> con = connectionMap.get(i.next());
					// A failure in one connection is logged, and the loop moves on to the rest.
					try {
						con.checkConnection();

					}
					catch (Exception e) {
						DebugUtil.printStackTrace(e);
						if (this.logger.isWarnEnabled())
							this.logger.warn("LRClientSideConManager.checkConnections():" + e);
					}
				}
			}

		}
		catch (Exception e) {
			// Any other failure, such as one while walking the map, is only printed.
			DebugUtil.printStackTrace(e);
		}

	}
}
