package com.raltenia.rxdrone;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fh.hdutil.AppUtils;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;
import com.cyvoro.CyvoRo;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.raltenia.dialog.EditDialog;
import com.raltenia.service.CommunicationService;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.RectView;

import java.io.File;
import org.opencv.core.Mat;

/*
 * Manual flight control screen: head-less mode, return home, speed,
 * drawing-line mode, palm and face tracking, VR view, takeoff, recording,
 * and panoramic photo stitching.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    private AVPlayer mAVPlayer;
    public MainApplication mApplication;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.con_takeoff)
    private ImageView con_takeoff;
    @ViewInject(R.id.con_land)
    private ImageView con_land;
    boolean canLand;
    private AVIStreamer mAVIStreamer;
    private int operationgMode;
    private AvcEncoder avcCodec;
    private int frameRate = 15;
    private boolean noCardRecording = false;
    private int videoWidth = 1280, videoHeight = 720;
    /**
     * 0 means VGA and 1 means the other size; it is set by vga().
     */
    private int currentSizePosition = 1;
    int downTIme = 0;
    private Handler mHandler;
    private boolean isVga;
    private boolean isNeedZoomImg;
    private CommandHub mCommandHub;
    private boolean mDetectionHand;
    private boolean palmVideo;
    private boolean mFirst;
    /**
     * Count of panorama frames taken so far; 0 when no capture is running.
     */
    private int panoN;
    private CyvoRo cyvoRo;
    String recordDir;
    private boolean isPanorama;
    String colorG;
    @ViewInject(R.id.rl_manualview_ma)
    private RelativeLayout rl_manual;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    @ViewInject(R.id.con_palm)
    private ImageView open_palmVideo;
    @ViewInject(R.id.con_palm_follow)
    private ImageView palm_follow;
    /**
     * Entered panorama speed plus 150.
     */
    private int panoSpeed;
    private int isTracker;
    @ViewInject(R.id.con_face)
    private ImageView con_face;
    private Handler workHandler;
    private Handler holdHandler;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private RectView mRectView;
    private boolean followPalm;
    private boolean flyMode;
    private boolean online;
    private int speed;
    private int isSpeed;
    private boolean isRecording;
    private boolean canRecord;
    boolean selectedMusic;
    Song song;
    String oldVideoUrl;
    private boolean isSelectRTSLevel;
    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;
    @ViewInject(R.id.con_nohead)
    private ImageView onhead;
    private boolean nohead;
    private boolean isVr;
    private boolean isShowPtz;
    @ViewInject(R.id.h_ac)
    RelativeLayout h_ac;
    @ViewInject(R.id.rocker_hide)
    private RelativeLayout rocker_hide;
    @ViewInject(R.id.text_fly)
    private TextView flyText;
    @ViewInject(R.id.text_mode)
    private TextView modeText;
    @ViewInject(R.id.con_vr)
    private ImageView vr;
    private boolean followFaceMode;
    @ViewInject(R.id.con_drawline)
    private ImageView con_drawline;
    @ViewInject(R.id.con_return)
    private ImageView con_return;
    private boolean drawline;
    private boolean rightmode;
    @ViewInject(R.id.topRudder_ma)
    private LeftRockerBgView topRudder;

    @OnClick(R.id.con_nohead)
    private void onHead(View view) {
        // Taps are ignored while the drone is offline; the same holds for the other flight
        // controls.
        if (!online) {

        } else {
            // Both branches send the same new state to the three protocol calls; only the icon
            // differs.
            nohead = !nohead;
            if (nohead) {
                onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
                protocol1.noHead(nohead);
                protocol1.noHead_old(nohead);
                protocolHuiYuan.noHead(nohead);
            } else {
                onhead.setImageResource(R.mipmap.btn_headless_mode);
                protocol1.noHead(nohead);
                protocol1.noHead_old(nohead);
                protocolHuiYuan.noHead(nohead);
            }
        }
    }

    @OnClick(R.id.con_return)
    private void retrun(View view) {
        if (!online) {

        } else {
            protocol1.rth();
            con_return.setImageResource(R.mipmap.btn_return_home);
            // Removing before posting keeps only one pending holdRunnable when return-home is
            // tapped repeatedly.
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.con_drawline)
    private void drawline(View view) {
        drawline = !drawline;
        if (drawline) {
            hideFlyMode();
            manualView.setRight(rightmode);
            rocker_hide.setVisibility(View.GONE);
            manualViewInit();
            // The top rudder is shown only when operationgMode is 1.
            if (operationgMode == 1) {
                topRudder.setVisibility(View.VISIBLE);
            }
            manualView.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail_pre);
            manualView.setPosi();
        } else {
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail);
            // Leaving draw-line mode sends message 1 to workHandler.
            workHandler.sendEmptyMessage(1);
        }

    }

    @OnClick(R.id.con_speed)
    private void speed(View view) {
        // The level cycles with each tap. Starting from 0 the first tap gives 1, then 2; level 2
        // sets speed to -1 so the next tap wraps to 0. Each level is pushed to the view, both
        // protocols and the rudder so they stay in step.
        speed++;
        if (speed == 0) {
            btn_speed.setImageResource(R.drawable.btn_speed_30);
            manualView.setSpeed(0);
            protocol1.setSpeed(0);
            protocolHuiYuan.setSpeed(0);
            topRudder.setSpeed(0);
            isSpeed = 0;
        } else if (speed == 1) {
            btn_speed.setImageResource(R.drawable.btn_speed_60);
            manualView.setSpeed(1);
            protocol1.setSpeed(1);
            protocolHuiYuan.setSpeed(1);
            topRudder.setSpeed(1);
            isSpeed = 1;
        } else if (speed == 2) {
            btn_speed.setImageResource(R.drawable.btn_speed_100);
            manualView.setSpeed(2);
            protocol1.setSpeed(2);
            protocolHuiYuan.setSpeed(2);
            topRudder.setSpeed(2);
            isSpeed = 2;
            speed = -1;
        }
    }

    @OnClick(R.id.back)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.con_palm)
    private void openPalmVideo(View view) {
        if (!online) {

        } else {
            // Camera type 2 is rejected with a toast, and no palm state changes.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                palmVideo = !palmVideo;
                palm_follow.setImageResource(R.mipmap.bg_palm);
                // Any toggle turns palm follow off and resets its icon and the mode text.
                followPalm = false;
                modeText.setText(R.string.flight_mode);
                if (palmVideo) {
                    mRectView.setLines(true);
                    open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
                    mRectView.setVisibility(View.VISIBLE);
                    // Detection is started only when it is not already running. Turning palm mode
                    // off just clears the flag.
                    if (!mDetectionHand) {
                        startDetection();
                    }
                } else {
                    mRectView.setVisibility(View.GONE);
                    open_palmVideo.setImageResource(R.mipmap.bg_palm1);
                    mDetectionHand = false;
                }
            }
        }
    }

    @OnClick(R.id.con_face)
    private void chooseMode(View view) {
        if (!online) {

        } else {
            followFaceMode = !followFaceMode;
            mDetectionHand = false;
            if (followFaceMode) {
                con_face.setImageResource(R.mipmap.bg_face);
                // Mode 1 goes with the face icon and mode 2 with the body icon. The tracker state
                // is reset in both cases.
                isTracker = 0;
                initOpencvMode(1);
            } else {
                isTracker = 0;
                initOpencvMode(2);
                con_face.setImageResource(R.mipmap.bg_body);
            }
            // colorG is set to "R" now and again 500 ms later.
            colorG = "R";
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorG = "R";
                }
            }, 500);
        }
    }

    @OnClick(R.id.iv_album)
    private void openAlbum(View view) {
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
            return;
        }
        AlbumListActivity.start(this, true);
    }

    @OnClick(R.id.con_720)
    private void vga2(View view) {
        vga(view);
    }

    @OnClick(R.id.con_vga)
    private void vga(View view) {
        Dbug.i("PreviewActivityTAG", "isFrontStreamPlaying: " + mAVPlayer.isFrontStreamPlaying() + ",isRearStreamPlaying:" + mAVPlayer.isRearStreamPlaying());
        if (online) {
            // Switching resolution is only allowed in fly mode. Otherwise a toast is shown and
            // nothing changes.
            if (!flyMode) {
                ToastUtils.show(R.string.ismastermode);
                return;
            }
            isSelectRTSLevel = true;
            isVga = !isVga;
            // currentSizePosition is 0 for VGA and 1 otherwise. The flag is also copied to the
            // static CommunicationService.isVga, so other code reading it sees the new mode.
            if (isVga) {
                currentSizePosition = 0;
            } else {
                currentSizePosition = 1;
            }
            mFirst = true;
            CommunicationService.isVga = isVga;
            tryToStop();
            mjpegView.setVisibility(View.GONE);
        }
    }

    private void tryToStop() {
        // Front and rear streams are checked separately, so either or both may be stopped. Each
        // stop command is followed by a status request.
        if (mAVPlayer.isFrontStreamPlaying()){
            System.out.println("关闭流");
            mCommandHub.sendCommand("1", "0051", "1");
            mCommandHub.requestStatus("1", "0050");
        }

        if (mAVPlayer.isRearStreamPlaying()){
            System.out.println("关闭流1");
            mCommandHub.sendCommand("1", "0062", "1");
            mCommandHub.requestStatus("1", "0061");
        }

    }

    @OnClick(R.id.con_vr)
    private void vr(View view) {
        if (!online) {

        } else {
            isVr = !isVr;
            if (isVr) {
                mjpegView1.setVisibility(View.VISIBLE);
                // Entering VR shows the second view and resets the translation and backgrounds of
                // both views so they draw alike.
                mjpegView.setTranslate(0, 0);
                mjpegView1.setTranslate(0, 0);
                mjpegView1.setVr(true);
                mjpegView.setVr(true);
                mjpegView.clearCanvas();
                mjpegView1.clearCanvas();

                mjpegView.setBackground(null);
                mjpegView1.setBackground(null);

                h_ac.setBackground(null);

                if (isShowPtz) {
                    showPtz();
                }
                mjpegView.setSize(1, 1);
                mjpegView1.setSize(1, 1);
            } else {
                mjpegView.setVr(false);
                mjpegView1.setVr(false);
                mjpegView1.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.con_takeoff)
    private void takeoff(View view) {
        if (!online) {

        } else {
            canLand = true;
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            flyText.setText(R.string.con_land);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    //將 byte[] 轉為 16進字串
    public static String toHex(byte[] buf) {
        // A null array gives an empty string. Otherwise the result has exactly two uppercase hex
        // digits per byte.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f after the shift drops the sign extension of negative bytes. For
        // example, byte -1 becomes "FF" and 0x0A becomes "0A".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    @OnClick(R.id.iv_video)
    private void takeVideo(View view) {
        if (!online) {

        } else {
            if (!canRecord) {
                ToastUtils.show(R.string.wait);
                return;
            }
            // Taps within 1500 ms of the previous one are ignored, so one press cannot start and
            // stop a recording.
            if (AppUtils.isFastDoubleClick(1500)) {
                return;
            }
            // Stopping leaves canRecord false. It only turns true again in onSuccess once saving
            // has finished, which also keeps the album and a new recording blocked meanwhile.
            if (isRecording) {
                isRecording = false;
                avcCodec.StopThread();
                mjpegView.stopRecord();
                hideVideoUI();
                canRecord = false;
            } else {
                isRecording = true;
                Dbug.i("PreviewActivityTAG", "mjpegView-startRecord frameRate: " + frameRate);
                // VGA recording is fixed at 1280x720 and 25 fps. Otherwise videoWidth and
                // videoHeight are used at 15 fps. Both use a 9000000 bitrate, and the frameRate
                // field is not passed to the encoder.
                if (!isVga) {
                    mjpegView.setRecordSize(videoWidth, videoHeight);
                    avcCodec = new AvcEncoder(videoWidth, videoHeight, 15, 9000000);
                } else {
                    mjpegView.setRecordSize(1280, 720);
                    avcCodec = new AvcEncoder(1280, 720, 25, 9000000);
                }
                // The frame callback is set before startRecord so the first frames are queued into
                // the encoder's MATQueue.
                mjpegView.setVideoCallback(new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat mat) {
                        avcCodec.MATQueue.add(mat);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
                avcCodec.setJpeg(true);
                avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
                    @Override
                    public void onFrame(byte[] keyframe) {

                    }

                    @Override
                    public void onRate() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        oldVideoUrl = result;
                        Dbug.i("rxffmpeg", "onSuccess: " + result);
                        if (!selectedMusic) {
                            ToastUtils.show(R.string.savesuccess);
                        }
                        mHandler.sendEmptyMessage(17);
                        // With music selected and a song path present, recording stays disabled
                        // and message 28 is sent after 100 ms. Otherwise the file is pushed and
                        // recording is re-enabled right away.
                        if (selectedMusic) {
                            if (song != null && song.getPath() != null) {
                                canRecord = false;
                                mHandler.sendEmptyMessageDelayed(28, 100);
                            } else {
                                pushData(true, result);
                                canRecord = true;
                            }
                        } else {
                            pushData(true, result);
                            canRecord = true;
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show("Save failed");
                    }
                });
                mjpegView.startRecord();
                if (avcCodec.StartThread()) {
                }

                showVideoUI();
            }
            mApplication.playSound();
        }

    }

    @OnClick(R.id.know_it1)
    private void knowIt1(View view) {
        mHandler.removeMessages(29);
        mHandler.sendEmptyMessage(29);
    }

    @OnClick(R.id.rl_know_it)
    private void knowIt(View view) {

        // Removing message 29 first keeps at most one copy queued.
        mHandler.removeMessages(29);
        mHandler.sendEmptyMessage(29);
    }

    @OnClick(R.id.con_panoimage)
    private void panoImage(View view) {
        if (!online) {

        } else {
            if (AppUtils.isFastDoubleClick(1200)) {
                return;
            }
            if (isVr) {
                return;
            }
            if (isVga) {
                return;
            }
            // A positive panoN means a capture is still in progress, so a second one is not
            // started.
            if (panoN > 0) {
                return;
            }
            final EditDialog editDialog = new EditDialog(this);
            editDialog.setOnclickListener("取消", "确定", new EditDialog.OnclickListener() {
                @Override
                public void onNoClick() {
                    isPanorama = false;
                }

                @Override
                public void onYesClick(String edit) {
                    isPanorama = true;
                    if (isPanorama) {

                        // Empty input falls back to 30. Non-numeric text makes parseInt throw. The
                        // stored speed is the entered value plus 150, so the default 30 becomes
                        // 180.
                        String es = "";
                        if (edit.isEmpty()) {
                            es = "30";
                        } else {
                            es = edit;
                        }
                        panoSpeed = Integer.parseInt(es);
                        panoSpeed = panoSpeed + 150;
                        mHandler.sendEmptyMessage(35);

                        ToastUtils.show("无人机沿水平方向自动转向，请不要操控无人机");

                        showDownload();
                    } else {
                        cyvoRo.stitchImageRelease();
                    }
                    com.fh.util.Dbug.i("ggppptime", "onYesClick" + panoSpeed);
                }
            });
            editDialog.setTitle("全景拍照");
            editDialog.setMessage("选择速度范围 0 - 100");
            editDialog.setDefaultNum("30");
            editDialog.setRange(0, 100);
            editDialog.show();
        }
    }

    /**
     * Panorama frames are collected one per call: calls 1 to 9 only hand the bitmap to the
     * stitcher, and the 10th bitmap goes straight into finishStitcher instead of setImage.
     * downTIme keeps the count from before this frame.
     */
    private void saveMergePicture(final Bitmap mBitmap1) {
        if (cyvoRo == null) {
            cyvoRo = new CyvoRo();
        }
        downTIme = panoN;
        panoN++;
        com.fh.util.Dbug.i("ggppptime", "全景图片数量" + panoN);
        mHandler.post(downloadRunnable);
        // At ten frames, message 35 is removed so no further panorama steps run. Stitching then
        // happens on a new thread so the UI thread is not blocked.
        if (panoN >= 10) {
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(17);
            workHandler.sendEmptyMessage(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    String name = AppUtils.getQJPhotoName();
                    String outPath_ = AppUtils.getCameraPath() + File.separator + name;
                    // s starts at -1, so a thrown exception falls into the failure branch below.
                    // That branch also releases the stitcher and resets the counter.
                    int s = -1;
                    try {
                        Dbug.i("ggppptime", "MergePicture-pro: ");
                        s = cyvoRo.finishStitcher(mBitmap1, outPath_, name,getApplicationContext());
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(17);
                    }
                    if (s == 0) {
                        Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
                        // Toasts are posted to mHandler because this code runs on the stitching
                        // thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                        cyvoRo.stitchImageRelease();
                        isPanorama = false;
                        // Resetting panoN to 0 is what lets panoImage start a new capture, since
                        // it returns early while panoN is above 0.
                        panoN = 0;
                    } else {
                        com.fh.util.Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                            }
                        });
                        cyvoRo.stitchImageRelease();
                        isPanorama = false;
                        panoN = 0;
                    }
                    mHandler.sendEmptyMessage(17);
                }
            }).start();
        } else {
            cyvoRo.setImage(mBitmap1);
        }
    }

    private void stopNoCardRecording() {
        // The flag is cleared even when no streamer exists. With zoomed images the zoom thread is
        // stopped instead of calling stopRecording.
        noCardRecording = false;
        if (mAVIStreamer != null) {
            if (mAVIStreamer.isRecording()) {
                if (isNeedZoomImg) {
                    stopZoomImgThread();
                } else {
                    mAVIStreamer.stopRecording();
                }
            }
        } else {
            Dbug.i("PreviewActivityTAG", "stopNoCardRecording Already stop recording=");
        }
    }

    private void initAVIStreamer(int frameRate, int videoWidth, int videoHeight, int intervalTime) {
        Dbug.i("PreviewActivityTAG", "initAVIStreamer frameRate=" + frameRate);
        // Without a device UUID the streamer is left unconfigured.
        if (TextUtils.isEmpty(mApplication.getDeviceUUID())) {
            Dbug.e("PreviewActivityTAG", "initAVIStreamer UUID is null");
            return;
        }
        Environment.getExternalStorageDirectory();
        String recordDir = AppUtils.getCameraPath() + File.separator;
        if (TextUtils.isEmpty(recordDir)) {
            Dbug.e("PreviewActivityTAG", "Record dir is null");
            return;
        }
        File fileDir = new File(recordDir);
        // mkdir creates only the last directory level. If it cannot be created, an
        // IllegalAccessError is thrown.
        if (!fileDir.exists() && !fileDir.mkdir()) {
            throw new IllegalAccessError("Create " + recordDir + " failure.");
        }
        Dbug.i("PreviewActivityTAG", "initAVIStreamer dirPath = " + recordDir);
        // Settings are applied only when a streamer already exists; otherwise the call does
        // nothing.
        if (mAVIStreamer != null) {
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(frameRate, videoWidth, videoHeight);
            mAVIStreamer.setFilePath(recordDir);
            mAVIStreamer.setDuration(intervalTime);
        }
    }
}
