/*
 * Runs rxffmpeg editing jobs through one shared instance and reports their outcome to a Callback
 * on the handler's thread. mergeLocationVideo first lets checkVideoType transcode AVI input to MP4
 * and re-enter with the new path. After a five-second delay it loops the song with mergeByLc when
 * the track is shorter than the video, then mixes it in through addBackgroundMusic. Job outcomes
 * reach handleMessage as PLAY_PROGRESS, PLAY_SUCCESS or PLAY_ERR via sendMessage, and
 * handleMessage shows toasts, calls the Callback and resets save1080P and progressDialog. The path
 * fields are shared, so starting a job before another finishes overwrites its paths.
 */
package com.daldanex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.Util.FileUtil;
import com.fh.hdutil.PathUtil;
import com.daldanex.bean.Song;
import com.raltenia.rxdrone.R;

import io.microshow.rxffmpeg.EpEditor;
import io.microshow.rxffmpeg.EpVideo;
import io.microshow.rxffmpeg.OnEditorListener;
import io.microshow.rxffmpeg.VideoUitls;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing Handler.Callback lets the SafeHandler below route every posted message into
 * handleMessage.
 */
public class VideoManager implements Handler.Callback {
    /**
     * handleMessage deletes the file at this path after a successful job that was started without
     * a dialog.
     */
    String inputVideoUrl = "";
    String outputVideoUrl;
    /**
     * Reported to the Callback on success: the transcoded, merged or exec output path, depending
     * on the job.
     */
    String composeVideoUrl;
    /**
     * Starts as the song's own path and is replaced by the looped MP3 once mergeByLc succeeds.
     */
    String mp3Path;
    Context activity;
    /**
     * Because these are final and hold constant values, they can serve as case labels in
     * handleMessage.
     */
    public final int PLAY_PROGRESS = 0;
    public final int PLAY_SUCCESS = 1;
    public final int PLAY_ERR = 2;
    /**
     * Copied from mergeLocationVideo's argument and carried through the AVI re-entry. It also
     * decides whether inputVideoUrl is deleted on success.
     */
    private boolean openDialog = false;
    private AlertDialog progressDialog;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * singleton, so editor callbacks from other threads are delivered there.
     */
    private SafeHandler mHandler = new SafeHandler(this);
    private String recordDir;
    Callback callback;
    /**
     * Marks an exec job so the success branch stops before dialog dismissal and file deletion.
     * Both the success and error branches reset it.
     */
    private boolean save1080P = false;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    static VideoManager mInstance;

    /**
     * @param context
     * @param callback
     */
    private VideoManager(Context context, Callback callback) {
        this.activity = context;
        this.callback = callback;
        initFile();
    }

    private void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 创建录制目录
     */
    private void initFile() {
        File file = Environment.getExternalStorageDirectory();
        // Transcoded AVI files are written into this directory.
        recordDir = file.getPath() + "/DCIM/Camera";
        File file1 = new File(recordDir);
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance. Later calls ignore context and
     * only swap the callback, so toasts keep using the first caller's application context.
     */
    public synchronized static VideoManager getInstance(Context context, Callback callback) {
        if (mInstance == null) {
            mInstance = new VideoManager(context, callback);
        } else {
            mInstance.setCallback(callback);
        }
        return mInstance;
    }

    /**
     * @param song        音乐
     * @param inputUrl    原视频路径
     * @param outputUrl   输出视频路径
     * @param showDilaog  接口中的showDialog参数
     */
    public void mergeLocationVideo(final Song song, String inputUrl, final String outputUrl, boolean showDilaog) {
        // Stored before the AVI check so the transcode callback can re-enter with the same output
        // path and dialog flag.
        this.outputVideoUrl = outputUrl;
        this.openDialog = showDilaog;
        boolean isRequest = checkVideoType(song, inputUrl);
        // An AVI input returns here; the transcode callback later calls this method again with the
        // MP4.
        if (!isRequest) return;
        // song itself must be non-null, because song.path is read here.
        if (inputUrl == null || song.path == null) return;
        final String videoUrl = inputUrl;
        sendMessage(PLAY_PROGRESS, null);

        // The Runnable runs on the handler's looper thread, so the duration probe and loop below
        // run there.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mp3Path = song.path;
                // Song duration is in milliseconds, scaled to the microseconds of the video
                // duration it is compared with.
                int mp3Length = song.duration * 1000;
                // Example: a 120000 ms song becomes 120000000 and covers a 90000000 µs video, so
                // the song is mixed in unchanged. A missing or negative duration also takes this
                // branch.
                if (mp3Length <= 0 || mp3Length >= VideoUitls.getDuration(videoUrl)) {
                    addBackgroundMusic(videoUrl);
                } else {
                    //处理音频：重复拼接音乐直到长度覆盖视频
                    int minDuration = mp3Length;
                    final ArrayList<EpVideo> musicList = new ArrayList<EpVideo>();
                    musicList.add(new EpVideo(mp3Path));
                    // Appends copies until the summed length exceeds the video. Example: a 30000
                    // ms track and a 70000 ms video stop at three copies (90000 ms). A zero
                    // duration is handled above and never reaches this loop.
                    while (VideoUitls.getDuration(videoUrl) >= minDuration) {
                        minDuration += mp3Length;
                        musicList.add(new EpVideo(mp3Path));
                    }
                    // The timestamp keeps each looped track unique, and the ".mp3" suffix is
                    // appended in both uses below.
                    final String outPutMp3Path = PathUtil.SD_MUSIC_PATH + "MP3_" + System.currentTimeMillis();
                    EpEditor.getInstance().mergeByLc(UIUtils.getContext(), musicList, new EpEditor.OutputOption(outPutMp3Path + ".mp3"), new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            mp3Path = outPutMp3Path + ".mp3";
                            addBackgroundMusic(videoUrl);
                        }

                        @Override
                        public void onFailure(String messgae) {
                            sendMessage(PLAY_ERR, messgae);
                        }

                        @Override
                        public void onProgress(float progress) {
                        }
                    });
                }
            }
        }, 5000);


    }


    /**
     * 视频和音乐的合成
     *
     * @param videoUrl
     */
    private void addBackgroundMusic(String videoUrl) {
        // Recorded so the success callback can report which video was mixed.
        composeVideoUrl = videoUrl;
        EpEditor.getInstance().addBackgroundMusic(videoUrl, mp3Path, outputVideoUrl, 0.01f, 2.0f, new OnEditorListener() {
            @Override
            public void onSuccess() {
                sendMessage(PLAY_SUCCESS, null);
            }

            @Override
            public void onFailure(String messgae) {
                sendMessage(PLAY_ERR, messgae);
            }

            @Override
            public void onProgress(float v) {

            }
        });

    }


    //判断视频是否是AVI
    public boolean checkVideoType(final Song song, final String oldVideoUrl) {
        // True means the caller may continue now; false means an asynchronous transcode has taken
        // over.
        boolean isRequest = true;
        if (oldVideoUrl != null) {
            // Only these two exact suffixes match, so a mixed-case ".Avi" is treated as a normal
            // video.
            if (oldVideoUrl.endsWith(".avi") || oldVideoUrl.endsWith(".AVI")) {
                isRequest = false;
                sendMessage(PLAY_PROGRESS, null);
                final String transcodedPath = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
                EpEditor.getInstance().videoTranscod(oldVideoUrl, new EpEditor.OutputOption(transcodedPath), new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        composeVideoUrl = transcodedPath;
                        // The original AVI is deleted only after the MP4 has been written.
                        FileUtil.deleteFileWithPath(oldVideoUrl);
                        // The new path ends in ".mp4", so the AVI check passes on this second
                        // call.
                        mergeLocationVideo(song, composeVideoUrl, outputVideoUrl, openDialog);
                    }

                    @Override
                    public void onFailure(String messgae) {
                        sendMessage(PLAY_ERR, messgae);
                    }

                    @Override
                    public void onProgress(float v) {

                    }
                });

            }
        }
        return isRequest;
    }

    /**
     * 发送处理结果
     *
     * @param res
     */
    private void sendMessage(int res, String ret) {
        // obtainMessage takes a pooled Message already targeted at mHandler.
        Message message = mHandler.obtainMessage();
        message.what = res;
        // An empty or null text leaves obj null, which handleMessage then treats as having no
        // detail.
        if (!TextUtils.isEmpty(ret)) {
            message.obj = ret;
        }
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler's looper thread, so toasts and callback calls happen there rather
        // than on editor threads.
        switch (msg.what) {
            case PLAY_PROGRESS:
                callback.onProgress();
                if (!save1080P && openDialog && progressDialog == null) {
                }
                break;

            case PLAY_SUCCESS:
                // The toast comes before the callback, so it appears even if the callback starts
                // another job.
                Toast.makeText(activity.getApplicationContext(), R.string.savesuccess, Toast.LENGTH_SHORT).show();
                callback.onSuccess(composeVideoUrl, outputVideoUrl);
                // exec jobs end here, skipping dialog dismissal and input deletion.
                if (save1080P) {
                    save1080P = false;
                    break;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Deleting the input happens only for jobs started without a dialog.
                if (!openDialog) {
                    if (inputVideoUrl != null) {
                        File file = new File(inputVideoUrl);
                        if (file.exists()) {
                            FileUtil.deleteFileWithPath(inputVideoUrl);
                        }
                    }
                }
                break;
            case PLAY_ERR:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                StringBuilder message = new StringBuilder();
                // The resulting text is "Failed", or "Failed:" followed by the editor's message
                // when one was supplied.
                message.append("Failed");

                if (!TextUtils.isEmpty((String) msg.obj)) {
                    message.append(":" + msg.obj);
                }
                Toast.makeText(activity.getApplicationContext(), message.toString(), Toast.LENGTH_SHORT).show();
                callback.onFailure();
                message.deleteCharAt(message.length() - 1);
                save1080P = false;
                break;

        }
        // SafeHandler.handleMessage does not read this return value.
        return false;
    }

    /**
     * Builds a cancelable loading dialog but neither shows it nor stores it in progressDialog; the
     * caller must show and dismiss it.
     */
    public AlertDialog showProgressDialog() {
        View view = View.inflate(activity, R.layout.dialog_loading, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).setCancelable(true).setView(view).create();
        return dialog;
    }

    // 1080
    public void exec(String oldVideoUrl, String outputUrl) {
        // A null input starts nothing and posts no message.
        if (oldVideoUrl != null) {
            // Set before the progress message so handleMessage already knows this is an exec job.
            save1080P = true;
            outputVideoUrl = outputUrl;
            sendMessage(PLAY_PROGRESS, null);
            EpEditor.getInstance().exec(new EpVideo(oldVideoUrl), new EpEditor.OutputOption(outputUrl), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    // The same path is passed to onSuccess as both composed and output path.
                    composeVideoUrl = outputUrl;
                    sendMessage(PLAY_SUCCESS, null);
                }

                @Override
                public void onFailure(String messgae) {
                    sendMessage(PLAY_ERR, messgae);
                }

                @Override
                public void onProgress(float v) {

                }
            });
        }
    }

    // 保存视频
    public void saveVideo(Uri oldVideoUrl, String outputUrl) {
        // A null Uri starts nothing; editor failures arrive at handleMessage as PLAY_ERR.
        if (oldVideoUrl != null) {
            EpEditor.getInstance().saveVideo(oldVideoUrl, new EpEditor.OutputOption(outputUrl), new OnEditorListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String messgae) {
                    sendMessage(PLAY_ERR, messgae);
                }

                @Override
                public void onProgress(float v) {

                }
            });
        }
    }

    /**
     * 测试专用
     *
     * @param inputUrl
     * @param outputUrl
     */
    public void testCmd(String inputUrl, final String outputUrl,EpVideo epvideoTest) {
        // Applies the curves=vintage filter to the input and hands both videos to execPicture. No
        // progress, success or error message is posted.
        EpVideo epvideoTest1 = new EpVideo(inputUrl);
        epvideoTest1.addFilter("curves=vintage ");
        EpEditor.getInstance().execPicture(epvideoTest1, epvideoTest, new EpEditor.OutputOption(outputUrl), new OnEditorListener() {
            @Override
            public void onSuccess() {
                composeVideoUrl = outputUrl;
            }

            @Override
            public void onFailure(String messgae) {
            }

            @Override
            public void onProgress(float v) {

            }
        });
    }

    public void resetCMDString(boolean isTest) {
        EpEditor.getInstance().resetCMDString(isTest);
    }

    public void stop() {
        EpEditor.getInstance().stop();
    }


    /**
     * onProgress follows each PLAY_PROGRESS, onSuccess follows the success toast, and onFailure
     * follows the error toast.
     */
    public interface Callback {
        void onProgress();

        void onSuccess(String composeVideoUrl, String outputVideoUrl);

        void onFailure();
    }
}
