/*
 * Prucket view that can also write the slot key, letting inserts claim or free a slot.
 */
package com.lordetor.utils.cache;

interface AbstractPrucket extends Prucket {
	void setKey(long key);
}
