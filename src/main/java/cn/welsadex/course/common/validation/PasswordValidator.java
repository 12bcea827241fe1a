package cn.welsadex.course.common.validation;

public class PasswordValidator {
	/**
	 * Public and mutable, but only isLengthInRange reads them.
	 */
	public static int maxLength = 32;
	public static int minLength = 6;

	private static PasswordValidator instance;

	public static PasswordValidator getInstance() {
		if (instance == null) {
			synchronized (PasswordValidator.class) {
				if (instance == null) {
					instance = new PasswordValidator();
				}
			}
		}

		return instance;
	}

	private boolean isPrintable(char c) {
		// Printable ASCII from '!' (33) to '~' (126); space (32) and any non-ASCII char fail.
		return c >= 33 && c <= 126;
	}

	public boolean isLengthInRange(int length) {
		return length >= minLength && length <= maxLength;
	}

	/**
	 * Null fails. Length bounds are the literals 6 and 32, so changing minLength or maxLength does
	 * not affect this method.
	 */
	public boolean isValid(String password) {
		// password length at [6, 32] , and all characters are printable from
		// !~
		if (password == null || password.length() < 6 || password.length() > 32)
			return false;

		for (int i = 0; i < password.length(); i ++) {
			if (!isPrintable(password.charAt(i)))
				return false;
		}

		return true;
	}
}
