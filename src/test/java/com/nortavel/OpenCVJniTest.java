package com.nortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fh.hdutil.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenCVJniTest {

    @Test
    public void initFileCopiesTheModelsAndKeepsAFileAlreadyThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PathUtil.initPath(app);
        File palm = new File(PathUtil.DETE_PATH, "palm.xml");
        Files.write(palm.toPath(), "old".getBytes());

        openCVJni.initFile(app);
        File[] files = new File(PathUtil.DETE_PATH).listFiles();
        for (int i = 0; i < 100 && files.length < 6; i++) {
            Thread.sleep(50);
            files = new File(PathUtil.DETE_PATH).listFiles();
        }
        assertEquals(6, files.length);
        File face = new File(PathUtil.DETE_PATH, "face.prototxt");
        byte[] raw = new byte[(int) face.length()];
        app.getResources().openRawResource(com.raltenia.rxdrone.R.raw._face2).read(raw);
        assertTrue(face.length() > 0);
        assertEquals(new String(raw), new String(Files.readAllBytes(face.toPath())));
        // a file already there is kept as it is
        assertEquals("old", new String(Files.readAllBytes(palm.toPath())));
    }
}
