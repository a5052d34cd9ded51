/*
 * Tests messages made of typed attributes. Four attributes are listed in one map, and each
 * NetMessage built with that map reads and writes them by id. The factory uses NetDataPack's byte
 * order, Conn uses the default framing, and Server marks each accepted connection ready once it is
 * registered. Server answers each message with type 99, the number raised by 1000 and the text
 * prefixed with "re ". The tests cover a full exchange, including frames joined, split, corrupted
 * and at the size limit, then rotation and removal of server connections. Further tests cover
 * decoding on the dispatcher's own thread, removing all connections, attributes read without a
 * map, and the smallest message.
 */
package com.lordetor.utils.network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import com.lordetor.common.tlv.message.attribute.MessageAttribute;
import com.lordetor.common.tlv.message.attribute.MessageAttributeMap;
import com.lordetor.netcomp.ioserver.TcpClient;
import com.lordetor.netcomp.ioserver.TcpServer;
import com.lordetor.netcomp.ioserver.interfaces.IClientIF;

class NetworkTest {
	static final MessageAttribute NUMBER = new MessageAttribute(1, MessageAttribute.Type.INTEGER);
	static final MessageAttribute STAMP = new MessageAttribute(2, MessageAttribute.Type.LONG);
	static final MessageAttribute TEXT = new MessageAttribute(3, MessageAttribute.Type.STRING);
	static final MessageAttribute BLOB = new MessageAttribute(4, MessageAttribute.Type.BINARY);
	static final MessageAttributeMap MAP = new MessageAttributeMap(NUMBER, STAMP, TEXT, BLOB);

	static final MessageFactoryBase<NetMessage> FACTORY = new MessageFactoryBase<NetMessage>(NetDataPack.PK_BYTEORDER) {
		@Override
		protected NetMessage create(int id) {
			return new NetMessage(id, MAP);
		}
	};

	static NetMessage message(int type, int n, String text) {
		NetMessage msg = new NetMessage(type, MAP);
		msg.setAttribute(NUMBER, n);
		// The stamp is outside the int range, so getting it back shows that the long attribute
		// keeps all 64 bits.
		msg.setAttribute(STAMP, -5000000000L);
		msg.setAttribute(TEXT, text);
		msg.setAttribute(BLOB, new byte[] { 1, 2, 3 });
		return msg;
	}

	/**
	 * The stamp is read by its numeric id and the others by attribute object, so both lookups are
	 * exercised. Unset attributes print as null and the blob prints through Arrays.toString.
	 */
	static String describe(NetMessage msg) {
		return msg.getMsgType() + ":" + msg.getAttribute(NUMBER) + ":" + msg.getAttribute(2) + ":" + msg.getAttribute(TEXT) + ":"
				+ Arrays.toString((byte[]) msg.getAttribute(BLOB));
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static class Conn extends Connection<NetMessage> {
		Conn(IConnectionManIF<NetMessage> manager, int id) {
			super(manager, id);
		}

		@Override
		public void checkConnection() throws Exception {
			if (!isConnected()) {
				connect();
			}
		}
	}

	static class Server extends ServerSideConnectionManager<NetMessage> {
		final List<String> got = new CopyOnWriteArrayList<String>();
		int nextId = 100;

		@Override
		public synchronized int onAccept(IClientIF client) {
			try {
				Conn conn = new Conn(this, nextId++);
				conn.init(client, FACTORY);
				addConnection(conn);
				conn.setReady(true);
			} catch (Exception e) {
				fail(e);
			}
			return 0;
		}

		@Override
		public void onClientMessage(NetMessage msg, Connection<NetMessage> conn) {
			got.add(describe(msg));
			try {
				// For example, type 7, number 1, text "one" is answered with
				// "99:1001:-5000000000:re one:[1, 2, 3]".
				conn.sendMessage(message(99, (Integer) msg.getAttribute(NUMBER) + 1000, "re " + msg.getAttribute(TEXT)));
			} catch (Exception e) {
				fail(e);
			}
		}
	}

	static class Client extends ClientSideConnectionManager<NetMessage> {
		final List<String> got = new CopyOnWriteArrayList<String>();

		@Override
		public void onClientMessage(NetMessage msg, Connection<NetMessage> conn) {
			got.add(describe(msg));
		}
	}

	/**
	 * Each flat() already holds its own frame header, so the joined bytes form separate frames.
	 */
	static byte[] flats(NetMessage... msgs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NetMessage msg : msgs) {
			out.write(msg.flat());
		}
		return out.toByteArray();
	}

	@Test
	void clientAndServerExchangeMessagesAndDropABadFrame() throws Exception {
		int port = freePort();
		Server server = new Server();
		server.init(new TcpServer(), port);
		Client client = new Client();
		Conn conn = new Conn(client, 1);
		conn.init(new TcpClient(), new InetSocketAddress("127.0.0.1", port), FACTORY);
		conn.checkConnection();
		assertTrue(conn.isConnected());
		// The test expects the connection to be registered with the manager during init or
		// connect, with no addConnection call.
		assertSame(conn, client.getConnectionFromID(1));
		conn.sendMessage(message(7, 1, "one"));
		// Two messages are sent in one block and the fourth is split after ten bytes with a pause.
		// The server must split one and join the other.
		conn.sendMessage(flats(message(7, 2, "two"), message(7, 3, "three")));
		byte[] four = message(7, 4, "four").flat();
		conn.sendMessage(Arrays.copyOf(four, 10));
		Thread.sleep(100);
		conn.sendMessage(Arrays.copyOfRange(four, 10, four.length));
		waitUntil(() -> client.got.size() == 4);
		// server.got is a list, so messages on one connection must be handled in the order they
		// were sent.
		assertEquals(List.of("7:1:-5000000000:one:[1, 2, 3]", "7:2:-5000000000:two:[1, 2, 3]", "7:3:-5000000000:three:[1, 2, 3]",
				"7:4:-5000000000:four:[1, 2, 3]"), server.got);
		assertEquals("99:1001:-5000000000:re one:[1, 2, 3]", client.got.get(0));
		assertEquals("99:1004:-5000000000:re four:[1, 2, 3]", client.got.get(3));
		byte[] bad = flats(message(7, 5, "lost"));
		bad[0] = 1; // a frame size below the minimum: the block is dropped
		conn.sendMessage(bad);
		// The pause keeps the dropped block apart from the next message.
		Thread.sleep(200);
		conn.sendMessage(message(7, 6, "kept"));
		// Five entries means the four earlier messages plus "kept"; "lost" never appears.
		waitUntil(() -> server.got.size() == 5);
		assertEquals("7:6:-5000000000:kept:[1, 2, 3]", server.got.get(4));
		NetMessage largest = message(7, 7, "largest");
		// The old three-byte blob is replaced, so the new flat length is 4103 - 3 = 4100. That is
		// 4 + 4096, the largest frame the size limit allows.
		largest.setAttribute(BLOB, new byte[4103 - largest.flat().length]);
		assertEquals(4 + NetDataPack.PK_MAXSIZE, largest.flat().length);
		conn.sendMessage(largest);
		conn.sendMessage(message(7, 8, "after"));
		waitUntil(() -> server.got.size() == 7);
		// The large blob is all zeros, so only its start is checked.
		assertTrue(server.got.get(5).startsWith("7:7:-5000000000:largest:[0, 0, "), server.got.get(5));
		assertEquals("7:8:-5000000000:after:[1, 2, 3]", server.got.get(6));

		Conn second = new Conn(client, 2);
		second.init(new TcpClient(), new InetSocketAddress("127.0.0.1", port), FACTORY);
		// connect is called directly here instead of checkConnection.
		second.connect();
		waitUntil(() -> server.connectionMap.size() == 2);
		// The server hands out its two connections in turn: the third call returns the first
		// again.
		Connection<NetMessage> a = server.getNextCon2Send(), b = server.getNextCon2Send();
		assertNotSame(a, b);
		assertSame(a, server.getNextCon2Send());

		conn.disconnect();
		waitUntil(() -> server.connectionMap.size() == 1);
		assertSame(server.getNextCon2Send(), server.getNextCon2Send());
		second.disconnect();
		waitUntil(() -> server.connectionMap.isEmpty());
		// With no connections left, there is none to return.
		assertNull(server.getNextCon2Send());
		server.exit();
	}

	@Test
	void dispatcherDecodesOnItsOwnThread() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<String>();
		Client manager = new Client() {
			@Override
			public void onClientMessage(NetMessage msg, Connection<NetMessage> conn) {
				seen.add(Thread.currentThread().getName() + " " + describe(msg) + " " + conn.getConnId());
			}
		};
		Conn conn = new Conn(manager, 5);
		ConnectionDispatcher<NetMessage> dispatcher = new ConnectionDispatcher<NetMessage>("dispatch", manager, conn, FACTORY);
		dispatcher.start();
		byte[] data = flats(message(8, 1, "a"), message(8, 2, "b"));
		// The data is split after seven bytes, so the dispatcher has to join the parts before
		// decoding two messages.
		dispatcher.serviceMessage(ConnectionDispatcher.IPCC_CONNECTION_ON_MESSAGE, 0, Arrays.copyOf(data, 7));
		dispatcher.serviceMessage(ConnectionDispatcher.IPCC_CONNECTION_ON_MESSAGE, 0, Arrays.copyOfRange(data, 7, data.length));
		waitUntil(() -> seen.size() == 2);
		// The handler runs on the dispatcher's thread, not on the test thread.
		assertFalse(seen.get(0).startsWith(Thread.currentThread().getName() + " "));
		assertTrue(seen.get(0).endsWith(" 8:1:-5000000000:a:[1, 2, 3] 5"), seen.get(0));
		assertTrue(seen.get(1).endsWith(" 8:2:-5000000000:b:[1, 2, 3] 5"), seen.get(1));
		// PK_MAXSIZE is a static field seen by all packing code in the JVM. It is put back in
		// finally even if the wait fails.
		NetDataPack.PK_MAXSIZE = 200000;
		try { // a frame that the raised limit allows, longer than the dispatcher's buffer: lost, and the next one is not
			// Four header bytes plus a 150000-byte body.
			byte[] longer = new byte[150004];
			longer[0] = (byte) 0xF0;
			longer[1] = 0x49;
			longer[2] = 0x02; // 150000, little-endian
			dispatcher.serviceMessage(ConnectionDispatcher.IPCC_CONNECTION_ON_MESSAGE, 0, longer);
			dispatcher.serviceMessage(ConnectionDispatcher.IPCC_CONNECTION_ON_MESSAGE, 0, flats(message(8, 3, "c")));
			waitUntil(() -> seen.size() == 3);
		} finally {
			NetDataPack.PK_MAXSIZE = 4096;
		}
		assertTrue(seen.get(2).endsWith(" 8:3:-5000000000:c:[1, 2, 3] 5"), seen.get(2));
		// Stops the dispatcher thread.
		dispatcher.stop(true);
	}

	@Test
	void removeAllConnectionsExitsEachThatReportsItsDisconnect() {
		Server server = new Server();
		List<Integer> exited = new CopyOnWriteArrayList<Integer>();
		for (int id = 1; id <= 3; id++) {
			Conn conn = new Conn(server, id) {
				@Override
				public void exit() {
					exited.add(getConnId());
					super.exit();
					onDisconnect();
				}
			};
			server.addConnection(conn);
			conn.setReady(true);
		}
		server.removeAllConnections();
		// The connections are expected to be exited in id order.
		assertEquals(List.of(1, 2, 3), exited);
		assertTrue(server.connectionMap.isEmpty());
		assertNull(server.getNextCon2Send());
	}

	@Test
	void attributesWithoutAMapStayRaw() throws Exception {
		// Without a map, attribute values stay raw bytes. The int 258 is 0x0102, which in
		// little-endian order is {2, 1, 0, 0}.
		NetMessage msg = new NetMessage(3);
		msg.setAttribute(NUMBER, 258);
		byte[] flat = msg.flat();
		// space() gives the exact flat size.
		assertEquals(msg.space(), flat.length);
		NetMessage back = new NetMessage(0);
		// bind gets the flat form without its first eight bytes.
		back.bind(Arrays.copyOfRange(flat, 8, flat.length));
		assertArrayEquals(new byte[] { 2, 1, 0, 0 }, (byte[]) back.getAttribute(1));
		// The four-byte block 1, 0, 0, 0 is rejected with NetException.
		assertThrows(NetException.class, () -> FACTORY.recorverMessage(new byte[] { 1, 0, 0, 0 }));
		assertEquals(ByteOrder.LITTLE_ENDIAN, FACTORY.getOrder());
		NetMessage smallest = new NetMessage(4, MAP);
		smallest.setAttribute(TEXT, "");
		// Only the empty text is set. After a flat, unpack and recover round trip, it stays ""
		// while the unset attributes read as null.
		assertEquals("4:null:null::null", describe(FACTORY.recorverMessage(NetDataPack.unpack(java.nio.ByteBuffer.wrap(smallest.flat())))));
	}
}
