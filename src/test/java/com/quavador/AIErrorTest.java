package com.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AIErrorTest {

    @Test
    public void engineErrorMessageGivesIdTextAndJson() throws Exception {
        AIError network = new AIError("{\"errId\":70610,\"error\":\"network error\",\"recordId\":\"r1\"}", "r1");
        assertEquals(70610, network.getErrId());
        assertEquals("network error", network.getError());
        assertTrue(network.isNetWorkError());

        AIError nested = new AIError("{\"result\":{\"ErrId\":500,\"error\":\"server\"}}", "r2");
        assertEquals(500, nested.getErrId());
        assertEquals("server", nested.getError());
        assertFalse(nested.isNetWorkError());

        // The app reads the "error" text back from toString() and compares it.
        JSONObject json = new JSONObject(new AIError(70904, "没有检测到语音").toString());
        assertEquals("没有检测到语音", json.getString("error"));
        assertEquals(70904, json.getInt("errId"));
    }
}
