/*
 * Tests the framed TCP message layer with a small message type. Msg writes its id and a number,
 * plus a stamp for id 2. Factory rebuilds messages in little-endian order, and Conn frames them
 * with LordetorFrameCodec and hands incoming frames to a chosen FrameReceiver. Server records each
 * message and answers on the same connection with the number raised by 1000, while Client records
 * the answers. One test runs this exchange for each of four receiver kinds, with frames sent
 * together, apart and split. The other checks that the server rotates ready connections, drops
 * disconnected ones and survives a corrupted frame.
 */
package com.lordetor.utils.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.lordetor.netcomp.ioserver.TcpClient;
import com.lordetor.netcomp.ioserver.TcpServer;
import com.lordetor.netcomp.ioserver.interfaces.IClientIF;

class NetTest {
	/** id 1: the id and a number; id 2: the id, a number and a stamp. */
	static class Msg extends MessageBase {
		int id;
		int number;
		long stamp;

		Msg(int id) {
			this.id = id;
		}

		/**
		 * Always builds an id 2 message, so new Msg(1, 10L) has number 1 and stamp 10 and prints
		 * as "1@10".
		 */
		Msg(int number, long stamp) {
			this(2);
			this.number = number;
			this.stamp = stamp;
		}

		@Override
		public void serialize(ByteBuffer buf) {
			buf.putInt(id).putInt(number);
			if (id == 2) {
				buf.putLong(stamp);
			}
		}

		@Override
		public void deSerialize(ByteBuffer buf) {
			id = buf.getInt();
			number = buf.getInt();
			if (id == 2) {
				stamp = buf.getLong();
			}
		}

		@Override
		public int length() {
			return id == 2 ? 16 : 8;
		}

		@Override
		public String toString() {
			return id == 2 ? number + "@" + stamp : "ping" + number;
		}
	}

	static class Factory extends MessageFactoryBase<Msg> {
		Factory() {
			super(ByteOrder.LITTLE_ENDIAN);
		}

		@Override
		protected Msg create(int id) throws Exception {
			if (id != 1 && id != 2) {
				throw new NetException("unknown message " + id);
			}
			return new Msg(id);
		}

		@Override
		public Msg createMessage(int id) throws Exception {
			return create(id);
		}
	}

	static final Factory FACTORY = new Factory();

	static class Conn extends Connection<Msg> {
		Conn(IConnectionManIF<Msg> manager, int id, FrameReceiver receiver) {
			super(manager, id, new LordetorFrameCodec(), receiver);
			setReady(true);
		}

		@Override
		public void checkConnection() throws Exception {
			if (!isConnected()) {
				connect();
			}
		}
	}

	static class Server extends ServerSideConnectionManager<Msg> {
		final List<String> got = new CopyOnWriteArrayList<String>();
		final FrameReceiver receiver;
		/**
		 * Server-side ids start at 100 and rise by one on each accept. onAccept is synchronized so
		 * two accepts never share an id.
		 */
		int nextId = 100;

		Server(FrameReceiver receiver) {
			this.receiver = receiver;
		}

		@Override
		public synchronized int onAccept(IClientIF client) {
			try {
				Conn conn = new Conn(this, nextId++, receiver);
				conn.init(client, FACTORY);
				addConnection(conn);
			} catch (Exception e) {
				fail(e);
			}
			return 0;
		}

		@Override
		public void onClientMessage(Msg msg, Connection<Msg> sender) {
			got.add(msg.toString());
			try {
				// The reply keeps the stamp and adds 1000 to the number. For example, ping7 has
				// number 7 and stamp 0, so its reply is id 2 and prints as "1007@0".
				sender.sendMessage(new Msg(msg.number + 1000, msg.stamp));
			} catch (Exception e) {
				fail(e);
			}
		}
	}

	static class Client extends ClientSideConnectionManager<Msg> {
		final List<String> got = new CopyOnWriteArrayList<String>();

		@Override
		public void onClientMessage(Msg msg, Connection<Msg> sender) {
			got.add(msg.toString());
		}
	}

	/**
	 * Polls for about five seconds, then asserts, so a condition that never holds fails the test.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Asks the system for a free port and releases it for the server to bind.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Each message is flattened by the factory and framed by a new codec. The frames are joined so
	 * that several of them can go out in one send.
	 */
	static byte[] frames(Msg... msgs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Msg msg : msgs) {
			out.write(new LordetorFrameCodec().encode(ByteBuffer.wrap(FACTORY.flatMessage(msg))));
		}
		return out.toByteArray();
	}

	/**
	 * The connection is connected before it is registered with the client manager.
	 */
	Conn connect(Client client, int id, int port, FrameReceiver receiver) throws Exception {
		Conn conn = new Conn(client, id, receiver);
		conn.init(new TcpClient(), new InetSocketAddress("127.0.0.1", port), FACTORY);
		conn.checkConnection();
		client.addConnection(conn);
		return conn;
	}

	@Test
	void exchangeThroughEachFrameReceiver() throws Exception {
		// The threaded and pooling receivers are single instances, so in those passes the server
		// and client share one receiver. They are started before the loop and stopped after it.
		// The other two kinds are built anew on each call.
		ThreadedFrameReceiver threaded = new ThreadedFrameReceiver("frames", 1000);
		threaded.start();
		PoolingFrameReceiver pooling = new PoolingFrameReceiver(2, 100);
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Supplier<FrameReceiver>> receivers = List.of(BasicFrameReceiver::new, () -> threaded, () -> pooling,
				() -> new ExecutorFrameReceiver(pool));
		for (Supplier<FrameReceiver> receiver : receivers) {
			int port = freePort();
			Server server = new Server(receiver.get());
			server.init(new TcpServer(), port);
			Client client = new Client();
			Conn conn = connect(client, 1, port, receiver.get());
			conn.sendMessage(new Msg(1, 10L));
			IClientIF socket = conn.getClient();
			Msg ping = new Msg(1);
			ping.number = 7;
			// Two frames go out in one raw send on the socket, so the server must split them.
			socket.send(frames(new Msg(2, 20L), ping), 0);
			byte[] three = frames(new Msg(3, -30L));
			// The third frame is cut after six bytes, with a pause so the first part arrives
			// alone. The receiver has to join the two parts.
			socket.send(Arrays.copyOf(three, 6), 0);
			Thread.sleep(100);
			socket.send(Arrays.copyOfRange(three, 6, three.length), 0);
			waitUntil(() -> client.got.size() == 4);
			String name = receiver.get().getClass().getSimpleName();
			// The results are compared as sets because threaded and pooled receivers may handle
			// messages out of order.
			assertEquals(Set.of("1@10", "2@20", "ping7", "3@-30"), new TreeSet<String>(server.got), name);
			assertEquals(Set.of("1001@10", "1002@20", "1007@0", "1003@-30"), new TreeSet<String>(client.got), name);
			// Both sides are closed before the next pass, which uses a new port.
			conn.exit();
			server.exit();
		}
		threaded.stop(true);
		pooling.stop();
		pool.shutdown();
	}

	@Test
	void serverDropsDisconnectedClientsAndTurnsOverReadyOnes() throws Exception {
		int port = freePort();
		Server server = new Server(new BasicFrameReceiver());
		server.init(new TcpServer(), port);
		Client client = new Client();
		Conn one = connect(client, 1, port, new BasicFrameReceiver());
		Conn two = connect(client, 2, port, new BasicFrameReceiver());
		waitUntil(() -> server.connectionMap.size() == 2);
		// Two calls give the two connections, and a third returns the first again.
		Connection<Msg> a = server.getNextCon2Send(), b = server.getNextCon2Send();
		assertNotSame(a, b);
		assertSame(a, server.getNextCon2Send());
		one.disconnect();
		waitUntil(() -> server.connectionMap.size() == 1);
		// With one connection left, every call returns it.
		assertSame(server.getNextCon2Send(), server.getNextCon2Send());
		byte[] bad = frames(new Msg(4, 40L));
		// The first byte of the encoded frame is overwritten. The test expects the server to drop
		// that data without recording a message and to keep the connection usable.
		bad[0] = 1;
		two.getClient().send(bad, 0);
		// The pause makes the corrupted bytes arrive and be handled apart from the next frame.
		Thread.sleep(200);
		two.sendMessage(new Msg(5, 50L));
		waitUntil(() -> client.got.size() == 1);
		// Only the good message is recorded.
		assertEquals(List.of("5@50"), server.got);
		two.disconnect();
		waitUntil(() -> server.connectionMap.isEmpty());
		server.exit();
	}
}
