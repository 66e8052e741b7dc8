/*
 * Stand-in for the maker's SOAP web services, which can't be had: ApplicationService.asmx (cloud
 * backups, user registration, help-desk messages, debug-data upload sessions) and
 * ApplicationUpdate.asmx (update check and package download). SOAP 1.2 over HTTP on 127.0.0.1,
 * namespace http://tempuri.org/, dispatching on the body's first element. It keeps what it is sent
 * in a data folder and serves update packages from a package folder, whose files are named
 * <ID>.<version parts>.<extension>, e.g. ELIOS4YOU_HELP.1.2.0.zip or com_raldedor_febos_hp.1.2.0.0.apk
 * (the package signature is the name without its extension).
 *
 * Data folder: backups/<mail>/<file>.data and .password, registrations/<deviceId>.txt,
 * helpdesk/<n>.properties, uploads/<deviceId>/<sessionId>/<file> (and .complete once notified).
 *
 * Start: java -cp target/test-classes webservices.WebServicesServer <port|0> <dataFolder>
 * <packageFolder> <securityKey>
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each request body is parsed with a namespace-aware DOM parser, and the first child element of
 * the envelope's first child element is taken as the call. That call's child elements become a
 * name-to-text map (a repeated name keeps its last text), which call() turns into the content of a
 * <method>Result element. call() is synchronized, so calls run one at a time and the messages
 * counter behind the helpdesk file names is shared across them. The security key is checked before
 * anything else: a wrong key returns WRONG_KEY, and BackupFile and ExistBackupFile answer a bad
 * address with BAD_EMAIL and a failure with EXCEPTION, but GetBackupFile and the update methods
 * throw, and handle() turns any exception into a SOAP 1.2 Receiver fault sent with HTTP 500.
 * Client-given keys pass through name() before they become file names. packages() rescans the
 * package folder on every update call, and versions are compared part by part as longs, so
 * ID.1.10.0 is newer than ID.1.9.9.
 */
public class WebServicesServer {

	public static final String NAMESPACE = "http://tempuri.org/";
	private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final List<String> SERVICE_METHODS = Arrays.asList("BackupFile", "ExistBackupFile",
			"GetBackupFile", "UserRegistration", "SendMessageToHelpdesk", "SendRequest", "RawFileUploader",
			"NotifySessionUpload");
	private static final List<String> UPDATE_METHODS = Arrays.asList("CheckUpdate", "GetPackageExtended");
	private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern PACKAGE = Pattern.compile("([^.]+)((?:\\.\\d+)+)\\.[A-Za-z]\\w*");

	private final HttpServer server;
	private final File dataFolder;
	private final File packageFolder;
	private final String securityKey;
	private int messages;

	/** Binds 127.0.0.1:port (0 = a free port); start() begins serving. */
	public WebServicesServer(int port, File dataFolder, File packageFolder, String securityKey) throws IOException {
		this.dataFolder = dataFolder;
		this.packageFolder = packageFolder;
		this.securityKey = securityKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ApplicationService.asmx", exchange -> handle(exchange, SERVICE_METHODS));
		server.createContext("/ApplicationUpdate.asmx", exchange -> handle(exchange, UPDATE_METHODS));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for the app's webServiceUrl setting. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	private void handle(HttpExchange exchange, List<String> methods) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			byte[] request = exchange.getRequestBody().readAllBytes();
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
					.getDocumentElement();
			Element call = firstElement(firstElement(envelope));
			String method = call.getLocalName();
			if (!methods.contains(method))
				throw new IllegalArgumentException("no method " + method + " at " + exchange.getRequestURI());
			Map<String, String> args = new LinkedHashMap<String, String>();
			for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling())
				if (child.getNodeType() == Node.ELEMENT_NODE)
					args.put(child.getLocalName(), child.getTextContent());
			body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
					+ call(method, args) + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
					+ "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(e.getMessage()))
					+ "</soap:Text></soap:Reason></soap:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The result element's content (escaped text, or child elements); a thrown exception is a fault. */
	private synchronized String call(String method, Map<String, String> args) throws Exception {
		if (!securityKey.equals(args.get("securityKey"))) {
			if (method.equals("GetBackupFile") || UPDATE_METHODS.contains(method))
				throw new SecurityException("wrong security key");
			return "WRONG_KEY";
		}
		String mail = args.get("userEmail");
		switch (method) {
		case "BackupFile":
		case "ExistBackupFile":
		case "GetBackupFile":
			if (mail == null || !MAIL.matcher(mail.trim()).matches()) {
				if (method.equals("GetBackupFile"))
					throw new IllegalArgumentException("bad e-mail");
				return "BAD_EMAIL";
			}
			File folder = new File(new File(dataFolder, "backups"), name(mail.trim().toLowerCase()));
			File data = new File(folder, name(args.get("fileName")) + ".data");
			File password = new File(folder, name(args.get("fileName")) + ".password");
			try {
				if (method.equals("BackupFile")) {
					write(data, Base64.getMimeDecoder().decode(args.get("buffer")));
					write(password, args.get("password").getBytes(StandardCharsets.UTF_8));
					return "OK";
				}
				boolean found = data.isFile() && password.isFile()
						&& new String(Files.readAllBytes(password.toPath()), StandardCharsets.UTF_8)
								.equals(args.get("password"));
				if (method.equals("ExistBackupFile"))
					return found ? "TRUE" : "FALSE";
				if (!found)
					throw new IllegalArgumentException("no such backup, or a wrong password");
				return Base64.getEncoder().encodeToString(Files.readAllBytes(data.toPath()));
			} catch (IOException | RuntimeException e) {
				if (method.equals("GetBackupFile"))
					throw e;
				return "EXCEPTION";
			}
		case "UserRegistration":
			write(new File(new File(dataFolder, "registrations"), name(args.get("deviceId")) + ".txt"),
					args.get("userData").getBytes(StandardCharsets.UTF_8));
			return "OK";
		case "SendMessageToHelpdesk":
		case "SendRequest":
			Properties message = new Properties();
			message.setProperty("method", method);
			for (Map.Entry<String, String> arg : args.entrySet())
				if (!arg.getKey().equals("securityKey"))
					message.setProperty(arg.getKey(), arg.getValue());
			File file = new File(new File(dataFolder, "helpdesk"), System.currentTimeMillis() + "-" + (++messages)
					+ ".properties");
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				message.store(out, null);
			}
			return "OK";
		case "RawFileUploader":
			write(new File(session(args), name(args.get("fileName"))),
					Base64.getMimeDecoder().decode(args.get("buffer")));
			return "OK";
		case "NotifySessionUpload":
			write(new File(session(args), ".complete"), new byte[0]);
			return "OK";
		case "CheckUpdate":
			String current = args.get("currentPackageSignature");
			String id = current.split("\\.")[0];
			String newest = current;
			for (String signature : packages().keySet())
				if (signature.split("\\.")[0].equals(id) && compareVersions(signature, newest) > 0)
					newest = signature;
			return "<NeedUpdate>" + !newest.equals(current) + "</NeedUpdate><Guid>" + escape(args.get("guid"))
					+ "</Guid><Imei>" + escape(args.get("imei")) + "</Imei><NewVersionSignature>" + escape(newest)
					+ "</NewVersionSignature>";
		default: // GetPackageExtended
			File pkg = packages().get(args.get("packageSignature"));
			if (pkg == null)
				throw new IllegalArgumentException("no package " + args.get("packageSignature"));
			return "<PackageSignature>" + escape(args.get("packageSignature")) + "</PackageSignature><BinaryData>"
					+ Base64.getEncoder().encodeToString(Files.readAllBytes(pkg.toPath())) + "</BinaryData>";
		}
	}

	/** The package folder's files by signature (file name without its extension). */
	private Map<String, File> packages() {
		Map<String, File> found = new LinkedHashMap<String, File>();
		File[] files = packageFolder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			Matcher matcher = PACKAGE.matcher(file.getName());
			if (file.isFile() && matcher.matches())
				found.put(matcher.group(1) + matcher.group(2), file);
		}
		return found;
	}

	/** Compares the numeric parts after the ID; a part that is not a number counts as 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 1; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(number(x, i), number(y, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static long number(String[] parts, int index) {
		try {
			return index < parts.length ? Long.parseLong(parts[index]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private File session(Map<String, String> args) {
		return new File(new File(new File(dataFolder, "uploads"), name(args.get("deviceId"))),
				name(args.get("sessionId")));
	}

	/** A key as a file name of its own: URL-encoded, with a leading dot encoded too. */
	private static String name(String key) {
		String name = URLEncoder.encode(key, StandardCharsets.UTF_8);
		return name.startsWith(".") ? "%2E" + name.substring(1) : name;
	}

	private static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		throw new IllegalArgumentException("missing element in " + parent.getNodeName());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: WebServicesServer <port|0> <dataFolder> <packageFolder> <securityKey>");
			System.exit(2);
		}
		WebServicesServer server = new WebServicesServer(Integer.parseInt(args[0]), new File(args[1]),
				new File(args[2]), args[3]);
		server.start();
		System.out.println("Web services on " + server.getBaseUrl() + " (set webServiceUrl to it)");
	}
}
