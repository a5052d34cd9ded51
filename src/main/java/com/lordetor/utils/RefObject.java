/*
 * Mutable holder for one Object that can be replaced after creation; toString prints the held
 * value, or "null" when empty.
 */
package com.lordetor.utils;

public class RefObject {
	private Object object;

	public final Object getObject() {
		return object;
	}

	public final void setObject(Object object) {
		this.object = object;
	}

	public RefObject(Object object) {
		this.object = object;
	}

	public String toString() {
		return String.valueOf(object);
	}

	public RefObject() {
	}

}
