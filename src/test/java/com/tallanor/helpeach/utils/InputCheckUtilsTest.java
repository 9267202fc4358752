/*
 * Pins the input rules by example: an 11-digit mobile number passes, while 10 digits, a trailing
 * letter or an empty string fail. "abc_123" passes as a password, but five characters or an inner
 * space fail. A six-digit SMS code passes and five digits fail.
 */
package com.tallanor.helpeach.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules that log in, register and the SMS-code screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class InputCheckUtilsTest {

    @Test
    public void phonePasswordAndCodeRules() {
        assertTrue(InputCheckUtils.isMobile("13800138000"));
        assertFalse(InputCheckUtils.isMobile("1380013800"));
        assertFalse(InputCheckUtils.isMobile("1380013800a"));
        assertFalse(InputCheckUtils.isMobile(""));

        assertTrue(InputCheckUtils.checkPassword("abc_123"));
        assertFalse(InputCheckUtils.checkPassword("abc12"));
        assertFalse(InputCheckUtils.checkPassword("abc 123"));

        assertTrue(InputCheckUtils.checkMsgCode("123456"));
        assertFalse(InputCheckUtils.checkMsgCode("12345"));
    }
}
