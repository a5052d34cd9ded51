/*
 * Pairs a value of any type with a one-byte result code, both settable; toString prints Object's
 * identity string, then the code and value, so the no-argument form shows result = 0, value =
 * null.
 */
package com.lordetor.utils.db4j;

public class DBCmdResult<E> {
	private E value;

	private byte result;

	public String toString() {
		return String.format("%1$s: result = %2$d, value = %3$s", super
				.toString(), result, value);
	}

	public DBCmdResult(E value, byte result) {
		super();
		this.value = value;
		this.result = result;
	}

	public DBCmdResult() {
	}

	public final E getValue() {
		return value;
	}

	public final void setValue(E value) {
		this.value = value;
	}

	public final byte getResult() {
		return result;
	}

	public final void setResult(byte result) {
		this.result = result;
	}

}
