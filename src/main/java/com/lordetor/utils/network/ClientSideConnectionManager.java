/*
 * Keeps client-side connections under periodic checks. init starts a Timer that calls
 * checkConnections every checkconnectionInterval milliseconds, and that method calls
 * checkConnection on each connection in connectionMap. exit cancels the timer before the base
 * class releases all connections. Disconnect handling here differs from the base class.
 */
package com.lordetor.utils.network;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 客户端连接管理, 定时检查所有连接的状态.<br>
 * 
 */
public abstract class ClientSideConnectionManager<Message extends NetMessage> extends ConnectionManBase<Message>{
	private int checkconnectionInterval = 10000;
	private long lastCheck = 0;
	private Timer timer;

	class CheckConn extends TimerTask{
		@Override
		public void run(){
			checkConnections();
		}
	}

	public int init(){
		timer = new Timer();
		// The first run comes one full interval after init, so with 10000 ms the first check
		// happens 10 seconds later.
		timer.schedule(new CheckConn(), checkconnectionInterval, checkconnectionInterval);
		return super.init();
	}
	
	public void showStatus(boolean detail){
		super.showStatus(detail);
	}
	
	public void exit(){
		if (timer != null) {
			timer.cancel();
		}
		super.exit();	
	}
	
	/**
	 * 对所有连接调用checkConnection. 检查间隔为checkconnectionInterval<br>
	 * 
	 * @see Connection#checkConnection()
	 */
	public void checkConnections(){
		// A call within the interval of the last accepted check returns at once, so a manual call
		// shortly before a timer tick makes that tick do nothing.
		if (lastCheck + checkconnectionInterval > System.currentTimeMillis()) {
			return;
		}

		lastCheck = System.currentTimeMillis();

		try {
			Set<Integer> s = connectionMap.keySet();
			// Iterating a synchronized map's key set requires holding the map's lock. An exception
			// from one connection is logged and the loop moves on to the next.
			synchronized(connectionMap){
				Iterator<Integer> i = s.iterator();
				while (i.hasNext()){
					Connection<Message> con = connectionMap.get(i.next());
					try{
						con.checkConnection();
					}catch (Exception e){
						e.printStackTrace();
						if (logger.isWarnEnabled()){
							logger.warn("LRClientSideConManager.checkConnections():" + e);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the base removal: the connection is taken off the round-robin send list but kept in
	 * connectionMap, so the timer keeps calling its checkConnection.
	 */
	public void onClientDisconnect(Connection<Message> connection){
		removeReadyCon(connection.getConnId());
	}
	
}
