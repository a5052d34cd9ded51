/*
 * Keeps connections keyed by connId, plus a separate list of the ids whose connections are ready,
 * and reacts to the callbacks each Connection sends. A Connection's ready changes add or remove
 * its id from readyCons, onClientDisconnect removes it from both collections, and getNextCon2Send
 * hands out ready connections in turn. The map and the ready list are guarded by different locks,
 * so methods that touch both, such as removeConnection, update them in two separate steps.
 * Subclasses supply onClientMessage.
 */
package com.lordetor.utils.net;

import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.debug.MonitorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base connection manager, implement some methods of IConnectionManIF,
 *  which is a connection manager, manage connections and route comming messages
 *  from all of the connection.
 *  It is a set of methods for connection handler,
 *  but the implemented method is blank or simple 
 *			
 *
 */
public abstract class ConnectionManBase<Message> implements IConnectionManIF<Message> {
    /**
     * A synchronized LinkedHashMap keeps insertion order and makes single calls atomic, but
     * iterating it still needs a block synchronized on the map, as showStatus does.
     */
    protected Map<Integer, Connection<Message>> connectionMap = Collections.synchronizedMap(new LinkedHashMap<Integer, Connection<Message>>());
    protected Log logger;
    /**
     * Round-robin cursor into readyCons, only read or changed while holding the readyCons lock.
     */
    protected int nextConindex = 0;
    /**
     * Ids of connections reported ready, with no duplicates; guarded by synchronizing on the list
     * itself.
     */
    protected ArrayList<Integer> readyCons = new ArrayList<Integer>();
    protected MonitorUtil.LinkState state = MonitorUtil.LinkState.NOT_INIT;

    public ConnectionManBase() {
        this.logger = LogFactory.getLog(getClass().getName());
    }

    /**
     * Init Connection Manager
     * 
     * @return
     */
    public int init() {
        // Repeated calls are harmless; the state moves to INITIALIZED only once.
        if (this.state != MonitorUtil.LinkState.INITIALIZED) {
            if (this.logger.isDebugEnabled())
                this.logger.debug("Enter ConnectionManBase:init");

            setState(MonitorUtil.LinkState.INITIALIZED);
        }
        return 0;
    }

    /**
     * Show status of Connection Manager
     * 
     * @param detail
     */
    public void showStatus(boolean detail) {
        DebugUtil.show(getClass().getSimpleName() + ":");
        DebugUtil.show("Connection count: " + this.connectionMap.size());

        if (detail) {
            synchronized (this.connectionMap) {
                Iterator<Connection<Message>> iCon = this.connectionMap.values().iterator();
                while (iCon.hasNext()) {
                    Connection<Message> con = iCon.next();
                    con.showStatus(detail);
                }
            }
        }
    }

    /**
     * Get connection from its id
     * 
     * @param connID
     * @return
     */
    public Connection<Message> getConnectionFromID(int connID) {
        return connectionMap.get(connID);
    }

    /**
     * Remove a connection from ConnectionManager
     * 
     * @param connection
     */
    public void removeConnection(Connection<Message> connection) {
    	// The ready entry is dropped before the map entry, so getNextCon2Send stops choosing this
    	// connection first.
    	removeReadyCon(connection.getConnId());
        connectionMap.remove(connection.getConnId());
    }

    /**
     * Add a connection to the ConnectionManager
     * 
     * @param connection
     */
    public void addConnection(Connection<Message> connection) {
        // A connection with an id already in the map replaces the earlier one.
        connectionMap.put(connection.getConnId(), connection);
    }

    /**
     * Exit Connection Manager: close all connections
     */
    public void exit() {
        // Closes every connection and then marks the manager EXITED; init can still be called
        // afterwards and resets the state.
        removeAllConnections();
        state = MonitorUtil.LinkState.EXITED;
    }
   
    public void onClientConnect(Connection<Message> connection, boolean isConnected) {
        if (isConnected) {
            if (logger.isDebugEnabled())
                logger.debug("Connection " + connection + " is connected!");
        } else {
            if (logger.isDebugEnabled())
                logger.debug("Connection " + connection + " is disconnected!");
        }
    }

    public void onClientDisconnect(Connection<Message> connection) {
        // The default reaction to a disconnect is to forget the connection.
        removeConnection(connection);
    }
    
    public void onClientReady(Connection<Message> connection, boolean bReady) {
    	if(bReady){
    		addReadyCon(connection.getConnId());
    	}else{
    		removeReadyCon(connection.getConnId());
    	}
    }

    public void removeAllConnections() {
        // Iterates over a copy of the values, so the map is not iterated while each connection's
        // exit runs.
        for (Connection<Message> con : new ArrayList<Connection<Message>>(connectionMap.values())) {
            con.exit();
        }
        connectionMap.clear();
        synchronized (readyCons) {
            readyCons.clear();
        }
    }
    
    protected void addReadyCon(int connId){
    	synchronized (readyCons) {
    		// indexOf compares boxed Integers by equals, so it matches by id value.
    		int index = readyCons.indexOf(connId);
			if (index < 0)
				readyCons.add(connId);
		}
    }

    public Connection<Message> getNextCon2Send() {
        Connection<Message> conn = null;
        synchronized (readyCons) {
            if (readyCons.size() > 0) {
                // Example: with three ready ids and the cursor at 4, it picks readyCons.get(1) and
                // moves the cursor to 5. It can return null if an id is ready but its connection
                // is no longer in the map.
                conn = getConnectionFromID(readyCons.get(nextConindex % readyCons.size()));
                nextConindex++;
                // Wraps the cursor back to 0 once it reaches Integer.MAX_VALUE.
                if (nextConindex >= Integer.MAX_VALUE)
                    nextConindex = 0;
            }
        }
		return conn;
	}
    
    protected void removeReadyCon(int connId) {
		synchronized (readyCons) {
			int index = readyCons.indexOf(connId);
			// Removes by list index; passing the int straight to remove would pick the index
			// overload rather than the id.
			if (index >= 0)
				readyCons.remove(index);
		}
	}
    
    public final Log getLogger() {
        return logger;
    }

    public final void setLogger(Log logger) {
        this.logger = logger;
    }

	protected final MonitorUtil.LinkState getState() {
		return state;
	}

	protected final void setState(MonitorUtil.LinkState status) {
		this.state = status;
	}
}
