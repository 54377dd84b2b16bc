/*
 * Feeds a VAD message parser a series of JSON status and volume messages and checks, through a
 * string log, which listener callbacks fire and in what order.
 */
package com.quavador.vad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VadMessageParserTest {

    @Test
    public void reportsStartAfterIdleAndEndOnce() {
        // Each callback appends a tagged entry, so the final string shows both the callbacks and
        // their order.
        final StringBuilder events = new StringBuilder();
        VadMessageParser parser = new VadMessageParser(new VadListener() {
            @Override
            public void onVadStart2() {
                events.append("start;");
            }

            @Override
            public void onVadEnd() {
                events.append("end;");
            }

            @Override
            public void onVolume(float rmsdb) {
                events.append("volume ").append(rmsdb).append(';');
            }
        });

        assertTrue(parser.handleMessage("{\"vad_status\":1}"));
        assertTrue(parser.handleMessage("{\"vad_status\":0}"));
        // Of the two status-1 messages with a 0 between them, only one start reaches the log.
        assertTrue(parser.handleMessage("{\"vad_status\":1}"));
        // The volume value is passed as a float, so 42.5 appears as "volume 42.5".
        assertTrue(parser.handleMessage("{\"volume\":42.5}"));
        assertTrue(parser.handleMessage("{\"vad_status\":2}"));
        // Two status-2 messages in a row give a single end.
        assertTrue(parser.handleMessage("{\"vad_status\":2}"));
        // A status nested under result beside a recordId is not taken: handleMessage returns false
        // and nothing is logged.
        assertFalse(parser.handleMessage("{\"recordId\":\"r1\",\"result\":{\"vad_status\":1}}"));
        assertEquals("start;volume 42.5;end;", events.toString());
    }
}
