/*
 * Plain stand-in for the ECS middleware that both applets talk to over HTTPS. The real server
 * passes solutions on to other machines that compile and run them; this one is not a rebuild of
 * it. It keeps exercises, solutions, results and evaluations in memory and, for each posted
 * solution, queues a final Result holding the program the compute service would receive (the
 * exercise's text/plain elements in their order, with the solution's modifications put in).
 * It computes nothing else.
 * Usage: EcsStandIn <port> [data folder with exercises/, solutions/, results/, evaluations/ of <id>.json]
 * Serves https://127.0.0.1:<port>/numlab/... and /sys/... with the key in standin.jks beside it.
 */
package ecs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class EcsStandIn {

	private static final char[] PASSWORD = "standin".toCharArray();

	// collection name -> id -> stored JSON, each in insertion order
	private final Map<String, Map<String, JSONObject>> store = new HashMap<>();
	// result ids not yet taken from results/fifo/
	private final ArrayDeque<String> fifo = new ArrayDeque<>();
	// events not yet taken from /sys/events/fifo/
	private JSONArray events = new JSONArray();
	private boolean subscribed;
	private int next;

	public static void main(String[] args) throws Exception {
		HttpsServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("ECS stand-in on https://localhost:" + server.getAddress().getPort());
	}

	/** Starts a stand-in on 127.0.0.1 (port 0 picks a free one), loading the data folder if given. */
	public static HttpsServer start(int port, File data) throws Exception {
		EcsStandIn ecs = new EcsStandIn();
		if (data != null)
			ecs.load(data);
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = EcsStandIn.class.getResourceAsStream("standin.jks")) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ecs::handle);
		server.start();
		return server;
	}

	private void load(File data) throws IOException {
		for (File dir : data.listFiles(File::isDirectory)) {
			File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
			Arrays.sort(files);
			for (File f : files)
				collection(dir.getName()).put(f.getName().replaceFirst("\\.json$", ""),
						new JSONObject(Files.readString(f.toPath())));
		}
	}

	private Map<String, JSONObject> collection(String name) {
		return store.computeIfAbsent(name, n -> new LinkedHashMap<>());
	}

	private String add(String name, JSONObject item) {
		Map<String, JSONObject> items = collection(name);
		String id;
		do
			id = "" + ++next;
		while (items.containsKey(id));
		items.put(id, item);
		return id;
	}

	// One handler on the default (single) thread, so no request overlaps another.
	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.startsWith("/sys/"))
				handleSys(ex, method, path.substring(5), body);
			else if (path.startsWith("/numlab/"))
				handleNumlab(ex, method, path, path.substring(8).split("/"), body);
			else
				send(ex, 404, "");
		}
		catch (RuntimeException e) { // bad JSON and the like; never a 500, which the client repeats forever
			send(ex, 400, String.valueOf(e.getMessage()));
		}
	}

	private void handleSys(HttpExchange ex, String method, String what, String body) throws IOException {
		if (method.equals("GET") && what.equals("memberships"))
			send(ex, 200, "[]");
		else if (method.equals("POST") && what.equals("configs")) {
			subscribed = new JSONObject(body).optBoolean("participant_events");
			send(ex, 200, "");
		}
		else if (method.equals("POST") && what.equals("events/fifo")) {
			send(ex, 200, events.toString());
			events = new JSONArray();
		}
		else
			send(ex, 404, "");
	}

	private void handleNumlab(HttpExchange ex, String method, String path, String[] seg, String body)
			throws IOException {
		Map<String, JSONObject> items = collection(seg[0]);
		if (method.equals("GET") && seg.length == 1) {
			StringBuilder list = new StringBuilder();
			for (String id : items.keySet())
				list.append("numlab/").append(seg[0]).append('/').append(id).append('\n');
			ex.getResponseHeaders().set("Content-Type", "text/uri-list; charset=utf-8");
			send(ex, 200, list.toString());
		}
		else if (method.equals("GET") && seg.length == 2)
			sendItem(ex, items.get(seg[1]));
		else if (method.equals("DELETE") && seg.length == 2)
			sendItem(ex, items.remove(seg[1]));
		else if (method.equals("POST") && seg.length == 2 && seg[0].equals("results") && seg[1].equals("fifo")) {
			JSONObject result = null;
			while (result == null && !fifo.isEmpty()) // skips results already deleted
				result = items.remove(fifo.poll());
			send(ex, 200, result == null ? "" : result.toString());
		}
		else if (method.equals("POST") && seg.length == 1) {
			JSONObject item = new JSONObject(body);
			if (!seg[0].equals("exercises") && !compute(item.getJSONObject("Solution"))) {
				send(ex, 404, "unknown exercise");
				return;
			}
			ex.getResponseHeaders().set("Location", path + "/" + add(seg[0], item));
			send(ex, 201, "");
		}
		else
			send(ex, 404, "");
	}

	// Queues the final Result of a solution: its ID and the program the compute service would get.
	private boolean compute(JSONObject solution) {
		String exercise = solution.getString("exercise");
		JSONObject ex = collection("exercises").get(exercise.substring(exercise.lastIndexOf('/') + 1));
		if (ex == null)
			return false;
		Map<String, String> mods = new HashMap<>();
		JSONArray changed = solution.getJSONObject("exerciseModifications").getJSONArray("elements");
		for (int i = 0; i < changed.length(); i++)
			mods.put(changed.getJSONObject(i).getString("identifier"), changed.getJSONObject(i).getString("value"));
		StringBuilder program = new StringBuilder();
		JSONArray elements = ex.getJSONObject("Exercise").getJSONArray("elements");
		for (int i = 0; i < elements.length(); i++) {
			JSONObject el = elements.getJSONObject(i);
			if ("text/plain".equals(el.optString("MIMEtype")))
				program.append(mods.getOrDefault(el.optString("identifier"), el.optString("value")));
		}
		JSONObject result = new JSONObject().put("Result", new JSONObject()
				.put("Solution", new JSONObject().put("ID", solution.get("ID")))
				.put("status", "final")
				.put("elements", new JSONArray().put(new JSONObject().put("identifier", "program")
						.put("name", "program").put("MIMEtype", "text/plain").put("value", program.toString()))));
		String id = add("results", result);
		fifo.add(id);
		if (subscribed)
			events.put(new JSONObject().put("ressource", "numlab/results/" + id).put("status", "created"));
		return true;
	}

	private void sendItem(HttpExchange ex, JSONObject item) throws IOException {
		if (item == null)
			send(ex, 404, "");
		else
			send(ex, 200, item.toString());
	}

	private void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().putIfAbsent("Content-Type", List.of("application/json; charset=utf-8"));
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
