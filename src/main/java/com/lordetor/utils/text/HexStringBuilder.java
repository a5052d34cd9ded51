/*
 * Writes numbers and byte sequences as uppercase hex into a wrapped Appendable, a new
 * StringBuilder when none is given; the plain Appendable methods pass straight through.
 */
package com.lordetor.utils.text;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class HexStringBuilder implements Appendable {

	private final Appendable appender;

	/**
	 * Creates new builder
	 * 
	 * @param buf if null, new builder is created
	 */
	public HexStringBuilder(Appendable buf) {
		if (buf == null) {
			buf = new StringBuilder();
		}

		appender = buf;
	}

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public HexStringBuilder append(short in) {

		return append(in, 4);
	}

	public HexStringBuilder append(short in, int digitLength) {

		// The cast sign-extends, but only the lowest digitLength nibbles are printed, so (short)
		// -1 with 4 digits gives "FFFF".
		return append((long) in, digitLength);
	}

	public HexStringBuilder append(int in) {

		return append(in, 8);
	}

	public HexStringBuilder append(Appendable appendable, int in, int digitLength) {

		// Writes into the given appendable through a temporary builder; this builder's own content
		// is not touched.
		new HexStringBuilder(appendable).append(in, digitLength);
		return this;
	}

	public HexStringBuilder append(long in) {

		return append(in, 16);
	}

	public HexStringBuilder append(long in, int digitsLength) {

		try {

			// The loop starts at the highest requested nibble: for 0x1A2B with 4 digits, i runs
			// 12, 8, 4, 0 and gives "1A2B"; digitsLength 0 prints nothing.
			for (int i = (digitsLength << 2) - 4; i >= 0; i -= 4) {

				appender.append(DIGITS[(byte) (in >> i) & 0x0F]);
			}
		} catch (IOException ex) {
		}

		return this;
	}

	/**
	 * @param bytes
	 * @return the builder
	 */
	public HexStringBuilder append(byte[] bytes) {
		return append(ByteBuffer.wrap(bytes));
	}

	public HexStringBuilder append(ByteBuffer bytes) {

		try {
			// Consumes the buffer up to its limit, two digits per byte with the high nibble first,
			// so byte 0xA5 becomes "A5".
			while (bytes.hasRemaining()) {

				byte b = bytes.get();

				appender.append(DIGITS[(byte) ((b & 0xf0) >> 4)]);
				appender.append(DIGITS[(byte) (b & 0x0f)]);
			}
		} catch (IOException ex) {
		}

		return this;
	}

	public String toString() {

		return appender.toString();
	}

	public HexStringBuilder() {

		this(null);
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException {
		appender.append(csq);
		return this;
	}

	@Override
	public Appendable append(CharSequence csq, int arg1, int arg2)
			throws IOException {
		appender.append(csq, arg1, arg2);
		return this;
	}

	@Override
	public Appendable append(char c) throws IOException {
		appender.append(c);
		return this;
	}

}
