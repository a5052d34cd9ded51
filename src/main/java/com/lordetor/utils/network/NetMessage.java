/*
 * A message with an integer type and an AttributeTable. flat writes a 4-byte length, the 4-byte
 * type and then the attributes. bind fills the table from the bytes that follow the type, which is
 * how MessageFactoryBase supplies them after a factory's create.
 */
package com.lordetor.utils.network;

import com.lordetor.common.tlv.message.IPCCIO;
import com.lordetor.common.tlv.message.attribute.AttributeTable;
import com.lordetor.common.tlv.message.attribute.MessageAttribute;
import com.lordetor.common.tlv.message.attribute.MessageAttributeMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Command Message<br>
 * 
 * 抽象的, 网络消息.<br>
 * <p>
 * 本结构定义了1个网络消息.
 * 
 */
public class NetMessage
{
	/**
	 * 4 bytes为flat的消息的size
	 */
	public static final int MESSAGE_F_HEADER_SIZE = 4;
	/**
	 * message属性部分类型
	 */	
	public static final int MESSAGE_M_HEADER_SIZE = 4;

	private AttributeTable attTable;
	private int msgType;


	public NetMessage(int msgID, MessageAttributeMap attMap){
		msgType = msgID;
		attTable = new AttributeTable(attMap);
	}

	
	public NetMessage(int msgID){
		msgType = msgID;
		attTable = new AttributeTable();
	}
	@Override
	public String toString(){
		return this.getClass().getSimpleName();
	}

	/**
	 * 用data初始NetMessage
	 * 
	 * @param data
	 * @return
	 */
	public int bind(byte[] data) throws Exception{
		// data must be the attribute bytes only, with the length and type already removed. The
		// whole array is read and all options are parsed.
		this.attTable.readFrom(data, 0, data.length);
		this.attTable.parseAllOpts();
		return 0;
	}
		
	/**
	 * flat 投影的公共部分
	 * 
	 * @throws Exception
	 */
	public byte[] flat() throws Exception{
		ByteArrayOutputStream bastream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bastream);
		
		// The length written is length(), which counts the type and attributes but not the length
		// field itself.
		stream.write( IPCCIO.intToBytes(this.length(), 4));
		stream.write( IPCCIO.intToBytes(msgType, 4)); 
		attTable.writeTo(stream);

		return bastream.toByteArray();
	}

	/**
	 * 消息属性的字节长度(不含自身4位长度)
	 * 
	 * @return
	 */
	public int length(){
		// Example: attributes occupying 10 bytes give length() 14 and space() 18, the latter also
		// counting the length field.
		return attTable.getLength() + MESSAGE_M_HEADER_SIZE;
	}


	/**
	 * 消息属性的字节长度(含属性类型研长度共8位)
	 * 所以size 与 length 的值也是不相同的
	 * @return
	 */
	public int space(){
		return length() + MESSAGE_F_HEADER_SIZE;
	}

	public int getMsgType(){
		return msgType;
	}

	public void setMsgType(int msgType){
		this.msgType = msgType;
	}

	
	/**
	 * 用参数atts建立field的链表
	 * 
	 * @param att
	 * @param value
	 */
	public void setAttribute(MessageAttribute att, Object value){
		this.attTable.set(att, value);
	}
	public Object getAttribute(int attname){
		return this.attTable.get(attname);
	}

	public Object getAttribute(MessageAttribute att){
		return this.attTable.get(att);
	}

	
	/**
	 * Returns the table held by this message, so changes made through it change the message.
	 */
	public AttributeTable getAttTable(){
		return attTable;
	}

}
