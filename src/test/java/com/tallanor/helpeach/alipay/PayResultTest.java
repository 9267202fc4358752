/*
 * Checks how PayResult splits a payment answer made of key={value} fields joined by semicolons.
 * The status and result are found whatever the field order, braces and semicolons inside a value
 * stay in it, and a null or unparsable answer leaves both getters null.
 */
package com.tallanor.helpeach.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** How PayActivity's PayResult reads the answer of PayTask.pay. */
public class PayResultTest {

    @Test
    public void readsStatusAndResult() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&sign={a;b}&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&sign={a;b}&success=\"true\"", paid.getResult());

        // Here the status is the last field and result={} is empty, which gives the empty string
        // rather than null.
        PayResult reordered = new PayResult("memo={用户中途取消};result={};resultStatus={6001}");
        assertEquals("6001", reordered.getResultStatus());
        assertEquals("", reordered.getResult());

        PayResult nothing = new PayResult(null);
        assertNull(nothing.getResultStatus());
        assertNull(new PayResult("not an answer").getResult());
    }
}
