package cn.welsadex.course.common.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordValidatorTest {
    private final PasswordValidator validator = PasswordValidator.getInstance();

    @Test
    public void acceptsPrintableAsciiOfSixToThirtyTwoChars() {
        assertTrue(validator.isValid("abc!~9"));
        assertTrue(validator.isValid("a234567890123456789012345678901b"));
    }

    @Test
    public void rejectsNullWrongLengthSpacesAndNonAscii() {
        assertFalse(validator.isValid(null));
        assertFalse(validator.isValid("abcde"));
        assertFalse(validator.isValid("a2345678901234567890123456789012x"));
        assertFalse(validator.isValid("abc def"));
        assertFalse(validator.isValid("密码密码密码"));
    }
}
