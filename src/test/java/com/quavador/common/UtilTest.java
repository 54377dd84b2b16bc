package com.quavador.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void copyResourceTellsMissingChangedAndSame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An asset every Robolectric app holds (from the framework's assets).
        String asset = "geoid_map/README.md";
        File copy = new File(context.getFilesDir(), asset);

        assertEquals(-1, Util.copyResource(context, "no-such-resource.bin"));
        assertEquals(-1, Util.copyResource(context, null));
        assertEquals(1, Util.copyResource(context, asset));
        assertEquals(0, Util.copyResource(context, asset));

        try (FileOutputStream out = new FileOutputStream(copy, true)) {
            out.write('x');
        }
        assertEquals(1, Util.copyResource(context, asset));
        assertEquals(0, Util.copyResource(context, asset));
        assertEquals(context.getFilesDir().getAbsolutePath(), Util.getResourceDir(context));
    }
}
