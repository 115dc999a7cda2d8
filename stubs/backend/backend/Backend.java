/*
 * Backend replacement (stubs/, not the app's real backend, which cannot be had here): a small
 * HTTP server on this machine's loopback that answers the app's calls
 * (GET {serverUrl}{service}.json?...) from the seed data in stubs/seed.json plus what the app
 * sends it, keeping that state while it runs, and serves the interface images
 * ({serverUiUrl}NAME.png) as plain one-colour placeholders.
 *
 * The calls are registered by the classes beside this one, one class per part of the app.
 * Settings (system properties): backend.port (default 0: any free port), backend.seed (default
 * stubs/seed.json). shared() starts one server per JVM and points the app at it through
 * logograb.serverUrl and logograb.serverUiUrl.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

	/** One backend call: answers a request with a JSONObject or a JSONArray. */
	public interface Call {
		Object answer(Request request) throws Exception;
	}

	/** Thrown by a call to answer with an HTTP error status. */
	public static class Refused extends RuntimeException {
		final int status;

		public Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** What the app sent: the service, the query parameters, and the body of a POST. */
	public static class Request {
		public final String service;
		public final String method;
		public final Map<String, String> params;
		public final String contentType;
		public final byte[] body;

		Request(String service, String method, Map<String, String> params, String contentType, byte[] body) {
			this.service = service;
			this.method = method;
			this.params = params;
			this.contentType = contentType;
			this.body = body;
		}

		/** The parameter, or null when the app did not send it. */
		public String param(String name) {
			return params.get(name);
		}

		/** The parameter as a number; a missing or malformed one refuses the call. */
		public int intParam(String name) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (NumberFormatException e) {
				throw new Refused(400, "parameter " + name + " is not a number");
			}
		}

		/** The signed-in user the app sent, or -1 without one. */
		public int userId() {
			return params.containsKey("mobileUserId") ? intParam("mobileUserId") : -1;
		}
	}

	private static Backend shared;

	/** The data: the seed's arrays, changed by the calls while the server runs. */
	public final JSONObject db;
	private final HttpServer http;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final String base;
	private final String seed;

	public Backend(int port, String seedPath) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)
				.replace("\"ui/", "\"" + base + "ui/");
		db = new JSONObject(seed);
		http.createContext("/mobileapp/", this::serveCall);
		http.createContext("/ui/", this::serveImage);
		http.createContext("/files/", this::serveFile);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		StartCalls.register(this);
		GrabCalls.register(this);
		FeedCalls.register(this);
		BrandCalls.register(this);
		UserCalls.register(this);
		http.start();
	}

	/** The one server of this JVM, started on first use, with the app pointed at it. */
	public static synchronized Backend shared() throws IOException, JSONException {
		if (shared == null) {
			shared = new Backend(Integer.getInteger("backend.port", 0),
					System.getProperty("backend.seed", "stubs/seed.json"));
			System.setProperty("logograb.serverUrl", shared.serverUrl());
			System.setProperty("logograb.serverUiUrl", shared.base + "ui/");
		}
		return shared;
	}

	public String serverUrl() {
		return base + "mobileapp/";
	}

	public void register(String service, Call call) {
		calls.put(service, call);
	}

	/** Keeps bytes (an uploaded photo) and gives the address they are served at. */
	public synchronized String putFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return base + "files/" + name;
	}

	/** Puts the data back as the seed has it. */
	public synchronized void reset() throws JSONException {
		JSONObject fresh = new JSONObject(seed);
		JSONArray names = db.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			db.remove(names.getString(i));
		}
		for (Iterator<String> keys = fresh.keys(); keys.hasNext();) {
			String key = keys.next();
			db.put(key, fresh.get(key));
		}
	}

	/**
	 * The data as text: a caller with org.json classes of its own (a test in Robolectric's
	 * sandbox) reads it so.
	 */
	public synchronized String data() {
		return db.toString();
	}

	public void stop() {
		http.stop(0);
	}

	private void serveCall(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/mobileapp/".length());
		int dot = name.lastIndexOf('.');
		String service = dot < 0 ? name : name.substring(0, dot);
		Call call = calls.get(service);
		try {
			if (call == null) {
				throw new Refused(404, "no call " + service);
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Request request = new Request(service, exchange.getRequestMethod(),
					query(exchange.getRequestURI().getRawQuery()),
					exchange.getRequestHeaders().getFirst("Content-Type"), body);
			Object answer;
			synchronized (this) {
				answer = call.answer(request);
			}
			send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Refused e) {
			send(exchange, e.status, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		byte[] bytes;
		synchronized (this) {
			bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
		}
		if (bytes == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "image/jpeg", bytes);
		}
	}

	/**
	 * A 32x32 image of one colour: green for an on state, grey for an off state, and for any
	 * other name a colour of its own, taken from the name.
	 */
	private void serveImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/ui/".length());
		int rgb;
		if (name.contains("_on")) {
			rgb = 0x2E9E4F;
		} else if (name.contains("_off")) {
			rgb = 0x9E9E9E;
		} else {
			float hue = (name.hashCode() & 0xFFFF) / 65536f;
			rgb = java.awt.Color.HSBtoRGB(hue, 0.6f, 0.8f) & 0xFFFFFF;
		}
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The element of the db array with that id, or null. */
	public JSONObject find(String array, int id) throws JSONException {
		JSONArray items = db.getJSONArray(array);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("id") == id) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** One more than the highest id of the db array. */
	public int nextId(String array) throws JSONException {
		JSONArray items = db.getJSONArray(array);
		int max = 0;
		for (int i = 0; i < items.length(); i++) {
			max = Math.max(max, items.getJSONObject(i).getInt("id"));
		}
		return max + 1;
	}

	/** Starts the server on its own and prints where it answers, until the process ends. */
	public static void main(String[] args) throws Exception {
		Backend backend = shared();
		System.out.println("Backend replacement at " + backend.serverUrl() + " (interface images at "
				+ System.getProperty("logograb.serverUiUrl") + ")");
		Thread.currentThread().join();
	}
}
