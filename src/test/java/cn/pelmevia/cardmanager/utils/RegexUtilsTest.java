/*
 * Pins down that both RegexUtils checks answer false for acceptable input and true for faulty
 * input, with one passing and several failing samples each.
 */
package cn.pelmevia.cardmanager.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The two checks BankControllerActivity colours a field red on when they answer true. */
public class RegexUtilsTest {

    @Test
    public void anIdCardNumberIsFaultyWhenItsCheckDigitOrLengthIsWrong() {
        // The 18-character number ending in X and the 15-digit form both pass; the same number
        // ending in 1 and a 10-digit prefix are flagged.
        assertFalse(RegexUtils.personIdValidation("11010519491231002X"));
        assertFalse(RegexUtils.personIdValidation("110105491231002"));
        assertTrue(RegexUtils.personIdValidation("110105194912310021"));
        assertTrue(RegexUtils.personIdValidation("1101051949"));
    }

    @Test
    public void aYearMonthIsFaultyUnlessItIsYyyyMm() {
        // Six digits with month 12 pass; month 13 and a hyphenated form are flagged.
        assertFalse(RegexUtils.isYYYYMM("201512"));
        assertTrue(RegexUtils.isYYYYMM("201513"));
        assertTrue(RegexUtils.isYYYYMM("2015-12"));
    }
}
