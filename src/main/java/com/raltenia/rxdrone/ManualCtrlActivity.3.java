package com.raltenia.rxdrone;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fh.beans.StreamInfo;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.libyuv.util.YuvUtil;
import com.valtetor.util.CommandManager;
import com.valtetor.view.annotation.ViewInject;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MjpegView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Manual flight screen. It shows the live video stream, records it to a file when there is no
 * card, and passes stick and trim values into protocol1 and protocolHuiYuan.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener,
        VideoManager.Callback {

    //录像线程是否启动
    private boolean Recording = false;


    public MainApplication mApplication;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    float scaleWidth = 1.0F;                       //影像宽度的缩放比例
    private PackageInfo info;
    @ViewInject(R.id.tip_text3)
    TextView tip_text3;


    //抓拍
    private boolean isPhotoTask = false;

    //前后视
    private boolean cameraType = true;
    //动态 开启关闭状态
    private boolean isVideoTask = false;

    /**
     * 录像码流的宽度
     */
    private int dataWidth = 1280;

    /**
     * 录像码流的高度
     */
    private int dataHeight = 720;

    /**
     * 无卡录像
     */
    private boolean noCardRecording = false;


    /**
     * Returning false means the owning Handler's own handleMessage still runs after this callback.
     * Case 1 writes -128 into all four channels and cases 20 to 23 into one channel each. All of
     * them are skipped while isHold is true, so held values stay.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (!isHold) {
                            protocol1.setChannel1((byte) -128);
                            protocol1.setChannel2((byte) -128);
                            protocol1.setChannel3((byte) -128);
                            protocol1.setChannel4((byte) -128);
                        }
                        break;
                    case 2:
                        Dbug.i("123456", "SERVICE_CMD_DISCONNECT_CTP-HD");
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 9:
                        if (!ClientManager.getClient().isConnected()) {
                        }
                        break;
                    case 11:
                        finish();
                        break;
                    case 20:
                        if (!isHold)
                            protocol1.setChannel1((byte) -128);
                        break;
                    case 21:
                        if (!isHold)
                            protocol1.setChannel2((byte) -128);
                        break;
                    case 22:
                        if (!isHold)
                            protocol1.setChannel3((byte) -128);
                        break;
                    case 23:
                        if (!isHold)
                            protocol1.setChannel4((byte) -128);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };
    private boolean isNeedZoomImg = false;
    private int light = 0;
    private boolean isRTSVoiceOpen = false;
    /**
     * Receives zoomed frames. A frame the streamer refuses ends the call without counting it, so
     * frameCount counts only accepted frames. A null result is only logged.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo result) {
            if (result != null) {
                if (mAVIStreamer != null) {
                    if (!mAVIStreamer.addData(2, result.getData(), result.getData().length)) {
                        Dbug.i("PreviewActivityTAG", "zoom add data failed : " + frameCount + ", type : "
                                + result.getType() + ", data size : " + result.getData().length);
                        return;
                    }
                    frameCount++;
                    ToastUtils.show(R.string.wait);
                    zoomRecording = true;
                }
                Dbug.i("PreviewActivityTAG", "zoom image success.seq : " + frameCount + ", type : "
                        + result.getType() + ", data size : " + result.getData().length);
            } else {
                Dbug.i("52gggg", "stopRecording: ");
            }
        }

        @Override
        public void onError(int code, String msg) {
            Dbug.e("PreviewActivityTAG", "zoom image failed. code : " + code + ", message : " + msg);
            // Only error code 1580 with a recording in progress stops the streamer, clears
            // zoomRecording and shows the saved toast. Every other code is just logged.
            if (code == 1580 && mAVIStreamer != null && mAVIStreamer.isRecording()) {
                ToastUtils.show(R.string.savesuccess);
                Dbug.e("PreviewActivityTAG", "\u505c\u6b62\u5f55\u50cf");
                zoomRecording = false;
                mAVIStreamer.stopRecording();
            }
        }
    };
    private AVPlayer mAVPlayer;


    private boolean issave;

    /**
     * 拍照风格
     */
    private boolean isPhotoStyle = false;

    private Bitmap mBitmap;

    private CommandManager mCommandManager;

    private float pScreenWidth;
    private float cBodyWidth;
    private float cPalmWidth;
    private BitmapFactory.Options mOptions;
    private boolean isHold;
    private CommandHub mCommandHub;
    private SharedPreferences.Editor editor;

    private boolean isPanoramaA;
    private int panoSpeed;
    Song song;

    /**
     * 抓拍
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                if (mCommandHub == null) {
                    mCommandHub = CommandHub.getInstance();
                }

                switch (msg.what) {
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 28:
                        mergeLocationVideo(song);
                        break;
                    case 29:
                        con_tips.setVisibility(View.GONE);
                        con_tips1.setVisibility(View.GONE);
                        tip_text3.setVisibility(View.GONE);
                        break;

                    // Each panorama frame in onVideo queues this message one second ahead.
                    // removeMessages drops the copies still pending, so channel 4 is reset once
                    // per run of this case. The 300 ms sleep blocks this handler's thread before
                    // isPanoramaA is set.
                    case 35:
                        protocol1.setChannel4((byte) -128);
                        mHandler.removeMessages(35);
                        SystemClock.sleep(300);
                        isPanoramaA = true;
                        break;
                    // 录像：必要时先切换到录像模式
                    case 43968: {
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                            if ("0".equals(devState)) { //0 未启动录像  1 正在录像
                                mCommandHub.sendCommand("1", "0014", "1");
                            } else if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                                mCommandHub.sendCommand("1", "0015", "1");
                            } else {
                                mCommandHub.requestStatus("1", "0027");
                            }
                        } else {
                            mCommandHub.sendCommand("1", "0001", "0");
                            isVideoTask = true;
                        }
                        break;
                    }
                    // 拍照：必要时先切换到拍照模式
                    case 43969: {
                        String devMode1 = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode1);
                        if ("1".equals(devMode1)) {
                            String devState = mCommandManager.getDeviceStatus("0009");
                            Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0013", "1");
                            } else if (!"1".equals(devState)) {
                                mCommandHub.requestStatus("1", "0009");
                            }
                            break;
                        } else if ("0".equals(devMode1)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            if ("1".equals(devState)) {
                                break;
                            }
                        }
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                        break;
                    }
                    case 43971:
                        ((Integer) msg.obj).intValue();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    private int mCount = 0;
    private boolean candete = true;

    /**
     * 无卡 缩放情况下 图像帧数
     */
    private int frameCount = 0;
    private int addFrameCount = 0;
    private boolean zoomRecording = false;


    private AVIStreamer mAVIStreamer;

    private int filterNumber = 0;

    /**
     * 操作无卡录像的线程 用来存储 和 写入码流文件
     */
    private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<>(1000);
    /**
     * Writes queued frames to mAVIStreamer. With noCardRecording off, it drains what is left and
     * then stops the recording; with it on, it writes in batches. Zoomed frames go through
     * addZoomData as type 2 instead of straight to the streamer.
     */
    private Runnable runnable_save_video = new Runnable() {
        @Override
        public void run() {
            Recording = true;
            while (Recording) {
                if (!noCardRecording) {
                    while (!mBufList.isEmpty()) {
                        if (mAVIStreamer != null) {
                            Recording = false;
                            if (isNeedZoomImg) {
                                StreamInfo info = new StreamInfo();
                                info.setData(mBufList.poll());
                                info.setType(2);
                                addZoomData(info);
                            } else {
                                byte[] frame = mBufList.poll();
                                if (!mAVIStreamer.addData(2, frame, frame.length)) {
                                    com.fh.util.Dbug.e("PreviewActivityTAG", "Write video failed");
                                }
                            }
                        } else {
                            mBufList.clear();
                            break;
                        }
                    }
                    if (mAVIStreamer != null) {
                        mAVIStreamer.stopRecording();
                    }
                } else {
                    // Frames are taken only in whole batches of 30, and only once at least 30 are
                    // queued. So poll() inside the loop always has a frame to return, as long as
                    // this thread is the only consumer.
                    if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                        for (int i = 0; i < 30; i++) {
                            if (isNeedZoomImg) {
                                StreamInfo info = new StreamInfo();
                                info.setData(mBufList.poll());
                                info.setType(2);
                                addZoomData(info);
                            } else {
                                if (mAVIStreamer != null) {
                                    byte[] frame = mBufList.poll();
                                    mAVIStreamer.addData(2, frame, frame.length);
                                }
                            }
                        }
                    }
                }
                // The 450 ms pause happens only while fewer than 30 frames wait. With 30 or more
                // queued, the loop goes straight round to drain another batch.
                if (mBufList.size() < 30) {
                    try {
                        SystemClock.sleep(450);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };


    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        @Override
        public void onVideo(final byte[] videoData, int resolutionType, int rtsChannel) {
            // Runs once, on the first frame. It derives the screen-to-frame ratios, the gesture
            // sizes and the OpenCV mats from that frame's size. mFirst is cleared before the null
            // check, so if the first frame does not decode, none of these values is set.
            if (mFirst) {
                mFirst = false;
                mBitmap = BitmapFactory.decodeByteArray(videoData, 0, videoData.length, mOptions);
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                if (mBitmap == null) return;
                int iWidth = mBitmap.getWidth();
                int iHeight = mBitmap.getHeight();
                MainApplication.screenHeight = point.y;
                MainApplication.screenWidth = point.x;
                // The + 0.0F forces float division. Example: a 1920 x 1080 screen with a 1280 x
                // 720 frame gives 1.5 for both ratios.
                mWidthRatio = point.x / (iWidth + 0.0F);
                mHeightRatio = point.y / (iHeight + 0.0F);
                initHeight = MainApplication.screenHeight / 2.0F;
                // These are int divisions, truncated before widening to float. With point.x =
                // 1920, body is 7680 / 13 = 590, palm is 192 and half the screen is 960.
                cBodyWidth = ((point.x) * 4 / 13);//身体
                cPalmWidth = ((point.x) / 10);    //手掌
                pScreenWidth = ((point.x) / 2);
                // Mat takes rows before columns, so height comes first. The color mat has four
                // 8-bit channels and the gray mat has one.
                mMat = new Mat(iHeight, iWidth, CvType.CV_8UC4);
                mMatGray = new Mat(iHeight, iWidth, CvType.CV_8UC1);
                mjpegView.setJpegWidthAndHeightAndLevel(iWidth, iHeight, light);
            }

            if (yuvtest) {
                yuvtest = false;
                long time = System.currentTimeMillis();
                byte[] nv21_data = new byte[dataWidth * dataWidth * 3 / 2];
                YuvUtil.ARGBToNV12(videoData, nv21_data, dataWidth, dataWidth, dataHeight);
                Dbug.i("yuv耗时测试", "onVideo: " + (System.currentTimeMillis() - time));
            }

            // While panorama is on, every frame drives channel 4 at panoSpeed and queues message
            // 35 one second later, which sets it back to -128. The frame is copied before it is
            // decoded and passed to saveMergePicture.
            if (isPanoramaA) {
                mHandler.sendEmptyMessageDelayed(35, 1000);
                protocol1.setChannel4((byte) panoSpeed);
                byte[] array = new byte[videoData.length];
                System.arraycopy(videoData, 0, array, 0, videoData.length);
                bmp = BitmapFactory.decodeByteArray(array, 0, array.length, mOptions);
                saveMergePicture(bmp);
            }
            if (mDetectionHand || mDetectionFace) {
                mBitmap = BitmapFactory.decodeByteArray(videoData, 0, videoData.length, mOptions);
            }

            // A photo from onPhoto sets isPhotoStyle. The next video frame is then spent resizing
            // both views to dataWidth by dataHeight and is neither drawn nor recorded. The resize
            // is posted to mHandler so the view calls run on that handler's looper.
            if (isPhotoStyle) {
                isPhotoStyle = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Without a card the app records the stream itself. Each frame is copied and then
                // either sent through addZoomData or written to the streamer as type 2 data.
                if (noCardRecording) {
                    byte[] video = new byte[videoData.length];
                    System.arraycopy(videoData, 0, video, 0, videoData.length);
                    if (isNeedZoomImg) {
                        StreamInfo info = new StreamInfo(2, dataWidth, dataHeight, video);
                        addZoomData(info);
                    } else {
                        if (mAVIStreamer != null && videoData != null) {
                            mAVIStreamer.addData(2, video, video.length);
                        }
                    }
                }

                // Only frames from the stream that is playing are drawn: channel 1 for front, 2
                // for rear. Front types 2, 4 and 5 and rear types 6 and 7 are shown, and any other
                // type is dropped. Type 4 draws to mjpegView only.
                if (mAVPlayer.isFrontStreamPlaying() && (rtsChannel == 1)) {
                    switch (resolutionType) {
                        case 2:
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }

                            break;
                        // A switch between types 4 and 5 flips cameraType and hides then shows
                        // mjpegView so it lays out again. Frames of the same type leave the view
                        // alone.
                        case 4:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cameraType) {
                                        cameraType = true;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                            }
                            break;
                        case 5:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cameraType) {
                                        cameraType = false;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }
                            break;
                        default:
                            break;
                    }
                } else if ((2 == rtsChannel) && mAVPlayer.isRearStreamPlaying()) {
                    switch (resolutionType) {
                        case 6:
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }
                            break;
                        case 7:
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }


        }

        @Override
        public void onAudio(byte[] audioData) {
            // In addData, type 1 is audio and type 2 is video, so sound enters the file only
            // during no-card recording.
            if (noCardRecording && mAVIStreamer != null) {
                //更新音频数据流
                mAVIStreamer.addData(1, audioData, audioData.length);
            }
            if (isRTSVoiceOpen) {
                if (mjpegView != null) {
                    //Recorder Voice
                    mjpegView.writeAudioData(audioData);
                }
            }
        }

        @Override
        public void onPhoto(byte[] photoData) {
            if (!isPhotoStyle) {
                isPhotoStyle = true;
            }
            if (mjpegView != null) {
                mjpegView.drawThumbnail(photoData);
            }
        }

    };


    /**
     * 录像时间
     */
    @ViewInject(R.id.tvRecTime)
    private TextView tvRecTime;

    /**
     * 录像时间--处理类
     */
    private Handler hRecTime;

    /**
     * 录像时间标记计数
     */
    private int secondCount = 0;

    /**
     * 录像时间标记--线程
     */
    Runnable recTimeThread = new Runnable() {
        // secondCount is formatted before it is incremented, so the first display is 0 seconds.
        // The runnable reposts itself every second until it is removed from hRecTime.
        @Override
        public void run() {
            String hms = Common.intToTime(secondCount++);
            tvRecTime.setText(hms);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };


    /**
     * 闪动标记 录像中
     */
    @ViewInject(R.id.record_flag)
    private ImageView record_flag;
    /**
     * 闪动标记 录像中--处理类
     */
    private Handler hRecFlag;

    @ViewInject(R.id.waitting)
    TextView waitting;
    @ViewInject(R.id.con_tips)
    RelativeLayout con_tips;
    @ViewInject(R.id.con_tips1)
    RelativeLayout con_tips1;

    private boolean isFlagShow = false;
    /**
     * 闪动标记 录像中--线程
     */
    Runnable recFlagThread = new Runnable() {
        @Override
        public void run() {
            // Toggles the recording mark every 300 ms. Resource 0 clears the background.
            if (isFlagShow) {
                record_flag.setBackgroundResource(0);
            } else {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };

    private final int MSG_NET_RECONNECT = 0xf1;

    int time;
    private Handler timeHandler = new Handler();
    /**
     * time counts runs, not milliseconds. Each run queues the next one 1 ms later, and the real
     * gap depends on the looper.
     */
    Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            time = time + 1;
            timeHandler.postDelayed(timerunnable, 1);
        }
    };

    String color = "";
    String colorG = "R";
    private boolean longPress = false;
    private Bitmap bmp;

    private boolean resetRotaton = false;
    private int mWheelRadius = 636;
    private boolean booleanConnect = false;
    private int point_num = 0;
    boolean shace = true;

    private float downX = 0.0F;
    private float downY = 0.0F;

    // 图像的灰度图
    private Mat mMatGray;
    private Mat mMat;

    private float initHeight;
    private float mWidthRatio;
    private float mHeightRatio;

    private float pivotX = 0.0F;
    private float pivotY = 0.0F;

    private float pivotoldX = 0.0F;
    private float pivotoldY = 0.0F;

    boolean canLand = false;
    private boolean mDetectionHand = false;
    private boolean mDetectionFace = false;

    private Protocol1 protocol1 = new Protocol1();

    Lock lock_Gesture = new ReentrantLock();
    List<GestureInfo> mGestureInfos = new ArrayList<>();
    List<Rect> mRects = new ArrayList<>();
    Rect mRect = new Rect();

    private final int face_model = 1;
    private final int body_model = 2;
    private final int unknow_model = -1;
    private final int plam_model = 4;
    private final int v_plam_model = 5;
    Rect palmRect = new Rect(0, 0, 0, 0);

    private boolean flyMode = false;
    private int isTracker = 0;
    private boolean followPalm = false;
    private boolean isRoker = false;
    private boolean rightmode;
    private float rudderLessX = 0;
    private float rudderLessY = 0;
    private boolean isFilter = false;
    private boolean yuvtest;
    private boolean isRotate = false;
    boolean firstRotate = true;
    private int isSpeed = 0;

    boolean isfull = true;
    private boolean palmVideo = false;
    private boolean followFaceMode = false;
    private boolean isRecording = false;
    private boolean canRecord = true;

    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {

        // In rightmode this button writes trim2, both the stored key and the protocol value, and
        // trim2CB swaps the other way. The value is stored only when issave is set, and commit
        // writes synchronously. Both protocol objects get the same trim, so whichever one is sent
        // carries it.
        @Override
        public void onClickButton(int pos) {
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim2", pos);
                } else {
                    editor.putInt("trim1", pos);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim2(pos);
                protocolHuiYuan.setTrim2(pos);
            } else {
                protocol1.setTrim1(pos);
                protocolHuiYuan.setTrim1(pos);
            }
        }
    };
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {

        @Override
        public void onClickButton(int pos) {

            if (issave) {
                if (rightmode) {
                    editor.putInt("trim1", pos);
                } else {
                    editor.putInt("trim2", pos);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim1(pos);
                protocolHuiYuan.setTrim1(pos);
            } else {
                protocol1.setTrim2(pos);
                protocolHuiYuan.setTrim2(pos);
            }
        }
    };
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {

        @Override
        public void onClickButton(int pos) {
            if (issave) {
                editor.putInt("trim4", pos);
                editor.commit();
            }
            protocol1.setTrim4(pos);
            protocolHuiYuan.setTrim4(pos);
        }
    };
    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {

        @Override
        public void onClickButton(int pos) {
            if (issave) {
                editor.putInt("trim4", pos);
                editor.commit();
            }
            protocol1.setTrim4(pos);
            protocolHuiYuan.setTrim4(pos);
        }
    };
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();

    private byte channel1 = -91;
    private byte channel2 = 85;

    private boolean classicalSend = true;

    public int MAX_VID_DURATION = 0;
    boolean selectedMusic = false;
    private int splitNumber = 0;
    private boolean isMVMode = false;

    private boolean mFirst = true;
    private boolean mRefreshData = false;
    private boolean bFirstFrame_video = true;

    float oldScaleWidth = 1.0F;
    float oldAngleWidth = 0.0F;


    private boolean motionPress = false;


    private boolean isShowPtz = false;// PTZ隐藏

    /**
     * Returning true consumes the down event, which Android needs before it delivers the following
     * move and up events to this listener.
     */
    View.OnTouchListener onRectTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rectTouch(v, event);
            return true;
        }
    };
    View.OnTouchListener onRudderLTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rudderLTouch(v, event);
            return true;
        }
    };
    View.OnTouchListener onRudderRTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rudderRTouch(v, event);
            return true;
        }
    };

    View.OnTouchListener viewTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v, event);
            return true;
        }
    };


}
