// Stand-in for the expressway operator's HTTP API server (not part of the app): answers the app's api_* URLs on
// localhost from the invented stretch of expressway in stubs/apiserver/expressway.json and serves the files beside
// it under /files/ (cctv-01.mp4 is only an MP4 header, no frames: the app just hands its URL to a VideoView).
// Posted incident reports live in memory, their photos in a temp folder served under /photos/.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
	public static final int PORT = 18431;
	static final Path DIR = Paths.get("stubs", "apiserver");
	/** A report counts for a stretch when it lies this close to one of its polyline points. */
	static final double NEAR_KM = 2;
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final String NUMBER = "-?\\d+(\\.\\d*)?(E-?\\d+)?";

	private final HttpServer server;
	private final String base;
	private final Map<String, Object> data;
	private final List<Map<String, Object>> plazas, links;
	private final Path photos = Files.createTempDirectory("apiserver-photos");
	private final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		System.out.println("Expressway API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : PORT).base);
	}

	public static ApiServer start(int port) throws IOException {
		return start(port, DIR.resolve("expressway.json"));
	}

	/** Reads the data file once; served files still come from stubs/apiserver. */
	@SuppressWarnings("unchecked")
	public static ApiServer start(int port, Path dataFile) throws IOException {
		return new ApiServer(port, (Map<String, Object>) Json.parse(Files.readString(dataFile)));
	}

	public void stop() {
		server.stop(0);
	}

	private ApiServer(int port, Map<String, Object> data) throws IOException {
		this.data = data;
		plazas = list("plazas");
		links = list("links");
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null) {
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		boolean keyOk = data.get("key").equals(q.get("key"));
		List<Object> out = new ArrayList<>();
		int[] ends = ends(q.get("a"), q.get("b")); // the stretch of the three traveltime answers
		switch (path) {
		case "/api/pintype":
			if (!keyOk) {
				send(ex, 403, "wrong key");
				return;
			}
			switch (String.valueOf(q.get("type"))) {
			case "cctv":
				for (Map<String, Object> c : list("cctv")) {
					boolean vdo = c.containsKey("vdo");
					Map<String, Object> item = item(c, "detail", vdo ? "vdo" : "picture");
					item.put(vdo ? "vdo" : "picture_link", base + "/files/" + c.get(vdo ? "vdo" : "picture"));
					out.add(item);
				}
				break;
			case "tollplaza":
				for (Map<String, Object> p : plazas) out.add(item(p, "detail", "text"));
				break;
			case "vms":
				for (Map<String, Object> v : list("vms")) out.add(item(v, "message", "text"));
				break;
			case "accident":
				out.addAll(reports);
				break;
			default:
				send(ex, 400, "unknown type");
				return;
			}
			json(ex, 200, out);
			return;
		case "/api/emergency":
			if (keyOk) json(ex, 200, data.get("emergency"));
			else send(ex, 403, "wrong key");
			return;
		case "/api/traveltime/pins":
			if (!keyOk) {
				send(ex, 403, "wrong key");
				return;
			}
			for (Map<String, Object> p : plazas) {
				out.add(map("id", p.get("id"), "name_en", p.get("name_en"), "name_th", p.get("name_th"),
						"lat", Json.write(p.get("lat")), "lng", Json.write(p.get("lng"))));
			}
			json(ex, 200, out);
			return;
		case "/api/highway/direction":
			if (!data.get("highway").equals(q.get("highway"))) {
				send(ex, 404, "unknown highway");
				return;
			}
			List<Object> asc = new ArrayList<>(), desc = new ArrayList<>();
			for (Map<String, Object> link : links) {
				asc.add(map("polyllink", points(link, false), "speedasc", speed(link, "asc")));
				desc.add(0, map("polyllink", points(link, true), "speeddesc", speed(link, "desc")));
			}
			json(ex, 200, map("datajson", List.of(map("linkdataasc", asc, "linkdatadesc", desc))));
			return;
		case "/api/traveltime/route":
			if (ends == null) break;
			for (Map<String, Object> link : stretch(ends)) {
				out.add(map("polyllink", points(link, ends[0] > ends[1]), "speed", String.valueOf(speed(link, dir(ends)))));
			}
			json(ex, 200, map("linkdata", out));
			return;
		case "/api/traveltime/time":
			if (ends == null) break;
			// minutes rounded to the nearest whole minute
			double minutes = 0;
			for (Map<String, Object> link : stretch(ends)) minutes += num(link.get("km")) / num(link.get("speed_" + dir(ends))) * 60;
			send(ex, 200, String.valueOf(Math.round(minutes)));
			return;
		case "/api/traveltime/accident":
			if (ends == null) break;
			for (Map<String, Object> r : reports) {
				if (near(r, stretch(ends))) out.add(map("lat", r.get("item_lat"), "lng", r.get("item_lng"), "topic", r.get("topic"), "picture_link", r.get("picture_link")));
			}
			json(ex, 200, out);
			return;
		case "/api/login":
			if (!keyOk) json(ex, 200, map("code", "403", "description", "Wrong API key"));
			else if (q.get("password") != null && q.get("password").equals(((Map<?, ?>) data.get("users")).get(q.get("user")))) json(ex, 200, map("code", "200"));
			else json(ex, 200, map("code", "401", "description", "th".equals(q.get("l")) ? "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง" : "Wrong user name or password"));
			return;
		case "/api/accident/post":
			post(ex);
			return;
		case "/api/relatedapp":
			for (Map<String, Object> app : list("related")) {
				out.add(map("thumb", base + "/files/" + app.get("thumb"), "title", app.get("title"), "description", app.get("description"), "android_app_url", app.get("android_app_url")));
			}
			json(ex, 200, out);
			return;
		default:
			String name = path.substring(path.lastIndexOf('/') + 1);
			Path file = path.startsWith("/files/") ? DIR.resolve(name) : path.startsWith("/photos/") ? photos.resolve(name) : null;
			if (file != null && Files.isRegularFile(file)) {
				send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file));
			} else {
				send(ex, 404, "not found");
			}
			return;
		}
		send(ex, 400, "same or unknown place");
	}

	/** Checks the multipart form, then keeps the report (already in its api_pintype accident shape) and its photo. */
	private void post(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = multipart(ex);
		String topic = field(parts, "topic"), description = field(parts, "description"), lat = field(parts, "lat"), lng = field(parts, "lng");
		byte[] photo = parts.get("photo");
		String error = null;
		if (!data.get("key").equals(field(parts, "key"))) {
			json(ex, 200, map("code", "403", "description", "Wrong API key"));
			return;
		}
		if (topic.isEmpty() || description.isEmpty()) {
			error = "Topic and description are required";
		} else if (!lat.matches(NUMBER) || !lng.matches(NUMBER)) {
			error = "lat and lng must be numbers";
		} else if (photo == null || photo.length == 0) {
			error = "A photo is required";
		}
		if (error != null) {
			json(ex, 200, map("code", "400", "description", error));
			return;
		}
		String name = "report-" + (reports.size() + 1) + ".jpg";
		Files.write(photos.resolve(name), photo);
		reports.add(map("item_lat", num(lat), "item_lng", num(lng), "item_name_en", topic, "item_name_th", topic, "item_detail_en", description,
				"item_detail_th", description, "content_type", "picture", "picture_link", base + "/photos/" + name, "topic", topic));
		json(ex, 200, map("code", "200"));
	}

	/** Form parts by name, each body as its bytes. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(ex.getRequestBody().readAllBytes(), ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			Matcher m = NAME.matcher(part.substring(0, head));
			if (m.find()) parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
		}
		return parts;
	}

	/** A text field, URL-decoded as the app encodes topic and description. */
	private static String field(Map<String, byte[]> parts, String name) {
		return parts.get(name) == null ? "" : URLDecoder.decode(new String(parts.get(name), UTF_8), UTF_8).trim();
	}

	/** Plaza indexes {a, b}, or null when one is unknown or both are the same. */
	private int[] ends(String a, String b) {
		int ia = -1, ib = -1;
		for (int i = 0; i < plazas.size(); i++) {
			if (plazas.get(i).get("id").equals(a)) ia = i;
			if (plazas.get(i).get("id").equals(b)) ib = i;
		}
		return ia < 0 || ib < 0 || ia == ib ? null : new int[] { ia, ib };
	}

	private static String dir(int[] ends) {
		return ends[0] < ends[1] ? "asc" : "desc";
	}

	/** The links from plaza a to plaza b in the order they are driven. */
	private List<Map<String, Object>> stretch(int[] ends) {
		List<Map<String, Object>> out = new ArrayList<>(links.subList(Math.min(ends[0], ends[1]), Math.max(ends[0], ends[1])));
		if (ends[0] > ends[1]) Collections.reverse(out);
		return out;
	}

	private static boolean near(Map<String, Object> report, List<Map<String, Object>> stretch) {
		double lat = num(report.get("item_lat")), lng = num(report.get("item_lng"));
		for (Map<String, Object> link : stretch) {
			for (Object p : (List<?>) link.get("points")) {
				double plat = num(((List<?>) p).get(0)), plng = num(((List<?>) p).get(1));
				double x = Math.toRadians(plng - lng) * Math.cos(Math.toRadians((plat + lat) / 2)), y = Math.toRadians(plat - lat);
				if (Math.hypot(x, y) * 6371 <= NEAR_KM) return true;
			}
		}
		return false;
	}

	private static List<Object> points(Map<String, Object> link, boolean reversed) {
		List<Object> out = new ArrayList<>();
		for (Object p : (List<?>) link.get("points")) out.add(map("point", map("lat", ((List<?>) p).get(0), "lng", ((List<?>) p).get(1))));
		if (reversed) Collections.reverse(out);
		return out;
	}

	/** Whole km/h, as the app parses speeds with Integer.parseInt. */
	private static long speed(Map<String, Object> link, String dir) {
		return Math.round(num(link.get("speed_" + dir)));
	}

	private static Map<String, Object> item(Map<String, Object> src, String detail, String contentType) {
		return map("item_lat", src.get("lat"), "item_lng", src.get("lng"), "item_name_en", src.get("name_en"), "item_name_th", src.get("name_th"),
				"item_detail_en", src.get(detail + "_en"), "item_detail_th", src.get(detail + "_th"), "content_type", contentType);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static double num(Object o) {
		return Double.parseDouble(String.valueOf(o));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	private static void json(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
