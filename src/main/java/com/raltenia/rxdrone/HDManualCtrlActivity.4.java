package com.raltenia.rxdrone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.nortavel.openCVJni;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.RectView;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback{

    public static MainApplication mApplication;
    private RectView mRectView;
    private AvcDecoder mAvcDecoder;
    private float mWidthRatio;
    private float mHeightRatio;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mRefreshData;//检测帧有刷新
    private ZHThinkjoyGesture mGesture;

    private Handler sendHandler;
    private Handler workHandler;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;

    boolean rockerOff = false;// 摇杆关闭标志
    private boolean bFirstFrame_video = false;/* 标记第一帧视频 */
    private Runnable rcRunnable;
    private int dataWidth; // 数据宽度

    private int dataHeight;
    private String color, colorG;

    private ExecutorService faceBodyThreadExecutor;

    private boolean candete;
    private boolean isTaking;
    private boolean firstChoose;
    private int i;
    private boolean palmVideo;
    private boolean followPalm;
    private boolean flyMode;
    /**
     * 人脸
     */
    private Mat mMat;
    private Mat mMatGray;
    private Rect mRect;
    private List<Rect> mRects;
    private Bitmap mBitmap;

    private final LinkedBlockingQueue<byte[]> mH264List = new LinkedBlockingQueue<>();
    private boolean decodecRunning;

    int[] m_handleVideoCodec = new int[1];   //视频解码handle

    byte[] out_yuv420;
    byte[] temp_yuv420; //yuv数据


    private List<GestureInfo> mGestureInfos;



    private void startDetectionFace() {
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 40);
            rockerOff = false;
            // Runs on the shared executor and loops until mDetectionFace is cleared; each pass
            // handles at most one new frame, gated by mRefreshData (stream) or by a non-null
            // mBitmap (JPEG mode).
            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime","线程-DetectionFace: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                    while (mDetectionFace) {
                        // In stream mode a pass waits for the decoder to flag a new frame; in JPEG
                        // mode it runs whenever a bitmap exists, so the same bitmap may be
                        // analysed again.
                        if ((mRefreshData || MainApplication.getApplication().getJPEG()) && (mBitmap != null || !MainApplication.getApplication().getJPEG())) {
                            if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
                                if (MainApplication.getApplication().getJPEG()) {
                                    // Without mMat the JPEG path cannot convert, so the loop spins
                                    // on this continue until mMat is set.
                                    if(mMat==null)continue;
                                    Utils.bitmapToMat(mBitmap, mMat);
                                    Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                                } else {
                                    // Copies under the class lock that onFrame also takes, so the
                                    // decoder cannot swap out_yuv420 midway through the copy;
                                    // temp_yuv420 must be at least out_yuv420.length long or
                                    // arraycopy throws.
                                    synchronized (HDManualCtrlActivity.class) {
                                        System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                    }
                                    MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);

                                }
                                // Cleared before detection, so a frame that arrives while
                                // detection runs sets the flag again and is picked up on the next
                                // pass.
                                mRefreshData = false;
                                if (mMatGray != null) {
                                    long t = System.currentTimeMillis();
                                    // The result is a list of records joined by "---", each record
                                    // "x:y:w:h:tag"; an empty string means nothing was found, and
                                    // null leaves the previous rectangles untouched.
                                    String data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                                    Dbug.i("ggppptime","耗时: "+(System.currentTimeMillis()-t));
                                    if (data != null) {
                                        mRects.clear();

                                        if (!data.isEmpty()) {
                                            // Each record's size is turned into corners and scaled
                                            // into view space, e.g. "10:20:30:40:G" with both
                                            // ratios 2.0 gives Rect(20, 40, 80, 120).
                                            String[] datas = data.split("---");
                                            for (int i = 0; i < datas.length; i++) {
                                                String[] point = datas[i].split(":");

                                                Rect rect = new Rect();
                                                rect.set((int) (Integer.parseInt(point[0]) * mWidthRatio), (int) (Integer.parseInt(point[1]) * mHeightRatio), (int) ((Integer.parseInt(point[0]) + Integer.parseInt(point[2])) * mWidthRatio), (int) ((Integer.parseInt(point[1]) + Integer.parseInt(point[3])) * mHeightRatio));
                                                color = point[4];
                                                // A "G" record is the only one whose rectangle
                                                // drives the follow command, and once colorG holds
                                                // "G" it stays "G", so later non-G records are no
                                                // longer drawn.
                                                if (color.equals("G")) {
                                                    colorG = "G";
                                                    mRects.add(rect);
                                                    sendFollowData(rect);
                                                } else {
                                                    // colorG must be non-null before this line is
                                                    // reached, or the equals call throws.
                                                    if (!colorG.equals("G")) {
                                                        mRects.add(rect);
                                                    } else {
                                                        // Used in place of drawing a non-G record once a G
                                                        // target has been seen.
                                                        workHandler.sendEmptyMessageDelayed(1, 10);
                                                    }
                                                }
                                            }
                                        } else {
                                            // An empty result posts message 1 after 180 ms and
                                            // draws a zero rectangle, so the overlay shows an
                                            // empty box instead of stale ones.
                                            workHandler.sendEmptyMessageDelayed(1, 180);
                                            mRects.add(new Rect(0, 0, 0, 0));
                                        }
                                        // mRects is shared with the UI thread and is cleared by
                                        // this worker on the next result, so the view reads
                                        // whatever the list holds when the post runs.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRectView.setValue(mRects, color);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Other camera types are not analysed; the loop only polls every
                                // three seconds.
                                SystemClock.sleep(3000);
                            }
                        }

                    }
                    // On exit the overlay is reset to an empty rectangle so no stale box stays on
                    // screen.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            });
        }
    }


    /**
     * 视频解码器
     */
    private void initDecoder() {
        // The decoder is created once and kept, so a later change to dataWidth or dataHeight does
        // not rebuild it here.
        if (mAvcDecoder == null) {
            mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
        }
        WF_VCodec.WFVC_Init();
        WF_VCodec.WFVC_Create(m_handleVideoCodec);
    }



    private void startDecode() {

        if (MainApplication.useMediacodec) {
            // The callback is attached only once; startDecode can be called again without stacking
            // callbacks.
            if (!mAvcDecoder.checkCallback()) {
                mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
                    @Override
                    public void onRate() {

                    }

                    @Override
                    public void onSuccess(String outpath) {

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onFrame(byte[] keyframe) {
                        // Takes the same class lock that the detection threads use when copying,
                        // so publishing a frame and setting mRefreshData happen together as seen
                        // by those copies.
                        synchronized (HDManualCtrlActivity.class) {
                            Dbug.i("MeidaDecodec", "yuvI420ToNV21");
                            // Stores the callback's array itself, not a copy; the detectors copy
                            // it into temp_yuv420 before use.
                            out_yuv420 = keyframe;
                            mRefreshData = true;
                        }

                    }
                });
            }

            mAvcDecoder.initDecoder(dataWidth, dataHeight);
        } else {
            // The flag stops a second software decode thread from starting; clearing it ends the
            // loop and drops any queued NAL data.
            if (!decodecRunning) {
                decodecRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-Decode: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                        while (decodecRunning) {
                            // Polls with a 2 ms sleep instead of a blocking take, so the thread
                            // notices decodecRunning becoming false within a few milliseconds.
                            if (!mH264List.isEmpty()) {
                                byte[] a = mH264List.poll();
                                h264ToYUV(a);
                            } else {
                                try {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        mH264List.clear();
                    }
                }).start();
            }
        }
    }

    private void  startDetectionHand() {

        if (mGesture == null) {
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }

        // The rc sender is restarted even when hand detection is already running, so repeated
        // calls reset its 40 ms schedule.
        sendHandler.removeCallbacks(rcRunnable);
        sendHandler.postDelayed(rcRunnable, 40);
        rockerOff = false;
        if (!mDetectionHand) {
            mDetectionHand = true;

            bFirstFrame_video = true;
            new Thread(new Runnable() {
                // YEAH_MAX is not read below; the branches compare their counters with 3 directly.
                final int YEAH_MAX = 3;
                // Each counter counts consecutive frames of one gesture; any other result resets
                // the other two, so a trigger needs an uninterrupted run.
                int yeahCount = 0;//连续检测5次才触发
                int okCount = 0;
                int palmCount = 0;

                @Override
                public void run() {
                    Dbug.i("ggppptime","线程-DetectionHand: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                    while (mDetectionHand) {
                        if ((mRefreshData || MainApplication.getApplication().getJPEG()) && (mBitmap != null || !MainApplication.getApplication().getJPEG())) {
                            // While isTaking is set, detection pauses; the else branch sleeps four
                            // seconds and then clears isTaking to resume.
                            if (mApplication.getDeviceSettingInfo().getCameraType() == 1 && !isTaking) {
                            // mGestureInfos is reused for every frame and must be emptied first,
                            // since the detector appends into it.
                            mGestureInfos.clear();
                                long t = System.currentTimeMillis();
                                try {
                                    if (MainApplication.getApplication().getJPEG() && mBitmap != null) {

                                        mGesture.gestureDetect(mBitmap, mGestureInfos);
                                    } else {
                                        synchronized (HDManualCtrlActivity.class) {
                                            System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                        }
                                        mGesture.gestureDetect(temp_yuv420, 1, dataWidth, dataHeight, mGestureInfos);

                                    }
                                } catch (Exception e) {
                                    Dbug.i("ggppptime", "Exception: " + e.getMessage());
                                    // A failed frame is skipped without clearing mRefreshData, so
                                    // the same frame is tried again on the next pass.
                                    continue;
                                }
                                Dbug.i("ggppptime", "耗时: " + (System.currentTimeMillis() - t));
                                // The shared mRect is reset each frame; only palm, ok and, with
                                // flyMode and palmVideo set, yeah put a box in it.
                                mRect.set(0, 0, 0, 0);
                                if (mGestureInfos.size() > 0) {
                                    GestureInfo gestureInfo = mGestureInfos.get(0);
                                    if (!candete) {
                                        mRect.set(0, 0, 0, 0);
                                    }
                                    switch (gestureInfo.type) {
                                        case 0:{
                                            yeahCount = 0;
                                            palmCount=0;
                                            okCount=0;
                                            break;
                                        }
                                        case 1:{ // palm
                                            // The detector reports two corners, which are scaled
                                            // straight into view coordinates.
                                            mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio), (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                            Dbug.d("startDetectionHand","###startDetectionHand###PALM =" +  palmVideo);
                                            if (followPalm){
                                                sendFollowData(mRect);
                                            }
                                            if (palmVideo ) {
                                               // The counter is raised after this check, so the
                                               // broadcast fires on the fifth consecutive palm
                                               // frame (count 4 > 3) and the counter is then reset.
                                               if (palmCount>3){
                                                   // When candete is false the count keeps climbing and
                                                   // the box is hidden, but nothing is broadcast.
                                                   if (candete) {
                                                       Intent intent = new Intent();
                                                       intent.setAction("gesture_takevideo");
                                                       sendBroadcast(intent);
                                                       palmCount=0;
                                                       mRect.set(0, 0, 0, 0);
                                                   } else {
                                                       mRect.set(0, 0, 0, 0);
                                                   }
                                               }

                                            }
                                            palmCount++;
                                            okCount=0;
                                            yeahCount = 0;
                                            break;
                                        }
                                        // Same rule as palm: the fifth consecutive ok frame sends
                                        // the take-video broadcast.
                                        case 2:{ // ok
                                            mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio), (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                            Dbug.d("startDetectionHand","###startDetectionHand###PALM =" +  palmVideo);
                                            if (followPalm){
                                                sendFollowData(mRect);
                                            }
                                            if (palmVideo) {
                                                if (okCount>3){
                                                    if (candete) {
                                                        Intent intent = new Intent();
                                                        intent.setAction("gesture_takevideo");
                                                        sendBroadcast(intent);
                                                        okCount=0;
                                                        mRect.set(0, 0, 0, 0);
                                                    } else {
                                                        mRect.set(0, 0, 0, 0);
                                                    }
                                                }


                                            }
                                            okCount++;
                                            yeahCount = 0;
                                            palmCount=0;
                                            break;
                                        }
                                        // Yeah triggers the photo broadcast only in fly mode with
                                        // palmVideo set; in follow mode its box is always cleared.
                                        case 3:{ // yeah
                                            if (followPalm){
                                                mRect.set(0, 0, 0, 0);
                                            }
                                            if (flyMode){
                                                if (palmVideo) {
                                                    mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio), (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                                    // As with the others, the fifth consecutive yeah
                                                    // frame triggers the photo and resets the count.
                                                    if (yeahCount > 3) {
                                                       if (candete) {
                                                            Intent intent = new Intent();
                                                            intent.setAction("gesture_take");
                                                            sendBroadcast(intent);
                                                            yeahCount = 0;
                                                            mRect.set(0, 0, 0, 0);
                                                        } else {
                                                            mRect.set(0, 0, 0, 0);
                                                        }
                                                    }

                                                }
                                            }

                                            yeahCount++;
                                            okCount=0;
                                            palmCount=0;
                                            break;
                                        }
                                        case 4:
                                            yeahCount = 0;
                                            palmCount=0;
                                            okCount=0;
                                            break;
                                        default:
                                            yeahCount = 0;
                                            palmCount=0;
                                            okCount=0;
                                            break;
                                    }

                                } else {
                                    // With no hand in view during follow, message 1 is posted
                                    // after 80 ms.
                                    if (followPalm){
                                        workHandler.sendEmptyMessageDelayed(1, 80);
                                    }

                                    mRect.set(0, 0, 0, 0);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRectView.setValue(mRect);

                                    }
                                });

                                // Cleared only after the whole result is handled, so a frame that
                                // arrives during detection is treated as already handled.
                                mRefreshData = false;


                            } else {
                                SystemClock.sleep(4000);
                                isTaking = false;
                            }
                        }


                    }
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }

            }).start();
        }
    }

}
