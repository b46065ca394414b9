package com.rensabex;

import com.brivato.ApplicationStone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JNIMethodCallTest {

    /** The engine's progress answers: envelopes in document order, numbers read as ints. */
    @Test(expected = NumberFormatException.class)
    public void progressEnvelopesAreReadInOrderAndBadNumbersThrow() throws Exception {
        JNIMethodCall jni = ApplicationStone.getInstance().getJNIMethodCall();
        List<JNIMethodCall.Envelope> envelopes = jni.getEnvelopes(JNIMethodCall.string2InputStream(
                "<r><envelope><status>meter</status><metermin>0</metermin><metermax>200</metermax>"
                        + "<metercurrent>50</metercurrent></envelope><envelope><status>end</status></envelope></r>"));
        assertEquals(2, envelopes.size());
        assertEquals("meter", envelopes.get(0).getStatus());
        assertEquals(200, envelopes.get(0).getMetermax());
        assertEquals(50, envelopes.get(0).getMetercurrent());
        assertEquals("end", envelopes.get(1).getStatus());
        jni.getEnvelopes(JNIMethodCall.string2InputStream("<envelope><metermax>many</metermax></envelope>"));
    }
}
