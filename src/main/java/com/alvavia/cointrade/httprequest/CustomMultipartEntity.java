/*
 * Wraps the multipart body's output in a counting stream, so a listener learns how many bytes have
 * been written while the request body is sent.
 */
package com.alvavia.cointrade.httprequest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 可以回调上传进度的 MultipartEntity：写出请求体时报告已写出的字节数
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter starts at zero on each writeTo call, so a body written twice reports from
		// zero again.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	/**
	 * 上传进度回调
	 */
	public interface ProgressListener {
		/**
		 * Receives the running total of bytes written so far, not the size of the latest chunk.
		 */
		void transferred(long num);
	}

	/**
	 * 统计写出字节数的输出流
	 */
	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Writing the whole slice to the wrapped stream avoids FilterOutputStream's default,
			// which forwards one byte at a time.
			out.write(b, off, len);
			this.transferred += len;
			if (listener != null)
				this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (listener != null)
				this.listener.transferred(this.transferred);
		}
	}
}
