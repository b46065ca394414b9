// Replacement for the xUtils 2.x HTTP client: sends a request over HttpURLConnection on a
// background thread and runs the callback on the main thread. Text parameters go into the query
// string for GET and into a form-urlencoded body otherwise; a request with a file sends a
// multipart/form-data body. GET answers are kept in memory for the configured cache expiry.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15000;
	private static final long DEFAULT_CACHE_EXPIRY = 60000;

	private final Map<String, CachedAnswer> cachedAnswers = new HashMap<String, CachedAnswer>();
	private volatile int timeout = DEFAULT_TIMEOUT;
	private volatile long cacheExpiry = DEFAULT_CACHE_EXPIRY;

	private static class CachedAnswer {
		final String body;
		final long time;

		CachedAnswer(String body, long time) {
			this.body = body;
			this.time = time;
		}
	}

	public HttpUtils() {
	}

	/** How long, in milliseconds, a GET answer is reused for the same address. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
		return this;
	}

	/** Connect and read timeout, in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * In xUtils 2.x, send returns an HttpHandler that lets the caller cancel the request, and
	 * requests run on a shared thread pool. This stub returns nothing and starts a new daemon
	 * thread for every call, so a request cannot be cancelled. The callback hears only the
	 * outcome, through onSuccess or onFailure on the main thread.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					deliverSuccess(callBack, body);
				} catch (HttpException error) {
					deliverFailure(callBack, error);
				} catch (IOException error) {
					deliverFailure(callBack, new HttpException(
							error.getMessage() != null ? error.getMessage() : error.toString(), error));
				}
			}
		}, "HttpUtils " + method + " " + url);
		thread.setDaemon(true);
		thread.start();
	}

	private String request(HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		boolean bodyAllowed = (method == HttpMethod.POST || method == HttpMethod.PUT);
		String target = url;
		if (!bodyAllowed && params != null) {
			String query = formEncode(params);
			if (query.length() > 0) {
				target = url + (url.contains("?") ? "&" : "?") + query;
			}
		}
		if (method == HttpMethod.GET) {
			String cached = readCache(target);
			if (cached != null) {
				return cached;
			}
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setRequestMethod(method.name());
			if (bodyAllowed && params != null) {
				connection.setDoOutput(true);
				if (params.hasFiles()) {
					writeMultipart(connection, params);
				} else {
					byte[] form = formEncode(params).getBytes(StandardCharsets.UTF_8);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					connection.setFixedLengthStreamingMode(form.length);
					OutputStream out = connection.getOutputStream();
					out.write(form);
					out.close();
				}
			}
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				String reason = connection.getResponseMessage();
				throw new HttpException(status, "HTTP " + status + (reason != null ? " " + reason : ""));
			}
			InputStream in = connection.getInputStream();
			String body;
			try {
				body = new String(readAll(in), charsetOf(connection.getContentType()));
			} finally {
				in.close();
			}
			if (method == HttpMethod.GET) {
				writeCache(target, body);
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}

	private synchronized String readCache(String target) {
		CachedAnswer answer = cachedAnswers.get(target);
		if (answer != null && System.currentTimeMillis() - answer.time < cacheExpiry) {
			return answer.body;
		}
		cachedAnswers.remove(target);
		return null;
	}

	private synchronized void writeCache(String target, String body) {
		if (cacheExpiry > 0) {
			cachedAnswers.put(target, new CachedAnswer(body, System.currentTimeMillis()));
		}
	}

	private static String formEncode(RequestParams params) throws IOException {
		StringBuilder builder = new StringBuilder();
		for (RequestParams.Parameter parameter : params.getBodyParameters()) {
			if (parameter.file != null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(parameter.name, "UTF-8"));
			builder.append('=');
			builder.append(URLEncoder.encode(parameter.value == null ? "" : parameter.value, "UTF-8"));
		}
		return builder.toString();
	}

	private static void writeMultipart(HttpURLConnection connection, RequestParams params)
			throws IOException {
		String boundary = "----HttpUtilsBoundary" + UUID.randomUUID().toString().replace("-", "");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setChunkedStreamingMode(0);
		OutputStream out = connection.getOutputStream();
		try {
			for (RequestParams.Parameter parameter : params.getBodyParameters()) {
				writeText(out, "--" + boundary + "\r\n");
				if (parameter.file != null) {
					File file = parameter.file;
					writeText(out, "Content-Disposition: form-data; name=\"" + parameter.name
							+ "\"; filename=\"" + file.getName() + "\"\r\n");
					writeText(out, "Content-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						in.close();
					}
				} else {
					writeText(out, "Content-Disposition: form-data; name=\"" + parameter.name + "\"\r\n");
					writeText(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					writeText(out, parameter.value == null ? "" : parameter.value);
				}
				writeText(out, "\r\n");
			}
			writeText(out, "--" + boundary + "--\r\n");
		} finally {
			out.close();
		}
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String trimmed = part.trim();
				if (trimmed.toLowerCase().startsWith("charset=")) {
					return trimmed.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	@SuppressWarnings("unchecked")
	private <T> void deliverSuccess(final RequestCallBack<T> callBack, final String body) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>((T) body));
			}
		});
	}

	private <T> void deliverFailure(final RequestCallBack<T> callBack, final HttpException error) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
