package cn.welsadex.course.common.validation;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a whole value against one regular expression and hands back its capture groups.
 */
public class RegexMatcher implements Serializable {

	private final Pattern pattern;

	public RegexMatcher(String regex) {
		this.pattern = Pattern.compile(regex);
	}

	/**
	 * Returns the capture groups in order (index 0 is group 1), or null when the value is null or
	 * the whole value does not match. A group that took no part in the match is null.
	 */
	public String[] match(String value) {
		if (value == null) {
			return null;
		}
		Matcher matcher = pattern.matcher(value);
		if (!matcher.matches()) {
			return null;
		}
		int count = matcher.groupCount();
		String[] groups = new String[count];
		for (int i = 0; i < count; i++) {
			groups[i] = matcher.group(i + 1);
		}
		return groups;
	}

	public boolean isValid(String value) {
		return value != null && pattern.matcher(value).matches();
	}
}
