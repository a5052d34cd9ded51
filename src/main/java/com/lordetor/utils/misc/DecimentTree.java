/*
 * Maps strings of decimal digits to values using a ten-way prefix tree with one level per digit.
 * put builds the path and stores a value at its end, and get reads one exact key. forDigits finds
 * the longest stored prefix of a longer digit string. remove only clears a value and leaves the
 * nodes in place. Only the characters '0' to '9' are valid in keys, because each is used directly
 * as an index into a node's ten children.
 */
package com.lordetor.utils.misc;

public class DecimentTree<V> {
	
	/**
	 * a Entry in a prefix_tree,
	 * key map to an 'value'
	 */
	public static class Entry<V>{
		V value;
		/**
		 * The key is the whole digit path from the root, built when the node is created, so the
		 * root's key is "".
		 */
		final String key;
		/**
		 * Slot d holds the child for digit d.
		 */
		final Entry<V>[] childs = new Entry[10];
		@SuppressWarnings("unchecked")
		public Entry(final String key, final V value)
		{
			this.key = key;
			this.value = value;
		}
		public Entry(final String key)
		{
			this.key = key;
			this.value = null;
		}
		public String getKey()
		{ return key; }
		public V getValue()
		{ return value; }

		// only a bottom-up traversal visits entries
		void travel(final Traveler<V> travel, boolean bottomup)
		{
			if (bottomup) {
				// Children are visited in digit order 0 to 9 before the node's own value, which
				// makes this a post-order walk.
				for (Entry<V> e : this.childs)
					if (e != null)
						e.travel(travel, bottomup);
				if (this.value != null)
					travel.travel(key, this.value);
			}
		}
	}
	public interface Traveler<VT> {
		void travel(final String decimal_string, VT data);
	}
	
	/**
	 * The root stands for the empty key, so put("", v) stores v here.
	 */
	private Entry<V> item = new Entry<V>("");
	public void clear()
	{
		item = new Entry<V>("");
	}
	public void travel(Traveler<V> travel, boolean bottomup)
	{
		item.travel(travel, bottomup);
	}
	public Entry<V> forDigits(final String digits)
	{ // return the longest prefix entry with a value that matches digits
		// For example, after put("12", A) and put("1234", B), forDigits("12399") walks 1, 2 and 3,
		// notes "12" as having a value, stops when there is no child for 9, and returns the "12"
		// entry.
		Entry<V> it = item ;
		// When no prefix holds a value, the root is returned, so the caller's value is null unless
		// "" was put.
		Entry<V> e = item;
		for (int i = 0; i < digits.length(); ++i) {
			if (it.value != null)
				e = it;
			final int index = digits.charAt(i) - '0';
			if (it.childs[index] == null)
				break;
			it = it.childs[index];
		}
		// The node reached last is checked again here, which covers a walk that used up every
		// digit without a break.
		if (it.value != null)
			e = it;
		return e;
	}

	public V valueForDigits(final String digits)
	{
		return this.forDigits(digits).value;
	}
	
	// return value of the exactly matched prefix entry.
	public V get(final String prefix_string)
	{
		// A missing child or a node with no value both give null.
		Entry<V> it = item;
		for (int i = 0; i < prefix_string.length(); ++i) {
			final int index = prefix_string.charAt(i) - '0';
			if (it.childs[index] == null)
				return null;
			else
				it = it.childs[index];
		}
		return it.getValue();
	}	

	/**
	 * put 'value' for a prefix_string.
	 * return old value;
	 */
	public V put(final String prefix_string, V value)
	{
		// Null is refused because a null value is what marks a node as empty.
		if (value == null)
			throw new NullPointerException();
		Entry<V> it = item;
		for (int i = 0; i < prefix_string.length(); ++i) {
			final int index = prefix_string.charAt(i) - '0';
			if (it.childs[index] == null)
				it.childs[index] = new Entry<V>(it.key +  prefix_string.charAt(i) ); 
			it = it.childs[index];
		}
		final V ret = it.value;
		it.value = value;
		return ret;
	}
	
	/**
	 * remove prefix_string from prefix_tree, return old value
	 */
	public V remove(final String prefix_string)
	{
		// Returns null both for a path that does not exist and for a node that has no value.
		Entry<V> it = item;
		int index = 0;
		for (int i = 0; i < prefix_string.length(); ++i) {
			index = prefix_string.charAt(i) - '0';
			if (it.childs[index] == null)
				return null;
			else {
				it = it.childs[index];
			}
		}
		final V ret = it.value;
		// The node and its children stay, so other keys that pass through it still resolve.
		it.value = null;
		return ret;
	}
	

}
