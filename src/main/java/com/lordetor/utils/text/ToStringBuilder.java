/*
 * Accumulates comma-separated name=value pairs and wraps them as "name [a=1,b=2]" in toString; the
 * numeric overloads box their value and go through the Object overload.
 */
package com.lordetor.utils.text;

import java.io.IOException;

public class ToStringBuilder implements ToString{
	
	private final String name;
	private final boolean irgnoreNull;
	
	/**
	 * False until the first field is written, so the first pair gets no leading comma; skipped
	 * nulls leave it unchanged.
	 */
	private boolean appendcomma;
	
	private final Appendable appender;
	@Override
	public String toString() {
		
		return String.format("%1$s [%2$s]", name, appender.toString());
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	public ToStringBuilder(String name, boolean irgnoreNull) {
		this(name, irgnoreNull, new StringBuilder());
	}
	public ToStringBuilder(String name, boolean irgnoreNull,
			Appendable appender) {
		super();
		this.name = name;
		this.irgnoreNull = irgnoreNull;
		this.appender = appender;
	}
	@Override
	public ToString appendField(String fieldname, int value) {
		appendField(fieldname, new Integer(value));
		return this;
	}
	
	
	public ToString appendField(String fieldname, double value) {
		appendField(fieldname, new Double(value));
		return this;
	}
	/* (non-Javadoc)
	 * @see com.lordetor.utils.text.ToString#appendField(java.lang.String, java.lang.Object)
	 */
	@Override
	public ToString appendField(String fieldname, Object value) {

		// With irgnoreNull set, a null value adds nothing, neither field nor comma.
		if (value == null && irgnoreNull)
			return this;
		
		// IOExceptions from the appender are caught and ignored here and below, so an IOException
		// never stops the call from returning this.
		try {
			
			if (appendcomma)
				appender.append(",");
			else
				appendcomma= true;
			
		} catch (IOException e1) {
		}
		
		try {
			
			appender.append(fieldname).append("=").append(StringUtil.toString(value));
		} catch (IOException e) {
		}
		return this;
	}
	@Override
	public ToString appendField(String fieldname, long value) {
		appendField(fieldname, new Long(value));
		return this;
	}
	public boolean isIrgnoreNull() {
		return irgnoreNull;
	}
	
}
