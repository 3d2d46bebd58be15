// Stand-in servers for tests: plain local replacements (not the real product) for the library web
// services, licence checks, file downloads and the classroom sync relay the app calls.
// Start: java -cp <compiled classes> standin.StandInServers stubs/standin-data [httpPort]
// (HTTP on 127.0.0.1:httpPort, default 18080; relay on 127.0.0.1:httpPort+1, default 18081), or from a
// JUnit test in the same JVM: StandInServers.start(dataDir, 18080, 18081) ... StandInServers.stop().
//
// Data folder (text is UTF-8; missing .png covers and pages are generated at start, book zips when listed):
//   accounts.txt            id:password:name[:userType[:classID]] per line, '#' starts a comment. The app
//                           may send the password plain, MD5 hex or XEncoded; all are checked. userType 1 is a
//                           teacher, 2 a student: a class's student lists (qaservice) hold its userType 2 accounts.
//   settings.properties     version.<device>=x.y.z answered by checkVersion (absent: empty answer).
//   layout/<pad|phone>/     backgroundImg.png, btnImg.png: the LayoutInformation record of that device.
//   categories/<id>/category.properties  NAME, BookcaseValue (1 web, 2 books/menu, 3 Q&A, 4 local shelf),
//                           CategoryValue, PARENT_ID, SORT, ENTER, Show, Url, left, top, width, height, and
//                           optionally accounts=a,b (only those accounts get the category and its books).
//                           cover.png beside it. Every property is sent as an attribute of the record.
//   categories/<id>/books/<bookId>/book.properties  BookName, Author, Outline, Intro, Sort, RoomName,
//                           AttachName, IsBookMark, FileName (name of the book zip, default book<bookId>);
//                           cover.png; content/ (the book: index.xml, Resource/ pages; zipped when newer to <FileName>.apa or
//                           .aph, the Device the book list is asked for, as the app unzips only those).
//   qna/<blessID>/post.properties  userID, userName, userType, createDate (yyyy/MM/dd HH:mm:ss), message,
//                           file, cover (names of files in that folder); reply-<n>.properties alike.
//   rooms.txt               id|name|beginTime|accounts (accounts empty = every account) per line.
//   marquee.txt             message|link per line.
//   teaching/<book>.apa/    exams.xml (question bank, optional); exam/answer state written by the server (a question
//                           is seen only by a request for the ClassID it was sent to, or one naming no class).
//   written by the server:  records/*.log, devices.txt, notes/, uploads/, new qna/ posts and replies.
//                           Notes and exam, record and read-time uploads are kept only when their LoginID and PassWord
//                           sign in; a book's note list holds the notes named android_<its index's Identifier>_...
//
// HTTP (all under http://127.0.0.1:18080/):
//   POST *.asmx  SOAP 1.1, namespace http://tempuri.org/, dispatched by method name whatever the path:
//     checkVersion, MobileLoginByString (answers "1,<name>" at /webservice/accountservice.asmx as the B2B
//     login reads, "1[,<userType>[,<classID>]]" at any other path as Thread.LoginThread reads (a teaching-cloud
//     account's role and class), "0" when refused),
//     GetLayoutInformationWithString, GetCatetoryListWithString, GetBookListFromCategoryWithString,
//     SubmitDeviceToken, RemoveDeviceToken, GetBlessingWallWithString, GetSearchResultWithString,
//     Validation and GetExpiryDate (always refused: "False" and an empty date), GetMarqueeByString,
//     GetNoteListByString, InsertReadtimeByString, insertMobileEbookExamByString,
//     InsertAndroidExamRecordXML, and the qaservice methods (see Teaching below).
//   POST WebService/ExecutiveYuanLogin.asmx  the Executive Yuan meeting login, whatever the method: a LoginResult,
//     LoginState State="1" and the MeetingData (ID, Name, BeginTime) of the first room of rooms.txt the account may
//     attend, or State="0" when refused.
//   POST api/app/CheckUserStatus.ashx, CheckRefreshDateTime.ashx, ClearMobilePush.ashx, BookStatistics.ashx
//     (JSON or form fields, JSON {"Result":..} answers); Api/FileUpload.ashx, Api/ReplyUpload.ashx (Q&A
//     zip with upload.xml); api/NoteUpload.ashx (notes); app/FileUpload.aspx, receiver.ashx (kept files);
//     xAPI.aspx (TinCan, answers "success").
//   GET  files/<path in the data folder>  covers, backgrounds, book zips, Q&A attachments, notes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServers {
	public static final int HTTP_PORT = 18080, RELAY_PORT = 18081;
	static File data;
	private static HttpServer http;
	private static ExecutorService pool;
	private static SyncRelay relay;
	private static final Object LOCK = new Object();

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: standin.StandInServers DATA_FOLDER [HTTP_PORT]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT;
		start(new File(args[0]), port, port + 1);
		System.out.println("stand-in HTTP at http://127.0.0.1:" + port + "/ , sync relay at 127.0.0.1:" + (port + 1));
	}

	public static synchronized void start(File dataDir, int httpPort, int relayPort) throws IOException {
		stop();
		data = dataDir.getCanonicalFile();
		generateMissing();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		relay = new SyncRelay(new File(data, "rooms.txt"), new ServerSocket(relayPort, 50, lo));
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", StandInServers::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		if (relay != null) relay.close();
		http = null;
		pool = null;
		relay = null;
	}

	// ------------------------------------------------------------------ HTTP dispatch

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), lower = path.toLowerCase(Locale.ROOT);
			byte[] body = ex.getRequestBody().readAllBytes();
			String text = new String(body, UTF_8);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
			Map<String, String> p = params(ex.getRequestURI().getRawQuery(), text);
			if (ex.getRequestMethod().equals("GET") && lower.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			if (lower.endsWith(".asmx")) {
				soap(ex, path, text, base);
				return;
			}
			String reply;
			switch (lower) {
			case "/api/app/checkuserstatus.ashx":
				reply = result(account(p.get("UserId")) != null ? "1" : "0");
				break;
			case "/api/app/checkrefreshdatetime.ashx":
				reply = result(fmt("yyyy-MM-dd HH:mm:ss", Math.max(newest(new File(data, "categories")), newest(new File(data, "layout")))));
				break;
			case "/api/app/clearmobilepush.ashx":
			case "/api/app/bookstatistics.ashx":
				keep(lower.substring(9, lower.length() - 5), p.toString());
				reply = result("1");
				break;
			case "/api/fileupload.ashx":
			case "/api/replyupload.ashx":
				reply = qnaUpload(body, lower.contains("reply"), base);
				break;
			case "/api/noteupload.ashx":
				// the note's UserData names the account, checked as the login service does; UpLoader reads an answer without "success" as a refusal
				reply = login(new String(unwrap(body)[1], UTF_8), "LoginID") == null ? "fail: account or password"
						: saveUpload(new File(data, "notes"), body, p.get("filename"));
				break;
			case "/app/fileupload.aspx":
				reply = saveUpload(safe(new File(data, "uploads/export"), p.getOrDefault("a", "")), body, p.get("filename"));
				break;
			case "/receiver.ashx":
				reply = saveUpload(new File(data, "uploads/books"), body, p.get("filename"));
				break;
			case "/xapi.aspx":
				keep("xapi", p.getOrDefault("action", "") + " " + text);
				reply = "success";
				break;
			default:
				send(ex, 404, "text/plain", "not served by the stand-in: " + path);
				return;
			}
			send(ex, 200, reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", reply);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString());
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		sendBytes(ex, code, type, text.getBytes(UTF_8));
	}

	private static void sendBytes(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void serveFile(HttpExchange ex, String rawPath) throws IOException {
		File f = new File(data, URLDecoder.decode(rawPath.replace("+", "%2B"), UTF_8)).getCanonicalFile();
		if (!f.getPath().startsWith(data.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "no such file");
			return;
		}
		// The app reads images with (InputStream) URL.getContent(), a stream on Android whatever the type; the JVM
		// hosting it under Robolectric turns image/* into an image source instead, so images go as plain bytes.
		String type = Files.probeContentType(f.toPath());
		sendBytes(ex, 200, type != null && !type.startsWith("image/") ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	/** Query string plus the body as JSON object or form fields, flat string values. */
	private static Map<String, String> params(String rawQuery, String body) {
		Map<String, String> m = new LinkedHashMap<>();
		String t = body.trim();
		if (t.startsWith("{")) {
			Matcher j = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"\\s*:\\s*(\"((?:\\\\.|[^\"\\\\])*)\"|[^,}\\s]+)").matcher(t);
			while (j.find())
				m.put(j.group(1), j.group(3) != null ? j.group(3).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : j.group(2));
		} else if (t.matches("[^<\\s]*=[^<\\s]*"))
			form(t, m);
		if (rawQuery != null)
			form(rawQuery, m);
		return m;
	}

	private static void form(String s, Map<String, String> m) {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static String result(String value) {
		return "{\"Result\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	// ------------------------------------------------------------------ SOAP

	private static void soap(HttpExchange ex, String path, String xml, String base) throws Exception {
		Element call = null;
		Map<String, String> a = new HashMap<>();
		Document d = xml(xml);
		NodeList bodies = d.getElementsByTagNameNS("*", "Body");
		if (bodies.getLength() > 0)
			call = firstChild((Element) bodies.item(0));
		String method = call == null ? "" : local(call);
		for (Element e = call == null ? null : firstChild(call); e != null; e = next(e))
			a.put(local(e), e.getTextContent());
		String r = call(method, a, path, base);
		if (r == null) {
			send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ esc("Server did not recognize the method " + method) + "</faultstring></soap:Fault>"));
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method
				+ "Result>" + esc(r) + "</" + method + "Result></" + method + "Response>"));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String call(String m, Map<String, String> a, String path, String base) throws Exception {
		if (path.equalsIgnoreCase("/WebService/ExecutiveYuanLogin.asmx"))
			return meetingLogin(login(a.get("doc"), "LoginID"));
		switch (m) {
		case "checkVersion":
			return props(new File(data, "settings.properties")).getProperty("version." + a.getOrDefault("device", "Android"), "");
		case "MobileLoginByString": {
			String[] acc = login(a.get("doc"), "LoginID");
			return acc == null ? "0" : path.equals("/webservice/accountservice.asmx") ? "1," + acc[2]
					: "1" + (acc[3] == null ? "" : "," + acc[3]) + (acc[4] == null ? "" : "," + acc[4]);
		}
		case "GetLayoutInformationWithString":
			return layout(a.getOrDefault("Device", "pad"));
		case "GetCatetoryListWithString":
			return categories(a.get("UID"), base);
		case "GetBookListFromCategoryWithString":
			return books(a.get("UID"), a.getOrDefault("CateID", ""), a.getOrDefault("Device", ""), base);
		case "SubmitDeviceToken":
		case "RemoveDeviceToken":
			return device(a, m.startsWith("Submit"));
		case "GetBlessingWallWithString":
			return qna(-1, "", base);
		case "GetSearchResultWithString":
			return qna(Integer.parseInt(a.getOrDefault("Type", "0")), a.getOrDefault("Value", ""), base);
		case "Validation":
			return "False";
		case "GetExpiryDate":
			return "";
		case "GetMarqueeByString":
			return marquee();
		case "GetNoteListByString":
			return notes(a.get("doc"), base);
		case "InsertReadtimeByString":
		case "insertMobileEbookExamByString":
		case "InsertAndroidExamRecordXML":
			if (login(a.get("doc"), "LoginID") == null)
				return "fail"; // the exam upload's refusal; the others take anything but "true" as one
			keep(m, a.get("doc"));
			return "true";
		default:
			return teaching(m, a, base);
		}
	}

	// ------------------------------------------------------------------ accounts

	private static List<String[]> accounts() throws IOException {
		List<String[]> l = new ArrayList<>();
		File f = new File(data, "accounts.txt");
		if (f.exists())
			for (String line : Files.readAllLines(f.toPath(), UTF_8))
				if (!line.isBlank() && !line.trim().startsWith("#"))
					l.add(Arrays.copyOf(line.trim().split(":", -1), 5));
		return l;
	}

	private static String[] account(String id) throws IOException {
		for (String[] a : accounts())
			if (a[0].equals(id))
				return a;
		return null;
	}

	/** The account named by idTag in the doc when its PassWord matches, else null. */
	private static String[] login(String doc, String idTag) throws Exception {
		String[] a = account(tag(doc, idTag));
		String sent = tag(doc, "PassWord").replaceAll("\\s", "");
		if (a == null || a[1] == null)
			return null;
		byte[] x = a[1].getBytes(UTF_8), xe = new byte[x.length + 1];
		xe[0] = 1;
		for (int i = 0; i < x.length; i++)
			xe[i + 1] = (byte) (x[i] ^ 1);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(x))
			md5.append(String.format("%02x", b));
		boolean ok = sent.equals(a[1]) || sent.equalsIgnoreCase(md5.toString()) || sent.equals(Base64.getEncoder().encodeToString(xe));
		return ok ? a : null;
	}

	private static String tag(String doc, String name) throws Exception {
		if (doc == null)
			return "";
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(doc);
		if (!m.find())
			return "";
		try {
			return xml("<x>" + m.group(1) + "</x>").getDocumentElement().getTextContent();
		} catch (Exception e) {
			return m.group(1); // sent unescaped
		}
	}

	/** The Executive Yuan meeting login: LoginState State 1 and the meeting the account may attend, or State 0. */
	private static String meetingLogin(String[] acc) {
		String[] room = acc == null ? null : relay.meetingOf(acc[0]);
		return "<LoginResult>" + elem("LoginState", Map.of("State", acc == null ? "0" : "1", "Name", acc == null ? "" : acc[2]))
				+ (room == null ? "" : elem("MeetingData", Map.of("ID", room[0], "Name", room[1], "BeginTime", room[2]))) + "</LoginResult>";
	}

	// ------------------------------------------------------------------ library content

	private static String layout(String device) {
		File dir = new File(data, "layout/" + device.toLowerCase(Locale.ROOT));
		Map<String, String> r = new LinkedHashMap<>();
		r.put("Device", device);
		for (File f : list(dir, false))
			r.put(f.getName().replaceFirst("\\.[^.]*$", ""), rel(f));
		r.put("ModifyDate", fmt("yyyy/MM/dd HH:mm:ss", newest(dir)));
		return "<LayoutInformation>" + (r.size() > 2 ? elem("Layout", r) : "") + "</LayoutInformation>";
	}

	private static boolean allowed(Properties p, String uid) {
		String acc = p.getProperty("accounts", "").trim();
		return acc.isEmpty() || Arrays.asList(acc.split("\\s*,\\s*")).contains(uid);
	}

	private static String categories(String uid, String base) throws IOException {
		StringBuilder sb = new StringBuilder("<CategoryList>");
		for (File c : list(new File(data, "categories"), true)) {
			Properties p = props(new File(c, "category.properties"));
			if (!allowed(p, uid))
				continue;
			Map<String, String> r = attrs(p, "CATEGORY_ID", c.getName());
			File cover = new File(c, "cover.png");
			if (cover.exists()) {
				r.put("COVER", base + rel(cover));
				BufferedImage im = ImageIO.read(cover);
				r.putIfAbsent("width", "" + im.getWidth());
				r.putIfAbsent("height", "" + im.getHeight());
			}
			r.put("MODIFY_DATE", fmt("yyyy/MM/dd HH:mm:ss", newest(c)));
			sb.append(elem("Category", r));
		}
		return sb.append("</CategoryList>").toString();
	}

	private static String books(String uid, String cateId, String device, String base) throws IOException {
		StringBuilder sb = new StringBuilder("<BookList>");
		File c = safe(new File(data, "categories"), cateId);
		if (c.isDirectory() && allowed(props(new File(c, "category.properties")), uid))
			for (File b : list(new File(c, "books"), true)) {
				Properties p = props(new File(b, "book.properties"));
				Map<String, String> r = attrs(p, "BookID", b.getName());
				r.remove("FileName");
				r.putIfAbsent("Sort", b.getName());
				File zip = bookZip(b, device.matches("apa|aph") ? device : "zip"), cover = new File(b, "cover.png");
				r.put("Cover", cover.exists() ? base + rel(cover) : "");
				r.put("FilePath", base + rel(zip));
				r.put("FileSize", "" + zip.length());
				r.put("ModifyDate", fmt("yyyy/MM/dd HH:mm:ss", newest(b)));
				sb.append(elem("Book", r));
			}
		return sb.append("</BookList>").toString();
	}

	/** The book's zip, rebuilt from content/ when missing or older than the content. */
	private static File bookZip(File b, String ext) throws IOException {
		synchronized (LOCK) {
			File content = new File(b, "content");
			File zip = new File(b, props(new File(b, "book.properties")).getProperty("FileName", "book" + b.getName()) + "." + ext);
			if (content.isDirectory() && (!zip.exists() || newest(content) > zip.lastModified()))
				try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
					zipFolder(z, content, "");
				}
			return zip;
		}
	}

	private static void zipFolder(ZipOutputStream z, File dir, String prefix) throws IOException {
		for (File f : list(dir, false)) {
			z.putNextEntry(new ZipEntry(prefix + f.getName()));
			z.write(Files.readAllBytes(f.toPath()));
			z.closeEntry();
		}
		for (File d : list(dir, true)) {
			z.putNextEntry(new ZipEntry(prefix + d.getName() + "/")); // folder entries first, as zip tools write them
			z.closeEntry();
			zipFolder(z, d, prefix + d.getName() + "/");
		}
	}

	private static String device(Map<String, String> a, boolean submit) throws IOException {
		synchronized (LOCK) {
			File f = new File(data, "devices.txt");
			List<String> lines = f.exists() ? new ArrayList<>(Files.readAllLines(f.toPath(), UTF_8)) : new ArrayList<>();
			String key = a.getOrDefault("UID", "") + "\t" + a.getOrDefault("DeviceID", "") + "\t";
			lines.removeIf(l -> l.startsWith(key));
			if (submit)
				lines.add(key + a.getOrDefault("DeviceType", "") + "\t" + a.getOrDefault("DeviceToken", ""));
			Files.write(f.toPath(), lines, UTF_8);
			return "1";
		}
	}

	private static String marquee() throws IOException {
		StringBuilder sb = new StringBuilder("<HamaeBook>");
		File f = new File(data, "marquee.txt");
		if (f.exists())
			for (String line : Files.readAllLines(f.toPath(), UTF_8))
				if (!line.isBlank()) {
					String[] s = line.split("\\|", 2);
					Map<String, String> r = new LinkedHashMap<>();
					r.put("Message", s[0].trim());
					r.put("Link", s.length > 1 ? s[1].trim() : "");
					sb.append(elem("MarqueeMessage", r));
				}
		return sb.append("</HamaeBook>").toString();
	}

	// ------------------------------------------------------------------ Q&A wall

	private static String qna(int type, String value, String base) throws IOException {
		StringBuilder sb = new StringBuilder("<BlessingWall>");
		List<File> posts = list(new File(data, "qna"), true);
		posts.sort(Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName).reversed());
		for (File p : posts) {
			List<Map<String, String>> recs = new ArrayList<>();
			recs.add(qnaRecord(p, "post.properties", base));
			recs.get(0).put("blessID", p.getName());
			for (int n = 1; new File(p, "reply-" + n + ".properties").exists(); n++)
				recs.add(qnaRecord(p, "reply-" + n + ".properties", base));
			if (type >= 0 && recs.stream().noneMatch(r -> matches(type, value, r)))
				continue;
			for (int i = 0; i < recs.size(); i++)
				sb.append(elem(i == 0 ? "Post" : "Reply", recs.get(i)));
		}
		return sb.append("</BlessingWall>").toString();
	}

	private static Map<String, String> qnaRecord(File dir, String name, String base) {
		Properties p = props(new File(dir, name));
		Map<String, String> r = new LinkedHashMap<>();
		for (String k : new String[] { "userID", "userName", "userType", "createDate", "message" })
			r.put(k, p.getProperty(k, ""));
		String file = p.getProperty("file", ""), cover = p.getProperty("cover", "");
		r.put("postFile", file.isEmpty() ? "" : base + rel(new File(dir, file)));
		r.put("cover", cover.isEmpty() ? "" : base + rel(new File(dir, cover)));
		return r;
	}

	/** Search types as the Q&A screen offers them: 0 content, 1 account, 2 name, 3 dates "y/m/d;y/m/d". */
	private static boolean matches(int type, String value, Map<String, String> r) {
		switch (type) {
		case 0:
			return r.get("message").contains(value);
		case 1:
			return r.get("userID").contains(value);
		case 2:
			return r.get("userName").contains(value);
		case 3: {
			String[] range = (value + ";").split(";", -1);
			String day = dayKey(r.get("createDate"));
			return !day.isEmpty() && (range[0].isBlank() || day.compareTo(dayKey(range[0])) >= 0)
					&& (range[1].isBlank() || day.compareTo(dayKey(range[1])) <= 0);
		}
		default:
			return false;
		}
	}

	private static String dayKey(String date) {
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(date);
		return m.find() ? String.format("%s%02d%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : "";
	}

	/** An uploaded Q&A zip (upload.xml plus its files) becomes a new post, or a reply to its BlessID. */
	private static String qnaUpload(byte[] body, boolean reply, String base) throws Exception {
		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(unwrap(body)[1]))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;)
				if (!e.isDirectory())
					entries.put(e.getName().substring(e.getName().lastIndexOf('/') + 1), z.readAllBytes());
		}
		if (!entries.containsKey("upload.xml"))
			return "fail: no upload.xml";
		Document d = xml(new String(entries.get("upload.xml"), UTF_8));
		Element asker = (Element) d.getElementsByTagName("Asker").item(0);
		Element msg = (Element) d.getElementsByTagName("Message").item(0);
		String file = "", cover = "";
		for (String t : new String[] { "Picture", "Video", "File" })
			if (file.isEmpty() && d.getElementsByTagName(t).getLength() > 0)
				file = ((Element) d.getElementsByTagName(t).item(0)).getAttribute("FileName");
		if (d.getElementsByTagName("Cover").getLength() > 0)
			cover = ((Element) d.getElementsByTagName("Cover").item(0)).getAttribute("FileName");
		else if (d.getElementsByTagName("Picture").getLength() > 0)
			cover = file;
		synchronized (LOCK) {
			File qnaDir = new File(data, "qna"), dir;
			String propsName, prefix = "";
			if (!reply) {
				int id = 0;
				for (File p : list(qnaDir, true))
					if (p.getName().matches("\\d+"))
						id = Math.max(id, Integer.parseInt(p.getName()));
				dir = new File(qnaDir, "" + (id + 1));
				propsName = "post.properties";
			} else {
				dir = safe(qnaDir, asker == null ? "" : asker.getAttribute("BlessID"));
				if (!new File(dir, "post.properties").exists())
					return "fail: no such post";
				int n = 1;
				while (new File(dir, "reply-" + n + ".properties").exists())
					n++;
				propsName = "reply-" + n + ".properties";
				prefix = "r" + n + "_";
			}
			dir.mkdirs();
			Properties p = new Properties();
			String uid = asker == null ? "" : asker.getAttribute("ID");
			String[] acc = account(uid);
			p.setProperty("userID", uid);
			p.setProperty("userName", asker != null && !asker.getAttribute("UserName").isEmpty() ? asker.getAttribute("UserName") : acc != null && acc[2] != null ? acc[2] : "");
			p.setProperty("userType", acc != null && acc[3] != null ? acc[3] : "");
			p.setProperty("createDate", fmt("yyyy/MM/dd HH:mm:ss", System.currentTimeMillis()));
			p.setProperty("message", msg == null ? "" : msg.getAttribute("Content").replace("\r\n", "[br]").replace("\n", "[br]"));
			for (String[] kv : new String[][] { { "file", file }, { "cover", cover } })
				if (!kv[1].isEmpty() && entries.containsKey(kv[1])) {
					Files.write(new File(dir, prefix + kv[1]).toPath(), entries.get(kv[1]));
					p.setProperty(kv[0], prefix + kv[1]);
				}
			store(p, new File(dir, propsName));
		}
		return "success";
	}

	// ------------------------------------------------------------------ notes, uploads, records

	/** The notes uploaded for the served book of the doc's FileName: named android_<its Identifier>_<name>_<time>. */
	private static String notes(String doc, String base) throws Exception {
		if (login(doc, "Account") == null)
			return "Error";
		String book = bookIdentifier(tag(doc, "FileName").replaceFirst("\\.[^.]*$", ""));
		StringBuilder sb = new StringBuilder("<NoteList>");
		for (File f : list(new File(data, "notes"), false)) {
			String name = f.getName().replaceFirst("\\.[^.]*$", "");
			if (book == null || !name.startsWith("android_" + book + "_"))
				continue;
			String[] parts = name.split("_");
			Map<String, String> r = new LinkedHashMap<>();
			r.put("title", name);
			r.put("date", fmt("yyyy/MM/dd HH:mm", f.lastModified()));
			r.put("author", name.startsWith("android_") && parts.length >= 4 ? parts[parts.length - 2] : "");
			r.put("device", name.startsWith("android_") ? "Android" : "");
			r.put("path", base + rel(f));
			sb.append(elem("Note", r));
		}
		return sb.append("</NoteList>").toString();
	}

	/** The Identifier of the Project in the index of the served book whose zip is named fileName, or null. */
	private static String bookIdentifier(String fileName) throws IOException {
		for (File c : list(new File(data, "categories"), true))
			for (File b : list(new File(c, "books"), true)) {
				File index = new File(b, "content/index.xml");
				if (props(new File(b, "book.properties")).getProperty("FileName", "book" + b.getName()).equals(fileName) && index.exists()) {
					Matcher m = Pattern.compile("<Project\\s[^>]*?\\bIdentifier=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(index.toPath()), UTF_8));
					return m.find() ? m.group(1) : null;
				}
			}
		return null;
	}

	/** Keeps an uploaded file (raw body, or the file part of a multipart body) in dir. */
	private static String saveUpload(File dir, byte[] body, String name) throws IOException {
		byte[][] part = unwrap(body);
		String fn = part[0] != null ? new String(part[0], UTF_8) : name;
		if (fn == null || fn.isBlank())
			fn = fmt("yyyyMMddHHmmssSSS", System.currentTimeMillis()) + ".bin";
		synchronized (LOCK) {
			dir.mkdirs();
			Files.write(safe(dir, fn).toPath(), part[1]);
		}
		return "success";
	}

	/** {file name or null, content}: the first part of a multipart body, or the whole body. */
	private static byte[][] unwrap(byte[] body) {
		String head = new String(body, 0, Math.min(body.length, 2048), java.nio.charset.StandardCharsets.ISO_8859_1);
		if (!head.startsWith("--"))
			return new byte[][] { null, body };
		int start = head.indexOf("\r\n\r\n") + 4;
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head.substring(0, start));
		String tail = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		int end = tail.lastIndexOf("\r\n--");
		return new byte[][] { m.find() ? new String(m.group(1).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), UTF_8).getBytes(UTF_8) : null,
				Arrays.copyOfRange(body, start, end > start ? end : body.length) };
	}

	private static void keep(String kind, String text) throws IOException {
		synchronized (LOCK) {
			File f = new File(data, "records/" + kind + ".log");
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), (fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + "\t" + text + "\n").getBytes(UTF_8),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		}
	}

	// ------------------------------------------------------------------ teaching cloud (qaservice.asmx)

	/** One current question per book (FileName): its picture, type, correct answer and the answers given. */
	private static String teaching(String m, Map<String, String> a, String base) throws IOException {
		File dir = safe(new File(data, "teaching"), a.getOrDefault("FileName", ""));
		File examFile = new File(dir, "exam.properties"), answerFile = new File(dir, "answers.properties");
		String uid = a.getOrDefault("UID", "");
		synchronized (LOCK) {
			Properties ex = props(examFile), an = props(answerFile);
			// a question is seen only by the class it was sent to
			String id = a.containsKey("ClassID") && !a.get("ClassID").equals(ex.getProperty("ClassID")) ? "" : ex.getProperty("ExamID", "");
			switch (m) {
			case "UploadTeacherQuestion":
			case "UploadQuestionPic": {
				int next = Integer.parseInt(props(new File(data, "teaching/counter.properties")).getProperty("last", "0")) + 1;
				Properties counter = new Properties();
				counter.setProperty("last", "" + next);
				dir.mkdirs();
				store(counter, new File(data, "teaching/counter.properties"));
				ex.setProperty("ExamID", "" + next);
				ex.setProperty("QAType", a.getOrDefault("QAType", ex.getProperty("QAType", "0")));
				ex.setProperty("ExamQuestionID", a.getOrDefault("ExamQuestionID", "-1"));
				ex.setProperty("ClassID", a.getOrDefault("ClassID", ""));
				ex.setProperty("Teacher", uid);
				ex.remove("CorrectAnswer");
				ex.remove("Pic");
				String pic = a.getOrDefault("Pic", "no");
				if (!pic.equals("no") && !pic.isBlank()) {
					Files.write(new File(dir, "q" + next + ".png").toPath(), Base64.getMimeDecoder().decode(pic));
					ex.setProperty("Pic", "q" + next + ".png");
				}
				store(ex, examFile);
				answerFile.delete();
				return "" + next;
			}
			case "GetCurrentExamID":
				return id;
			case "GetQuestionImageQAType":
				return id.isEmpty() ? "" : ex.getProperty("ExamQuestionID") + ";" + ex.getProperty("QAType") + ";"
						+ (ex.containsKey("Pic") ? base + rel(new File(dir, ex.getProperty("Pic"))) : "");
			case "UploadCorrectAnswer":
				if (id.isEmpty())
					return "";
				ex.setProperty("CorrectAnswer", a.getOrDefault("CorrectAnswer", ""));
				store(ex, examFile);
				return "1";
			case "UploadStudentAnswer":
			case "UploadQuestionAnswerPic": {
				if (id.isEmpty())
					return "";
				String answer = a.getOrDefault("InputAnswer", "");
				if (m.equals("UploadQuestionAnswerPic")) {
					File f = safe(dir, "a" + id + "_" + uid + ".png");
					Files.write(f.toPath(), Base64.getMimeDecoder().decode(a.getOrDefault("Pic", "")));
					answer = base + rel(f);
				}
				an.setProperty(uid, answer);
				store(an, answerFile);
				return "1";
			}
			case "CheckHasAnswer":
				return an.containsKey(uid) ? "1" : "0";
			case "GetAnswerChoiceListByString": {
				StringBuilder sb = new StringBuilder("<AnswerList>");
				String list = a.getOrDefault("UserIDList", "");
				for (String u : list.isBlank() ? new TreeSet<>(an.stringPropertyNames()) : Arrays.asList(list.split(";")))
					if (an.containsKey(u)) {
						String[] acc = account(u);
						Map<String, String> r = new LinkedHashMap<>();
						r.put("UserID", u);
						r.put("UserName", acc != null && acc[2] != null ? acc[2] : u);
						r.put("QATypeID", ex.getProperty("QAType", "0"));
						r.put("Answer", an.getProperty(u));
						sb.append(elem("Answer", r));
					}
				return sb.append("</AnswerList>").toString();
			}
			case "GetStudentListByString":
			case "GetStudentNoAnswerListByString": {
				StringBuilder sb = new StringBuilder("<StudentList>");
				for (String[] acc : accounts())
					if (a.getOrDefault("ClassID", "").equals(acc[4]) && "2".equals(acc[3])
							&& (m.equals("GetStudentListByString") || !an.containsKey(acc[0]))) {
						Map<String, String> r = new LinkedHashMap<>();
						r.put("UserID", acc[0]);
						r.put("UserName", acc[2] == null ? "" : acc[2]);
						sb.append(elem("Student", r));
					}
				return sb.append("</StudentList>").toString();
			}
			case "GetExamListByString": {
				File f = new File(dir, "exams.xml");
				return f.exists() ? new String(Files.readAllBytes(f.toPath()), UTF_8) : "<ExamList></ExamList>";
			}
			default:
				return null;
			}
		}
	}

	// ------------------------------------------------------------------ sample binaries

	/** Writes the covers, pages and backgrounds the data folder names but does not hold. */
	private static void generateMissing() throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (String dev : new String[] { "pad", "phone" }) {
			boolean pad = dev.equals("pad");
			png(new File(data, "layout/" + dev + "/backgroundImg.png"), pad ? 1024 : 480, pad ? 768 : 800);
			png(new File(data, "layout/" + dev + "/btnImg.png"), pad ? 1024 : 480, pad ? 768 : 800); // category left/top are in its pixels
		}
		for (File c : list(new File(data, "categories"), true)) {
			Properties p = props(new File(c, "category.properties"));
			png(new File(c, "cover.png"), Integer.parseInt(p.getProperty("width", "200")), Integer.parseInt(p.getProperty("height", "150")));
			for (File b : list(new File(c, "books"), true)) {
				png(new File(b, "cover.png"), 240, 320);
				File index = new File(b, "content/index.xml");
				if (index.exists()) {
					Matcher m = Pattern.compile("ImageFileName=\"([^\"]+\\.png)\"").matcher(new String(Files.readAllBytes(index.toPath()), UTF_8));
					while (m.find())
						png(new File(b, "content/Resource/" + m.group(1)), 1024, 768);
				}
			}
		}
		for (File q : list(new File(data, "qna"), true))
			for (File f : list(q, false))
				if (f.getName().endsWith(".properties"))
					for (String k : new String[] { "file", "cover" }) {
						String n = props(f).getProperty(k, "");
						if (n.endsWith(".png"))
							png(new File(q, n), 320, 240);
					}
	}

	private static void png(File f, int w, int h) throws IOException {
		if (f.exists())
			return;
		f.getParentFile().mkdirs();
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(0x204060 + (f.getPath().hashCode() & 0x5f5f5f)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(4, 4, w - 9, h - 9);
		g.dispose();
		ImageIO.write(im, "png", f);
	}

	// ------------------------------------------------------------------ small helpers

	private static List<File> list(File dir, boolean dirs) {
		File[] fs = dir.listFiles(f -> f.isDirectory() == dirs && !f.getName().startsWith("."));
		List<File> l = new ArrayList<>(fs == null ? List.of() : Arrays.asList(fs));
		l.sort(Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName));
		return l;
	}

	private static long newest(File f) {
		long t = f.lastModified();
		File[] fs = f.listFiles();
		if (fs != null)
			for (File c : fs)
				t = Math.max(t, newest(c));
		return t;
	}

	/** A child of parent named by one path segment taken from a request. */
	private static File safe(File parent, String name) {
		return new File(parent, name.replaceAll("[/\\\\:]", "_").replaceAll("^\\.+", "_"));
	}

	/** The URL path (from the host root) that serves a file of the data folder. */
	private static String rel(File f) {
		StringBuilder sb = new StringBuilder("files");
		for (String s : data.toPath().relativize(f.getAbsoluteFile().toPath()).toString().split("[/\\\\]"))
			sb.append('/').append(URLEncoder.encode(s, UTF_8).replace("+", "%20"));
		return sb.toString();
	}

	private static Properties props(File f) {
		Properties p = new Properties();
		if (f.exists())
			try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		return p;
	}

	private static void store(Properties p, File f) throws IOException {
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), UTF_8)) {
			p.store(w, null);
		}
	}

	private static Map<String, String> attrs(Properties p, String idName, String id) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put(idName, id);
		for (String k : new TreeSet<>(p.stringPropertyNames()))
			if (!k.equals("accounts"))
				r.put(k, p.getProperty(k));
		return r;
	}

	private static String elem(String name, Map<String, String> attrs) {
		StringBuilder sb = new StringBuilder("<").append(name);
		attrs.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
		return sb.append("/>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(time));
	}

	private static Document xml(String s) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try {
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// a parser without the feature still reads the plain documents sent here
		}
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(s.trim().getBytes(UTF_8)));
	}

	private static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static Element firstChild(Element e) {
		Node n = e.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}
}
