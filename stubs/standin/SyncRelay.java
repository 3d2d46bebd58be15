// Stand-in server for tests: a plain classroom sync relay (not the real product) speaking the TCP framing
// socket.MessagePackage writes. Started with the HTTP stand-in by
//   java -cp <compiled classes> standin.StandInServers stubs/standin-data [httpPort]   (relay on httpPort+1)
// A frame is a 4-byte big-endian total length (counting itself) followed by inner packages: length, type,
// payload; types 0 (screen sync), 9 (browser), 1000 (media) and 10000 (connection) carry a sub length and
// sub type before their data. The relay answers the handshake with a UID, lists the rooms of rooms.txt,
// lets a client enter one (the first in a room becomes host and sender, later ones receivers), changes
// sync states on request and passes every other frame to the other clients of the sender's room, tagged
// with the book the room's sender has open (type 1). It keeps the sender's book, page, notes, scale,
// scroll and browser page and answers the requests for them (and for the sync info) to the asker alone.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

final class SyncRelay {
	private static final int SET_UID = 2, ERROR_CODE = 3, UID = 7;
	// connection sub types: verification, close, user info, check, reconnection, all rooms, rooms of an
	// account, enter, leave, users of the room, request sync state, does the room have a sender
	private static final List<Integer> CONTROL = Arrays.asList(0, 3, 4, 5, 7, 100, 101, 105, 106, 110, 111, 114);
	private static final int SENDER_CHANGED = 6, RECONNECTED = 12, CONNECTED = 11, SET_SYNC_STATE = 112;
	private static final int SENDER = 1, RECEIVER = 2, HOST = 4, BOOK_NAME = 1, OPEN_BOOK = 1000, RETURN_BOOKCASE = 1001, CLOSE_BROWSER = 1451;
	// a sender's screen (type 0) or browser (type 9) message -> the request (same types) answered with its data
	private static final Map<Integer, Integer> ANSWERS = Map.of(OPEN_BOOK, 200, 1010, 201, 1011, 201, 1012, 201, 1100, 202, 1013, 203,
			1014, 204, 1015, 205, 1452, 1400, 1453, 1401);
	private static final List<Integer> REQUESTS = Arrays.asList(13, 200, 201, 202, 203, 204, 205, 1400, 1401);

	private final ServerSocket server;
	private final Map<String, String[]> rooms = new LinkedHashMap<>(); // id -> name, begin time, accounts
	private final List<Client> clients = new ArrayList<>();
	private final Map<String, Client> byUid = new HashMap<>();
	private final Map<String, Map<Integer, byte[]>> kept = new HashMap<>(); // room -> request sub type -> data

	private static final class Client {
		final Socket socket;
		final OutputStream out;
		String uid = "", account = "", name = "", device = "", room;
		int state, outer; // outer: the type (0 or 10000) this client's connection messages use
		boolean host;

		Client(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		void send(byte[] frame) {
			try {
				synchronized (out) {
					out.write(frame);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	SyncRelay(File roomsFile, ServerSocket server) throws IOException {
		if (roomsFile.exists())
			for (String line : Files.readAllLines(roomsFile.toPath(), UTF_8))
				if (!line.isBlank() && !line.trim().startsWith("#")) {
					String[] f = Arrays.copyOf(line.trim().split("\\|", -1), 4);
					rooms.put(f[0].trim(), new String[] { f[1] == null ? f[0] : f[1].trim(), f[2] == null ? "" : f[2].trim(), f[3] == null ? "" : f[3].trim() });
				}
		this.server = server;
		Thread t = new Thread(this::accept, "standin-sync-relay");
		t.setDaemon(true);
		t.start();
	}

	void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Client c : new ArrayList<>(clients))
				c.close();
		}
	}

	private void accept() {
		while (!server.isClosed())
			try {
				Client c = new Client(server.accept());
				synchronized (this) {
					clients.add(c);
				}
				Thread t = new Thread(() -> serve(c), "standin-sync-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
	}

	private void serve(Client c) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()))) {
			while (true) {
				int total = in.readInt();
				if (total < 4)
					break;
				byte[] frame = new byte[total];
				ByteBuffer.wrap(frame).putInt(total);
				in.readFully(frame, 4, total - 4);
				synchronized (this) {
					handle(c, frame);
				}
			}
		} catch (IOException ignored) {
			// the client went away
		} finally {
			synchronized (this) {
				leave(c);
				clients.remove(c);
			}
			c.close();
		}
	}

	private void handle(Client c, byte[] f) {
		boolean hasUid = false, hasBook = false;
		for (int off = 4; off + 8 <= f.length;) {
			int len = ByteBuffer.wrap(f, off, 4).getInt(), type = ByteBuffer.wrap(f, off + 4, 4).getInt();
			if (len < 8 || off + len > f.length)
				break;
			hasUid |= type == UID;
			hasBook |= type == BOOK_NAME;
			if ((type == 0 || type == 9 || type == 10000) && len >= 16) {
				int sub = ByteBuffer.wrap(f, off + 12, 4).getInt();
				int dataLen = Math.max(0, Math.min(ByteBuffer.wrap(f, off + 8, 4).getInt() - 8, len - 16));
				byte[] data = Arrays.copyOfRange(f, off + 16, off + 16 + dataLen);
				if (type != 9 && CONTROL.contains(sub)) {
					control(c, type, sub, data);
					return;
				}
				if (REQUESTS.contains(sub)) {
					answer(c, type, sub);
					return;
				}
				if (c.room != null && c.state == SENDER)
					keep(c.room, sub, data);
			}
			off += len;
		}
		if (c.room == null)
			return;
		byte[] out = f;
		byte[] book = kept.getOrDefault(c.room, Map.of()).get(200);
		if (!hasUid) // receivers read the sender's UID from the frame
			out = append(out, simple(UID, c.uid.getBytes(UTF_8)));
		if (!hasBook && book != null)
			out = append(out, simple(BOOK_NAME, book));
		for (Client m : members(c.room))
			if (m != c)
				m.send(out);
	}

	/** Keeps what a room's sender shows, under the request that asks for it; back in the bookcase, nothing. */
	private void keep(String room, int sub, byte[] data) {
		Map<Integer, byte[]> k = kept.computeIfAbsent(room, r -> new HashMap<>());
		if (sub == RETURN_BOOKCASE)
			k.clear();
		else if (sub == CLOSE_BROWSER)
			k.keySet().removeAll(Arrays.asList(1400, 1401));
		else if (ANSWERS.containsKey(sub))
			k.put(ANSWERS.get(sub), data);
	}

	/** Answers a request with the kept data and the sender's book; the sync info (13) is answered even with nothing kept. */
	private void answer(Client c, int type, int sub) {
		Map<Integer, byte[]> k = kept.getOrDefault(c.room, Map.of());
		Client s = sender(c.room);
		if (c.room == null || (sub != 13 && !k.containsKey(sub)))
			return;
		byte[] f = frame(complex(type, sub, k.getOrDefault(sub, new byte[0])), simple(UID, (s == null ? "" : s.uid).getBytes(UTF_8)));
		c.send(k.containsKey(200) ? append(f, simple(BOOK_NAME, k.get(200))) : f);
	}

	private static byte[] append(byte[] frame, byte[] inner) {
		byte[] out = Arrays.copyOf(frame, frame.length + inner.length);
		System.arraycopy(inner, 0, out, frame.length, inner.length);
		ByteBuffer.wrap(out).putInt(out.length);
		return out;
	}

	private void control(Client c, int type, int sub, byte[] data) {
		String s = new String(data, UTF_8);
		switch (sub) {
		case 0:
			c.outer = type;
			c.uid = UUID.randomUUID().toString();
			byUid.put(c.uid, c);
			c.send(frame(simple(SET_UID, c.uid.getBytes(UTF_8)), complex(type, CONNECTED, new byte[0])));
			break;
		case 3:
			c.close();
			break;
		case 4:
			c.account = tag(s, "Account");
			c.name = tag(s, "UserName");
			c.device = tag(s, "Device");
			break;
		case 5: // the client echoes a connection check; nothing to answer
			break;
		case 7: {
			Client old = byUid.get(s);
			if (old == null) {
				c.send(frame(simple(ERROR_CODE, ByteBuffer.allocate(4).putInt(12).array()))); // reconnection UID not found
				break;
			}
			c.uid = old.uid;
			c.account = old.account;
			c.name = old.name;
			c.device = old.device;
			byUid.put(c.uid, c);
			c.send(frame(simple(SET_UID, c.uid.getBytes(UTF_8)), complex(type, RECONNECTED, new byte[0])));
			if (old.room != null)
				enter(c, old.room, type);
			break;
		}
		case 100:
		case 101:
			c.send(frame(complex(type, sub, roomList(sub == 101 ? s : null).getBytes(UTF_8))));
			break;
		case 105:
			enter(c, s, type);
			break;
		case 106: {
			String room = c.room;
			leave(c);
			c.send(frame(complex(type, sub, (room == null ? "" : room).getBytes(UTF_8))));
			break;
		}
		case 110:
			c.send(frame(complex(type, sub, userList(c.room).getBytes(UTF_8))));
			break;
		case 111:
			if (data.length >= 4)
				setState(c.room, ByteBuffer.wrap(data, 0, 4).getInt(), new String(data, 4, data.length - 4, UTF_8));
			break;
		case 114:
			c.send(frame(complex(type, sub, (sender(c.room) != null ? "1" : "0").getBytes(UTF_8))));
			break;
		}
	}

	private void enter(Client c, String room, int type) {
		if (!rooms.containsKey(room)) {
			c.send(frame(simple(ERROR_CODE, ByteBuffer.allocate(4).putInt(7).array()))); // no such room
			return;
		}
		leave(c);
		boolean first = members(room).isEmpty();
		c.room = room;
		c.send(frame(complex(type, 105, room.getBytes(UTF_8))));
		if (first) {
			c.host = true;
			c.send(stateFrame(c, HOST));
		}
		if (sender(room) == null) {
			c.state = SENDER;
			c.send(stateFrame(c, SENDER));
			for (Client m : members(room))
				m.send(frame(complex(m.outer, SENDER_CHANGED, c.uid.getBytes(UTF_8))));
		} else {
			c.state = RECEIVER;
			c.send(stateFrame(c, RECEIVER));
		}
	}

	/** Takes the client out of its room; a leaving sender hands over to the next member. */
	private void leave(Client c) {
		String room = c.room;
		boolean wasSender = c.state == SENDER;
		c.room = null;
		c.state = 0;
		c.host = false;
		if (room == null || !wasSender)
			return;
		List<Client> rest = members(room);
		if (!rest.isEmpty())
			setState(room, SENDER, rest.get(0).uid);
	}

	private void setState(String room, int state, String uid) {
		Client t = byUid.get(uid);
		if (room == null || t == null || !room.equals(t.room))
			return;
		if (state == SENDER)
			for (Client m : members(room))
				if (m != t && m.state == SENDER) {
					m.state = RECEIVER;
					m.send(stateFrame(m, RECEIVER));
				}
		t.state = state;
		t.send(stateFrame(t, state));
		if (state == SENDER)
			for (Client m : members(room))
				m.send(frame(complex(m.outer, SENDER_CHANGED, uid.getBytes(UTF_8))));
	}

	private List<Client> members(String room) {
		List<Client> l = new ArrayList<>();
		for (Client c : clients)
			if (room != null && room.equals(c.room) && !c.socket.isClosed())
				l.add(c);
		return l;
	}

	private Client sender(String room) {
		for (Client c : members(room))
			if (c.state == SENDER)
				return c;
		return null;
	}

	private String roomList(String account) {
		StringBuilder sb = new StringBuilder("<RoomInfoList>");
		rooms.forEach((id, r) -> {
			if (account == null || attends(r, account))
				sb.append("<RoomInfo><RoomID>").append(StandInServers.esc(id)).append("</RoomID><RoomName>").append(StandInServers.esc(r[0]))
						.append("</RoomName><UserCount>").append(members(id).size()).append("</UserCount><BeginTime>")
						.append(StandInServers.esc(r[1])).append("</BeginTime></RoomInfo>");
		});
		return sb.append("</RoomInfoList>").toString();
	}

	private static boolean attends(String[] room, String account) {
		return room[2].isEmpty() || Arrays.asList(room[2].split("\\s*,\\s*")).contains(account);
	}

	/** The first room of rooms.txt the account may attend (id, name, begin time), or null: the meeting its login names. */
	String[] meetingOf(String account) {
		for (Map.Entry<String, String[]> r : rooms.entrySet())
			if (attends(r.getValue(), account))
				return new String[] { r.getKey(), r.getValue()[0], r.getValue()[1] };
		return null;
	}

	private String userList(String room) {
		StringBuilder sb = new StringBuilder("<UserInfoList>");
		for (Client c : members(room))
			sb.append("<UserInfo><Account>").append(StandInServers.esc(c.account)).append("</Account><UserName>").append(StandInServers.esc(c.name))
					.append("</UserName><Device>").append(StandInServers.esc(c.device)).append("</Device><State>").append(c.state)
					.append("</State><UID>").append(c.uid).append("</UID><IsHost>").append(c.host ? "True" : "False").append("</IsHost></UserInfo>");
		return sb.append("</UserInfoList>").toString();
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static byte[] stateFrame(Client c, int state) {
		return frame(complex(c.outer, SET_SYNC_STATE, ByteBuffer.allocate(4).putInt(state).array()));
	}

	private static byte[] simple(int type, byte[] data) {
		return ByteBuffer.allocate(8 + data.length).putInt(8 + data.length).putInt(type).put(data).array();
	}

	private static byte[] complex(int type, int sub, byte[] data) {
		return ByteBuffer.allocate(16 + data.length).putInt(16 + data.length).putInt(type).putInt(8 + data.length).putInt(sub).put(data).array();
	}

	private static byte[] frame(byte[]... inner) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(new byte[4]);
		for (byte[] i : inner)
			b.writeBytes(i);
		byte[] f = b.toByteArray();
		ByteBuffer.wrap(f).putInt(f.length);
		return f;
	}
}
