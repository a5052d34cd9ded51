/*
 * Parses a media format parameter string into a name and key/value pairs, and prints it back out.
 * The first token is handled on its own: a two-word head such as "t38 main=2" makes the first word
 * the name. Each later token is split at its first '=', and a token without one becomes a key with
 * an empty value. Keys and values are trimmed and kept in a Properties table, where a repeated key
 * overwrites the earlier value.
 */
package com.lordetor.utils.misc;

import java.util.Properties;
import java.util.StringTokenizer;

public class FmtpParameters{

	/**
	 * Returned for null or blank input; every such call gets this same instance.
	 */
	private static final FmtpParameters EMPTY = new FmtpParameters("", ";");
	
	/** Parses an fmtp parameter string.
	 * @param params In format "name=value;name=value..."
	 * @param sep  eg ";", ","
	 * @return a FmtpParameters object
	 */
	public static FmtpParameters parse(String params, String sep)
	{		
		if( params == null)
			return EMPTY;
		params = params.trim();
		if( params.equals(""))
			return EMPTY;
		FmtpParameters p = null;

		// Every character of sep is a delimiter, and empty tokens are skipped.
		StringTokenizer strtok = new StringTokenizer(params, sep);
		if (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			// Here only the text up to the next '=' becomes the value, so a first token "a=b=c"
			// stores the value "b".
			StringTokenizer st2 = new StringTokenizer(token, "=");
			if( st2.hasMoreTokens())
			{
				/* some non-standard fmtp_parameters for
				 * case token = "image t38 main=2..."
				 */
				token = st2.nextToken();
				String[] ss = token.split(" ");
				// For example, "96 mode=1;x=2" with ";" gives the name "96" and the pairs mode=1
				// and x=2. A head with one word, or more than two, gets an empty name and the
				// whole head as its key.
				if( ss.length == 2) {
					p = new FmtpParameters(ss[0].trim(), sep);
					token = ss[1].trim();
				}else
					p =  new FmtpParameters("", sep);
				String v = "";
				if( st2.hasMoreTokens() ) {
					v = st2.nextToken();
				}
				p.addParameter(token, v);
			}
			else
				p = new FmtpParameters(token.trim(), sep);

		}

		while( strtok.hasMoreTokens() )
		{
			String param = strtok.nextToken();
			String key;
			String val = "";
			int i = param.indexOf("=");
			// Requiring i > 0 means a token that starts with '=' is kept whole as a key, with an
			// empty value.
			if( i > 0 ) {
				key = param.substring(0, i);
				val =  param.substring(i+1);
			} else {
				key = param;
			}

			p.addParameter(key, val);
		}
		return p;
	}
	
	public String getParameter(final String key )
	{ return parameters.getProperty(key); }
	
	public boolean hasParameters()
	{ return parameters.size() > 0 ? true : false; }
	
	public String getName()
	{ return name; }

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(name).append(" ");
		String SC=null;
		// Parameters are joined by sep after the name and a space, in the order the name set
		// yields them, which need not be the order they were parsed in.
		for(String k: parameters.stringPropertyNames()){
			if( SC == null)
				SC = sep;
			else
				sb.append(SC);
			String v  = this.parameters.getProperty(k);
			if( v!= null && !v.isEmpty())
				sb.append(k + "=" + v);
			else
				sb.append(k);
		}
		return sb.toString();
	}
	
	public void addParameter(final String key, final String value)
	{
		// Neither argument may be null, because both are trimmed before they are stored.
		parameters.put(key.trim(), value.trim());
	}
	
	private Properties parameters;
	private final String sep;
	private final String name;
	
	public FmtpParameters(final String name, final String sep)	
	{
		this.name = name;
		this.sep = sep;
		parameters = new Properties();
	}
	
}
