// Stand-in for the app's server, which can't be had here: the HTTP server and its request handling.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the app's server, which cannot be had here, plus the part of
 * Twitter's API that Twitterapp's twitter4j calls use. It keeps what the app sends in memory and
 * answers from it (see Store and TwitterApi). Only the JDK is used, so it also runs on its own:
 * java -cp target/classes appserver.AppServer [port]
 */
public class AppServer {

	public static final int DEFAULT_PORT = 18585;

	private static AppServer running;

	/** A call's work: returns an Answer, a String (plain text) or anything else (as JSON). */
	interface Call {
		Object answer(Request request) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Call> calls = new HashMap<>();
	/** Stored files by their path under the server address: pictures, chat images, audio. */
	final Map<String, byte[]> files = new HashMap<>();
	final Store store = new Store(this);
	final TwitterApi twitter = new TwitterApi();

	private AppServer(int port) throws IOException {
		store.addCalls(calls);
		twitter.addCalls(calls);
		calls.put("forgot_password.php", request -> new Answer(200, "text/html; charset=UTF-8",
				"<html><body><h1>Forgot your password?</h1>"
						+ "<p>Write to the support team from your account's email address.</p></body></html>"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.setExecutor(Executors.newFixedThreadPool(8, task -> {
			Thread thread = new Thread(task, "appserver");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized AppServer start(int port) {
		if (running == null) {
			try {
				running = new AppServer(port);
			} catch (IOException ex) {
				throw new UncheckedIOException("cannot start the app server on port " + port, ex);
			}
		}
		return running;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("App server on http://localhost:" + appServer.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			Request request = new Request(exchange);
			Call call = calls.get(request.path);
			Object result;
			// One lock for all data: calls may come in at once on the pool's threads.
			synchronized (this) {
				if (call != null) {
					result = call.answer(request);
				} else if (files.containsKey(request.path) && "GET".equals(request.method)) {
					result = new Answer(200, contentType(request.path), files.get(request.path));
				} else {
					result = new Answer(404, "text/plain; charset=UTF-8", "not found: /" + request.path);
				}
			}
			if (result instanceof Answer)
				answer = (Answer) result;
			else if (result instanceof String)
				answer = new Answer(200, "text/plain; charset=UTF-8", (String) result);
			else
				answer = Answer.json(result);
		} catch (Exception ex) {
			answer = new Answer(500, "text/plain; charset=UTF-8", ex.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		for (Map.Entry<String, String> header : answer.headers.entrySet())
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		if (answer.body.length > 0)
			exchange.getResponseBody().write(answer.body);
		exchange.close();
	}

	private static String contentType(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
			return "image/jpeg";
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".gif"))
			return "image/gif";
		if (name.endsWith(".mp3"))
			return "audio/mpeg";
		if (name.endsWith(".3gp"))
			return "audio/3gpp";
		return "application/octet-stream";
	}

	/** An answer with its status, content type, body and extra headers. */
	static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Answer(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Answer json(Object value) {
			return new Answer(200, "application/json; charset=UTF-8", Json.write(value));
		}

		Answer header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** A file part of a multipart/form-data body. */
	static final class Part {
		final String filename;
		final byte[] bytes;

		Part(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}

		/** The file name's extension ("jpg"), or "" if it has none. */
		String extension() {
			int dot = filename == null ? -1 : filename.lastIndexOf('.');
			return dot < 0 ? "" : filename.substring(dot + 1);
		}
	}

	/** A request: path under "/", form and query parameters, headers, body, file parts. */
	static final class Request {
		final String method;
		final String path;
		final byte[] body;
		private final HttpExchange exchange;
		private final Map<String, String> params = new HashMap<>();
		private final Map<String, Part> parts = new HashMap<>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath().substring(1);
			body = exchange.getRequestBody().readAllBytes();
			readForm(exchange.getRequestURI().getRawQuery());
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				readForm(new String(body, StandardCharsets.UTF_8));
			else if (type != null && type.startsWith("multipart/form-data"))
				readParts(type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		}

		String param(String name) {
			return params.get(name);
		}

		String param(String name, String otherwise) {
			String value = params.get(name);
			return value != null ? value : otherwise;
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		String cookie(String name) {
			List<String> headers = exchange.getRequestHeaders().get("Cookie");
			if (headers != null)
				for (String header : headers)
					for (String cookie : header.split(";")) {
						String[] pair = cookie.trim().split("=", 2);
						if (pair.length == 2 && pair[0].equals(name))
							return pair[1];
					}
			return null;
		}

		Part part(String name) {
			return parts.get(name);
		}

		private void readForm(String form) {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
			}
		}

		/** Parts are "--boundary CRLF headers CRLF CRLF data CRLF", ended by "--boundary--". */
		private void readParts(String boundary) {
			byte[] dashBoundary = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, dashBoundary, 0);
			while (at >= 0) {
				int headersStart = at + dashBoundary.length + 2;
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
				if (headersEnd < 0 || next < 0 || headersEnd > next)
					break;
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				String name = attribute(headers, "name");
				byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next);
				if (name != null) {
					String filename = attribute(headers, "filename");
					if (filename == null)
						params.put(name, new String(data, StandardCharsets.UTF_8));
					else
						parts.put(name, new Part(filename, data));
				}
				at = next + 2;
			}
		}

		/** name="value" from a part's Content-Disposition header. */
		private static String attribute(String headers, String name) {
			String key = " " + name + "=\"";
			int start = headers.indexOf(key);
			if (start < 0)
				start = headers.indexOf(key = ";" + name + "=\"");
			if (start < 0)
				return null;
			start += key.length();
			return headers.substring(start, headers.indexOf('"', start));
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++)
					if (data[i + j] != pattern[j])
						continue outer;
				return i;
			}
			return -1;
		}

		static String decode(String text) {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		}
	}
}
