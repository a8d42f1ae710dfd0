// Stands in for the AppBooster server, which can't be had: the web services that the SDK calls on
// sdk.platform.example and sdk.vendor.example (device data, notifications, events, dictionaries, the getapps click
// link), and the files beside its data file for static.vendor.example and www.vendor.example (icons).
// Its certificate is the one of the JVM's key store (javax.net.ssl.keyStore, made by the build).
package appbooster.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * An HTTP server on port 80 and an HTTPS one on port 443 of this machine, whose data is a JSON file, read at each
 * request:
 * {"notifications": {SDK token: [notification, ...]}, "dictionaries": {language: {string id: text}}}.
 * It keeps, per device, the device data ("config_android") it receives, and the events it receives.
 */
public final class AppBoosterServer {

	// error codes of the process web service (as af_Network names them)
	private static final int NO_ERROR = 0;
	private static final int ERROR_INVALID_REQUEST = 2;
	private static final int ERROR_MISSING_TOKEN_OR_DEVICEID = 4;
	private static final int ERROR_CONFIG_MISSING = 5;

	private final Path mDataFile;
	private final Map<String, List<JSONObject>> mConfigs = new HashMap<>();
	private final List<JSONObject> mEvents = new ArrayList<>();
	private HttpServer mServer;
	private HttpsServer mSecureServer;

	/**
	 * @param notificationsFile the data file; the files beside it are served too
	 */
	public AppBoosterServer(Path notificationsFile) {
		mDataFile = notificationsFile.toAbsolutePath();
	}

	public static void main(String[] args) throws IOException {
		new AppBoosterServer(Paths.get(args[0])).start();
		System.out.println("AppBooster server on ports 80 and 443, data: " + args[0]);
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		mSecureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		try {
			mSecureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		// the web services that get the sdk token and the device id: over HTTPS only
		mSecureServer.createContext("/ws/sdk/generic/v2/process/index.php", answer(this::process));
		mSecureServer.createContext("/ws/sdk/generic/v1/notifications.php", answer(this::notifications));
		mSecureServer.createContext("/ws/sdk/generic/v1/setevents.php", answer(this::events));
		for (HttpServer server : new HttpServer[]{mServer, mSecureServer}) {
			server.createContext("/ws/generic/dictionary.php", answer(this::dictionary));
			server.createContext("/ws/sdk/generic/v1/click.php", this::click);
			server.createContext("/", this::file);
			server.start();
		}
	}

	public void stop() {
		mServer.stop(0);
		mSecureServer.stop(0);
	}

	/**
	 * @return the device data ("config_android" objects) received from a device, oldest first
	 */
	public synchronized List<JSONObject> configs(String deviceId) {
		return new ArrayList<>(mConfigs.getOrDefault(deviceId, new ArrayList<>()));
	}

	/**
	 * @return the events received (objects with "id", "e", "t" and maybe "ta"), oldest first
	 */
	public synchronized List<JSONObject> events() {
		return new ArrayList<>(mEvents);
	}

	// Device data and push token: device id and sdk token as form fields or inside the payload "p"
	private synchronized String process(Map<String, String> form) {
		final JSONObject p;
		try {
			p = new JSONObject(form.getOrDefault("p", "{}"));
		} catch (JSONException e) {
			return error(ERROR_INVALID_REQUEST);
		}
		final String device = form.getOrDefault("deviceid", p.optString("deviceid"));
		final String token = form.getOrDefault("sdktoken", p.optString("sdktoken"));
		if (device.isEmpty() || token.isEmpty()) {
			return error(ERROR_MISSING_TOKEN_OR_DEVICEID);
		}
		final JSONObject requests = p.optJSONObject("requests");
		final JSONObject config = (requests == null) ? null : requests.optJSONObject("config_android");
		if (config == null) {
			return error(mConfigs.containsKey(device) ? NO_ERROR : ERROR_CONFIG_MISSING);
		}
		mConfigs.computeIfAbsent(device, d -> new ArrayList<>()).add(config);
		return error(NO_ERROR);
	}

	// The notifications of the sdk token released after the timestamp
	private String notifications(Map<String, String> form) throws IOException, JSONException {
		final String token = form.getOrDefault("sdktoken", "");
		if (form.getOrDefault("deviceid", "").isEmpty() || token.isEmpty()) {
			return error(ERROR_MISSING_TOKEN_OR_DEVICEID);
		}
		final long after = Long.parseLong(form.getOrDefault("timestamp", "0"));
		final JSONObject byToken = data().optJSONObject("notifications");
		final JSONArray all = (byToken == null) ? null : byToken.optJSONArray(token);
		final JSONArray released = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optLong("release_date") > after) {
				released.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("error", NO_ERROR).put("notifications", released).toString();
	}

	private synchronized String events(Map<String, String> form) {
		try {
			final JSONArray events = new JSONArray(form.getOrDefault("events", ""));
			for (int i = 0; i < events.length(); i++) {
				mEvents.add(events.getJSONObject(i));
			}
			return "ACK";
		} catch (JSONException e) {
			return "ERR";
		}
	}

	// The dictionary of the language ("fr-ca", else "fr") as {language: dictionary}; nothing where there is none
	private String dictionary(Map<String, String> query) throws IOException, JSONException {
		final String lang = query.getOrDefault("lang", "");
		final JSONObject dictionaries = data().optJSONObject("dictionaries");
		if (dictionaries == null) {
			return "";
		}
		JSONObject dictionary = dictionaries.optJSONObject(lang);
		if (dictionary == null) {
			dictionary = dictionaries.optJSONObject(lang.split("-")[0]);
		}
		return (dictionary == null) ? "" : new JSONObject().put(lang, dictionary).toString();
	}

	// The click link of the getapps notifications: a redirect to the target it gives
	private void click(HttpExchange ex) throws IOException {
		final String target = form(ex).get("target");
		if (target == null) {
			send(ex, 404, new byte[0]);
		} else {
			ex.getResponseHeaders().set("Location", target);
			send(ex, 302, new byte[0]);
		}
	}

	// Anything else: the file of that path beside the data file
	private void file(HttpExchange ex) throws IOException {
		final Path dir = mDataFile.getParent();
		final Path f = dir.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		if (f.startsWith(dir) && Files.isRegularFile(f)) {
			send(ex, 200, Files.readAllBytes(f));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private JSONObject data() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(mDataFile), UTF_8));
	}

	private static String error(int code) {
		return "{\"error\":" + code + "}";
	}

	// The query's and the form body's fields
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		final Map<String, String> form = new HashMap<>();
		final String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String fields : new String[]{ex.getRequestURI().getRawQuery(), body}) {
			for (String field : (fields == null) ? new String[0] : fields.split("&")) {
				final int eq = field.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(field.substring(0, eq), UTF_8), URLDecoder.decode(field.substring(eq + 1), UTF_8));
				}
			}
		}
		return form;
	}

	private interface Answer {
		String get(Map<String, String> form) throws Exception;
	}

	// A web service answering its form's fields with a text; an error in it answers 500
	private static HttpHandler answer(Answer answer) {
		return ex -> {
			byte[] body;
			int status = 200;
			try {
				body = answer.get(form(ex)).getBytes(UTF_8);
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = String.valueOf(e).getBytes(UTF_8);
			}
			send(ex, status, body);
		};
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
