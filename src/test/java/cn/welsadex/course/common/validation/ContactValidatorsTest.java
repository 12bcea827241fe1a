package cn.welsadex.course.common.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContactValidatorsTest {

    @Test
    public void phoneAcceptsMainlandMobileNumbersOnly() {
        PhoneValidator validator = PhoneValidator.getInstance();
        assertTrue(validator.isValid("13812345678"));
        assertTrue(validator.isValid("+8619912345678"));
        assertFalse(validator.isValid(null));
        assertFalse(validator.isValid("1381234567"));
        assertFalse(validator.isValid("12812345678"));
        assertFalse(validator.isValid("138 1234 5678"));
        assertFalse(validator.isValid("a@b.cn"));
    }

    @Test
    public void emailNeedsLocalPartDomainAndTopLevelLabel() {
        EmailValidator validator = EmailValidator.getInstance();
        assertTrue(validator.isValid("user.name+tag@mail.example.cn"));
        assertFalse(validator.isValid(null));
        assertFalse(validator.isValid("user@localhost"));
        assertFalse(validator.isValid("@example.com"));
        assertFalse(validator.isValid("user@@example.com"));
        assertFalse(validator.isValid(" user@example.com"));
    }

    @Test
    public void regexMatcherReturnsGroupsOfAWholeMatchOrNull() {
        RegexMatcher matcher = new RegexMatcher("(\\d+)-(x)?(\\d+)");
        assertArrayEquals(new String[]{"12", null, "34"}, matcher.match("12-34"));
        assertNull(matcher.match("12-34 "));
        assertNull(matcher.match(null));
        // IpValidator reads the octets through the same groups.
        assertTrue(IpValidator.getInstance().isValid("192.168.0.255"));
        assertFalse(IpValidator.getInstance().isValid("192.168.0.256"));
    }
}
