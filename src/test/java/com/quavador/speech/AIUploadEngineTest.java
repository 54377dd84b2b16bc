/*
 * Checks that a JSON event posted to the upload engine is written, as one newline-ended line, to
 * the upload.queue file in the temporary directory set on the engine. The directory is set before
 * init, and the file is read straight after postJSON, so the line must already be there when
 * postJSON returns.
 */
package com.quavador.speech;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AIUploadEngineTest {

    @Test
    public void postedJsonWaitsInTheUploadDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File tmpdir = new File(context.getCacheDir(), "upload");
        AIUploadEngine upload = AIUploadEngine.getInstance(context);
        upload.setTmpDir(tmpdir.getPath());
        upload.init();
        upload.postJSON(new JSONObject().put("event", "wakeup"));

        String queued = new String(Files.readAllBytes(new File(tmpdir, "upload.queue").toPath()), StandardCharsets.UTF_8);
        // The queued text is the object's compact JSON plus a newline, so each event takes one
        // line.
        assertEquals("{\"event\":\"wakeup\"}\n", queued);
        upload.destroy();
    }
}
