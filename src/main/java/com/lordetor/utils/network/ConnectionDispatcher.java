/*
 * Runs a queue-driven worker for one connection. Queued IPCC_CONNECTION_ON_MESSAGE events carry
 * raw byte chunks. processConnectionData appends each chunk to a private buffer, cuts it into
 * complete packets with NetDataPack.unpack, turns them into messages through the factory and hands
 * them to the manager as coming from conn. Incomplete trailing bytes stay buffered for the next
 * chunk, so chunks have to be queued in arrival order.
 */
package com.lordetor.utils.network;

import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.thread.ThreadWithQueue;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指定给connection处理消息的线程, 一个connection分配一个
 * 
 */
public class ConnectionDispatcher<Message extends NetMessage> extends ThreadWithQueue{

	/**
	 * Reassembly buffer, kept in write mode between chunks. 100000 bytes lets many packets of up
	 * to PK_MAXSIZE accumulate.
	 */
	private ByteBuffer buffer = ByteBuffer.allocateDirect(100000);

	private IConnectionManIF<Message> manager = null;
	private Connection<Message> conn;

	private MessageFactoryIF<Message> msgfactory;

	/**
	 * 对应processConnectionData, data参数是byte[]
	 */
	public static final int IPCC_CONNECTION_ON_MESSAGE = 1;

	private Log logger;

	private String name;

	/**
	 * 每个connection都有一个对应的ConnectionDispatcher
	 * 
	 */
	public ConnectionDispatcher(String name, IConnectionManIF<Message> manager, Connection<Message> conn, MessageFactoryIF<Message> msgfactory){
		logger = LogFactory.getLog(this.getClass());
		this.name = name;
		this.manager = manager;
		this.conn = conn;
		this.msgfactory = msgfactory;
	}

	@SuppressWarnings("unchecked")
	protected boolean processMessage(int event, int subevent, Object data){
		switch (event){
		case IPCC_CONNECTION_ON_MESSAGE:
			processConnectionData((byte[]) data);
			break;
		default:
		}
		return true;
	}
	
	private void onMessage(Message msg){
		manager.onClientMessage(msg, conn);
	}

	@SuppressWarnings("unchecked")
	private void processConnectionData(byte[] buf){
		try{
			int off = 0;
			int len;
			// When the buffer is full while input remains, len is 0 and the buffered bytes are
			// discarded before copying continues.
			while ((len = Math.min(buf.length - off, buffer.remaining())) > 0 || off < buf.length){
				if (len == 0){
					buffer.clear();
					continue;
				}
				buffer.put(buf, off, len);
				off += len;
				
				// Fewer than PK_MINSIZE plus the 4 header bytes cannot hold a packet, so the
				// method waits for the next chunk; all input has already been copied at this
				// point.
				if (buffer.position() < NetDataPack.PK_MINSIZE + 4){
					return;
				}
				
				buffer.flip();
				
				byte[] msgbuf = null; 
				// Every complete packet is taken before compact moves the leftover partial bytes
				// to the front.
				while ((msgbuf = unpack(buffer)) !=null) {
					Message msg = msgfactory.recorverMessage(msgbuf);
					if (logger.isDebugEnabled()){
						logger.debug("Connection.onReceive(): Msg from "+ conn.getName() + " " + msg);
					}					
					this.onMessage(msg);
				} 

				buffer.compact();
			}
			
		}catch (Exception e1){
			// On any failure the whole buffer is cleared, losing partial packets and the unread
			// input of this chunk.
			DebugUtil.printStackTrace(e1);
			if (logger.isWarnEnabled()){
				logger.warn("Connection (" + this + ").onReceive(): exception " + e1 + " Context: data.length = "
						+ buf.length + ", readbuffer = " + buffer);
			}
			if (logger.isInfoEnabled()){
				logger.info("Connection(" + this + ").onReceive(): clear buffer");
			}
			buffer.clear();
			logger.warn(e1);
		}
	}
	/**
	 * unpack the data, may thow exception
	 * @param readbuffer
	 * @return
	 */
	protected byte[] unpack(ByteBuffer readbuffer) throws Exception{
		return NetDataPack.unpack(readbuffer);
	}
	
	public String toString(){
		return name;
	}
}
