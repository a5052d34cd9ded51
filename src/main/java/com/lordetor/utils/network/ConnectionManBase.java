/*
 * Keeps a manager's connections in connectionMap, keyed by connection id. A separate readyCons
 * list of ids is walked in round-robin order by getNextCon2Send. Connection callbacks drive both:
 * a successful connect registers the connection, setReady adds or removes its id in readyCons, and
 * a disconnect removes it from both. connectionMap is a synchronized map, and readyCons is guarded
 * by locking the list itself.
 */
package com.lordetor.utils.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A connection manager is responsible for resource allocated of every connection. <br>
 * 
 */
public abstract class ConnectionManBase<Message extends NetMessage> implements IConnectionManIF<Message>{
	/**
	 * LinkedHashMap keeps insertion order for iteration, and any code that iterates it must hold
	 * the map's lock.
	 */
	protected Map<Integer, Connection<Message>> connectionMap = Collections.synchronizedMap(new LinkedHashMap<Integer, Connection<Message>>());

	protected Log logger;

	// it is used to manage the send task
	protected int nextConindex = 0; 
	/**
	 * Ids of connections ready to send, without duplicates; nextConindex picks the next one modulo
	 * its size.
	 */
	protected ArrayList<Integer> readyCons = new ArrayList<Integer>();

	public ConnectionManBase(){
		logger = LogFactory.getLog(this.getClass().getName());
	}


	public int init(){
		if (logger.isDebugEnabled()){
			logger.debug("Enter ConnectionManBase:init");
		}
		return 0;
	}

	public void showStatus(boolean detail){
		if (logger.isDebugEnabled()){
			logger.debug(this.getClass().getSimpleName() + ":");
		}
		if (logger.isDebugEnabled()){
			logger.debug("Connection count: " + this.connectionMap.size());
		}
		if (detail){
			synchronized(connectionMap){
				for(Connection<Message> con : this.connectionMap.values()){
					con.showStatus(detail);
				}
			}
		}
	}

	public Connection<Message> getConnectionFromID(int connID){
		return this.connectionMap.get(connID);
	}

	/**
	 * Removes the ready entry first, then the map entry.
	 */
	public void removeConnection(Connection<Message> connection){
		this.removeReadyCon(connection.getConnId());
		this.connectionMap.remove(connection.getConnId());
	}

	public void addConnection(Connection<Message>connection){
		this.connectionMap.put(connection.getConnId(), connection);
	}

	/**
	 * 释放所有连接<br>
	 */
	public void exit(){
		this.removeAllConnections();		
		
	}
	
	@Override
	public void onClientConnect(Connection<Message> connection, boolean isConnected){
		// A failed connect is only logged; the connection is not added.
		if (isConnected) {
			this.addConnection(connection);
			if (logger.isDebugEnabled()){
				logger.debug("Connection " + connection + " is connected!");
			}
		} else {
			if (logger.isDebugEnabled()){
				logger.debug("Connection " + connection + " is disconnected!");
			}			
		}
	}

	@Override
	public void onClientDisconnect(Connection<Message> connection){
		this.removeConnection(connection);
	}


	@Override
	public void onClientReady(Connection<Message> connection, boolean bReady){
		if (bReady) {
			addReadyCon(connection.getConnId());
		}else {
			removeReadyCon(connection.getConnId());
		}
	}

	public void removeAllConnections(){
		// Iterates a snapshot copy, so the live map view is not walked without its lock while each
		// connection's exit runs. The map and the ready list are cleared afterwards.
		for(Connection<Message> con : new ArrayList<Connection<Message>>(this.connectionMap.values())){
			con.exit();
		}
		this.connectionMap.clear();
		synchronized(readyCons){
			readyCons.clear();
		}
	}
	
	protected void addReadyCon(int connId){
		synchronized(readyCons){
			// indexOf boxes connId and compares by value, so an id already present is not added
			// twice.
			int index = readyCons.indexOf(connId);
			if (index < 0) {
				readyCons.add(connId);
			}
		}
	}

	public Connection<Message> getNextCon2Send(){
		Connection<Message> conn = null;
		synchronized(readyCons){
			if (readyCons.size() > 0){
				// Example: with ids [7, 3, 9] and nextConindex 4, index 4 % 3 = 1 picks id 3. The
				// result is null when the list is empty or the id is no longer in connectionMap.
				conn = getConnectionFromID(readyCons.get(nextConindex % readyCons.size()));
				nextConindex++;
				// Wraps the counter to 0 on reaching Integer.MAX_VALUE, so the increment never
				// overflows into a negative index.
				if (nextConindex >= Integer.MAX_VALUE) {
					nextConindex = 0;
				}
			}
		}
		return conn;
	}

	protected void removeReadyCon(int connId){
		synchronized(readyCons){
			int index = readyCons.indexOf(connId);
			if (index >= 0) {
				// remove(int) on an ArrayList<Integer> removes by position, so the position found
				// by indexOf is passed rather than the id.
				readyCons.remove(index);
			}			
		}
	}


	public final Log getLogger(){
		return logger;
	}


	public final void setLogger(Log logger){
		this.logger = logger;
	}


}
