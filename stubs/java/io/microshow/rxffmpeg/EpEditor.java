// Stand-in for the rxffmpeg video editor library (io.microshow.rxffmpeg): the editor jobs the app
// calls, each run as one command of the ffmpeg program that org.bytedeco:ffmpeg ships, on a thread
// of its own; progress, success and failure go to the OnEditorListener from that thread.
package io.microshow.rxffmpeg;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class EpEditor {
    private static final String TAG = "EpEditor";
    private static final Pattern AUDIO = Pattern.compile("Stream #0:\\d+.*: Audio:");
    private static EpEditor instance;
    private static String program;
    private Process running;
    private boolean test;

    public static synchronized EpEditor getInstance() {
        if (instance == null) instance = new EpEditor();
        return instance;
    }

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Joins the audio files end to end into one MP3 file; the list of them goes to the cache dir. */
    public void mergeByLc(final Context context, final List<EpVideo> epVideos, final OutputOption outputOption,
                          final OnEditorListener listener) {
        new Thread(() -> {
            long total = 0;
            File list = null;
            try {
                list = File.createTempFile("mergeByLc", ".txt", context.getCacheDir());
                try (FileWriter w = new FileWriter(list)) {
                    for (EpVideo v : epVideos) {
                        w.write("file '" + v.path.replace("'", "'\\''") + "'\n");
                        total += VideoUitls.getDuration(v.path) / 1000;
                    }
                }
                run(listener, total, "-f", "concat", "-safe", "0", "-i", list.getPath(), "-c:a", "libmp3lame",
                        outputOption.outPath);
            } catch (Exception e) {
                listener.onFailure(e.toString());
            } finally {
                if (list != null) list.delete();
            }
        }).start();
    }

    /**
     * Puts the audio file under the video, cut to the video's length; the video's own sound, when it
     * has any, stays mixed in. The volumes scale the video's sound and the added audio.
     */
    public void addBackgroundMusic(final String videoin, final String audioin, final String output,
                                   final float videoVolume, final float audioVolume, final OnEditorListener listener) {
        new Thread(() -> {
            String video = probe(videoin);
            String mix = AUDIO.matcher(video).find()
                    ? "[0:a]volume=" + videoVolume + "[a0];[1:a]volume=" + audioVolume
                    + "[a1];[a0][a1]amix=inputs=2:duration=first:normalize=0[a]"
                    : "[1:a]volume=" + audioVolume + "[a]";
            run(listener, VideoUitls.duration(video), "-i", videoin, "-i", audioin, "-filter_complex", mix,
                    "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", "-shortest", output);
        }).start();
    }

    /** Transcodes the video to H.264 and AAC in the container the output's name asks for (MP4). */
    public void videoTranscod(final String input, final OutputOption outputOption, final OnEditorListener listener) {
        new Thread(() -> run(listener, VideoUitls.getDuration(input) / 1000, "-i", input, "-c:v", "libopenh264",
                "-b:v", "4M", "-pix_fmt", "yuv420p", "-c:a", "aac", outputOption.outPath)).start();
    }

    /** Saves the video at the file Uri as an MP4 file. */
    public void saveVideo(Uri input, OutputOption outputOption, OnEditorListener listener) {
        videoTranscod(input.getPath(), outputOption, listener);
    }

    /** Runs the video's filters and scales it to 1080 lines. */
    public void exec(final EpVideo epVideo, final OutputOption outputOption, final OnEditorListener listener) {
        List<String> filters = new ArrayList<>(epVideo.filters);
        filters.add("scale=-2:1080");
        execFilter(listener, "[0:v]" + String.join(",", filters) + "[out]", outputOption, epVideo);
    }

    /** Runs each input's filters and lays the picture over the video's top left corner. */
    public void execPicture(EpVideo epVideo, EpVideo picture, OutputOption outputOption, OnEditorListener listener) {
        String graph = "[0:v]" + chain(epVideo) + (picture == null ? "[out]"
                : "[v];[1:v]" + chain(picture) + "[p];[v][p]overlay[out]");
        execFilter(listener, graph, outputOption, epVideo, picture);
    }

    /** isTest: whether the jobs from now on log their ffmpeg command line and output. */
    public void resetCMDString(boolean isTest) {
        test = isTest;
    }

    /** Ends the job that runs; it reports a failure. */
    public synchronized void stop() {
        if (running != null) running.destroy();
    }

    private static String chain(EpVideo v) {
        return v.filters.isEmpty() ? "null" : String.join(",", v.filters);
    }

    private void execFilter(final OnEditorListener listener, String graph, OutputOption outputOption, EpVideo... in) {
        final List<String> args = new ArrayList<>();
        for (EpVideo v : in) {
            if (v != null) args.addAll(Arrays.asList("-i", v.path));
        }
        args.addAll(Arrays.asList("-filter_complex", graph, "-map", "[out]", "-map", "0:a?", "-c:v", "libopenh264",
                "-b:v", "4M", "-pix_fmt", "yuv420p", "-c:a", "aac", outputOption.outPath));
        new Thread(() -> run(listener, VideoUitls.getDuration(in[0].path) / 1000, args.toArray(new String[0]))).start();
    }

    /** Runs ffmpeg with args; totalMs: the output's length, for the progress. */
    private void run(OnEditorListener listener, long totalMs, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("-y"));
        cmd.addAll(Arrays.asList(args));
        if (test) Log.i(TAG, String.join(" ", cmd));
        String last = "";
        try {
            Process p = start(cmd);
            synchronized (this) {
                running = p;
            }
            StringBuilder line = new StringBuilder();
            Reader in = new InputStreamReader(p.getInputStream());
            for (int c; (c = in.read()) != -1; ) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    last = line.toString();
                    line.setLength(0);
                    if (test) Log.d(TAG, last);
                    long ms = VideoUitls.time(last, "time=");
                    if (ms >= 0 && totalMs > 0) listener.onProgress(Math.min(1f, ms / (float) totalMs));
                }
            }
            if (p.waitFor() == 0) {
                listener.onSuccess();
            } else {
                listener.onFailure(last);
            }
        } catch (Throwable e) {
            listener.onFailure(e.toString());
        }
    }

    /** What ffmpeg prints about the file at path (its length, its streams). */
    static String probe(String path) {
        try {
            Process p = start(Arrays.asList("-i", path));
            StringBuilder out = new StringBuilder();
            Reader in = new InputStreamReader(p.getInputStream());
            for (int c; (c = in.read()) != -1; ) out.append((char) c);
            p.waitFor();
            return out.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    private static Process start(List<String> args) throws Exception {
        synchronized (EpEditor.class) {
            if (program == null) program = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(program, "-hide_banner", "-nostdin"));
        cmd.addAll(args);
        ProcessBuilder b = new ProcessBuilder(cmd).redirectErrorStream(true);
        // the libraries the program needs lie beside it and do not name their folder themselves
        b.environment().put("LD_LIBRARY_PATH", new File(program).getParent());
        return b.start();
    }
}
