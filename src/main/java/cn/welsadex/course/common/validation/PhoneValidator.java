package cn.welsadex.course.common.validation;

/**
 * Singleton that accepts a mainland China mobile number: eleven digits starting with 1 and a
 * second digit from 3 to 9, optionally preceded by +86 or 86.
 */
public class PhoneValidator {
	private static final PhoneValidator instance = new PhoneValidator();

	private final RegexMatcher matcher = new RegexMatcher("^(?:\\+?86)?(1[3-9]\\d{9})$");

	public static PhoneValidator getInstance() {
		return instance;
	}

	/**
	 * Null fails, and so does any space or dash inside the number.
	 */
	public boolean isValid(String phone) {
		return matcher.isValid(phone);
	}
}
