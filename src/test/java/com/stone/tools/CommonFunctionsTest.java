/*
 * Checks two helpers: a QQ number may hold zeros after its first digit but may not start with
 * zero, and cutting decimals works past the int range.
 */
package com.stone.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonFunctionsTest {
    @Test
    public void qqNumbersMayHoldZerosAfterTheFirstDigit() {
        assertTrue(CommonFunctions.isQQ("10001"));
        assertFalse(CommonFunctions.isQQ("01234"));
    }

    @Test
    public void truncatingKeepsValuesBeyondTheIntRange() {
        // 30000000.129 cut to two places gives 30000000.12; a delta of 0 demands an exact match.
        assertEquals(30000000.12, CommonFunctions.getDoublePoint(30000000.129, 2), 0);
    }
}
