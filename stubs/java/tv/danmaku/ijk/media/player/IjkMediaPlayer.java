// Stand-in for ijkplayer's IjkMediaPlayer (a native player engine that cannot be had here): a
// plain engine that reports itself prepared, but decodes and plays nothing.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

public class IjkMediaPlayer {
    /** Called when the player is ready to start. */
    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer player);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener onPreparedListener;

    /** The real engine loads its native libraries here, once; there are none to load here. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** The real engine starts its native profiler; this one has none. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** Prepares on the main looper and then tells the prepared listener. */
    public void prepareAsync() {
        if (dataSource == null) throw new IllegalStateException("no data source");
        // Prepared is always reported, with no error path, on a later main-looper turn, whereas
        // ijkplayer reports prepared only after the native engine has opened the stream.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    /** Nothing is decoded, so there is nothing to start or stop. */
    public void start() {
    }

    public void stop() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
    }
}
