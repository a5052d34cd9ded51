package com.lordetor.utils.text;

import java.util.regex.Pattern;

/**
 * Builds a regular expression field by field, with the separator regex between fields.
 */
public class PatternBuilder {

	/**
	 * The pipe must be escaped, because a bare "|" in a regex means alternation.
	 */
	public static final String VERTICAL_SLASH_FIELD_SEPARATE = "\\|";
	public static final String COMMA_FIELD_SEPARATE = ",";
	public static final String SEMICOLON_FIELD_SEPARATE = ";";

	public static final String FILED_EMPTY = "";
	public static final String FILED_DATETIME_REQUIRED = "[0-9/:]+";
	public static final String FILED_DATETIME_OPTIONAL = "[0-9/:]*";
	public static final String FILED_MSISDN_REQUIRED = "[0-9\\+]+";
	public static final String FILED_MSISDN_OPTIONAL = "[0-9\\+]*";
	public static final String FILED_INTEGER_REQUIRED = "[0-9\\+\\-]+";
	public static final String FILED_INTEGER_OPTIONAL = "[0-9\\+\\-]*";
	public static final String FILED_DOUBLE_REQUIRED = "[.0-9\\+\\-]+";
	public static final String FILED_DOUBLE_OPTIONAL = "[.0-9\\+\\-]*";
	/**
	 * These are instance fields because they embed the separator. With "\\|" the result is
	 * "[^\\|]+". The separator sits inside a character class, so a multi-character separator
	 * excludes each of its characters, not the sequence.
	 */
	public final String FILED_STRING_REQUIRED;
	public final String FILED_STRING_OPTIONAL;
	public static final String FILED_ANY_OPTIONAL = ".*";

	private final String field_separate;
	private final StringBuilder builder;

	public PatternBuilder(String field_separate) {

		super();

		this.field_separate = field_separate;
		this.builder = new StringBuilder();

		FILED_STRING_REQUIRED = new StringBuilder("[^").append(
				this.field_separate).append("]+").toString();
		FILED_STRING_OPTIONAL = new StringBuilder("[^").append(
				this.field_separate).append("]*").toString();
	}

	/**
	 * group wraps the field in a capturing group; append_separate adds the separator after the
	 * field.
	 */
	public PatternBuilder append(String field_pattern, boolean group,
			boolean append_separate) {

		if (group)
			builder.append('(');

		builder.append(field_pattern);

		if (group)
			builder.append(')');

		if (append_separate)
			builder.append(field_separate);

		return this;
	}

	@Override
	public String toString() {

		return builder.toString();
	}

	/**
	 * 
	 * @param field_separate
	 *            is any supported regular expression, and it can't be combined
	 *            with <code>openPattern</code>.
	 * @param groups
	 *            is boolean array that presents to mark the indices of usage as
	 *            result group.
	 * @return Pattern to format the full line. Field e.g : FILED_STRING_xxx,
	 *         FILED_DOUBLE_xxx, FILED_MSISDN_xxx...
	 */
	public static String closePattern(String field_separate,
			boolean... groups) {

		// Every field excludes the separator and there is none after the last field. Used with
		// Pattern.matches, the line must therefore have exactly groups.length fields. For ",",
		// true, true this gives "([^,]*),([^,]*)". No flags gives "".
		PatternBuilder pattern = new PatternBuilder(field_separate);

		for (int i = 0; i < groups.length; i++) {

			// Read through the instance, because the value depends on this separator.
			pattern.append(pattern.FILED_STRING_OPTIONAL, groups[i], i < groups.length - 1);
		}

		return pattern.toString();
	}

	/**
	 * 
	 * @param field_separate
	 *            is any supported regular expression, and it can't be combined
	 *            with <code>closePattern</code>.
	 * @param groups
	 *            is sequence of boolean array that presents to mark the indices
	 *            of usage as result group. <b>Note</b> : Except for the last
	 *            index, it is the same as <code>closePattern</code>
	 * 
	 * @return Pattern to format the part of full line. Field e.g : FILED_STRING_xxx,
	 *         FILED_DOUBLE_xxx, FILED_MSISDN_xxx...
	 */
	public static String openPattern(String field_separate, boolean... groups) {

		PatternBuilder pattern = new PatternBuilder(field_separate);

		// All fields but the last exclude the separator. The last is ".*", so any extra trailing
		// fields also match.
		for (int i = 0; i < groups.length - 1; i++) {

			pattern.append(pattern.FILED_STRING_OPTIONAL, groups[i], true);
		}

		if (groups.length > 0) {

			pattern.append(FILED_ANY_OPTIONAL, groups[groups.length - 1], false);
		}

		return pattern.toString();
	}

	public static void main(String[] args) {

		// Both sample lines have 12 pipe-separated fields, so all four checks below print true.
		String qry = "900000001"
				+ "|0900000001"
				+ "|200000"
				+ "|120000"
				+ "|290000"
				+ "|-90000"
				+ "|06/2012"
				+ "|123"
				+ "|0"
				+ "|0"
				+ "|01/01/1970"
				+ "|0"
				+ "";

		String qry1 = "900000002"
				+ "|0000000002"
				+ "|75852"
				+ "|117185"
				+ "|80000"
				+ "|-4148"
				+ "|06/2012"
				+ "|3"
				+ "|0"
				+ "|0"
				+ "|24/06/2012"
				+ "|1";

		String p = closePattern(VERTICAL_SLASH_FIELD_SEPARATE, true, true, true,
				true, true, true, true, true, true, true, true, true);

		System.out.println(Pattern.matches(p, qry));
		System.out.println(Pattern.matches(p, qry1));

		p = openPattern(VERTICAL_SLASH_FIELD_SEPARATE, true, true, true,
				true, true, true, true, true, true, true, true, true);

		System.out.println(Pattern.matches(p, qry));
		System.out.println(Pattern.matches(p, qry1));
	}

}
