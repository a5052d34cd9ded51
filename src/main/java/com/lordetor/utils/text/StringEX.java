/*
 * Wraps one string and replaces regex-matched tokens in it, choosing each replacement through a
 * callback; decode and decodeIgnoreCase make that choice from a flat list of token and replacement
 * pairs.
 */
package com.lordetor.utils.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringEX {

	private final String _s;
	
	public static final String DEFAULT_TOKEN_PATTERN1 = "%[a-zA-Z0-9]+%";
	public static final String DEFAULT_TOKEN_PATTERN2 = "\\{[a-zA-Z0-9]+\\}";
	
	public static void main(String[] args) {

		System.out.println (decode("%XLASTDEBT%", "%LASTDEBT%","10.000 VND", "LR", "100000", "X", "1", "N/A"));
		
		String s = "No truoc: %LASTDEBT% VND, cuoc nong: %CURDEBT% VND, da tra: %VALUE% VND, con no: %REMAIN% VND. Quy khach thanh toan som de duoc huong 3%% khuyen mai";
		
		System.out.println (
			new StringEX(s)
			.replaceToken(DEFAULT_TOKEN_PATTERN1, "%LASTDEBT%", "100.000",
									"%VALUE%", "10.000",
									"%REMAIN%", "90.000", 
									"%CURDEBT%", "120.000", "N/A"));
		
		
	}

	public StringEX(String _s) {
		super();
		this._s = _s;
	}

	/**
	 * Checks case1, then each token and replacement pair in args; an odd trailing element is the
	 * default, so decode("%XLASTDEBT%", "%LASTDEBT%", "10.000 VND", "LR", "100000", "X", "1",
	 * "N/A") ends with i = 4 and returns "N/A", while args of even length with no match return
	 * null.
	 */
	public static String decode(String exp, String case1, String replacement1, String... args) {
		
		if (exp.equals(case1))
			return replacement1;
		
		int i;
		for (i = 0; i < args.length-1; i+=2) {
			
			if (exp.equals(args[i]))
				return args[i+1];
		}
		
		return (i < args.length ? args[i] : null);
	}
	
	/**
	 * Same pair scan as decode, with case-insensitive comparison.
	 */
	public static String decodeIgnoreCase(String exp, String case1, String replacement1, String... args) {
		
		if (exp.equalsIgnoreCase(case1))
			return replacement1;
		
		int i;
		for (i = 0; i < args.length-1; i+=2) {
			
			if (exp.equalsIgnoreCase(args[i]))
				return args[i+1];
		}
		
		return (i < args.length ? args[i] : null);
	}
	
	public String replaceToken(String token_regex, final String token1, final String replace1, final String... args) {
		
		return replaceToken(token_regex, new IStringReplacement() {
			
			@Override
			public String getReplaceOf(String token) {

				return decode(token, token1, replace1, args);
			}
		});
	}
	
	public String replaceTokenIgnoreCase(String token_regex, final String token1, final String replace1, final String... args) {
		
		return replaceToken(token_regex, new IStringReplacement() {
			
			@Override
			public String getReplaceOf(String token) {

				return decodeIgnoreCase(token, token1, replace1, args);
			}
		});
	}
	
	public String replaceToken(String regex, IStringReplacement replacement) {
		
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(_s);
		
		StringBuffer sb = new StringBuffer();
		// Each whole match is handed to the callback, and the reply goes through StringUtil.nvl
		// with the original match as the second argument.
		while (m.find()) {
			
			String _match = m.group();
			
			String _replace = replacement.getReplaceOf(_match);
			
			// replacement text is inserted literally
			m.appendReplacement(sb, Matcher.quoteReplacement(StringUtil.nvl(_replace, _match)));
		}
		
		// Copies the text after the last match; without it everything past the final token would
		// be dropped.
		m.appendTail(sb);
		return sb.toString();
	}
	
	public interface IStringReplacement {
		String getReplaceOf(String token);
	}
}
