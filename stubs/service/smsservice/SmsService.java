// A stand-in for the app's SOAP web service (WebService_Sms.asmx, namespace "sms"), because the
// real service can't be had here. JDK only; all state is in memory, seeded from seed.txt.
package smsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SmsService {
	static final String SOAP_PATH = "/database/WebService_Sms.asmx";
	static final String APK_PATH = "/database/selmetixMsg.apk";
	static final String APK_URL = "http://sms-service.example" + APK_PATH;
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

	/** The newest app version offered by GetNewVersion. */
	public String latestVersion;
	private String pass;
	private final LocalDate today = LocalDate.now();
	private final Random random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<>();
	private final List<Msg> inbox = new ArrayList<>();
	private final List<Msg> samples = new ArrayList<>();
	private final List<String[]> categories = new ArrayList<>(); // parent, typeid, name
	private final List<Pack> packs = new ArrayList<>();
	private final List<String[]> details = new ArrayList<>(); // pack id, area, time, frequency, sample id
	private final Map<String, String> codes = new HashMap<>(); // phone -> code not yet used
	private final Map<String, String> lastSent = new HashMap<>(); // phone -> last code sent
	private final Set<String> verified = new HashSet<>(); // phones allowed to set a new password
	private final Set<String> devices = new LinkedHashSet<>();
	private HttpServer server;

	static class Account {
		String id, phone, password, name, vipid;
		final List<Pack> cart = new ArrayList<>(), orders = new ArrayList<>();
	}

	static class Msg {
		String phone, text;
		long id, stateId;
		LocalDateTime date;
		boolean read;
	}

	static class Pack {
		String id, packType, category, name;
		BigDecimal price;
		boolean dyall;
	}

	public SmsService(InputStream seed) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
		List<String[]> carts = new ArrayList<>(), orders = new ArrayList<>();
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			switch (f[0]) {
			case "pass": pass = f[1]; break;
			case "version": latestVersion = f[1]; break;
			case "account":
				Account a = new Account();
				a.id = f[1]; a.phone = f[2]; a.password = f[3]; a.name = f[4]; a.vipid = f[5];
				accounts.add(a);
				break;
			case "msg":
				Msg m = new Msg();
				m.phone = f[1]; m.date = dated(f[2], f[3]); m.read = "1".equals(f[4]); m.text = f[5];
				inbox.add(m);
				break;
			case "sample":
				Msg s = new Msg();
				s.id = Long.parseLong(f[1]); s.date = dated(f[2], f[3]); s.text = f[4];
				samples.add(s);
				break;
			case "category": categories.add(new String[] { f[1], f[2], f[3] }); break;
			case "pack":
				Pack p = new Pack();
				p.id = f[1]; p.packType = f[2]; p.category = f[3]; p.name = f[4];
				p.price = new BigDecimal(f[5]); p.dyall = Boolean.parseBoolean(f[6]);
				packs.add(p);
				break;
			case "detail": details.add(Arrays.copyOfRange(f, 1, 6)); break;
			case "cart": carts.add(f); break;
			case "order": orders.add(f); break;
			default: throw new IOException("seed: unknown record " + line);
			}
		}
		in.close();
		inbox.sort((x, y) -> x.date.compareTo(y.date));
		for (int i = 0; i < inbox.size(); i++) {
			inbox.get(i).id = 1001 + i;
			inbox.get(i).stateId = 50001 + i;
		}
		for (String[] f : carts) {
			account(f[1]).cart.add(packById(f[2]));
		}
		for (String[] f : orders) {
			account(f[1]).orders.add(packById(f[2]));
		}
	}

	/** A service seeded from the classpath resource seed.txt beside this class. */
	public static SmsService fromResource() throws IOException {
		InputStream in = SmsService.class.getResourceAsStream("seed.txt");
		if (in == null) {
			throw new IOException("seed.txt not found beside smsservice.SmsService");
		}
		return new SmsService(in);
	}

	private LocalDateTime dated(String daysBefore, String time) {
		return today.minusDays(Integer.parseInt(daysBefore)).atTime(LocalTime.parse(time));
	}

	/** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The last SMS code sent to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastSent.get(phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (APK_PATH.equals(path) && "GET".equals(method)) {
				reply(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (SOAP_PATH.equals(path) && "POST".equals(method)) {
				soap(ex);
			} else {
				reply(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/xml; charset=utf-8", fault("soap:Server", "Server error: " + e));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		String name;
		Map<String, String> params = new HashMap<>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
			dbf.setNamespaceAware(true);
			Element env = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = firstChild(firstChild(env, "Body"), null);
			name = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					params.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
				}
			}
		} catch (Exception e) {
			reply(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "Bad request: " + e.getMessage()));
			return;
		}
		if (!pass.equals(params.get("pass"))) {
			reply(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "Wrong service pass"));
			return;
		}
		Map<String, Object> result = call(name, params);
		if (result == null) {
			reply(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "Unknown method: " + name));
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"sms\"><" + name + "Result>" + xml(json(result))
				+ "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
		reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The first child element, with the given local name when name is not null; throws when none. */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + (name == null ? "method" : name) + " element");
	}

	private static byte[] fault(String code, String text) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + xml(text) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] apk() {
		String line = "This is a stand-in for selmetixMsg.apk, served by the SMS service stand-in; it is not a real Android package.\n";
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 4096) {
			sb.append(line);
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The JSON object a web method answers, or null for an unknown method. */
	private Map<String, Object> call(String method, Map<String, String> p) {
		String phone = str(p.get("phone"));
		Account acc;
		switch (method) {
		case "GetDeviceState":
			devices.add(str(p.get("REGID")));
			return obj("deviceState", 1);
		case "GetSendSmsCode":
			if (!phone.matches("\\d{11}")) {
				return obj("smsCheckState", "0");
			}
			if (accountByPhone(phone) != null) {
				return obj("smsCheckState", "2");
			}
			sendCode(phone);
			return obj("smsCheckState", "1");
		case "GetRegisterSms": {
			String regpass = str(p.get("regpass")), code = str(p.get("chkcode")), username = str(p.get("username"));
			if (phone.isEmpty() || regpass.isEmpty() || code.isEmpty() || username.isEmpty()) {
				return obj("smsRegState", "0");
			}
			if (accountByPhone(phone) != null) {
				return obj("smsRegState", "3");
			}
			if (!code.equals(codes.get(phone))) {
				return obj("smsRegState", "2");
			}
			codes.remove(phone);
			int max = 0;
			for (Account a : accounts) {
				max = Math.max(max, Integer.parseInt(a.id));
			}
			acc = new Account();
			acc.id = String.valueOf(max + 1); acc.phone = phone; acc.password = regpass; acc.name = username; acc.vipid = "0";
			accounts.add(acc);
			return obj("smsRegState", "1");
		}
		case "GetSendSmsCode_ForgetPass":
			if (accountByPhone(phone) == null) {
				return obj("smsCheckStateForget", "2");
			}
			sendCode(phone);
			return obj("smsCheckStateForget", "1");
		case "GetCheckCodeIsRight": {
			String code = str(p.get("checkcode"));
			if (code.isEmpty() || !code.equals(codes.get(phone))) {
				return obj("CheckForgetPassCode", "0");
			}
			codes.remove(phone);
			verified.add(phone);
			return obj("CheckForgetPassCode", "1");
		}
		case "GetUpdateSmsPhonePass": {
			String passnew = str(p.get("passnew"));
			acc = accountByPhone(phone);
			if (passnew.isEmpty() || acc == null || !verified.remove(phone)) {
				return obj("updatePassState", "0");
			}
			acc.password = passnew;
			return obj("updatePassState", "1");
		}
		case "GetSmsLogin": {
			List<Object> rows = new ArrayList<>();
			acc = accountByPhone(phone);
			if (acc != null && acc.password.equals(str(p.get("loginpass")))) {
				rows.add(obj("phone", acc.phone, "id", acc.id, "name", acc.name, "vipid", acc.vipid));
			}
			return obj("smsLogin", rows);
		}
		case "GetCountsNewSms": {
			int n = 0;
			for (Msg m : inbox) {
				if (m.phone.equals(phone) && !m.read) {
					n++;
				}
			}
			return obj("smsNewCount", n);
		}
		case "GetSmsPhone":
			return obj("ds", smsPhone(phone, num(p.get("count")), day(p.get("start")), day(p.get("end")),
					num(p.get("minID")), num(p.get("maxID"))));
		case "GetSmsOnlyinfo": {
			List<Object> rows = new ArrayList<>();
			Msg m = message(str(p.get("ID")));
			if (m != null) {
				rows.add(obj("id", m.id, "info", m.text, "date", SHOWN.format(m.date)));
			}
			return obj("smsinfo", rows);
		}
		case "GetSmsViewState": {
			Msg m = find(inbox, x -> String.valueOf(x.stateId).equals(str(p.get("ID"))));
			if (m == null) {
				return obj("smsViewState", "0");
			}
			m.read = true;
			return obj("smsViewState", "1");
		}
		case "GetPackTypeList": {
			List<Object> rows = new ArrayList<>();
			for (String[] c : categories) {
				if (c[0].equals(str(p.get("typeid")))) {
					rows.add(obj("typeid", c[1], "typename", c[2]));
				}
			}
			return obj("packtype", rows);
		}
		case "GetPackContList": {
			List<Object> rows = new ArrayList<>();
			acc = account(str(p.get("smsid")));
			for (Pack k : packs) {
				if (k.category.equals(str(p.get("typeid")))) {
					boolean dy = acc != null && (acc.cart.contains(k) || acc.orders.contains(k));
					rows.add(obj("id", k.id, "packType", k.packType, "packName", k.name, "price", k.price,
							"isDy", dy ? "1" : "0", "isdyall", k.dyall));
				}
			}
			return obj("packcont", rows);
		}
		case "GetPackDetailList": {
			List<Object> rows = new ArrayList<>();
			Pack k = packById(str(p.get("smspackpageID")));
			for (String[] d : details) {
				if (k != null && d[0].equals(k.id)) {
					rows.add(obj("smsSample", d[4], "smspackName", d[1], "sendDate", d[2], "sendRrequency", d[3]));
				}
			}
			return obj("packdetail", rows);
		}
		case "GetInsertDYSms": {
			acc = account(str(p.get("smsid")));
			Pack k = packByType(str(p.get("typeid")));
			if (acc == null || k == null || acc.cart.contains(k) || acc.orders.contains(k)) {
				return obj("smsDYState", "0");
			}
			acc.cart.add(k);
			return obj("smsDYState", "1");
		}
		case "GetSmsBuyCarList": {
			List<Object> rows = new ArrayList<>();
			acc = account(str(p.get("smsid")));
			for (Pack k : acc == null ? new ArrayList<Pack>() : acc.cart) {
				rows.add(obj("id", k.id, "typeid", k.packType, "packName", k.name, "price", k.price, "isdyall", k.dyall));
			}
			return obj("packbuycar", rows);
		}
		case "GetDeleteBuyCar":
		case "GetSubmitPayOrder": {
			boolean pay = method.equals("GetSubmitPayOrder");
			boolean done = false;
			acc = account(str(p.get("smsid")));
			for (String type : str(p.get("typeid")).split(",")) {
				Pack k = packByType(type.trim());
				if (acc != null && k != null && acc.cart.remove(k)) {
					if (pay) {
						acc.orders.add(k);
					}
					done = true;
				}
			}
			return obj(pay ? "smsPayState" : "smsDelState", done ? "1" : "0");
		}
		case "GetSmsPayOrderList": {
			List<Object> rows = new ArrayList<>();
			acc = account(str(p.get("smsid")));
			for (Pack k : acc == null ? new ArrayList<Pack>() : acc.orders) {
				rows.add(obj("id", k.id, "packName", k.name, "isdyall", k.dyall));
			}
			return obj("payorderInfo", rows);
		}
		case "GetNewVersion":
			return obj("version", latestVersion, "url", APK_URL);
		default:
			return null;
		}
	}

	/** The phone's messages in [start, end), newer than maxID and older than minID (0: no bound), newest first. */
	private List<Object> smsPhone(String phone, long count, LocalDate start, LocalDate end, long minID, long maxID) {
		List<Object> rows = new ArrayList<>();
		for (int i = inbox.size() - 1; i >= 0 && (count <= 0 || rows.size() < count); i--) {
			Msg m = inbox.get(i);
			LocalDate d = m.date.toLocalDate();
			if (m.phone.equals(phone) && (start == null || !d.isBefore(start)) && (end == null || d.isBefore(end))
					&& (maxID == 0 || m.id > maxID) && (minID == 0 || m.id < minID)) {
				rows.add(obj("id", m.id, "info", m.text, "Sysdate", SHOWN.format(m.date), "isview", m.read,
						"msgStateID", m.stateId));
			}
		}
		return rows;
	}

	private void sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		lastSent.put(phone, code);
		System.out.println("SMS to " + phone + ": code " + code);
	}

	/** The first element that matches, or null. */
	private static <T> T find(List<T> list, Predicate<T> match) {
		for (T t : list) {
			if (match.test(t)) {
				return t;
			}
		}
		return null;
	}

	private Account account(String id) {
		return find(accounts, a -> a.id.equals(id));
	}

	private Account accountByPhone(String phone) {
		return find(accounts, a -> a.phone.equals(phone));
	}

	private Pack packById(String id) {
		return find(packs, k -> k.id.equals(id));
	}

	private Pack packByType(String type) {
		return find(packs, k -> k.packType.equals(type));
	}

	/** An inbox message or a sample message by id. */
	private Msg message(String id) {
		Predicate<Msg> byId = m -> String.valueOf(m.id).equals(id);
		Msg m = find(inbox, byId);
		return m != null ? m : find(samples, byId);
	}

	private static String str(String s) {
		return s == null ? "" : s.trim();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(str(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static LocalDate day(String s) {
		try {
			return LocalDate.parse(str(s));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** JSON text of maps, lists, strings, numbers and booleans. */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, v);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				writeJson(sb, e.getKey().toString());
				sb.append(':');
				writeJson(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				writeJson(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof BigDecimal) {
			sb.append(((BigDecimal) v).toPlainString());
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v == null) {
			sb.append("null");
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Arguments: [port (default 8080)] [seed file (default the classpath seed.txt)]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SmsService service = args.length > 1 ? new SmsService(new FileInputStream(args[1])) : fromResource();
		port = service.start(port);
		System.out.println("SMS service on 127.0.0.1:" + port);
		for (Account a : service.accounts) {
			System.out.println("account: phone " + a.phone + ", password " + a.password + ", name " + a.name
					+ ", id " + a.id + ", vipid " + a.vipid);
		}
	}
}
