/*
 * Adapts a raw IO client to typed messages for one link between two nodes. Incoming bytes arrive
 * through onReceive and collect in readbuffer. The FrameCodec splits them into frames and hands
 * them to the FrameReceiver, which calls processDataFrame to rebuild a message with the
 * MessageFactoryIF and pass it to the manager once the connection is ready. Outgoing messages go
 * the other way: flatMessage, then framer.encode, then client.send. One of the init overloads must
 * run first, because send, connect and receive all rely on the client and the message factory it
 * sets; connect, disconnect and ready changes are reported to the IConnectionManIF.
 */
package com.lordetor.utils.net;

import com.lordetor.netcomp.ioserver.interfaces.IClientIF;
import com.lordetor.netcomp.ioserver.interfaces.IClientNotifyIF;
import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.debug.MonitorUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A connection between two nodes
 *
 */
public abstract class Connection<Message> implements IClientNotifyIF {
	// accumulates received bytes until complete frames can be decoded
	protected ByteBuffer readbuffer = ByteBuffer.allocateDirect(16384);
	/**
	 * Gets each batch of decoded frames; with the default BasicFrameReceiver they are processed on
	 * the thread that called onReceive.
	 */
	private final FrameReceiver receiveHook;
	@Override
	public String toString() {
		return this.name;
	}

	// IO Engine
	private IClientIF client = null;

	/**
	 * Gates onMessage: frames that arrive while this is false are decoded but never reach the
	 * manager.
	 */
	private boolean isReady = false;
	protected final IConnectionManIF<Message> manager;
	private String name = getClass().getSimpleName();
	protected Log logger;
	private MessageFactoryIF<Message> msgfactory;

	/**
	 * Stays null when init is called without a remote address, and connect refuses to run in that
	 * case.
	 */
	private InetSocketAddress remote;

	private long connectTime;

	protected MonitorUtil.ConnState state = MonitorUtil.ConnState.NOT_INIT;
	/**
	 * Counts connect attempts since the last successful onConnect, which resets it to zero.
	 */
	private int retryTimes = 0;
	
	/**
	 * Key under which ConnectionManBase stores this connection and its ready entry.
	 */
	private final int connId;

	private final FrameCodec framer;

	public Connection(IConnectionManIF<Message> manager, int connId) {
		// Uses the length-prefixed LordetorFrameCodec and a receiver that processes frames
		// synchronously.
		this(manager, connId, new LordetorFrameCodec(), new BasicFrameReceiver());
	}
	
	public Connection(IConnectionManIF<Message> manager, int connId,FrameCodec framer, FrameReceiver receiveHook) {
		this.manager = manager;
		this.connId = connId;
		this.framer = framer;
		this.logger = LogFactory.getLog(getClass());
		this.receiveHook = receiveHook;
	}

	protected final synchronized IClientIF getClient() {
		return this.client;
	}

	public int onConnect(boolean bIsConnected) {
		// The state is set before the manager is told, so onClientConnect already sees CONNECTED
		// or CONNECT_FAILED.
		if (bIsConnected) {
			setState(MonitorUtil.ConnState.CONNECTED);
			//get connect time
			this.connectTime = System.currentTimeMillis();
		}
		else {
			setState(MonitorUtil.ConnState.CONNECT_FAILED);
		}

		//delegate to manager
		this.manager.onClientConnect(this, bIsConnected);

		if (bIsConnected)
			this.retryTimes = 0;

		return 0;
	}

	public int onDisconnect() {
		// Shuts down in a fixed order: clear the ready flag, set state, drop connectTime, tell the
		// manager the link is no longer ready (which removes it from the ready list), then report
		// the disconnect (which the base manager answers by removing the connection).
		if (this.logger.isInfoEnabled())
			this.logger.info("Connection from " + getName() + "Has been disconnected");

		// reset server ready flag
		this.isReady = false;
		setState(MonitorUtil.ConnState.DISCONNECTED);

		// clear connect time
		this.connectTime = 0;

		// reset log in
		setReady(false);

		// delegate to manager
		this.manager.onClientDisconnect(this);

		return 0;
	}

	public int onReceive(byte[] data) {
		try {
			ByteBuffer bufdata = ByteBuffer.wrap(data);
			// Loops so that input larger than the free space in readbuffer is copied in chunks,
			// decoding between chunks to make room; it stops early if readbuffer fills with no
			// complete frame.
			for (;bufdata.hasRemaining() && readbuffer.hasRemaining();) {
					// copy only as much as the read buffer can take
					ByteBuffer chunk = bufdata.slice();
					// Caps the chunk at the free space, e.g. 100 bytes of input with 30 free
					// copies 30 now and the rest on the next pass.
					chunk.limit(Math.min(chunk.remaining(), readbuffer.remaining()));
					readbuffer.put(chunk);
					// The slice has its own position, so the source buffer must be advanced by
					// hand past the bytes just copied.
					bufdata.position(bufdata.position() + chunk.limit());
					// With the default codec, fewer than 8 bytes (4-byte length plus the 4-byte
					// minimum payload) can never hold a frame, so decoding is skipped and the
					// bytes stay buffered.
					if (readbuffer.position() < 8)
						return 0;
					readbuffer.flip();
					ArrayList<byte[]> bufs = null;
					// Decodes until the codec returns an empty list; LordetorFrameCodec already
					// drains every complete frame in one call, so its second call ends the loop.
					while ((bufs = framer.decode(readbuffer)).size() != 0) {
						receiveHook.onFrames(bufs, this);  
					}
					//合并readbuffer剩余的数据 到 position到limit  
					readbuffer.compact();
			}
		}
		catch (Exception e1) {
			if (this.logger.isWarnEnabled())
				this.logger.warn("(" + this + ").onReceive(): exception " + e1 + "Context: data.length = " + data.length
						+ ", readbuffer = " + readbuffer);
			// A framing error such as an out-of-range length leaves the stream position unknown,
			// so all buffered bytes are thrown away.
			readbuffer.clear();
			logger.warn(e1, e1);
		}

		return 0;
	}

	protected void processDataFrame(byte[] data) {
		try {
			// Any failure here, such as an unknown command id or a length mismatch in
			// MessageFactoryBase, is logged and only this frame is dropped.
			Message msg = this.msgfactory.recorverMessage(data);
			if (this.logger.isDebugEnabled())
				this.logger.debug("processDataFrame(): Msg from " + getName() + ":" + msg);

			onMessage(msg);
		}
		catch (Exception e1) {
			if (this.logger.isWarnEnabled())
				this.logger.warn("(" + this + ").processDataFrame(): exception " + e1 + "Context: data.length = "
						+ data.length, e1);

		}

	}

	/**
	 * Pass the message to the manager once the connection is ready
	 */
	protected void onMessage(Message msg) {
		if(this.isReady) 
			manager.onClientMessage(msg, this);
	}

	public MessageFactoryIF<Message> getMsgfactory() {
		return msgfactory;
	}

	protected void onReadyChanged() {
		this.manager.onClientReady(this, this.isReady);
	}

	public InetSocketAddress getRemoteAddress() throws Exception {
		// Prefers the address given to init, falls back to the IO client's peer address, and
		// throws only when neither exists.
		if ((this.remote == null) && (this.client == null))
			throw new NetException("client is not connected");

		if (this.remote != null)
			return this.remote;

		return this.client.getRemoteAddress();
	}

	public synchronized final String getName() {
		return name;
	}

	public synchronized final void setName(String name) {
		this.name = name;
	}

	public final boolean isReady() {
		return isReady;
	}

	public void sendMessage(Message msg) throws Exception {
        if (this.client != null) {
            if (this.logger.isDebugEnabled())
                this.logger.debug("sendMessage(): " + msg);

            // The payload is flattened by the message factory and length-prefixed by the framer
            // before it is sent.
            this.client.send(framer.encode(ByteBuffer.wrap(this.msgfactory.flatMessage(msg))), 0);
        }
        else {
            // Without a client the message is logged and dropped rather than thrown, unlike
            // connect, which throws.
            if (this.logger.isWarnEnabled())
                this.logger.warn("sendMessage(): " + msg + " but connection is not init");
        }
    }

	public void connect() throws Exception {
        // Preconditions: init has run, the socket is not already connected, and a remote address
        // was given.
        if (this.client == null) {
            throw new NetException("client not set");
        }
        if (isConnected()) {
            throw new NetException("Socket is connected");
        }
        if (this.remote == null) {
            throw new NetException(
                    "Only Client Site Connection can connect. To spec client site, pass remote address in init member");
        }
        try {
        	// The attempt is counted and the state set to CONNECTING before the call, so they also
        	// change when the connect call throws.
        	this.retryTimes++;
        	setState(MonitorUtil.ConnState.CONNECTING);
            this.client.connect(this.remote, 0);
        }
        catch (Exception e) {
            DebugUtil.printStackTrace(e);
            throw e;
        }
    }

	protected void init(IClientIF client, InetSocketAddress remote, MessageFactoryIF<Message> msgfactory) throws Exception {
        // init may run once per client; exit clears the client, after which init can be called
        // again.
        if (this.client != null) {
            throw new NetException("Cannot init Connection twice");
        }
        if (this.logger.isInfoEnabled())
            this.logger.info("init(): init with remote = " + remote);
        
        this.msgfactory = msgfactory;
        this.remote = remote;
        // Gives the connection a "host:port" name so log lines identify the peer.
        this.setName(String.format("%1$s:%2$d", remote.getAddress().getHostAddress(), remote.getPort()));
        this.client = client;
        this.client.init(this);
        
        // set state
        setState(MonitorUtil.ConnState.INITIALIZED);
    }

	/**
	 * Used for connections that already have a socket, such as accepted ones; with no remote
	 * address set, connect cannot be used on them later.
	 */
	protected void init(IClientIF client, MessageFactoryIF<Message> msgfactory) throws Exception {
        if (this.client != null) {
            throw new NetException("Cannot init Connection twice");
        }
        if (this.logger.isInfoEnabled())
            this.logger.info("init(): init with no remote");
        
        this.client = client;
        this.msgfactory = msgfactory;
        this.client.init(this);
        // The state reflects whether the supplied client is already connected.
        if (client.isConnected()) {
            setState(MonitorUtil.ConnState.CONNECTED);
        } else {
            setState(MonitorUtil.ConnState.INITIALIZED);
        }
    }

	public void disconnect() throws Exception {
		try {
			// State and connectTime are reset before the client is asked to disconnect, so they
			// change even if that call throws.
			setState(MonitorUtil.ConnState.DISCONNECTED);
			this.connectTime = 0;
			
			if (this.client != null) {
				if (this.logger.isInfoEnabled())
					this.logger.info("disconnect(): disconnect client ...");

				this.client.disconnect();

			}
			else
			{
				if (this.logger.isWarnEnabled())
					this.logger.warn("disconnect(): client is not connected");
			}
		}
		catch (IOException e) {
			DebugUtil.printStackTrace(e);
			throw e;
		}
	}

	public final boolean isConnected() {
        if (this.client == null)
            return false;
        else
            return this.client.isConnected();
	}

	public void exit() {
		try {
			if (this.client != null)
				this.client.exit();
		}
		catch (Exception e) {
			DebugUtil.printStackTrace(e);
		}
		// The client is released even when its exit threw, and the state goes back to NOT_INIT.
		this.client = null;
		setState(MonitorUtil.ConnState.NOT_INIT);
	}

	/** get connect time
	 *
	 */
	public final long getConnectTime() {
		return connectTime;
	}

	protected final void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	protected void setReady(boolean isReady) {
		// Notifies the manager on every call, even when the value is unchanged; addReadyCon
		// ignores ids it already holds.
		this.isReady = isReady;
		onReadyChanged();
	}

	public void showStatus(boolean detail) {
		DebugUtil.show("id = " + getConnId() + ":" + this + ": isConnected = " + isConnected() + ", HasLogin = "
				+ isReady());
	}

	/**
	 * check the connect conditions
	 */
	public abstract void checkConnection() throws Exception;

	protected final MonitorUtil.ConnState getState() {
		return state;
	}

	protected final void setState(MonitorUtil.ConnState status) {
		this.state = status;
	}

	public final int getRetryTimes() {
		return retryTimes;
	}
	
	public final int getConnId() {
		return connId;
	}
}
