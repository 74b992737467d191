/*
 * Multipart request body that counts bytes as they are written and reports the running total to an
 * optional listener. writeTo wraps the target stream, so whoever writes the body, such as the
 * multipart HttpRequest.post, drives the counting.
 */
package cn.pelmevia.cardmanager.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 上传时报告已写出字节数的多段请求体
 */
public class ProgressMultiPartEntity extends MultipartEntity {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final ProgressListener listener;

	public ProgressMultiPartEntity(ProgressListener listener) {
		// Browser-compatible mode with a null boundary lets the superclass generate a boundary,
		// and UTF-8 is used for the part headers.
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
		this.listener = listener;
	}

	public void addPart(String name, String value) {
		addPart(name, new StringBody(value, ContentType.create("text/plain", UTF_8)));
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// The count starts at 0 for each writeTo call and is reported after every write, so
			// one part can trigger many callbacks.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Passing the whole slice straight to out avoids FilterOutputStream's default
				// byte-by-byte copy.
				out.write(b, off, len);
				transferred += len;
				if (listener != null) {
					listener.transferred(transferred);
				}
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				if (listener != null) {
					listener.transferred(transferred);
				}
			}
		});
	}

	public interface ProgressListener {
		void transferred(long num);
	}
}
