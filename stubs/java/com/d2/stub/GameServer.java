package com.d2.stub;

import net.sf.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game server, which is not part of this code base.
 * TCP on 127.0.0.1: each message is a uint32 LE length, then int32 LE type and per string an int32 LE
 * length and its bytes. It logs accounts in (any password), creates and selects roles, sends the
 * client its own object and another player, moves and changes them, and once sends a client to its
 * second port (message 100), where the client logs in again.
 * Start: java -cp ... com.d2.stub.GameServer [port [secondPort]] (default 11000 11001).
 */
public class GameServer {
	public final int port, port2;
	/** Messages received, by type. */
	public final Map<Integer, AtomicInteger> received = new ConcurrentHashMap<>();
	/** Roles created, by account. */
	public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
	/** Accounts that sent a command (53 select or 54 custom). */
	public final Set<String> commanded = ConcurrentHashMap.newKeySet();
	/** Accounts that logged in again on the second port. */
	public final Set<String> switched = ConcurrentHashMap.newKeySet();
	final AtomicBoolean switchSent = new AtomicBoolean();
	final AtomicInteger objids = new AtomicInteger();

	public GameServer(int port, int port2) {
		this.port = port;
		this.port2 = port2;
	}

	public static void main(String[] a) throws IOException {
		new GameServer(a.length > 0 ? Integer.parseInt(a[0]) : 11000, a.length > 1 ? Integer.parseInt(a[1]) : 11001).start();
	}

	public GameServer start() throws IOException {
		listen(port);
		listen(port2);
		System.out.println("game server stand-in on 127.0.0.1:" + port + " and " + port2);
		return this;
	}

	void listen(int p) throws IOException {
		ServerSocket ss = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				for (;;)
					new Conn(ss.accept(), p == port2).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "GameServer:" + p).start();
	}

	static JSONObject objid(int id) {
		return new JSONObject().element("obj1", id).element("obj2", 0).element("obj3", 1);
	}

	class Conn extends Thread {
		final Socket s;
		final boolean second;
		OutputStream out;
		String account;
		JSONObject self;

		Conn(Socket s, boolean second) {
			this.s = s;
			this.second = second;
			setDaemon(true);
		}

		public void run() {
			try (Socket sock = s) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
				send(1, null);
				for (;;) {
					byte[] h = new byte[4];
					in.readFully(h);
					byte[] b = new byte[ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getInt()];
					in.readFully(b);
					ByteBuffer m = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
					int type = m.getInt();
					List<String> str = new ArrayList<>();
					while (m.remaining() >= 4) {
						byte[] v = new byte[m.getInt()];
						m.get(v);
						str.add(new String(v, StandardCharsets.UTF_8).replaceAll("\0+$", ""));
					}
					received.computeIfAbsent(type, k -> new AtomicInteger()).incrementAndGet();
					handle(type, str);
				}
			} catch (IOException e) {
				// the client went away
			}
		}

		void handle(int type, List<String> str) throws IOException {
			switch (type) {
				case 2:
					account = str.get(0);
					send(51, new JSONObject().element("rolecount", roles.containsKey(account) ? 1 : 0));
					break;
				case 4:
					account = str.get(0);
					if (second)
						switched.add(account);
					System.out.println("game stand-in: " + account + " logged in again on port " + port2);
					sendSelf();
					break;
				case 51:
					roles.put(account, JSONObject.fromObject(str.get(0)));
					System.out.println("game stand-in: role created for " + account);
					send(51, new JSONObject().element("rolecount", 1));
					break;
				case 52:
					sendSelf();
					int other = objids.incrementAndGet();
					send(53, object(other, false, "other" + other));
					send(70, new JSONObject().element("time1", System.currentTimeMillis()));
					send(55, new JSONObject().element("objid", self.get("objid")).element("MaxHP", 120));
					send(54, new JSONObject().element("objid", objid(other)).element("x", 5.5).element("z", 6.5));
					if (!second && switchSent.compareAndSet(false, true))
						new Thread(() -> {
							try {
								Thread.sleep(1000);
								send(100, new JSONObject().element("account", account).element("psw", "switch")
										.element("ip", "127.0.0.1").element("port", String.valueOf(port2)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}).start();
					break;
				case 53:
					command();
					break;
				case 54: {
					command();
					JSONObject c = JSONObject.fromObject(str.get(0));
					int id = c.getInt("customid");
					JSONObject parm = JSONObject.fromObject(c.get("parm"));
					if (id == 53 || id == 1000 && "ss".equals(parm.optString("0")))
						send(55, new JSONObject().element("objid", self.get("objid")).element("LogicSceneId", parm.getInt(id == 53 ? "0" : "1")));
					else if (id == 50 || id == 54)
						send(54, new JSONObject().element("objid", self.get("objid")).element("x", Math.random() * 100).element("z", Math.random() * 100));
					break;
				}
			}
		}

		void command() {
			if (commanded.add(account))
				System.out.println("game stand-in: " + account + "'s AIs send commands");
		}

		void sendSelf() throws IOException {
			JSONObject role = roles.get(account);
			self = object(objids.incrementAndGet(), true, account);
			self.getJSONObject("property").element("Nation", role == null ? 0 : role.optInt("nation"));
			send(53, self);
		}

		JSONObject object(int id, boolean isself, String name) {
			JSONObject o = new JSONObject().element("isself", isself).element("objid", objid(id)).element("objtype", 4)
					.element("classname", "player").element("parent", objid(0)).element("x", 1.5).element("z", 2.5);
			o.element("box", new JSONObject().element("bag", objid(id + 100000)));
			o.element("property", new JSONObject().element("Name", name).element("State", 1).element("MaxHP", 100)
					.element("MaxMP", 50).element("LogicSceneId", 111).element("FightMonsterPointState", 0)
					.element("AtFightMonstePointID", 0));
			return o.element("record", new JSONObject().element("items", new JSONObject().element("r0",
					new JSONObject().element("c0", 1).element("c1", "sword"))));
		}

		synchronized void send(int type, Object json) throws IOException {
			byte[] v = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
			int len = 4 + (v == null ? 0 : 4 + v.length);
			ByteBuffer b = ByteBuffer.allocate(4 + len).order(ByteOrder.LITTLE_ENDIAN).putInt(len).putInt(type);
			if (v != null)
				b.putInt(v.length).put(v);
			out.write(b.array());
		}
	}
}
