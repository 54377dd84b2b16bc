/*
 * Checks how JSONResultParser reads a recognition message: the text with and without its spaces,
 * the confidence, the sem object under post, the semantics object, and the final-result flag,
 * which comes either from the top level or from inside result.
 */
package com.quavador.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONResultParserTest {

    @Test
    public void readsRecognitionResultAndFinalFlag() {
        // The message has no eof field anywhere, yet the parser is expected to report it as final
        // (1).
        JSONResultParser last = new JSONResultParser("{\"recordId\":\"r1\",\"result\":{\"rec\":\"打 电话\","
                + "\"conf\":0.8,\"post\":{\"sem\":{\"domain\":\"phone\"}},"
                + "\"semantics\":{\"request\":{\"domain\":\"music\"}}}}");
        assertEquals(1, last.getEof());
        // getRec drops the space in the recognised text, while getRawRec keeps it as sent.
        assertEquals("打电话", last.getRec());
        assertEquals("打 电话", last.getRawRec());
        assertEquals(0.8, last.getConf(), 1e-9);
        assertEquals("phone", last.getSem().optString("domain"));
        assertEquals("music", last.getSemantics().optJSONObject("request").optString("domain"));

        // result.eof overrides the top-level eof.
        assertEquals(0, new JSONResultParser("{\"eof\":1,\"result\":{\"var\":\"打\",\"eof\":0}}").getEof());
        // With eof 0 at the top and none inside result, the top-level value is the one read.
        assertEquals(0, new JSONResultParser("{\"eof\":0,\"result\":{\"var\":\"打\"}}").getEof());
    }
}
