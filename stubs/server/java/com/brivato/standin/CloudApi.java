// Stand-in for the maker's cloud API server (BaseURL.BASE_URL, "https://api.example/App/"): the
// account, cloud drawing and cloud font actions that com.brivato.http.BaseAPI calls, served by
// the stand-in HTTP server (ServerStandIn) under "/App/".
package com.brivato.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivato.http.BaseURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every action takes the POST parameters BaseAPI sends (a form, or multipart when a file goes
 * with them) and answers JSON: {"code":0,"msg":"ok","data":...}, or {"code":1,"msg":reason} when
 * it refuses (wrong password, unknown id, code or font).
 *
 * The users come from cloud-users.json in the data folder (each with the lowercase MD5 of its
 * password, which is what Login sends; user "demo" has the password "demo123"). All else lives in
 * memory while the server runs. BaseAPI sends no token, so a client is known by the "device"
 * parameter every request carries: Login binds the device to the user that updateinfo changes,
 * and drawings and fonts belong to the device that uploaded them. A shared drawing is found by its
 * code from any device. The files behind the answers' "url" (a downloaded drawing, a thumbnail, a
 * font) are served by GET under /App/files/.
 */
public class CloudApi {
	private static final String ROOT = "/App/";
	private static final String FILES = ROOT + "files/";
	private static final String[] ACTIONS = {BaseURL.ACTION_LOGIN_LOGIN, BaseURL.ACTION_LOGIN_LOGOUT,
			BaseURL.ACTION_LOGIN_CHECKPWD, BaseURL.ACTION_LOGIN_UPDATEINFO,
			BaseURL.ACTION_CLOUD_DRAWING_RENEWSHARE, BaseURL.ACTION_CLOUD_DRAWING_UPLOADDWGFILE,
			BaseURL.ACTION_CLOUD_DRAWING_SHAREFILE, BaseURL.ACTION_CLOUD_DRAWING_DOWNLOADFILE,
			BaseURL.ACTION_CLOUD_DRAWING_FILELIST, BaseURL.ACTION_CLOUD_DRAWING_DELETEFILE,
			BaseURL.ACTION_CLOUD_DRAWING_CANCELSHARE, BaseURL.ACTION_CLOUD_DRAWING_THUMBNIAL,
			BaseURL.ACTION_CLOUD_FONT_FONTLIST, BaseURL.ACTION_CLOUD_FONT_UPLOADFONT,
			BaseURL.ACTION_CLOUD_FONT_UPLOADFONT2, BaseURL.ACTION_CLOUD_FONT_DELETEFONT,
			BaseURL.ACTION_CLOUD_FONT_REQFONT};
	private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int CODE_LENGTH = 6;
	private static final int THUMBNAIL_SIZE = 128;
	private static final int THUMBNAIL_MARGIN = 8;

	/** user name -> user (id, username, password, nickname) */
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** device -> user name logged in from it */
	private final Map<String, String> logins = new HashMap<String, String>();
	private final Map<String, Drawing> drawings = new LinkedHashMap<String, Drawing>();
	private final Map<String, Font> fonts = new LinkedHashMap<String, Font>();
	/** key under /App/files/ -> file */
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final SecureRandom random = new SecureRandom();
	private int lastId = 0;

	private static class Drawing {
		final String id;
		final String device;
		final String name;
		final byte[] content;
		final String hash;
		final String time;
		final String fileKey;
		String thumbnailKey;
		String shareId = "";
		String code = "";
		String password = "";

		Drawing(String id, String device, String name, byte[] content, String fileKey) {
			this.id = id;
			this.device = device;
			this.name = name;
			this.content = content;
			this.hash = md5(content);
			this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			this.fileKey = fileKey;
		}

		/** The fields of a drawing in the list (CloudDrawingInfo). */
		JSONObject toJson() {
			JSONObject json = new JSONObject(true);
			json.put("id", id);
			json.put("name", name);
			json.put("size", content.length);
			json.put("hash", hash);
			json.put("time", time);
			json.put("shareId", shareId);
			json.put("code", code);
			json.put("password", password);
			return json;
		}
	}

	private static class Font {
		final String id;
		final String device;
		final String name;
		/** size and hash announced by uploadfont; the file must match them */
		final String announcedSize;
		final String announcedHash;
		final String fileKey;
		byte[] content;

		Font(String id, String device, String name, String announcedSize, String announcedHash, String fileKey) {
			this.id = id;
			this.device = device;
			this.name = name;
			this.announcedSize = announcedSize;
			this.announcedHash = announcedHash;
			this.fileKey = fileKey;
		}

		/** The fields of a font in the list (CloudFontInfo). */
		JSONObject toJson() {
			JSONObject json = new JSONObject(true);
			json.put("id", id);
			json.put("name", name);
			json.put("size", content.length);
			json.put("hash", md5(content));
			return json;
		}
	}

	private static class StoredFile {
		final byte[] content;
		final String contentType;

		StoredFile(byte[] content, String contentType) {
			this.content = content;
			this.contentType = contentType;
		}
	}

	/** The parameters of one request: text fields and uploaded files by name. */
	private static class Request {
		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		final Map<String, byte[]> fileContents = new HashMap<String, byte[]>();

		String field(String name) {
			return fields.get(name);
		}
	}

	private CloudApi(File usersFile) {
		try {
			String text = new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8);
			for (Object user : JSON.parseArray(text)) {
				users.put(((JSONObject) user).getString("username"), (JSONObject) user);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Registers a context for every BaseURL action under "/App/" and the one serving files. */
	public static void register(HttpServer server, File dataDir) {
		final CloudApi api = new CloudApi(new File(dataDir, "cloud-users.json"));
		for (final String action : ACTIONS) {
			server.createContext(ROOT + action, exchange -> api.handle(exchange, action));
		}
		server.createContext(FILES, api::serveFile);
	}

	private void handle(HttpExchange exchange, String action) throws IOException {
		Request request = readRequest(exchange);
		String filesUrl = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + FILES;
		JSONObject answer;
		synchronized (this) {
			answer = answer(action, request, filesUrl);
		}
		ServerStandIn.send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		StoredFile file;
		synchronized (this) {
			file = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
		}
		if (file == null) {
			ServerStandIn.send(exchange, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			ServerStandIn.send(exchange, 200, file.contentType, file.content);
		}
	}

	private JSONObject answer(String action, Request request, String filesUrl) throws IOException {
		String device = request.field("device");
		switch (action) {
			case BaseURL.ACTION_LOGIN_LOGIN: {
				JSONObject user = users.get(request.field("username"));
				if (user == null || !user.getString("password").equals(request.field("password"))) {
					return error("wrong user name or password");
				}
				logins.put(device, user.getString("username"));
				return success(userInfo(user));
			}
			case BaseURL.ACTION_LOGIN_LOGOUT: {
				String loggedIn = logins.get(device);
				if (loggedIn == null || !loggedIn.equals(request.field("username"))) {
					return error("not logged in");
				}
				logins.remove(device);
				return success(null);
			}
			case BaseURL.ACTION_LOGIN_CHECKPWD: {
				JSONObject user = users.get(request.field("username"));
				if (user == null || !user.getString("password").equals(request.field("password"))) {
					return error("wrong password");
				}
				return success(null);
			}
			case BaseURL.ACTION_LOGIN_UPDATEINFO: {
				JSONObject user = users.get(logins.get(device));
				if (user == null) {
					return error("not logged in");
				}
				user.put("nickname", request.field("nickname"));
				if (request.field("password") != null) {
					user.put("password", request.field("password"));
				}
				return success(userInfo(user));
			}
			case BaseURL.ACTION_CLOUD_DRAWING_UPLOADDWGFILE: {
				byte[] content = request.fileContents.get("file");
				if (content == null) {
					return error("no file");
				}
				Drawing drawing = new Drawing(nextId(), device, request.fileNames.get("file"), content, newKey());
				drawings.put(drawing.id, drawing);
				files.put(drawing.fileKey, new StoredFile(content, "application/octet-stream"));
				return success(drawing.toJson());
			}
			case BaseURL.ACTION_CLOUD_DRAWING_FILELIST: {
				JSONArray list = new JSONArray();
				for (Drawing drawing : drawings.values()) {
					if (drawing.device.equals(device)) {
						list.add(drawing.toJson());
					}
				}
				return success(list);
			}
			case BaseURL.ACTION_CLOUD_DRAWING_DELETEFILE: {
				Drawing drawing = ownDrawing(device, request.field("id"));
				if (drawing == null) {
					return error("unknown drawing");
				}
				drawings.remove(drawing.id);
				files.remove(drawing.fileKey);
				if (drawing.thumbnailKey != null) {
					files.remove(drawing.thumbnailKey);
				}
				return success(null);
			}
			case BaseURL.ACTION_CLOUD_DRAWING_THUMBNIAL: {
				Drawing drawing = ownDrawing(device, request.field("id"));
				if (drawing == null) {
					return error("unknown drawing");
				}
				if (drawing.thumbnailKey == null) {
					drawing.thumbnailKey = newKey();
					files.put(drawing.thumbnailKey, new StoredFile(thumbnail(drawing.content), "image/png"));
				}
				JSONObject data = new JSONObject(true);
				data.put("id", drawing.id);
				data.put("url", filesUrl + drawing.thumbnailKey);
				return success(data);
			}
			case BaseURL.ACTION_CLOUD_DRAWING_RENEWSHARE: {
				// The drawing is named by its file name and the MD5 of its file's MD5; a new share
				// id ends any share it had.
				for (Drawing drawing : drawings.values()) {
					if (drawing.device.equals(device) && drawing.name.equals(request.field("name"))
							&& md5(drawing.hash.getBytes(StandardCharsets.UTF_8)).equals(request.field("hash"))) {
						drawing.shareId = newKey();
						drawing.code = "";
						drawing.password = "";
						return success(drawing.toJson());
					}
				}
				return error("unknown drawing");
			}
			case BaseURL.ACTION_CLOUD_DRAWING_SHAREFILE: {
				for (Drawing drawing : drawings.values()) {
					if (drawing.device.equals(device) && !drawing.shareId.isEmpty()
							&& drawing.shareId.equals(request.field("id"))) {
						drawing.code = newCode();
						drawing.password = request.field("password") != null ? request.field("password") : "";
						return success(drawing.toJson());
					}
				}
				return error("unknown share id");
			}
			case BaseURL.ACTION_CLOUD_DRAWING_DOWNLOADFILE: {
				Drawing drawing = sharedDrawing(null, request.field("code"));
				if (drawing == null) {
					return error("unknown share code");
				}
				// BaseAPI sends the MD5 of the password; a share without a password takes any.
				if (!drawing.password.isEmpty()
						&& !md5(drawing.password.getBytes(StandardCharsets.UTF_8)).equals(request.field("password"))) {
					return error("wrong password");
				}
				JSONObject data = new JSONObject(true);
				data.put("name", drawing.name);
				data.put("size", drawing.content.length);
				data.put("hash", drawing.hash);
				data.put("url", filesUrl + drawing.fileKey);
				return success(data);
			}
			case BaseURL.ACTION_CLOUD_DRAWING_CANCELSHARE: {
				Drawing drawing = sharedDrawing(device, request.field("code"));
				if (drawing == null) {
					return error("unknown share code");
				}
				drawing.shareId = "";
				drawing.code = "";
				drawing.password = "";
				return success(drawing.toJson());
			}
			case BaseURL.ACTION_CLOUD_FONT_FONTLIST: {
				JSONArray list = new JSONArray();
				for (Font font : fonts.values()) {
					if (font.device.equals(device) && font.content != null) {
						list.add(font.toJson());
					}
				}
				return success(list);
			}
			case BaseURL.ACTION_CLOUD_FONT_UPLOADFONT: {
				// The font is announced first (name, size, MD5 of its file's MD5); its file follows
				// with uploadfont2 and the id answered here. It is listed once the file is in.
				Font font = new Font(nextId(), device, request.field("name"), request.field("size"),
						request.field("hash"), newKey());
				fonts.put(font.id, font);
				JSONObject data = new JSONObject(true);
				data.put("id", font.id);
				return success(data);
			}
			case BaseURL.ACTION_CLOUD_FONT_UPLOADFONT2: {
				Font font = ownFont(device, request.field("id"));
				if (font == null) {
					return error("unknown font");
				}
				byte[] content = request.fileContents.get("file");
				if (content == null || !String.valueOf(content.length).equals(font.announcedSize)
						|| !md5(md5(content).getBytes(StandardCharsets.UTF_8)).equals(font.announcedHash)) {
					return error("the file is not the font announced");
				}
				font.content = content;
				files.put(font.fileKey, new StoredFile(content, "application/octet-stream"));
				return success(font.toJson());
			}
			case BaseURL.ACTION_CLOUD_FONT_DELETEFONT: {
				Font font = ownFont(device, request.field("id"));
				if (font == null) {
					return error("unknown font");
				}
				fonts.remove(font.id);
				files.remove(font.fileKey);
				return success(null);
			}
			case BaseURL.ACTION_CLOUD_FONT_REQFONT: {
				// A font of the client's whose name, without its extension and ignoring case,
				// is the one asked for; num, bold and italic come back so that the caller can
				// tell which of its requests this answers.
				String wanted = baseName(String.valueOf(request.field("name")));
				for (Font font : fonts.values()) {
					if (font.device.equals(device) && font.content != null
							&& baseName(font.name).equalsIgnoreCase(wanted)) {
						JSONObject data = font.toJson();
						data.put("num", request.field("num"));
						data.put("bold", request.field("bold"));
						data.put("italic", request.field("italic"));
						data.put("url", filesUrl + font.fileKey);
						return success(data);
					}
				}
				return error("unknown font");
			}
			default:
				return error("unknown action");
		}
	}

	private Drawing ownDrawing(String device, String id) {
		Drawing drawing = drawings.get(id);
		return drawing != null && drawing.device.equals(device) ? drawing : null;
	}

	/** The drawing shared under the code; only the owner's when device is not null. */
	private Drawing sharedDrawing(String device, String code) {
		for (Drawing drawing : drawings.values()) {
			if (!drawing.code.isEmpty() && drawing.code.equals(code)
					&& (device == null || drawing.device.equals(device))) {
				return drawing;
			}
		}
		return null;
	}

	private Font ownFont(String device, String id) {
		Font font = fonts.get(id);
		return font != null && font.device.equals(device) ? font : null;
	}

	private String nextId() {
		lastId++;
		return String.valueOf(lastId);
	}

	private String newKey() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	/** A share code that no drawing has. */
	private String newCode() {
		while (true) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < CODE_LENGTH; i++) {
				code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
			}
			if (sharedDrawing(null, code.toString()) == null) {
				return code.toString();
			}
		}
	}

	private static JSONObject userInfo(JSONObject user) {
		JSONObject data = new JSONObject(true);
		data.put("id", user.getString("id"));
		data.put("username", user.getString("username"));
		data.put("nickname", user.getString("nickname"));
		return data;
	}

	private static JSONObject success(Object data) {
		JSONObject answer = new JSONObject(true);
		answer.put("code", 0);
		answer.put("msg", "ok");
		answer.put("data", data);
		return answer;
	}

	private static JSONObject error(String message) {
		JSONObject answer = new JSONObject(true);
		answer.put("code", 1);
		answer.put("msg", message);
		return answer;
	}

	/**
	 * A PNG of the drawing's LINE entries ("LINE layer=NAME x1,y1 x2,y2", the text form of the
	 * app's sample drawings), fitted into the square with the y axis up; white when it has none.
	 */
	private static byte[] thumbnail(byte[] drawing) throws IOException {
		List<double[]> lines = new ArrayList<double[]>();
		for (String line : new String(drawing, StandardCharsets.ISO_8859_1).split("\r?\n")) {
			String[] words = line.trim().split("\\s+");
			if (words.length >= 3 && words[0].equals("LINE")) {
				String[] start = words[words.length - 2].split(",");
				String[] end = words[words.length - 1].split(",");
				try {
					lines.add(new double[] {Double.parseDouble(start[0]), Double.parseDouble(start[1]),
							Double.parseDouble(end[0]), Double.parseDouble(end[1])});
				} catch (RuntimeException notPoints) {
					// not two points: skipped
				}
			}
		}
		BufferedImage image = new BufferedImage(THUMBNAIL_SIZE, THUMBNAIL_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		if (!lines.isEmpty()) {
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (double[] line : lines) {
				minX = Math.min(minX, Math.min(line[0], line[2]));
				maxX = Math.max(maxX, Math.max(line[0], line[2]));
				minY = Math.min(minY, Math.min(line[1], line[3]));
				maxY = Math.max(maxY, Math.max(line[1], line[3]));
			}
			double scale = (THUMBNAIL_SIZE - 2 * THUMBNAIL_MARGIN) / Math.max(Math.max(maxX - minX, maxY - minY), 1e-9);
			graphics.setColor(Color.BLACK);
			for (double[] line : lines) {
				graphics.drawLine((int) Math.round(THUMBNAIL_MARGIN + (line[0] - minX) * scale),
						(int) Math.round(THUMBNAIL_SIZE - THUMBNAIL_MARGIN - (line[1] - minY) * scale),
						(int) Math.round(THUMBNAIL_MARGIN + (line[2] - minX) * scale),
						(int) Math.round(THUMBNAIL_SIZE - THUMBNAIL_MARGIN - (line[3] - minY) * scale));
			}
		}
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String baseName(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static Request readRequest(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Request request = new Request();
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
			// ISO-8859-1 keeps one char per byte, so the parts cut from the text give back their bytes.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + boundary))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue; // before the first part, and the closing "--"
				}
				String headers = part.substring(0, headerEnd);
				byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				String name = dispositionValue(headers, "name");
				String fileName = dispositionValue(headers, "filename");
				if (fileName != null) {
					request.fileNames.put(name, fileName);
					request.fileContents.put(name, value);
				} else {
					request.fields.put(name, new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					request.fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return request;
	}

	/** A value of the part's Content-Disposition header, in UTF-8; null when absent. */
	private static String dispositionValue(String headers, String key) {
		Matcher matcher = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find()
				? new String(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
				: null;
	}

	private static String md5(byte[] content) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(content));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte value : bytes) {
			builder.append(String.format("%02x", value & 0xff));
		}
		return builder.toString();
	}
}
