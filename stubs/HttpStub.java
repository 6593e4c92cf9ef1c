// Stand-in for the HTTP servers the program reaches: the mail server of a type-0 account (sign-in,
// folders, messages), the map image server (tiles), the region config, the upload host, the
// report address and the two-stage card request of a type-2 account. It keeps everything
// in memory and answers from what it received and holds.
// Paths, parameter layouts and element/header names come from the program's shipped table
// (src/main/resources/table.txt): packed refs are slices of blob 297, small refs are text cells,
// cell 258 is the tile URL; hidden strings appear only as the program's neutral stand-ins ("s" + number).
// Start (from the project folder): java stubs/HttpStub.java [port] [table file] [login:password ...]
// The port defaults to the one in the table's mail server URL (8080 without one).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class HttpStub {
	static final Map<Integer, String> cells = new HashMap<>();
	static String blob = "";

	// Mail requests: prefix 722855, action, 1323, 395381, then the percent-encoded JSON parameters.
	// Actions as CommandDispatcher.dispatch sends them (case: parameters).
	static final int LIST = 2098809; // 37: [0, "", 1]
	static final int OPEN = 1640465; // 41: [folder id, size, "1", "", [known ids]]
	static final int OPEN_MAIN = 2951115; // 41, folder 0: ["0", folder key]
	static final int MOVE = 1640440; // 42: [folder id, [ids]]
	static final int BODY = 1837098; // 48: [id, "", stand-in]
	static final int MARK = 1574591; // 72: [[{329431: id, 263864: value}]]
	static final int REMOVE = 1640370; // 78: [[ids], flag]
	static final int UPDATE = 1509470; // 81: [text, folder id, four texts]
	static final int SEND = 1574982; // 82: [message]
	static final int[] ACTIONS = {LIST, OPEN, OPEN_MAIN, MOVE, BODY, MARK, REMOVE, UPDATE, SEND};
	static final int READ = 1; // message state after its body was fetched; other states count as unread

	static final class Folder {
		int id;
		String label;
		List<Object> settings = new ArrayList<>();
	}

	static final class Msg {
		int id, folder, state;
		long time = System.currentTimeMillis();
		String from, subject, body;
		List<String> to = new ArrayList<>();
	}

	static final class Box {
		String password;
		List<Folder> folders = new ArrayList<>();
		List<Msg> msgs = new ArrayList<>();
	}

	static final Map<String, Box> boxes = new HashMap<>();
	static final Map<String, String> sessions = new HashMap<>();
	static final List<Object[]> files = new ArrayList<>();
	static final List<String[]> reports = new ArrayList<>();
	static int nextId = 1;

	/** The text of a ref as Resources.getString gives it (null when the table lacks it). */
	static String s(int ref) {
		if (ref <= 5075)
			return cells.get(ref);
		int start = ref & 0xFFFF, end = start + (ref >>> 16);
		return end <= blob.length() ? blob.substring(start, end) : null;
	}

	/** What Buffers.string / DataWriter.appendLongCode hand on for a hidden string. */
	static String standIn(long code) {
		return "s" + code;
	}

	static String cat(String... parts) {
		StringBuilder b = new StringBuilder();
		for (String p : parts) {
			if (p == null)
				return null;
			b.append(p);
		}
		return b.toString();
	}

	/** The request target (path and query) of a URL. */
	static String pathOf(String url) {
		if (url == null)
			return null;
		int i = url.indexOf("://");
		if (i < 0)
			return url;
		int j = url.indexOf('/', i + 3), q = url.indexOf('?', i + 3);
		return j >= 0 && (q < 0 || j < q) ? url.substring(j) : q >= 0 ? "/" + url.substring(q) : "/";
	}

	static int portOf(String url) {
		int i;
		if (url == null || (i = url.indexOf("://")) < 0)
			return -1;
		String auth = url.substring(i + 3).split("[/?]", 2)[0];
		try {
			return Integer.parseInt(auth.substring(auth.lastIndexOf(':') + 1));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static void loadTable(Path file) throws Exception {
		for (String line : Files.readString(file, StandardCharsets.UTF_8).split("\n")) {
			int m = 0;
			while (m < line.length() && line.charAt(m) >= '0' && line.charAt(m) <= '9')
				m++;
			if (m == 0 || m == line.length() || line.charAt(m) != '=')
				continue;
			StringBuilder v = new StringBuilder();
			for (int i = line.length() > m + 1 && line.charAt(m + 1) == ' ' ? m + 2 : m + 1; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '\\' && ++i < line.length())
					c = (c = line.charAt(i)) == '0' ? '\0' : c == 'n' ? '\n' : c;
				if (c != '\r')
					v.append(c);
			}
			cells.put(Integer.parseInt(line.substring(0, m)), v.toString());
		}
		blob = cells.getOrDefault(297, "");
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path table = Path.of(args.length > 1 ? args[1] : "src/main/resources/table.txt");
		if (Files.exists(table))
			loadTable(table);
		else
			System.err.println("no table at " + table + ": mail, upload and report paths are off");
		for (int i = 2; i < args.length; i++) {
			String[] lp = args[i].split(":", 2);
			box(lp[0]).password = lp[1];
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : portOf(cat(s(1115934), s(1050454)));
		if (port < 0 && (port = portOf(s(258))) < 0)
			port = 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", HttpStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("HttpStub on 127.0.0.1:" + port);
	}

	static void handle(HttpExchange x) {
		try {
			String target = x.getRequestURI().toString();
			byte[] in = x.getRequestBody().readAllBytes();
			String body = new String(in, StandardCharsets.UTF_8);
			boolean post = "POST".equals(x.getRequestMethod());
			String path = target.split("\\?", 2)[0], tiles = pathOf(s(258));
			synchronized (HttpStub.class) {
				for (int a : ACTIONS) {
					String mark = cat(s(722855), s(a), s(1323), s(395381));
					int at = mark == null ? -1 : (post ? body : target).indexOf(mark);
					if (at >= 0) {
						mail(x, a, (post ? body : target).substring(at + mark.length()));
						return;
					}
				}
				String order = cat(s(722855), s(1323), s(395381));
				if (post && order != null && body.startsWith(order)) {
					order(x, body.substring(order.length()));
					return;
				}
				String signIn = pathOf(cat(s(1115934), s(1771323))), upload = pathOf(cat(s(1311740), s(1049616)));
				String report = pathOf(cat(s(1442790), s(1049616), standIn(4022591)));
				String share = pathOf(s(3150879)), area = pathOf(s(1901216));
				if (signIn != null && target.startsWith(signIn))
					signIn(x, target.substring(signIn.length()));
				else if (post && upload != null && target.equals(upload))
					upload(x, new String(in, StandardCharsets.ISO_8859_1));
				else if (report != null && target.startsWith(report))
					report(x, target.substring(report.length()));
				else if (path.equals("/reports"))
					reply(x, 200, "text/plain; charset=utf-8", reports());
				else if (target.startsWith("/files/"))
					file(x, target);
				else if (tiles != null ? path.equals(tiles.split("\\?", 2)[0]) : target.indexOf("z=") > 0)
					tile(x, query(target));
				else if (path.equals("/regions"))
					regions(x);
				else if (share != null && target.startsWith(share))
					share(x, target.substring(share.length()));
				else if (area != null && target.startsWith(area))
					area(x, target.substring(area.length()));
				else if (s(309) != null && target.startsWith(pathOf(s(309))))
					card(x, URLDecoder.decode(target.substring(pathOf(s(309)).length()), StandardCharsets.UTF_8));
				else if (pathOf(cat(s(2365429), s(2693203))) != null && target.startsWith(pathOf(cat(s(2365429), s(2693203)))))
					reply(x, 200, "text/plain", "card " + target.substring(pathOf(cat(s(2365429), s(2693203))).length()) + "\n");
				else
					reply(x, 404, "text/plain", "no such path\n");
			}
		} catch (Throwable e) {
			try {
				reply(x, 400, "text/plain", e + "\n");
			} catch (Exception ignored) {
			}
		}
	}

	static void reply(HttpExchange x, int status, String type, String text) throws Exception {
		reply(x, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange x, int status, String type, byte[] data) throws Exception {
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		x.getResponseBody().write(data);
		x.close();
	}

	static Map<String, String> query(String target) {
		Map<String, String> q = new HashMap<>();
		int i = target.indexOf('?');
		for (String kv : i < 0 ? new String[0] : target.substring(i + 1).split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	// ---- XML as Parser/PropertyReader read it: element children are the properties of a record

	static StringBuilder el(StringBuilder o, String name, Object value) {
		if (name == null || value == null)
			return o;
		String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return o.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
	}

	static void xml(HttpExchange x, StringBuilder children) throws Exception {
		reply(x, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><r>" + children + "</r>");
	}

	/** The status and result text that RemoteDataLoader.parseResponse looks for. */
	static StringBuilder result(String text) {
		return el(el(new StringBuilder(), s(263241), text), s(394832), s(197681));
	}

	// ---- mail server

	static Box box(String login) {
		Box b = boxes.get(login);
		if (b == null) {
			boxes.put(login, b = new Box());
			// Labels 855/856 make ResourceNode.getKind 2 (incoming), 853/857 kind 1; id 0 is
			// ServerAccount.mainChannel, 500002 the folder that GameTasks' move (809) names.
			int[] labels = {855, 856, 853, 857};
			for (int i = 0; i < labels.length; i++) {
				Folder f = new Folder();
				f.id = i < 3 ? i : 500002;
				f.label = s(labels[i]) != null ? s(labels[i]) : "f" + f.id;
				b.folders.add(f);
			}
		}
		return b;
	}

	static void signIn(HttpExchange x, String rest) throws Exception {
		String sep = s(657172), end = s(1323);
		int at = rest.indexOf(sep);
		if (at < 0) {
			reply(x, 400, "text/plain", "no password\n");
			return;
		}
		String login = rest.substring(0, at), password = rest.substring(at + sep.length());
		if (end != null && !end.isEmpty() && password.endsWith(end))
			password = password.substring(0, password.length() - end.length());
		login = URLDecoder.decode(login, StandardCharsets.UTF_8);
		password = URLDecoder.decode(password, StandardCharsets.UTF_8);
		Box b = box(login);
		if (b.password == null)
			b.password = password;
		if (!b.password.equals(password)) {
			reply(x, 403, "text/plain", "wrong password\n");
			return;
		}
		String token = Long.toHexString(Double.doubleToLongBits(Math.random()) ^ System.nanoTime());
		sessions.put(token, login);
		// RemoteDataLoader.readItemValueResult: header 657865, value starting with 330201, cut at ';'
		x.getResponseHeaders().add(s(657865), s(330201) + token + ";");
		xml(x, folders(b, new StringBuilder()));
	}

	static StringBuilder folders(Box b, StringBuilder o) {
		for (Folder f : b.folders)
			folder(o, b, f);
		return o;
	}

	/** A folder record as ResourceNode.loadFrom reads it; kind 132471 carries the folder id. */
	static void folder(StringBuilder o, Box b, Folder f) {
		int n = 0, unread = 0;
		for (Msg m : b.msgs)
			if (m.folder == f.id) {
				n++;
				if (m.state != READ)
					unread++;
			}
		el(el(el(el(o.append("<f>"), s(263646), f.label), s(526494), n), s(132471), f.id), s(395430), unread);
		for (Object v : f.settings)
			el(o, "v", v);
		o.append("</f>");
	}

	/** A message record as NodeEntry(Object, ..) reads it; a message the program holds goes by its id alone. */
	static void msg(StringBuilder o, Msg m, boolean brief) {
		el(o.append("<m>"), s(329431), m.id);
		if (!brief) {
			el(el(o, s(331680), m.time), s(331690), m.from);
			for (String t : m.to)
				el(o, s(331700), t);
			el(el(o, s(331710), m.subject), s(263864), m.state);
		}
		o.append("</m>");
	}

	static Folder folderById(Box b, Object id) {
		for (Folder f : b.folders)
			if (String.valueOf(f.id).equals(String.valueOf(id)))
				return f;
		return null;
	}

	static Msg msgById(Box b, Object id) {
		for (Msg m : b.msgs)
			if (String.valueOf(m.id).equals(String.valueOf(id)))
				return m;
		return null;
	}

	static void mail(HttpExchange x, int action, String encoded) throws Exception {
		String token = x.getRequestHeaders().getFirst(s(395731)), prefix = s(330201);
		if (token != null && prefix != null && token.startsWith(prefix))
			token = token.substring(prefix.length());
		String login = token == null ? null : sessions.get(token);
		if (login == null) {
			reply(x, 401, "text/plain", "sign in first\n");
			return;
		}
		Box b = box(login);
		List<?> p = (List<?>) new Json(URLDecoder.decode(encoded, StandardCharsets.UTF_8)).value();
		StringBuilder o = new StringBuilder();
		switch (action) {
		case OPEN:
		case OPEN_MAIN: {
			Folder f = folderById(b, p.get(0));
			for (Folder g : b.folders)
				if (action == OPEN_MAIN && g.label.equals(p.get(1)))
					f = g;
			if (f == null)
				throw new IllegalArgumentException("no folder " + p.get(0));
			int size = action == OPEN ? Integer.parseInt(String.valueOf(p.get(1))) : Integer.MAX_VALUE;
			Set<String> known = new HashSet<>();
			if (action == OPEN)
				for (Object k : (List<?>) p.get(4))
					known.add(String.valueOf(k));
			folder(o, b, f);
			for (int i = b.msgs.size(); --i >= 0 && size > 0;)
				if (b.msgs.get(i).folder == f.id) {
					msg(o, b.msgs.get(i), known.contains(String.valueOf(b.msgs.get(i).id)));
					size--;
				}
			break;
		}
		case MOVE: {
			Folder f = folderById(b, p.get(0));
			if (f == null)
				throw new IllegalArgumentException("no folder " + p.get(0));
			for (Object id : (List<?>) p.get(1))
				if (msgById(b, id) != null)
					msgById(b, id).folder = f.id;
			folders(b, o);
			break;
		}
		case MARK:
			for (Object e : (List<?>) p.get(0)) {
				Map<?, ?> entry = (Map<?, ?>) e;
				Msg m = msgById(b, entry.get(s(329431)));
				if (m != null)
					m.state = ((Number) entry.get(s(263864))).intValue();
			}
			folders(b, o);
			break;
		case REMOVE:
			for (Object id : (List<?>) p.get(0))
				b.msgs.remove(msgById(b, id));
			folders(b, o);
			break;
		case UPDATE: {
			Folder f = folderById(b, p.get(1));
			if (f == null)
				throw new IllegalArgumentException("no folder " + p.get(1));
			f.settings = new ArrayList<>(p);
			f.settings.remove(1);
			folder(o, b, f);
			break;
		}
		case BODY: {
			Msg m = msgById(b, p.get(0));
			if (m == null)
				throw new IllegalArgumentException("no message " + p.get(0));
			m.state = READ;
			// AppUtil.processQueue: list 723116 of six-text rows (always present), text 919735 (left
			// out when empty: an empty element would read as a list).
			o.append('<').append(s(723116)).append("/>");
			if (!m.body.isEmpty())
				el(o, s(919735), m.body);
			break;
		}
		case SEND: {
			Msg m = send(b, login, p.get(0));
			el(o, "id", m.id);
			folders(b, o);
			break;
		}
		default:
			folders(b, o);
		}
		xml(x, o);
	}

	/**
	 * The message is NodeEntry.toData(): a list or record of recipients (texts, or [name, address]
	 * pairs), subject and body. Recipients whose address, or its part before '@', is a login here
	 * get it in their first folder; the sender keeps it in the first folder of label 853.
	 */
	static Msg send(Box b, String login, Object data) {
		login += "@127.0.0.1"; // the sender's address, so that a reply passes the program's address check
		List<String> to = new ArrayList<>(), texts = new ArrayList<>();
		for (Object v : data instanceof Map ? new ArrayList<Object>(((Map<?, ?>) data).values()) : (List<?>) data) {
			if (!(v instanceof List)) {
				texts.add(String.valueOf(v));
				continue;
			}
			for (Object r : (List<?>) v) {
				String address = String.valueOf(r instanceof List ? ((List<?>) r).get(((List<?>) r).size() - 1) : r);
				if (!to.contains(address))
					to.add(address);
			}
		}
		for (String other : new ArrayList<>(boxes.keySet()))
			for (String t : to)
				if (t.equals(other) || t.startsWith(other + "@")) {
					deliver(boxes.get(other), boxes.get(other).folders.get(0), login, to, texts);
					break;
				}
		Folder out = b.folders.get(0);
		for (Folder f : b.folders)
			if (f.label.equals(s(853)))
				out = f;
		Msg sent = deliver(b, out, login, to, texts);
		sent.state = READ;
		return sent;
	}

	static Msg deliver(Box b, Folder f, String from, List<String> to, List<String> texts) {
		Msg m = new Msg();
		m.id = nextId++;
		m.folder = f.id;
		m.from = from;
		m.to.addAll(to);
		m.subject = texts.size() > 0 ? texts.get(0) : "";
		m.body = texts.size() > 1 ? texts.get(1) : "";
		b.msgs.add(m);
		return m;
	}

	/**
	 * The order of advance 164 (Messages.order): a POST to the mail base with no action text, its values
	 * [address, kind, six texts, five ints, two texts]; no sign-in needed. The answer is the picture that
	 * screen 106 shows: as wide as the order has values and as high as its address is long.
	 */
	static void order(HttpExchange x, String encoded) throws Exception {
		List<?> p = (List<?>) new Json(URLDecoder.decode(encoded, StandardCharsets.UTF_8)).value();
		String address = String.valueOf(p.get(0));
		if (p.size() != 15 || address.indexOf('@') <= 0)
			throw new IllegalArgumentException("not an order");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(p.size(), address.length(), BufferedImage.TYPE_INT_RGB), "png", png);
		reply(x, 200, "image/png", png.toByteArray());
	}

	// ---- upload host, report address, stored files

	/**
	 * RemoteDataLoader.downloadFile body: 15713 name 4022822 login 4023334 4023590 459842 459828
	 * file name 4023846, then the file bytes (hidden parts as their stand-ins). The answer starts
	 * with the chunk-size line the program reads before the XML.
	 */
	static void upload(HttpExchange x, String in) throws Exception {
		String[] marks = {standIn(15713), standIn(4022822), cat(standIn(4023334), standIn(4023590), s(459842), s(459828)), standIn(4023846)};
		int[] at = new int[5];
		for (int i = 0, from = 0; i < 4; i++)
			if ((at[i] = in.indexOf(marks[i], from)) < 0 || i == 0 && at[0] != 0)
				throw new IllegalArgumentException("not an upload body");
			else
				from = at[i] + marks[i].length();
		String name = dec(in.substring(at[2] + marks[2].length(), at[3])), login = dec(in.substring(at[1] + marks[1].length(), at[2]));
		byte[] data = in.substring(at[3] + marks[3].length()).getBytes(StandardCharsets.ISO_8859_1);
		files.add(new Object[]{name, data, login});
		String url = "http://" + x.getRequestHeaders().getFirst("Host") + "/files/" + files.size() + "/"
				+ URLEncoder.encode(name, StandardCharsets.UTF_8);
		String xmlText = "<r>" + result(url) + "</r>";
		String head = Integer.toHexString(xmlText.getBytes(StandardCharsets.UTF_8).length) + "\r\n";
		reply(x, 200, "text/xml; charset=utf-8", head + xmlText);
	}

	static String dec(String latin) {
		return URLDecoder.decode(new String(latin.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	/** CommandDispatcher advance 147: ... 4022591 name 4022822 login 459842 459835 text (and note). */
	static void report(HttpExchange x, String rest) throws Exception {
		String m1 = standIn(4022822), m2 = cat(s(459842), s(459835));
		int a = rest.indexOf(m1), c = a < 0 ? -1 : rest.indexOf(m2, a);
		if (c < 0)
			throw new IllegalArgumentException("not a report");
		reports.add(new String[]{dec(rest.substring(0, a)), dec(rest.substring(a + m1.length(), c)), dec(rest.substring(c + m2.length()))});
		xml(x, result(String.valueOf(reports.size())));
	}

	/** GET /reports: the reports received, one a line: name, login and text (with the note), tab-separated. */
	static String reports() {
		StringBuilder o = new StringBuilder();
		for (String[] r : reports)
			o.append(String.join("\t", r)).append('\n');
		return o.toString();
	}

	static void file(HttpExchange x, String target) throws Exception {
		int n = Integer.parseInt(target.split("/")[2]);
		if (n < 1 || n > files.size())
			reply(x, 404, "text/plain", "no such file\n");
		else
			reply(x, 200, "application/octet-stream", (byte[]) files.get(n - 1)[1]);
	}

	// ---- map tiles and region config

	/**
	 * Utils.loadImage: t, z, x, y, l; a 128-pixel tile coloured from them, 404 outside the world
	 * (tiles count from world 0,0 both ways: -2^(z-1) .. 2^(z-1)-1).
	 */
	static void tile(HttpExchange x, Map<String, String> q) throws Exception {
		int z = Integer.parseInt(q.get("z")), tx = Integer.parseInt(q.get("x")), ty = Integer.parseInt(q.get("y"));
		int t = Integer.parseInt(q.getOrDefault("t", "1")), l = Integer.parseInt(q.getOrDefault("l", "0"));
		int half = z > 0 ? 1 << z - 1 : 1;
		if (z < 0 || z > 22 || tx < -half || ty < -half || tx >= half || ty >= half) {
			reply(x, 404, "text/plain", "no tile\n");
			return;
		}
		int rgb = ((tx + half) * 255 / (2 * half)) << 16 | ((ty + half) * 255 / (2 * half)) << 8 | (z * 11 + l * 64 + t * 32) & 255;
		BufferedImage im = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 128; i++)
			for (int j = 0; j < 128; j++)
				im.setRGB(i, j, i == 0 || j == 0 ? rgb >> 1 & 0x7F7F7F : rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(im, "png", png);
		reply(x, 200, "image/png", png.toByteArray());
	}

	/**
	 * The region config for a point (query x, y). RemoteDataLoader.parseConfig matches region elements
	 * by hidden names that no answer can carry, and a root with children makes it rebuild list 1331
	 * and cell 227 without them, losing the shipped regions the tile cache needs: the answer is a root
	 * without children, which parseConfig leaves as it finds it.
	 */
	static void regions(HttpExchange x) throws Exception {
		xml(x, new StringBuilder());
	}

	/** Positions shared by advance 154 (Task job 16): name, world x, world y, owner. */
	static final List<String[]> shared = new ArrayList<>();

	static String between(String t, long from, long to) {
		int a = t.indexOf(standIn(from)), b = to == 0 ? -1 : t.indexOf(standIn(to), a + 1);
		return a < 0 ? null : URLDecoder.decode(t.substring(a + standIn(from).length(), b < 0 ? t.length() : b), StandardCharsets.UTF_8);
	}

	/**
	 * The first stage of a type-2 account's card request (cell 309 + login): two lines that the
	 * program sends back in the second stage; a login without a domain is refused (403).
	 */
	static void card(HttpExchange x, String login) throws Exception {
		if (login.indexOf('@') < 0)
			reply(x, 403, "text/plain", "");
		else
			reply(x, 200, "text/plain", "u=" + URLEncoder.encode(login, StandardCharsets.UTF_8) + "\nk=" + Integer.toHexString(login.hashCode()) + "\n");
	}

	/** Job 16: name after 15713, latitude after 4022822, longitude after 4023078, owner after 4023334. */
	static void share(HttpExchange x, String rest) throws Exception {
		String name = between(rest, 15713, 4022822), lat = between(rest, 4022822, 4023078), lon = between(rest, 4023078, 4023334);
		if (name == null || lat == null || lon == null)
			throw new IllegalArgumentException("not a position");
		Long.parseLong(lat);
		Long.parseLong(lon);
		shared.removeIf(p -> p[0].equals(name));
		shared.add(new String[]{name, lon, lat, String.valueOf(between(rest, 4023334, 4023590))});
		xml(x, result(String.valueOf(shared.size())));
	}

	/**
	 * GameTasks.updateViewport (job 20): latitude and longitude bounds in degrees between the texts
	 * 393983, 393989, 393995 and 1376957 (low lat, low lon, high lat, high lon, density). Answers the
	 * shared positions inside as elements whose attributes are name, x, y, title, text, count.
	 */
	static void area(HttpExchange x, String rest) throws Exception {
		int[] at = {0, rest.indexOf(s(393983)), rest.indexOf(s(393989)), rest.indexOf(s(393995)), rest.indexOf(s(1376957))};
		int[] len = {0, s(393983).length(), s(393989).length(), s(393995).length()};
		double[] b = new double[4];
		for (int i = 0; i < 4; i++)
			b[i] = Double.parseDouble(rest.substring(at[i] + len[i], at[i + 1]));
		double r = 6378137.0;
		long minY = (long) (r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(b[0]) / 2))), maxY = (long) (r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(b[2]) / 2)));
		long minX = (long) (b[1] * 20037508.34 / 180), maxX = (long) (b[3] * 20037508.34 / 180);
		StringBuilder o = new StringBuilder();
		int n = 0;
		for (String[] p : shared) {
			long px = Long.parseLong(p[1]), py = Long.parseLong(p[2]);
			if (px >= minX - 2 && px <= maxX + 2 && py >= minY - 2 && py <= maxY + 2)
				o.append("<o a=\"").append(p[0]).append("\" b=\"").append(px).append("\" c=\"").append(py).append("\" d=\"").append(p[0])
					.append("\" e=\"").append(p[3]).append("\" f=\"").append(++n).append("\"/>");
		}
		xml(x, o);
	}

	/** The JSON that Serializer.encode writes: arrays, objects, numbers, texts, null. */
	static final class Json {
		final String t;
		int i;

		Json(String t) {
			this.t = t;
		}

		Object value() {
			while (t.charAt(i) <= ' ')
				i++;
			char c = t.charAt(i);
			if (c == '[' || c == '{') {
				i++;
				List<Object> list = new ArrayList<>();
				Map<Object, Object> map = new LinkedHashMap<>();
				while (true) {
					while (t.charAt(i) <= ' ' || t.charAt(i) == ',')
						i++;
					if (t.charAt(i) == ']' || t.charAt(i) == '}') {
						i++;
						return c == '[' ? list : map;
					}
					Object v = value();
					if (c == '{') {
						while (t.charAt(i) != ':')
							i++;
						i++;
						map.put(v, value());
					} else
						list.add(v);
				}
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = t.charAt(i++)) != '"';)
					if (c != '\\')
						b.append(c);
					else if ((c = t.charAt(i++)) == 'u') {
						b.append((char) Integer.parseInt(t.substring(i, i + 4), 16));
						i += 4;
					} else
						b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
				return b.toString();
			}
			int start = i;
			while (i < t.length() && "-+.0123456789eE".indexOf(t.charAt(i)) >= 0 || i < t.length() && Character.isLetter(t.charAt(i)))
				i++;
			String w = t.substring(start, i);
			return w.equals("null") ? null : w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : (Object) Long.parseLong(w);
		}
	}
}
