/*
 * Thin wrapper over HttpURLConnection that sends the saved cookie with every request and stores
 * the first segment of any Set-Cookie reply. Each public call runs open, then writes a body when
 * posting, then check, then read, and disconnects in finally. IOExceptions are turned into
 * Ka360Exception.run. Replies are read whole as UTF-8 text, except in two cases: getEntity hands
 * back the live stream, and getNetBitmap decodes an image.
 */
package cn.pelmevia.cardmanager.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * HTTP 请求(HttpURLConnection): GET, 表单 POST, 多段 POST, 下载
 */
public class HttpRequest {

	private static final String UTF_8 = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Applies a 15 s connect timeout and a 30 s read timeout. An empty saved cookie sends no
	 * Cookie header at all.
	 */
	private static HttpURLConnection open(Context ctx, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		String cookie = Ka360Config.shareCookie(ctx);
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * 检查状态码, 保存服务器下发的 Cookie
	 */
	private static void check(Context ctx, HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request and waits for the reply, so the cookie is stored even
		// when the status is not 200. Only the part before the first ';' is kept, e.g. "sid=abc;
		// Path=/" stores "sid=abc".
		int code = conn.getResponseCode();
		String cookie = conn.getHeaderField("Set-Cookie");
		if (cookie != null) {
			Ka360Config.editorCookie(ctx, cookie.split(";")[0]);
		}
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
	}

	/**
	 * Copies the stream into memory in 4 KB chunks and decodes the bytes as UTF-8. The stream is
	 * closed even if reading fails.
	 */
	private static String read(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(UTF_8);
		} finally {
			is.close();
		}
	}

	public static String get(Context ctx, String url) throws Ka360Exception {
		HttpURLConnection conn = null;
		try {
			conn = open(ctx, url);
			check(ctx, conn);
			return read(conn);
		} catch (IOException e) {
			throw Ka360Exception.run(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String post(Context ctx, String url, List<NameValuePair> nvps) throws Ka360Exception {
		HttpURLConnection conn = null;
		try {
			// The form body is encoded before the connection opens, so its exact byte length is
			// known for fixed-length streaming and no chunked encoding is used.
			byte[] body = URLEncodedUtils.format(nvps, UTF_8).getBytes(UTF_8);
			conn = open(ctx, url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			// Closing the output stream completes the body before check asks for the response.
			os.close();
			check(ctx, conn);
			return read(conn);
		} catch (IOException e) {
			throw Ka360Exception.run(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String post(Context ctx, String url, MultipartEntity entity) throws Ka360Exception {
		HttpURLConnection conn = null;
		try {
			conn = open(ctx, url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// A multipart entity reports an unknown length as a negative number. In that case the
			// body is sent chunked, and 0 selects the default chunk size.
			long length = entity.getContentLength();
			if (length >= 0) {
				conn.setFixedLengthStreamingMode(length);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			OutputStream os = conn.getOutputStream();
			// writeTo streams every part on the calling thread. With ProgressMultiPartEntity, this
			// is where its progress callbacks fire.
			entity.writeTo(os);
			os.close();
			check(ctx, conn);
			return read(conn);
		} catch (IOException e) {
			throw Ka360Exception.run(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 并返回响应体(流未读, 由调用方读取并关闭); 状态不是 200 时为 null
	 */
	public static HttpEntity getEntity(Context ctx, String url) throws Ka360Exception {
		try {
			HttpURLConnection conn = open(ctx, url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// On success the connection is left open, because the entity wraps its input stream.
			// The length is -1 when the server sends none.
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(conn.getInputStream());
			entity.setContentLength(conn.getContentLength());
			if (conn.getContentType() != null) {
				entity.setContentType(conn.getContentType());
			}
			return entity;
		} catch (IOException e) {
			throw Ka360Exception.run(e);
		}
	}

	public static Bitmap getNetBitmap(Context ctx, String url) throws Ka360Exception {
		HttpURLConnection conn = null;
		try {
			conn = open(ctx, url);
			check(ctx, conn);
			InputStream is = conn.getInputStream();
			try {
				// decodeStream yields null for bytes that are not a decodable image, and that null
				// is returned as is.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			throw Ka360Exception.run(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
