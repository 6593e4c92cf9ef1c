// Stand-in for the account servers the program connects to over sockets (account types 0, 1, 2:
// Account, ServerAccount, ExtendedAccount, BasicAccount) and for the datagram lookup that a type-2
// account asks for its server (AppUtil.resolveHost). It keeps, per login and in memory, what the
// program tells it (contacts, groups, members, status, lists) and answers each request from that.
// Start (from the project folder): java stubs/SocketStub.java [tcpPort] [udpPort]
// The ports default to the first "host:port" of the accounts of the table's cell 308 and to the
// "datagram NNNN" line at the table's top (5190 and 5191 without them).
//
// Frames, both ways: length (4 bytes little-endian), then the payload.
// Program -> here: transport id (LE), op (LE), body (LE length, then the bytes). Transport 0 is not
// answered (requests whose answer the program does not read). The login's answer is the lists (lists()).
// Here -> program: the transport id of the request, the result (big-endian int), then what
// AppUtil.handleOp reads for the op (type 0); types 1 and 2 read the result only.

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocketStub {
	static final int OK = 0, NOT_FOUND = 2, EMPTY = 32769; // 32769: the contact has no members (handleOp case 10)

	static final class Entry {
		int id, group, flags;
		String login, name, numbers;
		long value;
		List<String> members = new ArrayList<>();
	}

	/** What one login has told the server. */
	static final class Book {
		String password;
		int lastId, status, mood;
		String statusText, filter;
		int[] moved;
		final Map<Integer, String> groups = new LinkedHashMap<>();
		final List<Entry> contacts = new ArrayList<>();
		final Map<String, String> names = new LinkedHashMap<>(); // type 1: contact text -> name
		final Map<Integer, Set<String>> lists = new HashMap<>(); // type 1: list kind -> texts
		final List<String> reminders = new ArrayList<>();

		Entry find(String login) {
			for (Entry e : contacts) if (e.login != null && e.login.equals(login)) return e;
			return null;
		}
	}

	static final Map<String, Book> books = new HashMap<>();
	static int tcpPort = 5190, udpPort = 5191;

	/** Reads the little-endian and big-endian values the program writes (DataWriter). */
	static final class In {
		final byte[] b;
		int p;

		In(byte[] b) { this.b = b; }
		int left() { return b.length - p; }
		int u8() { return b[p++] & 255; }
		int le() { return u8() | u8() << 8 | u8() << 16 | u8() << 24; }
		int be() { return u8() << 24 | u8() << 16 | u8() << 8 | u8(); }
		int be16() { return u8() << 8 | u8(); }
		String utf(int n) {
			if (n < 0) return null;
			String s = new String(b, p, n, StandardCharsets.UTF_8);
			p += n;
			return s;
		}
		String str() { return utf(le()); } // DataWriter.str
		String bstr() { return utf(be()); } // DataWriter.writeString
		String field() { // DataWriter.writeField: length in chars, then UTF-16LE
			int n = le();
			String s = new String(b, p, n * 2, StandardCharsets.UTF_16LE);
			p += n * 2;
			return s;
		}
		In nest() {
			int n = le();
			In r = new In(java.util.Arrays.copyOfRange(b, p, p + n));
			p += n;
			return r;
		}
	}

	static final class Out extends ByteArrayOutputStream {
		Out le(int v) { for (int i = 0; i < 4; i++, v >>= 8) write(v); return this; }
		Out be(int v) { for (int i = 24; i >= 0; i -= 8) write(v >> i); return this; }
		Out str(String s) { byte[] u = s.getBytes(StandardCharsets.UTF_8); le(u.length); write(u, 0, u.length); return this; }
		Out ws(String s) { // DataWriter.writeString: big-endian length (-1 = null), then UTF-8
			if (s == null) return be(-1);
			byte[] u = s.getBytes(StandardCharsets.UTF_8);
			be(u.length);
			write(u, 0, u.length);
			return this;
		}
	}

	public static void main(String[] args) throws Exception {
		readTable(Path.of("src/main/resources/table.txt"));
		if (args.length > 0) tcpPort = Integer.parseInt(args[0]);
		if (args.length > 1) udpPort = Integer.parseInt(args[1]);
		ServerSocket server = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
		DatagramSocket lookup = new DatagramSocket(udpPort, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> lookups(lookup), "lookup");
		t.setDaemon(true);
		t.start();
		System.out.println("SocketStub: accounts on 127.0.0.1:" + tcpPort + ", lookup on 127.0.0.1:" + udpPort);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/** Ports from the table: the accounts' servers (cell 308) and the "datagram NNNN" comment line. */
	static void readTable(Path table) {
		try {
			for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
				Matcher m = Pattern.compile("^308= .*?:(\\d+)").matcher(line);
				if (m.find()) tcpPort = Integer.parseInt(m.group(1));
				m = Pattern.compile("^#\\s*datagram (\\d+)").matcher(line);
				if (m.find()) udpPort = Integer.parseInt(m.group(1));
			}
		} catch (IOException e) {
			System.out.println("SocketStub: no table (" + e + "), default ports");
		}
	}

	/**
	 * resolveHost sends a 12-byte header, the labels of the name (length byte, bytes), then a 5-byte
	 * tail. The reply (what resolveHost reads): 6 header bytes, answer count (16 bits, 1), 4 bytes,
	 * the name's labels and a zero, 20 bytes, the port (16 bits) and the host's labels and a zero.
	 */
	static void lookups(DatagramSocket sock) {
		byte[] buf = new byte[512];
		while (true) {
			try {
				DatagramPacket q = new DatagramPacket(buf, buf.length);
				sock.receive(q);
				In in = new In(java.util.Arrays.copyOf(buf, q.getLength()));
				Out r = new Out();
				r.write(in.b, 0, 6);
				r.write(0); r.write(1);
				r.be(0);
				in.p = 12;
				StringBuilder name = new StringBuilder();
				while (in.left() > 5) {
					int n = in.u8();
					r.write(n);
					r.write(in.b, in.p, n);
					name.append(name.length() > 0 ? "." : "").append(in.utf(n));
				}
				r.write(0);
				byte[] target = labels("127.0.0.1");
				byte[] rest = new byte[20]; // question type/class, answer name/type/class/ttl/length/priority/weight
				System.arraycopy(in.b, in.p + 1, rest, 0, 4);
				rest[4] = (byte) 0xc0; rest[5] = 12;
				System.arraycopy(rest, 0, rest, 6, 4);
				rest[13] = 60;
				rest[15] = (byte) (6 + target.length);
				r.write(rest, 0, 20);
				r.write(tcpPort >> 8); r.write(tcpPort);
				r.write(target, 0, target.length);
				sock.send(new DatagramPacket(r.toByteArray(), r.size(), q.getSocketAddress()));
				System.out.println("lookup " + name + " -> 127.0.0.1:" + tcpPort);
			} catch (Exception e) {
				System.out.println("lookup: " + e);
			}
		}
	}

	static byte[] labels(String host) {
		Out o = new Out();
		for (String l : host.split("\\.")) {
			o.write(l.length());
			o.writeBytes(l.getBytes(StandardCharsets.US_ASCII));
		}
		o.write(0);
		return o.toByteArray();
	}

	static void serve(Socket s) {
		String who = null;
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] len = new byte[4];
				in.readFully(len);
				byte[] frame = new byte[new In(len).le()];
				in.readFully(frame);
				In f = new In(frame);
				int transport = f.le(), op = f.le();
				In body = f.nest();
				if (who == null) {
					if (op != 4096) return;
					String login = body.str(), password = body.str();
					synchronized (books) {
						Book b = books.computeIfAbsent(login, k -> new Book());
						if (b.password == null) b.password = password;
						if (!java.util.Objects.equals(b.password, password)) {
							System.out.println("login " + login + ": wrong password, closed");
							return;
						}
					}
					who = login;
					System.out.println("login " + login);
					if (transport != 0) synchronized (books) { send(out, lists(books.get(login), new Out().le(transport).be(OK))); }
					continue;
				}
				Out answer = new Out().le(transport);
				synchronized (books) {
					handle(books.get(who), op, body, answer);
				}
				In r = new In(answer.toByteArray());
				r.p = 4;
				System.out.println(who + " op " + op + " transport " + transport + (r.left() > 0 ? " answer " + r.be() : ""));
				if (answer.size() > 4 && (transport != 0 || op == 4100)) send(out, answer);
			}
		} catch (Exception e) { // also a frame it cannot read: the connection closes
			System.out.println((who == null ? "?" : who) + " gone: " + e);
		}
	}

	static void send(OutputStream out, Out payload) throws IOException {
		synchronized (out) {
			out.write(new Out().le(payload.size()).toByteArray());
			payload.writeTo(out);
			out.flush();
		}
	}

	/**
	 * The lists as Buffers.applyReset reads them: a count of groups (the named ones and those holding
	 * contacts), then per group its id and its record (RemoteDataLoader(Account, DataWriter): count,
	 * title, the contacts as RemoteContact(Account, DataWriter) reads them, content).
	 */
	static Out lists(Book b, Out a) {
		Set<Integer> ids = new LinkedHashSet<>(b.groups.keySet());
		for (Entry e : b.contacts) ids.add(e.group);
		a.be(ids.size());
		for (int g : ids) {
			List<Entry> in = new ArrayList<>();
			for (Entry e : b.contacts) if (e.group == g) in.add(e);
			a.be(g).be(0).ws(b.groups.get(g) != null ? b.groups.get(g) : "group " + g).be(in.size());
			for (Entry e : in) a.be(e.id).be(e.flags).be(g).ws(e.login).ws(e.name).be(0).be(1).ws(e.numbers).ws(null).ws(null);
			a.ws(null);
		}
		return a;
	}

	/** One request of a logged-in account; writes the result and the op's answer into a. */
	static void handle(Book b, int op, In in, Out a) {
		switch (op) {
			case 4100 -> // ServerAccount.query: a notice {count, text, text} (GameTasks.reportError) under transport 0
				a.be(b.contacts.size()).str("query " + in.le()).str(b.contacts.size() + " contacts, " + b.groups.size() + " groups");
			case 4102 -> b.status = in.le(); // status code (types 0 and 2)
			case 4104 -> { // a contact: tag 4194304, login, action 1 rename / 2 remove / 0 a change in a nested block
				in.le();
				Entry e = b.find(in.str());
				int action = in.le();
				if (e == null) { a.be(NOT_FOUND); return; }
				if (action == 1) { // handleOp 0
					e.name = in.field();
					e.numbers = in.str();
					a.be(OK);
				} else if (action == 2) {
					b.contacts.remove(e);
				} else {
					in.le();
					In n = in.nest();
					int kind = n.le();
					if (kind == 2) { // move into a group, handleOp 12
						e.group = n.le();
						b.groups.putIfAbsent(e.group, null);
						a.be(OK);
					} else if (kind == 3) { // members of a group contact, handleOp 10 (value 2)
						In list = n.nest();
						e.members.clear();
						for (int i = list.le(); --i >= 0;) e.members.add(list.str());
						e.value = 2;
						a.be(OK);
					} else if (kind == 1) { // handleOp 10 (value 1): needs members
						if (e.members.isEmpty()) a.be(EMPTY);
						else { e.value = 1; a.be(OK); }
					}
				}
			}
			case 4105 -> b.moved = new int[] {in.le(), in.le()}; // ServerAccount.move: mode, index
			case 4106 -> { // group rename, handleOp 1
				b.groups.put(in.le(), in.field());
				a.be(OK);
			}
			case 4107 -> { // group removal, handleOp 13: the group's id follows
				int g = in.le();
				b.groups.remove(g);
				for (Entry e : b.contacts) if (e.group == g) e.group = 0;
				a.be(OK).be(g);
			}
			case 4121 -> { // a contact: flags 1048576 (handleOp 5: id) or 128, a group contact with members (handleOp 15: id, login)
				Entry e = new Entry();
				e.id = ++b.lastId;
				e.flags = in.le();
				if (e.flags == 1048576) {
					e.group = in.le();
					e.login = in.str();
					e.name = in.field();
					e.numbers = in.str();
					b.contacts.add(e);
					a.be(OK).be(e.id);
				} else {
					in.u8();
					e.name = in.field();
					in.p += 2;
					In body = in.nest(), list = body.nest();
					for (int i = list.le(); --i >= 0;) e.members.add(list.str());
					if (body.left() > 0) e.members.add(body.str());
					e.login = "g" + e.id;
					b.contacts.add(e);
					a.be(OK).be(e.id).str(e.login);
				}
			}
			case 4181 -> { in.str(); b.filter = in.str(); } // visible-list filter
			case 4196 -> b.reminders.add(in.le() + " " + in.field()); // kind, name (then a time)
			case 4872, 4874 -> { // type 1: text into (4872) or out of (4874) list kind
				String text = in.field();
				in.u8();
				in.u8(); // request id (4872) or the item's count (4874)
				Set<String> list = b.lists.computeIfAbsent(in.u8(), k -> new LinkedHashSet<>());
				if (op == 4872) list.add(text);
				a.be(op == 4872 || list.remove(text) ? OK : NOT_FOUND);
			}
			case 4873 -> { // type 1 status: flags, then the icon as a character
				in.u8();
				b.status = in.be16();
				in.p += 8;
				b.mood = in.utf(in.left()).charAt(0);
				a.be(OK);
			}
			case 4884 -> b.statusText = in.bstr(); // type 1 status text
			case 4888 -> { // type 1 contact name
				String text = in.bstr();
				b.names.put(text, in.str());
			}
			default -> a.be(NOT_FOUND);
		}
	}
}
