package com.raltenia.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.util.PreferencesHelper;
import com.valtetor.view.annotation.ViewInject;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.MyCountTimer;

/**
 * Manual control preview screen. DeviceBroadcastReceiver reacts to device, stream,
 * SD card and gesture events and updates the preview state.
 */
public class ManualCtrlActivity extends AppCompatActivity implements   IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {

    public MainApplication mApplication;

    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;

    @ViewInject(R.id.con_takephoto)
    private ImageView takephoto;

    @ViewInject(R.id.con_video)
    private ImageView takevideo;

    @ViewInject(R.id.con_time)
    private ImageView tv_time;

    private AVPlayer mAVPlayer;
    /**
     * Set elsewhere. When true, both stream replies (0050, 0061) show mjpegView1 next to
     * mjpegView; otherwise mjpegView1 is GONE.
     */
    private boolean isVr;

    private int videoWidth = 1280;
    private int videoHeight = 720;

    /**
     * Size of the live stream as last reported by a 0050 reply (params 3 and 4). A 0061 reply also
     * overwrites dataHeight.
     */
    private int dataWidth = 1280;
    private int dataHeight = 720;

    /**
     * Save sizes are picked from dataWidth/dataHeight and currentSizePosition when a 0050 reply
     * carries at least six params.
     */
    private int videoSaveWidth = 1280;
    private int videoSaveHeight = 720;

    private int photoSaveWidth = 1280;
    private int photoSaveHeight = 720;

    /**
     * Stream light level. Only values 0..16 from a 0057 reply replace it; a 0050 reply sets it
     * from param 5 with no range check.
     */
    private int light = 0;
    //实时流帧率
    private int frameRate = 15;

    private boolean noCardRecording = false;
    private boolean noCardTaking = false;
    private boolean isOpenFlash = false;
    /**
     * Guards the 0050 open command so it is sent once until a reply clears it. It is reset on a
     * failed open reply and when param 3 of a successful reply is "0" or "1".
     */
    private boolean isCmdSend = false;
    private boolean isVideoTask = false;
    private boolean isPhotoTask = false;

    //前视实时流相关
    private boolean is720PFirst = false;
    /**
     * Once a sync time other than 66666 has been seen, later 66666 replies no longer change
     * frameRate.
     */
    private boolean is25RFirst = false;

    /**
     * Sent as the size argument of the 0050 open command: "0" or "1".
     */
    private String deviceRTSize = "0";
    //实时流清晰度
    private String deviceDefinition = "5";

    /**
     * Updated only from replies whose command number is "3100".
     */
    private int mState;
    private CommandHub mCommandHub;

    private Handler mHandler;

    /**
     * Set to true just before a gesture countdown triggers takeVideo or takePhoto.
     */
    private boolean candete;
    private boolean isNeedZoomImg;
    private final OnRTStreamListener onRTStreamListener;

    private int currentSizePosition = 1;//0代表视频640窗口   1代表视频1080P窗口

    /**
     * When true, a successful stream close (0051/0062) reopens the stream with
     * currentSizePosition. It is cleared when a 0050 reply has param 3 equal to "1".
     */
    private boolean isSelectRTSLevel;

    /**
     * One receiver for all device, stream, SD card, gesture and flight broadcasts. It runs on the
     * main thread, so views and toasts can be touched directly.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action must not be null, because a switch on a String throws
            // NullPointerException for null. Each action gets its own case, and unknown actions
            // are ignored.
            switch (action) {

                case "gesture_takevideo":  //手势录像
                    // Countdown of 3050 ms with 1000 ms ticks drawn into tv_time. The last
                    // argument is false here and true for gesture_take; that is the only
                    // difference between the video and photo countdowns.
                    MyCountTimer videoCountTimer = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000,tv_time, "", false);
                    videoCountTimer.start();
                    break;

                case "time_finish_video":  //手势录像
                    candete = true;
                    // candete is set before takeVideo runs. Gesture mode is switched off only
                    // after the capture call.
                    takeVideo(takevideo);
                    MjpegView.setIsGesture(false);
                    break;

                case "time_finish":  //手势拍照
                    candete = true;
                    takePhoto(takephoto);
                    MjpegView.setIsGesture(false);
                    break;

                case "gesture_take":
                    MyCountTimer myCountTimer = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000,tv_time, "", true);
                    myCountTimer.start();
                    break;

                case "com.jieli.dvflying_generic_data":
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                    if (stateInfo == null) {
                        Dbug.e("PreviewActivityTAG", "error:stateInfo is null");
                        return;
                    }
                    String param1 = stateInfo.getParam()[0];
                    String cmdResult = stateInfo.getCmdNumber();
                    // Checked before the empty-number fallback below, so the "-403" substitution
                    // never affects mState.
                    if (cmdResult.equals("3100"))
                        mState = Integer.valueOf(param1);
                    Dbug.i("PreviewActivityTAG", "ACTION_GENERIC_DATA:stateInfo cmdResult=" + stateInfo.getCmdNumber() + ", param1=" + param1);
                    if (TextUtils.isEmpty(cmdResult))
                        cmdResult = "-403";
                    switch (cmdResult) {
                        case "1000":
                        case "1003":
                        case "1004":
                        case "2000":
                        case "1005":
                        default:
                            break;
                    }
                    break;

                case "com.jieli.dvflying_special_data":
                    StateInfo stateInfo1 = (StateInfo) intent.getSerializableExtra(
                            "special_state");
                    // An empty or null parameter list ends handling of this reply before any
                    // branch runs.
                    String[] params = stateInfo1.getParam();

                    if (params == null || params.length <= 0){
                        break;
                    }

                    String param_0 = params[0];
                    String cmdResult2 = stateInfo1.getCmdNumber();
                    Dbug.i("52123",  "ACTION_GENERIC_DATA11:stateInfo cmdResult=" + stateInfo1.getCmdNumber()+",stateInfo: "+stateInfo1.toString()+",cmdResult: "+cmdResult2);
                    // An empty command number is mapped to "-403" so it reaches the logging branch
                    // near the end of this switch.
                    if (TextUtils.isEmpty(cmdResult2))
                        cmdResult2 = "-403";
                    switch (cmdResult2) {

                        case "0001":
                            // A first param of "-1" skips the whole branch. For "0" or "1" the
                            // matching pending task flag is cleared before the message is posted,
                            // so a repeated reply posts only once.
                            if (!"-1".equals(param_0)) {
                                switch (param_0) {
                                    case "0":
                                        if (isVideoTask) {
                                            isVideoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43968);
                                            }
                                        }
                                        break;
                                    case "1":
                                        if (isPhotoTask) {
                                            isPhotoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43969);
                                            }
                                        }
                                        break;
                                    case "2":
                                    case "10":
                                    default:
                                        break;
                                }
                                // Any reply other than "-1" clears both no-card flags, whichever
                                // task kind it reports.
                                if (noCardRecording) {
                                    noCardRecording = false;
                                }
                                if (noCardTaking) {
                                    noCardTaking = false;
                                }
                            }
                            break;

                        case "0012":
                            switch (param_0) {
                                case "0":
                                case "1":
                                case "2":
                                case "3":
                                case "4":
                                default:
                                    break;
                            }
                            break;

                        case "0013":
                            // Here "0" means success and params[1], if present and non-empty, is
                            // shown as the file name.
                            if ("0".equals(param_0)) {
                                if (isOpenFlash) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            // On failure, params 1..n are joined with a trailing space each. For
                            // example ["1","a","b"] gives "a b ", which fills the format string. A
                            // reply with a single param shows nothing.
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_photo_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        case "0014":
                            // Unlike 0013, success for this command is "1", not "0".
                            if ("1".equals(param_0)) {
                                if (noCardRecording) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_open_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        case "0015":
                            if ("0".equals(param_0)) {
                                // After success, re-requests the status of each stream that is
                                // playing: 0050 for front and 0061 for rear. Both are sent if both
                                // are playing.
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.i("52123", "CMD_RT_STREAM_OPEN: ");
                                    mCommandHub.requestStatus("1", "0050");
                                }
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.i("52123", "CMD_REAR_RTS_OPEN: ");
                                    mCommandHub.requestStatus("1", "0061");
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_close_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        case "0027":
                            switch (param_0) {
                                case "0":


                                    break;
                                case "1":


                                    break;

                            }
                            break;


                        case "0024":
                            switch (param_0) {
                                case "0":

                                    break;
                                case "1":

                                    break;
                                case "2":

                                    break;
                                default:
                                    break;
                            }
                            break;

                        case "0031":
                            if (!TextUtils.isEmpty(param_0)) {
                                // A non-numeric count stays -1 and is treated like zero, so browse
                                // mode is allowed. An empty param leaves the current setting
                                // unchanged.
                                int count = -1;
                                try {
                                    count = Integer.parseInt(param_0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (count <= 0) {
                                    mApplication.setAllowEnterBrowseMode(true);
                                    break;
                                }
                                mApplication.setAllowEnterBrowseMode(false);
                            }
                            break;

                        case "0032":
                            //如果是在当前模式下返回 则解锁进入回放模式
                            Dbug.i("PreviewActivityTAG", "CMD_EXIT_BROWSING_MODE------------------:");
                            // Only when browse mode was locked: unlock it and resynchronise device
                            // state. Otherwise the reply is ignored.
                            if (!mApplication.isAllowEnterBrowseMode()) {
                                mApplication.setAllowEnterBrowseMode(true);
                                syncDeviceStatus();
                            }
                            break;


                        case "0061":
                            Dbug.i("52123","\u6253\u5f00\u6d41CMD_REAR_RTS_OPEN: ");
                            // compareTo is lexicographic, so "-1" sorts before "0" ('-' is 45, '0'
                            // is 48) and negative codes return. Returning skips the background
                            // clearing at the end of this case.
                            if (TextUtils.isEmpty(param_0) || param_0.compareTo("0") < 0){
                                return;
                            }

                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }

                            // Rear stream already playing: params 3, 4 and 5 are read as width,
                            // height and light level, so the reply needs at least six params.
                            if (mAVPlayer.isRearStreamPlaying()){
                                Dbug.i("52123","mAVPlayer.isRearStreamPlaying: ");
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                    Dbug.i("52123","setOnRTStreamListener00: ");
                                }

                                int w = Integer.parseInt(stateInfo1.getParam()[3]);
                                int h = Integer.parseInt(stateInfo1.getParam()[4]);
                                int l = Integer.parseInt(stateInfo1.getParam()[5]);

                                int compressW = mjpegView.getContrastCompressWidth();
                                int compressH = mjpegView.getContrastCompressHeight();

                                mjpegView.setJpegWidthAndHeightAndLevel(w, h, l);
                                if (mjpegView.getVisibility() == View.GONE) {
                                    Dbug.w("PreviewActivityTAG", " rear view visible");
                                    mjpegView.setVisibility(View.VISIBLE);
                                } else {
                                    // A size change hides and re-shows the view around a second
                                    // size update. A reply with the same size only updates the
                                    // level.
                                    if (compressW != w || compressH != h ) {
                                        Dbug.w("PreviewActivityTAG", " ====update rear view==========");
                                        mjpegView.setVisibility(View.GONE);

                                        mjpegView.setJpegWidthAndHeightAndLevel(w, h, l);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                }

                                savePlayState();
                            }else {
                                Dbug.i("52123","mAVPlayer.isRearStreamPlaying-not: ");
                                // Neither the rear stream nor the front stream is playing, so the
                                // rear stream is opened. If the front stream is playing, the
                                // method returns without opening the rear one.
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.w("PreviewActivityTAG", "Front view is playing.");
                                    return;
                                }
                                int mWid = Integer.parseInt(stateInfo1.getParam()[3]);
                                Dbug.w("PreviewActivityTAG", "resolution = " + mWid);
                                String resolution = "0";
                                // Width maps to the resolution argument: 480 and 640 give "0", 720
                                // gives "1", and any other width keeps the default "0".
                                switch (mWid) {
                                    case 480:
                                        resolution = "0";
                                        break;
                                    case 640:
                                        resolution = "0";
                                        break;
                                    case 720:
                                        resolution = "1";
                                        break;
                                }
                                dataHeight = Integer.parseInt(stateInfo1.getParam()[4]);
                                // params[1] is passed through unchanged as the first argument of
                                // the rear open command.
                                mCommandHub.sendCommand("1", "0061", stateInfo1.getParam()[1], resolution);
                            }
                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);

                            break;
                        case "0007":
                        case "0008":
                        case "0011":
                        case "0018":
                        case "0019":
                        case "0025":
                        case "0028":
                        case "0056":

                            break;
                        case "0054":
                            // "0" is success and needs a second param; any other first param is
                            // logged as a failure.
                            if ("0".equals(param_0)) {
                                if (stateInfo1.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    break;
                                }

                                String param2_ = stateInfo1.getParam()[1];
                                switch (param2_) {
                                    case "0":
                                        break;
                                    case "1":
                                        break;
                                }
                                break;
                            }
                            Dbug.e("PreviewActivityTAG", "CMD_CONTROL_RTS_VOICE failed!");
                            break;
                        case "0050":
                            Dbug.i("52123","\u6253\u5f00\u6d41CMD_RT_STREAM_OPEN: ");
                            // Returns while the rear stream plays, which also skips the background
                            // clearing below.
                            if (mAVPlayer.isRearStreamPlaying()) {
                                Dbug.w("PreviewActivityTAG", "Rear view is playing.");
                                return;
                            }

                            // The views are made visible before the result is checked, so they
                            // show even when the open failed.
                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }
                            if ("0".equals(param_0)) {
                                Dbug.i("52123","\u6253\u5f00\u6d41ARGS_RT_STREAM_OPEN_SUCCESS: ");
                                if (stateInfo1.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    break;
                                }

                                String param2 = stateInfo1.getParam()[1];
                                Dbug.i("PreviewActivityTAG", "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                if (TextUtils.isEmpty(param2)) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    break;
                                }
                                if (param2.equals("CMD_NOT_REALIZE") && !param2.equals("-1")) {

                                }
                                // The cache is cleared and the listener re-attached on every
                                // successful reply. A failing clearCache is ignored and the
                                // listener is still set.
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    Dbug.i("52123", "setOnRTStreamListener: ");
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                }

                                // Param 3 must exist and be non-empty; width, height and level
                                // further need at least six params.
                                if (stateInfo1.getParam().length <= 2) {
                                    Dbug.e("PreviewActivityTAG", "param3 not exit");
                                    break;
                                }
                                String param3_ = stateInfo1.getParam()[2];
                                if (TextUtils.isEmpty(param3_)) {
                                    Dbug.e("PreviewActivityTAG", "param3 is empty!");
                                    break;
                                }
                                // Only "1" clears isSelectRTSLevel and asks for 0054 status.
                                // Values other than "0" and "1" leave isCmdSend as it was.
                                switch (param3_) {
                                    case "0":
                                        isCmdSend = false;
                                        break;
                                    case "1":
                                        isCmdSend = false;
                                        isSelectRTSLevel = false;
                                        mCommandHub.requestStatus("1", "0054");
                                        break;
                                }
                                if (stateInfo1.getParam().length >= 6) {
                                    dataWidth = Integer.parseInt(stateInfo1.getParam()[3]);
                                    dataHeight = Integer.parseInt(stateInfo1.getParam()[4]);
                                    light = Integer.parseInt(stateInfo1.getParam()[5]);
                                    Dbug.e("PreviewActivityTAG", " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying() + " ,w=" + dataWidth + ", h=" + dataHeight + ", l=" +light );
                                    // Same resize handling as the rear stream, applied to both
                                    // views so the second view keeps the same size and level.
                                    if (mAVPlayer.isFrontStreamPlaying()) {

                                        int compressW = mjpegView.getContrastCompressWidth();
                                        int compressH = mjpegView.getContrastCompressHeight();

                                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        if (mjpegView.getVisibility() == View.GONE) {
                                            Dbug.w("PreviewActivityTAG", " mSurfaceView visible");
                                            mjpegView.setVisibility(View.VISIBLE);
                                        } else {
                                            if (compressW != dataWidth || compressH != dataHeight ) {
                                                Dbug.w("PreviewActivityTAG", " ====mSurfaceView==========");
                                                mjpegView.setVisibility(View.GONE);

                                                mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                                mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);

                                                mjpegView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    //更新视频录制分辨率
                                    if (dataWidth == 1280 && dataHeight == 720) {
                                        //720P
                                        deviceRTSize = "1";
                                        // After any 1280x720 reply, later 640x480 replies keep
                                        // deviceRTSize at "1".
                                        is720PFirst = true;
                                        // With currentSizePosition 0 the save sizes keep their
                                        // previous values; only isNeedZoomImg is set.
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;

                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;

                                            isNeedZoomImg = false;
                                        } else {
                                            isNeedZoomImg = false;
                                        }
                                    } else if (dataWidth == 640 && dataHeight == 480) {
                                        // Both branches set 1280x720, so currentSizePosition has
                                        // no effect for a 640x480 stream.
                                        if (!is720PFirst) {
                                            deviceRTSize = "0";
                                        }
                                        isNeedZoomImg = false;

                                        //640*480
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;
                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;
                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        }
                                    } else {
                                        //其他分辨率
                                        deviceRTSize = "1";

                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;
                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;
                                            isNeedZoomImg = false;
                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;
                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                            isNeedZoomImg = false;
                                        }

                                    }

                                    // Overwrites the photo sizes chosen above in every branch, so
                                    // the photo sizes chosen above are always replaced.
                                    photoSaveWidth = MainApplication.PICTURE_WIDTH;
                                    photoSaveHeight = MainApplication.PICTURE_HEIGHT;

                                    if (stateInfo1.getParam().length >= 7) {
                                        Dbug.i("52gggg","onReceive:w = "+ dataWidth+",h = " + dataHeight + ",rate:" + Integer.parseInt(stateInfo1.getParam()[6]));
                                    }
                                    //第七个参数为实时流帧率   1000000/Sync_Frame_Time值
                                    if (stateInfo1.getParam().length >= 7) {
                                        // Example: 66666 gives 1000000/66666 = 15 by integer
                                        // division, the same as the default frameRate. 40000 gives
                                        // 25.
                                        int mSync_Frame_Time = Integer.parseInt(stateInfo1.getParam()[6]);
                                        if (mSync_Frame_Time != 66666) {
                                            is25RFirst = true;
                                            frameRate = 1000000/mSync_Frame_Time;
                                        } else {
                                            if (!is25RFirst) {
                                                frameRate = 1000000/mSync_Frame_Time;
                                            }
                                        }
                                    }
                                }
                                // While the front stream is not playing, the open command goes out
                                // only once per isCmdSend cycle, using the definition and size
                                // worked out above. Otherwise the current state is saved.
                                if (!mAVPlayer.isFrontStreamPlaying()) {
                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                        Dbug.i("PreviewActivityTAG", "deviceDefinition: " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    }

                                } else {
                                    Dbug.i("PreviewActivityTAG", "deviceDefinition:-- " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    savePlayState();
                                }
                            } else {
                                // A failed open reply re-arms isCmdSend so the next reply may send
                                // the open command again.
                                isCmdSend = false;
                            }

                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);

                            break;
                        case "0062":
                        case "0051":
                            Dbug.i("52123","\u5173\u95ed\u6d41CMD_RT_STREAM_OPEN: ");
                            if ("0".equals(param_0)) {

                                // Closing on the way to a level switch reopens the stream with
                                // definition "5" and currentSizePosition as size. A plain close
                                // detaches the stream listener.
                                if (isSelectRTSLevel){
                                    Dbug.i("52123","\u5207\u6362:isCmdSend = " + isCmdSend + ",currentSizePosition = " + currentSizePosition);

                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", "5", "" + currentSizePosition);
                                    }

                                }else {
                                    if (mAVPlayer != null) {
                                        mAVPlayer.setOnRTStreamListener(null);
                                    }
                                }
                            } else {
                                Dbug.w("PreviewActivityTAG", "CMD_RT_STREAM_CLOSE fail");
                            }

                            break;
                        case "0057":
                            if (stateInfo1.getParam().length >= 1) {
                                int ll = Integer.parseInt(stateInfo1.getParam()[0]);
                                // An out-of-range or unchanged level keeps light, but the view is
                                // still refreshed with the current value.
                                if (ll >= 0 && ll <= 16 && light != ll) {
                                    light = ll;
                                }
                                mjpegView.updateLightLevel(light);
                            }
                            break;
                        case "-403":
                            Dbug.e("PreviewActivityTAG", "error:cmdResult= " + stateInfo1.getCmdNumber());
                            break;
                        default:
                            break;
                    }
                    break;


                case "com.jieli.dvflying_device_connection_error":
                    // The error code is read and discarded; the broadcast has no other effect
                    // here.
                    intent.getIntExtra("device_connection_error", -1);
                    break;

                case "com.jieli.dvflying_device_language_changed":
                    // The reply arrives as special data with command number 0001 and is handled by
                    // that branch.
                    CommandHub.getInstance().requestStatus("1", "0001");
                    break;
                case "com.jieli.dvflying_init_ctp_socket_success":
                    Dbug.i("PreviewActivityTAG", "ACTION_INIT_CTP_SOCKET_SUCCESS:");

                    Dbug.i("52123", "ACTION_INIT_CTP_SOCKET_SUCCESS: ");
                    // Only noCardRecording of the no-card flags is reset here; noCardTaking keeps
                    // its value. The status requests go out before syncDeviceStatus.
                    noCardRecording = false;
                    isPhotoTask = false;
                    isVideoTask = false;

                    //主动请求部分数据
                    CommandHub.getInstance().requestStatus("1", "0056");
                    CommandHub.getInstance().requestStatus("1", "0057");
                    CommandHub.getInstance().requestStatus("1", "0052");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");

                    syncDeviceStatus();
                    break;


                case "com.jieli.dvflying_modify_flash_setting":
                    SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mApplication);
                    // Re-read from preferences on every change broadcast; a missing key means
                    // false.
                    isOpenFlash = sharedPreferences.getBoolean("take_photo_flash_setting", false);
                    break;
                case "com.jieli.dvflying_sdcard_state":
                    StateInfo stateInfo2 = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    Dbug.i("52123", "ACTION_SDCARD_STATE: "+stateInfo2);
                    // Stays "-403" when no state info or no params arrived. msg stays null unless
                    // at least two params are present.
                    String mountState = "-403";   //默认为异常状态
                    String msg = null;

                    if (stateInfo2 != null) {
                        if (stateInfo2.getParam().length >= 2) {
                            mountState = stateInfo2.getParam()[0];
                            msg = stateInfo2.getParam()[1];
                        } else if (stateInfo2.getParam().length == 1) {
                            mountState = stateInfo2.getParam()[0];
                        }
                    }

                    // These messages re-run the capture call before onMountState is told about the
                    // mount state.
                    if (msg != null && msg.equals("PHOTO_SD_found_wrong")) {
                        takePhoto(takephoto);
                    }

                    if (msg != null && msg.equals("VIDEO_SD_found_wrong")) {
                        takeVideo(takevideo);
                    }

                    onMountState(mountState, msg);
                    break;
                case "com.jieli.dvflying_sdcard_online":
                    if (noCardRecording) {
                        noCardRecording = false;

                    }
                    if (noCardTaking) {
                        noCardTaking = false;

                    }
                    break;
                case "com.jieli.dvflying_flying_data":
                    // Uses the same extra key as the special data broadcast. Logging happens only
                    // when params are present.
                    StateInfo flyingInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] flyingParams = flyingInfo.getParam();
                    if (flyingParams != null && flyingParams.length > 0){
                        Dbug.i("PreviewActivityTAG","\u6536\u5230\u822a\u62cd\u547d\u4ee4\u6570\u636e\uff1a\n"+flyingInfo.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
