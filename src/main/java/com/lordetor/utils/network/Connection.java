/*
 * Wraps one socket client (IClientIF) as a connection. It receives the client's callbacks, tracks
 * a ConnState, reassembles length-prefixed packets from incoming bytes and passes decoded messages
 * to its IConnectionManIF. A client-side connection is set up by init with a remote address and
 * then connect. The init without a remote takes its state from whether the client is already
 * connected. onConnect, onDisconnect and setReady forward to the manager, which keeps the
 * registered and ready sets. exit releases the client and allows init to run again.
 */
package com.lordetor.utils.network;

import com.lordetor.netcomp.ioserver.interfaces.IClientIF;
import com.lordetor.netcomp.ioserver.interfaces.IClientNotifyIF;
import com.lordetor.netcomp.ioserver.interfaces.NetCompException;
import com.lordetor.utils.debug.DebugUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 是整合了Socket Client的对象
 * 
 */
public abstract class Connection<Message extends NetMessage> implements IClientNotifyIF{
	public enum ConnState{
		/**
		 * 刚分配出来的
		 */
		NOT_INIT,
		/**
		 * 初始化好了, 但是尚未连接,等待连接
		 */
		INITIALIZED,
		/**
		 * 正在连接过程中
		 */
		CONNECTING,
		/**
		 * 连接上了, 尚未鉴权验证
		 */
		CONNECTED,
		/**
		 * 连接失败
		 */
		CONNECT_FAILED,
		/**
		 * 正在鉴权验证过程中
		 */
		AUTHENTICATING,
		/**
		 * 通过鉴权验证
		 */
		AUTHENTICATED,
		/**
		 * 鉴权验证失败
		 */
		AUTHENTICATE_FAILED,
		/**
		 * 连接已经断开
		 */
		DISCONNECTED
	}

	private ConnState state;

	public final ConnState getState(){
		return state;
	}

	public final void setState(ConnState status){
		this.state = status;
	}

	/**
	 * Holds partial packet bytes across onReceive calls and stays in write mode between them. Its
	 * capacity fits one packet of PK_MAXSIZE plus its 4-byte size header.
	 */
	ByteBuffer readbuffer = ByteBuffer.allocateDirect(NetDataPack.PK_MAXSIZE + 4);// 每个连接使用的buffer

	@Override
	public String toString(){
		return name;
	}

	protected IClientIF client = null;

	private boolean isReady = false; // 连接是否就绪

	protected final IConnectionManIF<Message> manager;

	private String name = this.getClass().getSimpleName();

	protected Log logger;

	private MessageFactoryIF<Message> msgfactory;

	// 对于client side的时候,务必要先设定这个remote
	private InetSocketAddress remote;

	private long connectTime;
	
	/**
	 * Counts connect attempts since the last successful connect; onConnect resets it to zero.
	 */
	private int retryTimes = 0;

	private final int connId;
	
	public Connection(IConnectionManIF<Message> manager, int connId){
		this.manager = manager;
		this.connId = connId;
		logger = LogFactory.getLog(this.getClass());
	}


	protected final synchronized IClientIF getClient(){
		return client;
	}


	/**
	 * retryTimes is reset only after the manager has handled the callback, so during that callback
	 * getRetryTimes still reports the attempts made.
	 */
	@Override
	public int onConnect(boolean bIsConnected){
		if (bIsConnected) {
			setState(ConnState.CONNECTED);
			connectTime = System.currentTimeMillis();
		}else{
			setState(ConnState.CONNECT_FAILED);
		}
		manager.onClientConnect(this, bIsConnected);
		// retryTimes = 0 khi vao trang thai ket noi
		if(bIsConnected)
			retryTimes = 0; 
		return 0;
	}

	@Override
	public int onDisconnect(){
		if (logger.isInfoEnabled()){
			logger.info("Connection from " + this.getName() + "Has been disconnected");
		}
		// setReady(false) removes the ready entry through the manager before the manager's
		// disconnect callback runs.
		setState(ConnState.DISCONNECTED);
		connectTime = 0;
		setReady(false);
		manager.onClientDisconnect(this);
		return 0;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public int onReceive(byte[] data){
		byte[] buf;
		try {
			int off = 0;
			int len;
			// The loop runs while input remains. len is zero only when the buffer is full, and
			// then the buffered bytes are discarded with clear before copying resumes.
			while ((len = Math.min(data.length - off, readbuffer.remaining())) > 0 || off < data.length){
				if (len == 0){
					readbuffer.clear();
					continue;
				}
				readbuffer.put(data, off, len);
				off += len;
				// 12 is PK_MINSIZE plus the 4-byte size header, the least NetDataPack.unpack will
				// parse. All input has been copied at this point, since a partial copy would have
				// filled the buffer. Returning leaves the buffer in write mode, so the next call
				// appends.
				if (readbuffer.position() < 12){
					return 0;
				}
				// Flipping switches to read mode. unpack takes every complete packet and leaves a
				// trailing partial one, and compact moves those leftover bytes to the front for
				// the next append.
				readbuffer.flip();
				
				buf = null; 
				while ((buf = unpack(readbuffer)) !=null) {
					Message msg = msgfactory.recorverMessage(buf);
					if (logger.isDebugEnabled()){
						logger.debug("Connection.onReceive(): Msg from "+ getName() + msg);
					}
					this.onMessage(msg);
				} 

				readbuffer.compact();
			}
		}catch (Exception e1){
			DebugUtil.printStackTrace(e1);
			if (logger.isWarnEnabled()){
				logger.warn("Connection(" + this + ").onReceive(): exception " + e1 + " Context: data.length = "
						+ data.length + ", readbuffer = " + readbuffer);
			}
			if (logger.isInfoEnabled()){
				logger.info("Connection(" + this + ").onReceive(): clear buffer");
			}
			readbuffer.clear();
			logger.warn(e1);
		}
		
		return 0;
	}

	
	/**
	 * unpack the data, may thow exception
	 * @param readbuffer
	 * @return
	 */
	protected byte[] unpack(ByteBuffer readbuffer) throws Exception{
		return NetDataPack.unpack(readbuffer);
	}
	
	/**
	 * Overridable hook. By default each decoded message goes to the manager's onClientMessage,
	 * called directly from onReceive.
	 */
	protected void onMessage(Message msg){
		manager.onClientMessage(msg, this);
	}

	protected void onReadyChanged(){
		manager.onClientReady(this, isReady);
	}

	/**
	 * Prefers the remote address given at init, falls back to asking the client, and throws when
	 * neither exists.
	 */
	public InetSocketAddress getRemoteAddress() throws NetCompException{
		if (remote == null && client == null){
			throw new NetCompException("client is not connected");
		}
		if (remote != null) {
			return remote;
		}else {
			return client.getRemoteAddress();
		}
	}

	public final synchronized String getName(){
		return name;
	}

	public final synchronized void setName(String name){
		this.name = name;
	}

	public final boolean isReady(){
		return isReady;
	}

	/**
	 * Sends the factory's flat bytes as they are; no extra size prefix is added here.
	 */
	public void sendMessage(Message msg) throws Exception{
		if (logger.isDebugEnabled()){
			logger.debug("Connection.sendMessage(): "+ msg);
		}
		this.sendMessage(msgfactory.flatMessage(msg));
	}

	
	public void sendMessage(byte[] data) throws NetCompException{
		if (data == null){
			throw new NetCompException("Data is null");
		}
		// On a send failure the client is disconnected and onDisconnect notifies the manager, and
		// the exception is not rethrown. When client is null a NetCompException is thrown instead.
		if (client != null){
			try{
				client.send(data, 0);
			} catch (NetCompException e){
				DebugUtil.printStackTrace(e);
				try{
					this.disconnect();
				} catch (Exception e1){
					DebugUtil.printStackTrace(e1);
				}
				this.onDisconnect();
			}
		} else{
			throw new NetCompException("Connection.sendMessage(): " + data + " but connection is not init");
		}
	}

	
	/**
	 * Builds a 4-byte size in NetDataPack.PK_BYTEORDER followed by data, through
	 * NetDataPack.pack1.
	 */
	protected byte[] pack(byte[] data) throws Exception{
		return NetDataPack.pack1(data);
	}

	/**
	 * Chỉ áp dụng được cho CLIENT Connection <br>
	 */
	public void connect() throws Exception{
		// Preconditions: init must have set client, the socket must not be connected, and a remote
		// address must exist, which only the init with remote sets.
		if (client == null){
			throw new NetException("client not set");
		}
		if (isConnected()){
			throw new NetException("Socket is connected");
		}

		if (remote==null ){
			throw new NetException("Only Client Site Connection can connect. To spec client site, pass remote address in init member");
		}

		try{
			retryTimes++;
			setState(ConnState.CONNECTING);
			client.connect(this.remote, 0);
		} catch (Exception e){
			throw e;
		}

	}

	/**
	 * The name becomes the remote host address and port joined by a colon. client.init(this) hands
	 * this object to the client as its notify target, and the state ends at INITIALIZED.
	 */
	protected void init(IClientIF client,InetSocketAddress remote, MessageFactoryIF<Message> msgfactory ) throws Exception{
		if (this.client != null){
			throw new NetException("Cannot init Connection twice");
		}
		if (logger.isInfoEnabled()){
			logger.info("Connection.init(): init with remote = "+ remote);
		}
		this.msgfactory = msgfactory;
		this.remote = remote;
		this.setName(String.format("%1$s:%2$d", remote.getAddress().getHostAddress(), remote.getPort()));
		this.client = client;
		this.client.init(this);

		setState(ConnState.INITIALIZED);
	}

	protected void init(IClientIF client, MessageFactoryIF<Message> msgfactory) throws Exception{
		if (this.client != null){
			throw new NetException("Cannot init Connection twice");
		}
		if (logger.isInfoEnabled()){
			logger.info("Connection.init(): init with no remote");
		}
		this.client = client;
		this.msgfactory = msgfactory;
		this.client.init(this);
		if (client.isConnected()){
			setState(ConnState.CONNECTED);
		} else {
			setState(ConnState.INITIALIZED);
		}
	}

	/**
	 * Sets DISCONNECTED and clears connectTime before closing the client. It does not call
	 * onDisconnect or notify the manager; sendMessage does that after calling it.
	 */
	public void disconnect() throws Exception{
		try{
			setState(ConnState.DISCONNECTED);
			this.connectTime = 0;
			if (client != null){
				if (logger.isInfoEnabled()){
					logger.info("Connection.disconnect(): disconnect client ...");
				}
				client.disconnect();
			} else{
				if (logger.isWarnEnabled()){
					logger.warn("Connection.disconnect(): client is not connected");
				}
			}
		} catch (IOException e){
			throw e;
		}
	}

	public final boolean isConnected(){
		if (client == null){
			return false;
		} else{
			return client.isConnected();
		}
	}

	/**
	 * 关闭资源的接口
	 */
	public void exit(){
		// Exceptions from client.exit are ignored. client is set to null regardless, which lets a
		// later init pass its "init twice" check.
		try{
			if (this.client != null){
				this.client.exit();
			}
		} catch (Exception e){
			// DO NOTHING
		}
		this.client = null;
	}

	public final long getConnectTime(){
		return connectTime;
	}

	protected final void setConnectTime(long connectTime){
		this.connectTime = connectTime;
	}

	/**
	 * 定期调用这个以查看连接的质量.<br>
	 * 
	 * @throws Exception
	 * 
	 */
	public abstract void checkConnection() throws Exception;

	/**
	 * Each change notifies the manager, which adds or removes this connId in its round-robin send
	 * list.
	 */
	protected void setReady(boolean isReady){
		this.isReady = isReady;
		onReadyChanged();
	}

	public void showStatus(boolean detail){

	}


	public final int getRetryTimes(){
		return retryTimes;
	}


	public final int getConnId(){
		return connId;
	}
	
}
