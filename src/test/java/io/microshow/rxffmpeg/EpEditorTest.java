package io.microshow.rxffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Stays until a test through com.daldanex.utils.VideoManager replaces it: the real ffmpeg path.
@RunWith(RobolectricTestRunner.class)
public class EpEditorTest {
    private String failure;

    @Test
    public void loopedSongGoesUnderATwoSecondVideo() throws Exception {
        File dir = Files.createTempDirectory("ep").toFile();
        String video = new File(dir, "v.mp4").getPath(), song = new File(dir, "s.mp3").getPath();
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25", "-c:v", "libopenh264", video);
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libmp3lame", song);
        String merged = new File(dir, "m.mp3").getPath(), out = new File(dir, "o.mp4").getPath();

        await(l -> EpEditor.getInstance().mergeByLc(RuntimeEnvironment.getApplication(),
                Arrays.asList(new EpVideo(song), new EpVideo(song), new EpVideo(song)), new EpEditor.OutputOption(merged), l));
        assertEquals(3000, VideoUitls.getDuration(merged), 100);
        await(l -> EpEditor.getInstance().addBackgroundMusic(video, merged, out, 0.01f, 2.0f, l));
        assertEquals(2000, VideoUitls.getDuration(out), 100);
        String streams = EpEditor.probe(out);
        assertTrue(streams, streams.contains("Video: h264") && streams.contains("Audio: aac"));
    }

    private void await(java.util.function.Consumer<OnEditorListener> job) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        failure = "timeout";
        job.accept(new OnEditorListener() {
            public void onSuccess() { failure = null; done.countDown(); }
            public void onFailure(String message) { failure = message; done.countDown(); }
            public void onProgress(float progress) { }
        });
        done.await(60, TimeUnit.SECONDS);
        assertEquals(null, failure);
    }

    private static void ffmpeg(String... args) throws Exception {
        String program = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        ProcessBuilder b = new ProcessBuilder(program).redirectErrorStream(true).redirectOutput(new File("/dev/null"));
        b.command().addAll(Arrays.asList(args));
        b.environment().put("LD_LIBRARY_PATH", new File(program).getParent());
        assertEquals(0, b.start().waitFor());
    }
}
