/*
 * Wraps an entity so that sending it counts the bytes written and reports the running total, e.g.
 * 4096 after a first 4096-byte write.
 */
package com.fensanix.tool;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Sends the wrapped entity and tells the listener the number of bytes written so far after each
 * write.
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

	public interface ProgressListener {
		void transferred(long transferedBytes);
	}

	private final ProgressListener listener;

	public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counting stream per writeTo call, so a repeated send counts again from 0.
		wrappedEntity.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// FilterOutputStream's own array write goes through write(int) byte by byte;
				// forwarding the whole array gives one callback per chunk.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
