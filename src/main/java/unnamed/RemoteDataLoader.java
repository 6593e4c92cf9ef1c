/*
 * Pairs a Contact subclass that writes its count and title ahead of the inherited fields with
 * static helpers that share state through Resources slots and ints. Uploads and fetches go over
 * HTTP, parse an XML reply and report progress and results through the two-element array in slot
 * 1235, and clearing that slot cancels an upload. A worker loop fills the image cache in slot 1336
 * from the request vectors 1338 to 1340. Request arrays carry method, path, body and reply between
 * readResponse and executeRequest, which signs in once more when a reply fails its check. The rest
 * drives cascading choices from the config tree in slot 1244 and keeps a TileBounds list in slot
 * 1331.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class RemoteDataLoader extends Contact {

	/**
	 * Set only by the first constructor; -1 means no type, and the other constructors leave it at
	 * 0.
	 */
	public int type;
	public int count;
	
	public RemoteDataLoader(Account attrs, int key, int count, String prefix) {
		super(attrs);
		this.type = key;
		this.count = count;
		setTitle(prefix);
	}

	/**
	 * Reads count, title, a child count and that many children, then content; count and title lead
	 * because writeFields writes them first, so their order must stay matched.
	 */
	public RemoteDataLoader(Account attrs, DataWriter wr) {
		super(attrs);
		this.count = wr.readInt();
		setTitle(wr.readString(null));
		int childCount = wr.readInt();
		while (--childCount >= 0) {
			attach(new RemoteContact(attrs, wr));
		}
		this.content = wr.readString(null);
	}

	public RemoteDataLoader() {
		super(null);
	}

	public final void writeFields(DataWriter wr, boolean skip) {
		wr.writeIntBE(this.count);
		wr.writeString(this.name);
		super.writeFields(wr, skip);
	}

	public final int getCount() {
		return this.count;
	}

	public final boolean hasType() {
		return this.type != -1;
	}

	/**
	 * Slot 1235 is the caller's result array: index 0 gets an error or the reply text, and index 1
	 * gets progress. A null slot means cancelled and drops the report.
	 */
	private static final void reportError(Object err) {
		Object[] holder = (Object[]) Resources.slots[1235];
		if (holder != null) {
			holder[0] = err;
		}
	}

	private static final void reportProgress(int current, int total) {
		Object[] holder = (Object[]) Resources.slots[1235];
		if (holder != null) {
			// Long math avoids overflow, and total + 1 avoids a zero divisor: 500 of 1000 gives
			// 50000 / 1001 = 49, and current equal to total stays below 100.
			holder[1] = Keys.key((int) (current * 100L / (total + 1)));
		}
	}

	private static final boolean isCancelled() {
		return Resources.slots[1235] == null;
	}

	/**
	 * A String argument is fetched and parsed, queuing a success or failure message; an Object[]
	 * of exactly three strings starts an upload, and other lengths are ignored.
	 */
	public static final void runTask(Object arg) {
		if (arg instanceof String) {
			HttpRequest req = null;
			try {
				Keys.beginRead();
				if ((req = HttpRequest.open(arg)).status() != 200) {
					throw new Throwable();
				}
				// parseResponse throws when required elements are missing, so success is queued
				// only after both were found.
				parseResponse(new DataWriter(req));
				GameTasks.enqueue(Resources.getString(496));
			} catch (Throwable ex) {
				GameTasks.enqueue(AppUtil.buildKeySuffixed(495, ex));
			} finally {
				HttpRequest.close(req);
				Keys.endRead();
			}
		} else {
			Object[] params = (Object[]) arg;
			if (params.length == 3) {
				downloadFile((String) params[0], (String) params[1], (String) params[2]);
			}
		}
	}

	/**
	 * Sends the file at path after a prefix built from the encoded host, parameter name and file
	 * name, then reads the reply; finally releases every opened resource and buffer.
	 */
	private static final void downloadFile(String host, String paramName, String path) {
		byte[] buf = Buffers.obtain(3000);
		HttpRequest req = null;
		CacheFile file = null;
		try {
			Keys.beginRead();
			String hostHdrValue = Utils.encode(host);
			// Takes the text after the last '/': "a/b/c.txt" gives index 3 and "c.txt"; with no
			// '/' the index is -1 and the whole path is used.
			String fileName = Utils.encodeName(AppUtil.suffixInterned(path, 1 + path.lastIndexOf('/')));
			String paramNameHdrValue = Utils.encode(paramName);
			// bodyLength adds the file size as the writer emits it and goes to setLength, while
			// contentLength only scales progress. Strings of 10, 5 and 7 chars and 1000 file bytes
			// give a header of 50, a body of 1050 and a total of 1100, so the next report is 5000
			// / 1101 = 4.
			int estimatedHeaderLength = 28 + hostHdrValue.length() + fileName.length() + paramNameHdrValue.length();
			int bodyLength = estimatedHeaderLength + findFileLength(path);
			int contentLength = bodyLength + estimatedHeaderLength;
			reportProgress(0, contentLength);
			(req = HttpRequest.open(new DataWriter().writeInt(1311740).writeInt(1049616).build())).setLength(bodyLength)
					.send(new DataWriter().appendLongCode(15713).writeName(hostHdrValue).appendLongCode(4022822).writeName(paramNameHdrValue)
							.appendLongCode(4023334).appendLongCode(4023590).writeInt(459842).writeInt(459828)
							.writeName(fileName).appendLongCode(4023846));
			reportProgress(estimatedHeaderLength, contentLength);
			int fileSize = (int) (file = FileStore.open(path)).length();
			DataWriter fileWriter = new DataWriter();
			int copied = 0;
			// Clearing slot 1235 stops the loop between chunks; the reply is then not read, and
			// later errors are not reported.
			while (copied < fileSize && !isCancelled()) {
				fileWriter.clear();
				// At most 600 raw bytes are read per pass; the count that copyTo places in buf,
				// not chunk, is what gets written.
				int chunk = MathUtil.min(fileSize - copied, 600);
				file.readInto(fileWriter, chunk);
				copied += chunk;
				int length = fileWriter.copyTo(0, buf, chunk);
				req.write(buf, length);
				reportProgress(copied, fileSize);
			}
			if (!isCancelled()) {
				if (req.status() != 200) {
					throw new Throwable();
				}
				DataWriter respWr = new DataWriter();
				byte[] resp = Buffers.obtain(1024);
				// 0x7FFFFFF marks the length as unparsed; bytes are appended until read returns -1
				// or the buffered count reaches the parsed length.
				int chunkLength = 0x7FFFFFF;
				int b;
				do {
					if (respWr.count >= chunkLength) {
						break;
					}
					if ((b = req.read(resp)) > 0) {
						respWr.write(resp, 0, b);
					}
					// Hex digits are read from the front up to '\r', and the byte after it is
					// skipped: "1A\r\n" gives 1, then 1 * 16 + 10 = 26.
					if (chunkLength == 0x7FFFFFF && respWr.count > 3) {
						chunkLength = 0;
						/* Extract hex-encoded chunk length from chunk header */
						while (true) {
							byte ch = respWr.readByte();
							if (ch == '\r') {
								respWr.readByte();
								break;
							}
							chunkLength <<= 4;
							if (ch >= '0' && ch <= '9') {
								chunkLength += ch - '0';
							} else if (ch >= 'a' && ch <= 'f') {
								chunkLength += (ch - 'a') + 10;
							} else if (ch >= 'A' && ch <= 'F') {
								chunkLength += (ch - 'A') + 10;
							}
						}
					}
				} while (b != -1);
				Buffers.release(resp);
				// The reply text travels through slot 0 too, so that slot holds either a Throwable
				// or text.
				reportError(parseResponse(respWr));
			}
		} catch (Throwable ex) {
			if (!isCancelled()) {
				reportError(ex);
			}
		} finally {
			FileStore.close(file);
			HttpRequest.close(req);
			Keys.endRead();
			Buffers.release(buf);
		}
	}

	/**
	 * Sums what copyTo yields over the same 600-byte chunks, giving the bytes actually sent rather
	 * than the raw length; a length of zero or less throws EOFException before any request opens.
	 */
	private static final int findFileLength(String path) throws IOException {
		byte[] buf = Buffers.obtain(3000);
		int total = 0;
		CacheFile file = null;
		try {
			int remaining = (int) (file = FileStore.open(path)).length();
			if (remaining <= 0) {
				throw new EOFException(AppUtil.share(Integer.toString(remaining)));
			}
			DataWriter fileWriter = new DataWriter();
			while (remaining > 0) {
				fileWriter.clear();
				int count = MathUtil.min(remaining, 600);
				file.readInto(fileWriter, count);
				remaining -= count;
				total += fileWriter.copyTo(0, buf, count);
			}
		} finally {
			FileStore.close(file);
			Buffers.release(buf);
		}
		return total;
	}

	/**
	 * Scans children from last to first until an OK status element and a text element have both
	 * been seen; a text element found later in the scan replaces an earlier one. Running out
	 * throws, so the vector is recycled only on success.
	 */
	private static final String parseResponse(DataWriter respWr) {
		Element root = respWr.parseXml();
		String respText = null;
		boolean responseOk = false;
		Vector vec = root.children;
		int i = vec.size();
		do {
			if (--i < 0) {
				throw new RuntimeException();
			}
			/* Scan response elements for the status and the result text */
			Element element = (Element) vec.elementAt(i);
			String name = element.name;
			String value = AppUtil.toInternedString(element.value);
			if (AppUtil.matchesKey(394832, name) && AppUtil.matchesKey(197681, value)) {
				responseOk = true;
			} else {
				if (AppUtil.matchesKey(263241, name)) {
					respText = value;
				}
			}
		} while (!responseOk || respText == null);
		Buffers.recycle(vec);
		return respText;
	}

	/**
	 * Each int is shifted right by 7 and raised by 2, then the two are multiplied and doubled
	 * under flag 277: 240 and 320 give 3 * 4 = 12, or 24. Int 1493 keeps the result, which also
	 * bounds the failed-key list in processQueue.
	 */
	public static final void initCache() {
		int capacity = Resources.getFlag(277)
				? ((Resources.getInt(1356) >> 7) + 2) * ((Resources.getInt(1357) >> 7) + 2) << 1
				: ((Resources.getInt(1356) >> 7) + 2) * ((Resources.getInt(1357) >> 7) + 2);
		Buffers cache = new Buffers(capacity);
		Resources.slots[1336] = cache;
		Resources.slots[1337] = new Object[2];
		Resources.setInt(1493, capacity);
	}

	/**
	 * Returns null on a miss and requests the key unless it is in list 1338, where failed type 3
	 * keys are kept; callers must ask again later.
	 */
	public static final Image getImage(Codes key) {
		Image result;
		if ((result = (Image) getCache().get(key)) == null) {
			if (!Resources.getVector(1338).contains(key)) {
				Codes.request(key);
			}
		}
		return result;
	}

	/**
	 * Drops in-flight entries (1340) that are no longer pending (1339), walking backward so
	 * removals don't shift unvisited indices; the pending lock is taken first.
	 */
	private static final void pruneQueue() {
		Vector pending = Resources.getVector(1339);
		synchronized (pending) {
			Vector inflight = Resources.getVector(1340);
			synchronized (inflight) {
				int idx = inflight.size();
				while (--idx >= 0) {
					Object item = inflight.elementAt(idx);
					if (!pending.contains(item)) {
						inflight.removeElement(item);
					}
				}
			}
		}
	}

	/**
	 * Runs until int 1492 is nonzero, idling in 100 ms steps while vector 1340 is empty.
	 * errorCount allows retries after IOExceptions and resets on each success.
	 */
	public static final void processQueue() {
		int errorCount = 4;
		while (0 == Resources.getInt(1492)) {
			Object[] status = (Object[]) Resources.slots[1337];
			while (Resources.getVector(1340).size() == 0) {
				FileStore.tick(status);
				try {
					Thread.sleep(100);
				} catch (Throwable ex) {
				}
			}
			Codes imgKey = Codes.nextRequest();
			/* Build loading indicator text based on request type */
			int typeValue = imgKey.type;
			String label = Resources.getString(typeValue == 3 ? 947 : (typeValue == 1 ? 948 : 949));
			status[1] = new StringBuffer().append(label).append(MathUtil.number(Resources.getInt(1491))).toString();
			FileStore.show(status);
			try {
				Image loaded;
				// Only type 1 tries the tile cache, when online and ready, or the cached loader
				// under flag 1494; every type then falls back to Utils.loadImage.
				if (imgKey.type == 1) {
					if (Platform.isOnline() && CacheFile.isAvailable() && TileCache.fastCacheReady) {
						loaded = TileCache.loadImage(imgKey);
					} else if (Resources.getFlag(1494)) {
						loaded = Utils.loadCached(imgKey);
					} else {
						loaded = null;
					}
				} else {
					loaded = null;
				}
				if (loaded == null) {
					loaded = Utils.loadImage(imgKey);
				}
				if (loaded == null) {
					/* Image load failed: dispatch based on request type */
					if (typeValue == 3) {
						Vector q = Resources.getVector(1338);
						while (q.size() >= Resources.getInt(1493)) {
							q.removeElementAt(0);
						}
						q.addElement(imgKey);
						FileStore.notifyQueue();
					} else {
						cacheImage(imgKey, (Image) Resources.get(1335));
					}
					throw new Throwable();
				}
				errorCount = 4;
				cacheImage(imgKey, loaded);
				Codes.complete(imgKey);
			} catch (IOException ioe) {
				// Retries come from 4, 3, 2 and 1; a fifth IOException without a success in
				// between sets int 1492 and ends the loop. A key is re-requested only if it is
				// still in flight after pruning.
				if ((errorCount--) > 0) {
					pruneQueue();
					Vector pl = Resources.getVector(1340);
					synchronized (pl) {
						if (pl.removeElement(imgKey)) {
							Codes.request(imgKey);
						}
					}
				} else {
					Resources.setInt(1492, 1);
				}
			} catch (Throwable ex2) {
				Codes.complete(imgKey);
			}
			pruneQueue();
		}
	}

	/**
	 * Widgets.dirty is set only after put succeeds; errors from put are ignored.
	 */
	private static final void cacheImage(Codes key, Image img) {
		try {
			getCache().put(key, img, 1);
			Widgets.dirty = true;
		} catch (Throwable ex) {
		}
	}

	public static final void evictLoaded() {
		Enumeration keys = getCache().keys();
		while (keys.hasMoreElements()) {
			Codes key = (Codes) keys.nextElement();
			if (key.type == 3) {
				getCache().remove(key);
			}
		}
	}

	private static final Buffers getCache() {
		return (Buffers) Resources.slots[1336];
	}

	public static final Object[] buildRequest(StringBuffer req) {
		// Contact slots are: 0 method, 2 path, 3 body bytes, 4 result, 5 full URL replacing base plus
		// path, 6 token from the response headers, 7 worker, and 8 non-null to block the sign-in
		// retry.
		Object[] task = new Object[9];
		// Slot 0 takes a method string built from a packed code; slots 4, 6 and 7 are filled later
		// by the request steps.
		task[0] = Buffers.string((long) 5522759);
		task[2] = Buffers.finish(req);
		return task;
	}

	/**
	 * Uses the same layout, with the body bytes in slot 3, which makes performRequest add its
	 * header and send them.
	 */
	public static final Object[] buildRequestWithBody(String url, StringBuffer body) {
		Object[] task = new Object[9];
		task[0] = Buffers.string((long) 1414745936);
		task[2] = url;
		task[3] = Buffers.finish(body).getBytes();
		return task;
	}

	public static final Object[] wrapRequest(Object[] task) {
		task[7] = new Task(5, task);
		return task;
	}

	/**
	 * A task with slot 8 set keeps any reply; otherwise a success whose body passes
	 * PropertyReader.check is kept. Any other reply marks slot 8, runs a sign-in built from the
	 * encoded login and password, waits for its thread, takes the token from its slot 6 and
	 * repeats the request once.
	 */
	public static final void executeRequest(Object[] task) throws InterruptedException {
		ServerAccount phone = (ServerAccount) Resources.currentAccount();
		Object[] response = readResponse(task, phone);
		if (task[8] != null) {
			task[4] = response;
			return;
		}
		if (GameTasks.isSuccess(response) && PropertyReader.check(PropertyReader.read(((DataWriter) response[3]).contents()))) {
			task[4] = response;
			return;
		}
		// Sign in again, then repeat the request with the new token
		task[8] = task;
		Account account = (ServerAccount) Resources.currentAccount();
		StringBuffer reauthUrl = Buffers.newBuffer().append(Resources.getString(1771323)).append(Links.encode(account.login))
				.append(Resources.getString(657172)).append(Links.encode(account.password)).append(Resources.getString(1323));
		Object[] authTask;
		(authTask = buildRequest(reauthUrl))[8] = authTask;
		((Task) wrapRequest(authTask)[7]).thread.join();
		// With no matching header, slot 6 is null, and the repeat goes out without a token header.
		phone.token = (String) authTask[6];
		task[4] = readResponse(task, phone);
	}

	/**
	 * Slot 5, when set, is the whole URL; otherwise string 1115934 prefixes the path in slot 2.
	 * Each failure kind maps to its own result record.
	 */
	private static final Object[] readResponse(Object[] task, ServerAccount phone) {
		HttpRequest req = null;
		try {
			Keys.beginRead();
			String url = (String) task[5];
			if (url == null) {
				url = Buffers.finish(Buffers.newBuffer().append(Resources.getString(1115934)).append(task[2]));
			}
			req = HttpRequest.connect(url, phone, 1);
			return performRequest(task, req);
		} catch (ConnectionNotFoundException unreachable) {
			return GameTasks.notFoundResult(unreachable);
		} catch (SecurityException secErr) {
			return GameTasks.securityResult(secErr);
		} catch (IllegalArgumentException iae) {
			return GameTasks.badArgumentResult(iae);
		} catch (Throwable ex) {
			return GameTasks.connectErrorResult(ex);
		} finally {
			HttpRequest.close(req);
			Keys.endRead();
		}
	}

	private static final Object[] performRequest(Object[] task, HttpRequest req) {
		try {
			req.setMethod((String) task[0]);
			setHeader(req, 919968, 788910);
			setHeader(req, 657850, 330180);
			setHeaderValue(req, 395731, ((ServerAccount) Resources.currentAccount()).token);
			byte[] body = (byte[]) task[3];
			if (body != null) {
				setHeader(req, 788870, 2165093);
				req.write(body, body.length);
			}
			return readItemValueResult(task, req);
		} catch (Throwable ex) {
			return GameTasks.requestErrorResult(ex);
		}
	}

	public static final void setHeader(HttpRequest req, int keyId, int valId) {
		setHeaderValue(req, keyId, Resources.getString(valId));
	}

	private static void setHeaderValue(HttpRequest req, int key, String val) {
		if (val != null) {
			req.setProperty(Resources.getString(key), val);
		}
	}

	/**
	 * A header whose lowercased key matches and whose value starts with string 330201 gives slot 6
	 * the text before its first ';'. Walk errors are ignored, so the record of status, its text
	 * and the body is still built.
	 */
	private static final Object[] readItemValueResult(Object[] task, HttpRequest req) {
		try {
			int result = req.status();
			try {
				int fieldIdx = 0;
				while (true) {
					String key = ((HttpConnection) req.connection).getHeaderFieldKey(fieldIdx);
					String value = ((HttpConnection) req.connection).getHeaderField(fieldIdx);
					if (key == null && value == null) {
						break;
					}
					if (key != null && value != null && value.startsWith(Resources.getString(330201))
							&& AppUtil.matchesKey(657865, AppUtil.share(key.toLowerCase()))) {
						task[6] = AppUtil.prefixInterned(value, value.indexOf(';'));
					}
					fieldIdx++;
				}
			} catch (Throwable ex) {
			}
			return GameTasks.makeRecord(result, AppUtil.share(Integer.toString(result)), new DataWriter(req));
		} catch (Throwable ex) {
			return GameTasks.responseErrorResult(ex);
		}
	}

	public static final Object[] getResult(Object[] task) {
		Object[] result;
		if ((result = (Object[]) task[4]) != null) {
			return result;
		}
		return null;
	}

	/**
	 * Index 0 of each choice list is this fixed entry, so choice n maps to child n - 1.
	 */
	private static final Vector createVector() {
		Vector v = Buffers.newVector();
		v.addElement(Resources.getString(661));
		return v;
	}

	private static final void collectItems(Vector v, Object container) {
		Vector items = ((Element) container).children;
		for (int i = 0; i < MathUtil.count(items); i++) {
			v.addElement(readItemValue((Element) items.elementAt(i)));
		}
	}

	private static final String readItemValue(Element elem) {
		String value;
		if ((value = elem.getAttribute(110)) != null) {
			return value;
		}
		return AppUtil.toInternedString(elem.value);
	}

	/**
	 * Parses resource 25135 and keeps its top-level children in slot 1244. Stores string 660,
	 * followed by each child's value after a '\0', in text 1243, then pushes screen 3271.
	 */
	public static final void loadConfig() {
		resetState();
		DataWriter cfgReq = new DataWriter(Buffers.string((long) 25135), 41000);
		Vector configChildren = new Parser(cfgReq).parse().children;
		Resources.slots[1244] = configChildren;
		StringBuffer buf = Buffers.newBuffer().append(Resources.getString(660));
		Vector vec = Resources.getVector(1244);
		for (int i = 0; i < MathUtil.count(vec); i++) {
			buf.append('\0').append(readItemValue((Element) vec.elementAt(i)));
		}
		Resources.setText(1243, buf);
		ScreenStack.push(ScreenStack.load(3271));
	}

	/**
	 * 1424 and 1425 start at -1 and the rest at 0; optionalInt turns both into null.
	 */
	public static final void resetState() {
		Resources.clearRange(1239, 1244);
		Resources.setInt(1422, 0);
		Resources.setInt(1423, 0);
		Resources.setInt(1424, -1);
		Resources.setInt(1425, -1);
		Resources.setInt(1426, 0);
		Resources.setInt(1427, 0);
		Resources.setInt(1428, 0);
		Resources.setInt(1429, 0);
		Resources.setInt(1430, 0);
		Resources.setInt(1431, 0);
		Resources.setInt(1432, 0);
	}

	/**
	 * Controls of kind 9 are found by label prefix, and the region control's data[0] is the
	 * current region. A new region rebuilds the system list and resets games, and a new system
	 * rebuilds games; the success control and the type or message controls reset each other.
	 * Choice 0 collects nothing, and choice 2 reads config child 1.
	 */
	public static final void handleEvent(Form form, Object arg2) {
		Widgets event = (Widgets) arg2;
		Object[] data = (Object[]) event.data;
		int selectedIndex = (Integer) data[0];
		String cmd = event.text;
		String regionLabel = Resources.getString(666);
		String systemLabelText = Resources.getString(667);
		String gameLabelText = Resources.getString(668);
		String successLabelText = Resources.getString(665);
		String typeLabelText = Resources.getString(669);
		String msgLabelText = Resources.getString(670);
		Widgets systemLabel = null;
		Widgets gameLabel = null;
		Widgets successIndicator = null;
		Widgets typeLabel = null;
		Widgets msgDisplay = null;
		int regionIdx = 0;
		Vector children = form.items;
		int i = MathUtil.count(children);
		while (--i >= 0) {
			Widgets item = (Widgets) children.elementAt(i);
			if (item.kind == 9) {
				String itemText = item.text;
				if (itemText.startsWith(successLabelText)) {
					successIndicator = item;
				} else if (itemText.startsWith(regionLabel)) {
					regionIdx = (Integer) ((Object[]) item.data)[0];
				} else if (itemText.startsWith(systemLabelText)) {
					systemLabel = item;
				} else if (itemText.startsWith(gameLabelText)) {
					gameLabel = item;
				} else if (itemText.startsWith(typeLabelText)) {
					typeLabel = item;
				} else if (itemText.startsWith(msgLabelText)) {
					msgDisplay = item;
				}
			}
		}
		if (AppUtil.safeEquals(cmd, regionLabel)) {
			Vector regionChoices = createVector();
			if (selectedIndex > 0) {
				collectItems(regionChoices, Resources.getVector(1244).elementAt(selectedIndex - 1));
			}
			systemLabel.setChoices(regionChoices, 0, systemLabelText);
			gameLabel.setChoices(MathUtil.listOf(Resources.getString(661)), 0, gameLabelText);
		} else if (AppUtil.safeEquals(cmd, systemLabelText)) {
			Vector systemChoices = createVector();
			if (selectedIndex > 0) {
				Element regionElem = (Element) Resources.getVector(1244).elementAt(regionIdx - 1);
				collectItems(systemChoices, regionElem.children.elementAt(selectedIndex - 1));
			}
			gameLabel.setChoices(systemChoices, 0, gameLabelText);
		} else if (AppUtil.safeEquals(cmd, successLabelText)) {
			typeLabel.setChoices(MathUtil.listOf(Resources.getString(664)), 0, typeLabelText);
			msgDisplay.setChoices(MathUtil.listOf(Resources.getString(663)), 0, msgLabelText);
		} else if (AppUtil.safeEquals(cmd, typeLabelText) || AppUtil.safeEquals(cmd, msgLabelText)) {
			successIndicator.setChoices(MathUtil.listOf(Resources.getString(662)), 0, successLabelText);
		}
		form.refresh();
	}

	/**
	 * Unused slots stay null. A non-empty string 1239 is lowercased and split at '@', so
	 * "User@Host" gives "user" and "host"; without '@', slot 1 is token 671 chosen by int 1422
	 * minus its first char, and nothing else is filled.
	 */
	public static final String[] buildServerInfo() {
		String[] info = new String[16];
		String selected;
		if (!AppUtil.isEmpty(selected = MathUtil.orEmpty(Resources.getString(1239)))) {
			String lower = AppUtil.share(selected.toLowerCase());
			int atPos = lower.indexOf('@');
			if (atPos >= 0) {
				info[0] = AppUtil.prefixInterned(lower, atPos);
				info[1] = AppUtil.suffixInterned(lower, atPos + 1);
			} else {
				info[0] = lower;
				info[1] = AppUtil.suffixInterned(MathUtil.token(671, Resources.getInt(1422)), 1);
			}
			return info;
		}
		info[2] = MathUtil.orEmpty(Resources.getString(1240));
		info[3] = MathUtil.orEmpty(Resources.getString(1241));
		info[4] = MathUtil.orEmpty(Resources.getString(1242));
		info[5] = optionalInt(1423);
		info[7] = optionalInt(1424);
		info[8] = optionalInt(1425);
		int regionIdx = Resources.getInt(1427);
		if (regionIdx > 0) {
			Element regionElem = (Element) Resources.getVector(1244).elementAt(regionIdx - 1);
			info[15] = regionElem.getAttribute(105);
			int systemIdx = Resources.getInt(1428);
			// A chosen system clears slot 15 and puts its own attribute in slot 11, and a chosen
			// game overrides slot 11 again.
			if (systemIdx > 0) {
				Element systemElem = (Element) regionElem.children.elementAt(systemIdx - 1);
				info[11] = systemElem.getAttribute(105);
				info[15] = null;
				int gameIdx = Resources.getInt(1429);
				if (gameIdx > 0) {
					info[11] = ((Element) systemElem.children.elementAt(gameIdx - 1)).getAttribute(105);
				}
			}
		}
		info[12] = optionalInt(1426);
		info[13] = optionalInt(1430);
		info[14] = optionalInt(1431);
		if (Resources.getFlag(1432)) {
			info[9] = AppUtil.share(Integer.toString(1));
		}
		return info;
	}

	private static final String optionalInt(int key) {
		int value = Resources.getInt(key);
		return value > 0 ? AppUtil.share(Integer.toString(value)) : null;
	}

	public static TileBounds getCurrent() {
		return (TileBounds) Resources.slots[1333];
	}

	/**
	 * Reloads entries from value 227 as a short count followed by that many records; a decode
	 * error keeps the entries added before it.
	 */
	public static final void loadItems() {
		Vector items = Buffers.newVector();
		Resources.slots[1331] = items;
		TileBounds fallback = new TileBounds(Resources.getString(946), 4115426L, 7539707L, 4267459L, 7412592L);
		Resources.slots[1332] = fallback;
		try {
			DataWriter reader = Keys.decodeWriter(Resources.getString(227));
			Resources.getVector(1331).removeAllElements();
			if (reader.count > 0) {
				int storedCount = reader.readShort();
				while (--storedCount >= 0) {
					addItem(new TileBounds(reader));
				}
			}
		} catch (Throwable ex) {
		}
		TileBounds selected = new TileBounds(Resources.getString(945), 1866877L, 15815124L, 21989606L, 4133096L);
		selected.originX = 10848141L;
		selected.originY = 8758455L;
		Resources.slots[1333] = selected;
	}

	/**
	 * Vector.contains uses equals, so equal entries are added once.
	 */
	private static void addItem(TileBounds item) {
		Vector items = Resources.getVector(1331);
		if (!items.contains(item)) {
			items.addElement(item);
		}
	}

	/**
	 * True only when a containing filter's name also compares below string 945; an empty list
	 * gives false.
	 */
	public static final boolean matchesAny(long extent, long offset) {
		Vector filters = Resources.getVector(1331);
		int i = MathUtil.count(filters);
		while (--i >= 0) {
			TileBounds filter = (TileBounds) filters.elementAt(i);
			if (filter.contains(extent, offset) && Resources.compare(filter.name, 945) < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scanning from the end makes the latest matching filter win; returns null if none matches.
	 */
	public static final TileBounds findMatch(long extent, long offset) {
		Vector filters = Resources.getVector(1331);
		int i = MathUtil.count(filters);
		while (--i >= 0) {
			TileBounds filter = (TileBounds) filters.elementAt(i);
			if (filter.contains(extent, offset)) {
				return filter;
			}
		}
		return null;
	}

	/**
	 * A null root, or one without children, changes nothing. Otherwise the list is emptied,
	 * rebuilt from bounds nodes and saved to value 227 for loadItems; a failed save clears the
	 * version stored in value 254.
	 */
	public static final void parseConfig(Element root) {
		Vector nodes;
		if (root == null || (nodes = root.children) == null) {
			return;
		}
		Vector rules = Resources.getVector(1331);
		rules.removeAllElements();
		String version;
		if ((version = root.getChildText(594230)) != null) {
			Resources.setValue(254, version);
		}
		for (int i = 0; i < MathUtil.count(nodes); i++) {
			Element node = (Element) nodes.elementAt(i);
			String nodeType = node.name;
			if (AppUtil.equalsPackedInt(nodeType, 1936156018)) {
				Vector children = node.children;
				for (int j = 0; j < MathUtil.count(children); j++) {
					Element child = (Element) children.elementAt(j);
					TileBounds region = new TileBounds(child.getAttribute(1701667182), child.getLong(28780), child.getLong(28788), child.getLong(28786), child.getLong(28770));
					region.label = child.getAttribute(25705);
					region.originX = child.getLong(1852796003);
					region.originY = child.getLong(1952541795);
					region.level = child.getInt(2054709613);
					addItem(region);
				}
			} else if (AppUtil.matchesKey(397631, nodeType)) {
				Platform.apply(1, node, true);
			}
		}
		try {
			Resources.clear(227);
			DataWriter writer = new DataWriter();
			int listSize = rules.size();
			writer.writeShort(listSize);
			for (int k = 0; k < listSize; k++) {
				TileBounds entry = (TileBounds) rules.elementAt(k);
				// The field order here is the order any reader of value 227 must follow.
				writer.writeString(entry.name).writeLong(entry.west).writeLong(entry.north).writeLong(entry.east).writeLong(entry.south)
						.writeString(entry.label).writeLong(entry.originX).writeLong(entry.originY).writeIntBE(entry.level);
			}
			Resources.setValue(227, writer.encode());
		} catch (Throwable ex) {
			Resources.clear(254);
		}
	}
}
