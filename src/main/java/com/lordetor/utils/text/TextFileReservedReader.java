package com.lordetor.utils.text;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Reads a text file backwards from the end through read-only mappings of at most BUFFER_1M bytes.
 * Each nextLines call returns the lines just before the current end and moves the end back past
 * them.
 */
public class TextFileReservedReader {

	static class Position {

		private byte token;
		private int ocurrence;
		private int position;

		public Position(byte token, int ocurrence, int position) {

			super();
			this.token = token;
			this.ocurrence = ocurrence;
			this.position = position;
		}

		/**
		 * 
		 * @return the token
		 */
		public final byte getToken() {
			return token;
		}

		/**
		 * 
		 * @param token
		 *            the token to set
		 */
		public final void setToken(byte token) {
			this.token = token;
		}

		/**
		 * 
		 * @return the ocurrence
		 */
		public final int getOcurrence() {
			return ocurrence;
		}

		/**
		 * 
		 * @param ocurrence
		 *            the ocurrence to set
		 */
		public final void setOcurrence(int ocurrence) {
			this.ocurrence = ocurrence;
		}

		/**
		 * 
		 * @return the position
		 */
		public final int getPosition() {
			return position;
		}

		/**
		 * 
		 * @param position
		 *            the position to set
		 */
		public final void setPosition(int position) {
			this.position = position;
		}

	}

	public static int BUFFER_100K = 100 * 1024;
	public static int BUFFER_1M = 1024 * 1024;
	public static int BUFFER_2M = 2 * 1024 * 1024;

	private RandomAccessFile file;
	private final boolean closeFile;
	private Charset charset;

	/**
	 * 
	 * @param file
	 * @param charset
	 * @param autocloseFile
	 *            true if and only if you authorize the reader close file when
	 *            it's closed, otherwise false if reader does not require to
	 *            close file and you'll concern closing the file.
	 * @throws IOException
	 */
	public TextFileReservedReader(RandomAccessFile file, Charset charset,
			boolean autocloseFile) throws IOException {

		super();

		this.file = file;
		this.closeFile = autocloseFile;
		this.charset = charset;

		if (this.file == null) {

			throw new NullPointerException("file");
		}

		this.currentpos = file.getFilePointer();

		// Reading starts at the end of the file.
		reset();
	}

	private MappedByteBuffer buffer;
	private long currentpos;

	/**
	 * Rewind to the end of file.
	 * 
	 * @throws IOException
	 */
	public void reset() throws IOException {

		reset(file.length());
	}

	/**
	 * Rewind to the given position, clamped to the file bounds.
	 * 
	 * @param position
	 * @throws IOException
	 */
	public void reset(long position) throws IOException {

		// Clamps to the file bounds: -5 becomes 0, and a position past the end becomes the length.
		if (position < 0) {

			position = 0;
		}

		if (position > file.length()) {

			position = file.length();
		}

		currentpos = position;

		// Cleared so that remap does not add back bytes left over from the previous window.
		buffer = null;

		remap();
	}

	private void remap() throws IOException {

		// Bytes of the window that were not consumed are added back, so the next window ends where
		// the consumed text began. If the window starts at 5000 and its limit was lowered to 300,
		// the next window ends at 5300.
		if (buffer != null) {

			currentpos += buffer.remaining();
		}

		// Near the file start the window shrinks so it never begins before offset 0.
		long length = BUFFER_1M;

		if (length > currentpos) {

			length = currentpos;
		}

		currentpos -= length;

		buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY,
				currentpos, length);
	}

	public TextFileReservedReader(String filename, Charset charset)
			throws IOException {

		this(new RandomAccessFile(filename, "r"), charset, true);
	}

	/**
	 * Open with default charset name
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public TextFileReservedReader(String filename) throws IOException {

		this(filename, Charset.defaultCharset());
	}

	/**
	 * The returned text begins at the newline (or CR LF) that precedes the lines. If the file
	 * start is reached first, fewer lines are returned.
	 */
	public String nextLines(int maxlines) throws IOException {

		try {

			StringBuilder builder = new StringBuilder();

			loop: while (true) {

				Position p = rfindToken(buffer, (byte) '\n', maxlines);

				// A CR before the LF goes with the returned text, so the next chunk does not end
				// with a stray '\r'. The position check keeps the read inside the window.
				if (p.getOcurrence() > 0 && p.getPosition() > buffer.position()
						&& buffer.get(p.getPosition() - 1) == '\r') {

					p.setPosition(p.getPosition() - 1);
				}

				if (p.getOcurrence() >= maxlines) {

					ByteBuffer buffer2 = buffer.duplicate();
					buffer2.position(p.getPosition());

					buffer.limit(p.getPosition());

					builder.insert(0, charset.decode(buffer2).toString());

					break loop;
				}

				// At the file start everything left is returned, even with fewer newlines than
				// requested.
				if (currentpos == 0) {

					builder.insert(0, charset.decode(buffer).toString());
					break loop;
				}

				// Takes the lines found, lowers the count still needed, then maps the preceding
				// window.
				if (p.getOcurrence() > 0) {

					ByteBuffer buffer2 = buffer.duplicate();
					buffer2.position(p.getPosition());

					buffer.limit(p.getPosition());

					builder.insert(0, charset.decode(buffer2).toString());
					maxlines -= p.getOcurrence();
				} else if (buffer.remaining() == buffer.capacity()) {

					throw new IOException(
							"Invalid text file or line is too long");
				}

				remap();
			}

			return builder.toString();

		} catch (IOException ex) {

			throw ex;
		}
	}

	/**
	 * Scans backwards from the buffer limit for up to <code>occurrence</code>
	 * matches of <code>c</code>.
	 */
	private Position rfindToken(ByteBuffer buf, byte c, int occurrence) {

		// Starting at the limit means zero matches give an empty tail.
		int pos = buf.limit();
		int occur = 0;

		// Stops after the requested count, so pos is the earliest of the matches found.
		for (int i = buf.limit() - 1; occur < occurrence
				&& i >= buf.position(); --i) {

			if (buf.get(i) == c) {

				pos = i;
				++occur;
			}
		}

		return new Position(c, occur, pos);
	}

	/**
	 * The file is closed only when autocloseFile was true. After this, reads fail with
	 * NullPointerException.
	 */
	public void close() throws IOException {

		if (closeFile && file != null) {

			file.close();
		}

		// Release the reference, has nothing to do with thread-safe
		file = null;
		buffer = null;
	}
}
