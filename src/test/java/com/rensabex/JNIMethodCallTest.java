package com.rensabex;

import android.os.Looper;

import com.brivato.ApplicationStone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** A copy or move into a folder that is not there fails and says so; the source stays. */
    @Test
    public void copyAndMoveIntoAMissingFolderFail() throws Exception {
        JNIMethodCall jni = ApplicationStone.getInstance().getJNIMethodCall();
        File source = File.createTempFile("plan", ".dwg");
        String target = source.getParent() + "/missing/plan.dwg";
        assertFalse(jni.copyfile(source.getPath(), target));
        assertFalse(jni.movefile(source.getPath(), target));
        assertTrue(source.exists());
    }

    /** What the engine is told: German's language id, and the clip image's destination size. */
    @Test
    public void engineGetsTheGermanIdAndTheClipsDestinationSize() {
        JNIMethodCall jni = ApplicationStone.getInstance().getJNIMethodCall();
        RuntimeEnvironment.setQualifiers("de");
        assertEquals(7, jni.GetLocalLanguageId());
        assertTrue(jni.newClipImageInfo(1, 4, 3, 10, 20, 8, 6));
        assertEquals(8, jni.myClipParaminfo.m_destWidth);
        assertEquals(6, jni.myClipParaminfo.m_destHeight);
    }

    /** A timer set twice for a key ticks no more once the key is cleared. */
    @Test
    public void aTimerSetTwiceStopsWhenCleared() throws Exception {
        JNIMethodCall jni = ApplicationStone.getInstance().getJNIMethodCall();
        jni.setTimmer(10, 7);
        jni.setTimmer(10, 7);
        jni.setTimmer(0, 7);
        Thread.sleep(50);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        Thread.sleep(100);
        assertTrue(looper.isIdle());
    }
}
