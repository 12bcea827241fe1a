package cn.welsadex.course.common.validation;

/**
 * Singleton that accepts an e-mail address of the form local@domain.tld.
 */
public class EmailValidator {
	private static final EmailValidator instance = new EmailValidator();

	/**
	 * Local part of letters, digits and ._%+-; domain labels of letters, digits and hyphens; a
	 * top-level label of at least two letters.
	 */
	private final RegexMatcher matcher = new RegexMatcher(
			"^[A-Za-z0-9._%+-]+@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	public static EmailValidator getInstance() {
		return instance;
	}

	/**
	 * Null fails. Surrounding spaces are not trimmed, so " a@b.cn" fails too.
	 */
	public boolean isValid(String email) {
		return matcher.isValid(email);
	}
}
