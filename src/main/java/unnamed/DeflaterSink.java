/*
 * Compresses the bytes written to it with a java.util.zip.Deflater and writes the output into a
 * buffered sink. write feeds each source segment to the deflater and drains the output after every
 * chunk. flush drains with a sync flush, so the sink receives everything written so far. close
 * finishes the stream, ends the deflater and closes the sink, in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.Deflater;

public final class DeflaterSink implements RawSink {
	public final BufferedSink sink;
	public final Deflater deflater;
	public boolean closed;

	public DeflaterSink(BufferedSink sink, Deflater deflater) {
		super();
		this.sink = sink;
		this.deflater = deflater;
	}

	public DeflaterSink(RawSink sink, Deflater deflater) {
		this(IoFactory.toBufferedSink(sink), deflater);
	}

	/**
	 * Repeatedly deflates into the free tail of the sink buffer's last segment, up to the
	 * 8192-byte segment size, and emits after each chunk of output. It stops only when the
	 * deflater produces nothing and asks for more input; if it produced nothing but still holds
	 * pending output, the loop runs again.
	 */
	public final void deflate(boolean syncFlush) {
		Buffer buffer = this.sink.getBuffer();

		while (true) {
			Segment segment = buffer.writableSegment(1);
			Deflater currentDeflater = this.deflater;
			boolean needsInput = true;
			byte[] data;
			int offset;
			int length;
			int deflated;
			if (syncFlush) {
				data = segment.data;
				offset = segment.limit;
				length = 8192 - segment.limit;

				try {
					// Mode 2 is Deflater.SYNC_FLUSH, which forces all pending output out so a
					// reader can decode what has been written so far.
					deflated = currentDeflater.deflate(data, offset, length, 2);
				} catch (NullPointerException e) {
					throw sneakyThrow(new IOException("Deflater already closed", e));
				}
			} else {
				data = segment.data;
				offset = segment.limit;
				length = 8192 - segment.limit;

				try {
					deflated = currentDeflater.deflate(data, offset, length);
				} catch (NullPointerException e) {
					throw sneakyThrow(new IOException("Deflater already closed", e));
				}
			}

			if (deflated > 0) {
				segment.limit += deflated;
				buffer.setSize(buffer.size() + (long) deflated);
				this.sink.emit();
			} else {
				if (!this.deflater.needsInput()) {
					needsInput = false;
				}

				if (needsInput) {
					// A segment taken for output that received no bytes is removed and returned to
					// the pool, so the buffer keeps no empty tail.
					if (segment.pos == segment.limit) {
						buffer.head = segment.pop();
						SegmentPool.recycle(segment);
					}

					return;
				}
			}
		}
	}

	@Override
	public void close() {
		if (!this.closed) {
			// Remember the first failure, but still release the deflater and close the sink.
			Throwable error = null;

			Throwable pending;
			try {
				this.finishDeflate();
			} catch (Throwable e) {
				if (error == null) {
					error = e;
				}
			}

			endDeflater:
			{
				try {
					this.deflater.end();
				} catch (Throwable e) {
					pending = e;
					if (error == null) {
						error = e;
						break endDeflater;
					}
				}

				pending = error;
			}

			closeSink:
			{
				try {
					this.sink.close();
				} catch (Throwable e) {
					error = e;
					if (pending == null) {
						break closeSink;
					}
				}

				error = pending;
			}

			this.closed = true;
			if (error != null) {
				throw sneakyThrow(error);
			}
		}
	}

	/**
	 * Calls finish before draining so the deflater emits its final compressed data; close relies
	 * on this happening before the deflater is ended.
	 */
	public final void finishDeflate() {
		this.deflater.finish();
		this.deflate(false);
	}

	@Override
	public void flush() {
		this.deflate(true);
		this.sink.flush();
	}

	@Override
	public Timeout timeout() {
		return this.sink.timeout();
	}

	@Override
	public String toString() {
		return "DeflaterSink(" + this.sink + ')';
	}

	@Override
	public void write(Buffer source, long byteCount) {
		source.getClass();
		ArgumentErrorWithSuffix.checkOffsetAndCount(source.size(), 0L, byteCount);
		long remaining = byteCount;

		while (byteCount > 0L) {
			Segment head = source.head;
			head.getClass();
			int toDeflate = (int) Math.min(remaining, (long) (head.limit - head.pos));
			this.deflater.setInput(head.data, head.pos, toDeflate);
			this.deflate(false);
			source.setSize(source.size() - (long) toDeflate);
			head.pos += toDeflate;
			if (head.pos == head.limit) {
				source.head = head.pop();
				SegmentPool.recycle(head);
			}

			byteCount -= (long) toDeflate;
			remaining -= (long) toDeflate;
		}

		// Clears the input so the deflater keeps no reference to segment arrays that have just
		// gone back to the pool.
		this.deflater.setInput(EmptyBytes.get(), 0, 0);
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
