package cn.welsadex.course.common.validation;

import java.io.Serializable;

/**
 * Singleton that accepts dotted-quad IPv4 text only.
 */
public class IpValidator implements Serializable {
	private static final IpValidator instance = new IpValidator();

	/**
	 * Ipv4 regex.
	 */
	private final RegexMatcher matcher = new RegexMatcher("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

	/**
	 * Returns the singleton instance of this validator.
	 *
	 * @return singleton instance of this validator.
	 */
	public static IpValidator getInstance() {
		return instance;
	}

	public boolean isValid(String ip) {
		// validate ipv4 address
		return isValidIpv4(ip);
	}

	/**
	 * Validate ipv4 from text using regular expression
	 *
	 * @param ipv4 IPv4 address for validation
	 * @return true valid ipv4 address, false invalid ipv4 address
	 */
	public boolean isValidIpv4(String ipv4) {
		boolean result = false;
		// A null result means the text did not fit the pattern; otherwise indexes 0 to 3 hold the
		// four octets.
		String[] groups = matcher.match(ipv4);

		if (groups != null) {
			result = true;
			for (int i = 0; i <= 3; i++) {
				String ipSegment = groups[i];
				if (ipSegment == null || ipSegment.length() <= 0) {
					result = false;
					break;
				}

				try {
					if (Integer.parseInt(ipSegment) > 255) {
						result = false;
						break;
					}
				} catch (NumberFormatException e) {
					result = false;
					break;
				}

			}
		}
		return result;
	}
}
