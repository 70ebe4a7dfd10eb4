package com.raltenia.rxdrone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.stream.udp.IActionListener;
import com.libyuv.util.YuvUtil;
import com.cyvoro.CyvoRo;
import com.task.OnVideoCaptureListener;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.DeviceSettingInfo;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.MyProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    public static MainApplication mApplication;
    private String savePathOfmpeg = "";
    private RealtimeStream mRealtimeStream;
    private int dataWidth;
    private int dataHeight;
    private boolean mRefreshData;
    private boolean isCapturePrepared;
    private int pictureWidth;
    private int pictureHeight;
    private float videoScale;
    private float videoAngle;
    private boolean isFrontCamera;
    private Runnable thumRunnable;
    private boolean bFirstFrame_video;
    int[] m_handleVideoCodec;
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;
    private byte[] aData;
    private Bitmap bmp;
    private MyProgressBar download_progress;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    private VideoRecord mRecordVideo;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    private ZoomImageThread mZoomImageThread;
    private Handler workHandler;
    private int videoWidth;
    private boolean isRecordPrepared;
    private float pivotoldX;
    private float pivotoldY;
    boolean rtsSuccess;
    private int i;
    int[] vPort;
    int[] aPort;
    private boolean Recording1;
    boolean canStopAvcCodec;
    private final Handler mHandler;
    boolean b_createSeocket;
    boolean Recording;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private Runnable runnable_scale_video;
    private IActionListener<StreamInfo> mIActionListener;
    private boolean udpMode;
    private OnRealTimeListener realtimePlayerListener;
    int w_h;
    byte [] pU;
    byte [] pV;
    private boolean isSwitchCamera;
    int downTIme;
    Runnable downloadRunnable;
    private boolean followPalm;
    private boolean isVga;
    private boolean flyMode;
    private boolean isFix;
    private boolean isRecording;
    private boolean isPanorama;
    int panoN;
    private boolean isMVMode;
    private boolean createStream(int type, int cid) {
        boolean success;
        // Only types 0 and 1 are handled. Type 0 connects to the client's address, and type 1
        // creates the stream with the channel id alone.
        if (type == 0 || type == 1) {
            // The stream object is reused across calls. Its listener is registered once, at
            // creation.
            if (mRealtimeStream == null) {
                mRealtimeStream = new RealtimeStream(type);
                mRealtimeStream.useDeviceTimestamp(true);
                mRealtimeStream.setSoTimeout(5000);
                mRealtimeStream.registerStreamListener(realtimePlayerListener);
            }
            String ipAddr = ClientManager.getClient().getAddress();
            Dbug.i("123456", "Net mode=" + type + ", is receiving " + mRealtimeStream.isReceiving() + " - " + ipAddr);
            // create is skipped while the stream is already receiving, so a repeated call does not
            // open a second socket.
            if (!mRealtimeStream.isReceiving()) {
                if (type == 0) {
                    mRealtimeStream.create(cid, ipAddr);
                } else {
                    mRealtimeStream.create(cid);
                }
            } else {
                Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
            }
            mRealtimeStream.setSoTimeout(5000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(vPort, aPort);
            // The result comes from b_createSeocket rather than from create, so it reflects
            // whatever that flag held beforehand.
            success = b_createSeocket;
        } else {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
            success = b_createSeocket;
        }
        return success;
    }

    private void closeRTS(int cameraType) {
        Dbug.i("123456","closeRTS-- "+cameraType);
        // Control is handed back when palm-follow is on or fly mode is off, before the players are
        // torn down.
        if(followPalm || !flyMode) {
            returnCtrl();
        }
        i = 0;
        rtsSuccess=false;
        deinitPlayer1();
        deinitPlayer();
        // The device is asked to close its stream only when playback is running or a camera switch
        // is in progress.
        if (!isPlaying() && !isSwitchCamera){
            Dbug.w("HDManualCtrlActivityTAG", "It is not receiving");
        } else {
           int cameraTyp = mApplication.getDeviceSettingInfo().getCameraType();
           // Fixed mode and UDP mode both close the fixed stream locally. UDP and normal mode also
           // send a close request for the camera type stored in the settings, rather than for the
           // cameraType argument.
           if(isFix) closeFixRTS();
           else if(udpMode) {
               closeFixRTS();
               Dbug.i("123456", "closeRTS--cameraTyp: " + cameraTyp);
               ClientManager.getClient().tryToCloseRTStream(cameraTyp, new SendResponse() {
                   @Override
                   public void onResponse(Integer integer) {
                       if (integer.intValue() != 1) {
                           Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                       }
                   }
               });
           }else{
               ClientManager.getClient().tryToCloseRTStream(cameraTyp, new SendResponse() {
                   @Override
                   public void onResponse(Integer integer) {
                       if (integer.intValue() != 1) {
                           Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                       }
                   }
               });
           }
        }
        stopLocalRecording();

        if(mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        // The local stream is closed but kept. createStream will reuse the same object later.
        if (mRealtimeStream != null) {
            mRealtimeStream.close();
        }
        if(mLoadingView != null && mLoadingView.getVisibility() !=  View.GONE ) mLoadingView.setVisibility(View.GONE);
    }

    private void addZoomData( StreamInfo data) {
        if(data != null && data.getData() != null ) {
            if (mZoomImageThread != null && mZoomImageThread.addData(data)) {

            }
        }
    }
    private void startZoomImgThread(int width, int height) {
        // Any running zoom thread is stopped first, so only one thread feeds mIActionListener at a
        // time.
        stopZoomImgThread();
        if(mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(width, height, mIActionListener);
            mZoomImageThread.start();
        }
    }

    private void stopZoomImgThread() {
        if(mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }
    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;
    @Bind(R.id.waitting)
    TextView waitting;
    public void saveVideo() {
        if (!Recording) {
            new Thread(runnable_save_video).start();
        }
    }
    public void saveSVideo() {
        if (!Recording1) {
            new Thread(runnable_scale_video).start();
        }
    }

    private void initVideoC() {
        // Created only once, at screen size. The listener is replaced on every call.
        if( mVideoCapture == null ) mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth,MainApplication.screenHeight);
        if (mVideoCapture != null) {
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener(){

                @Override
                public void onCompleted(String videoPath) {
                    Dbug.i("dgpdgp", "onCompleted: " + videoPath);
                    isCapturePrepared = false;
                    savePathOfmpeg = videoPath;
                }

                @Override
                public void onFailed() {
                    isCapturePrepared = false;
                    ToastUtils.show(R.string.take_photo_failed);
                }

                @Override
                public void onSuccess( byte[] data, boolean b) {
                    // b is true for a normal photo, which gets an 1/8-sized RGB_565 thumbnail. It
                    // is false for a panorama frame, which is decoded at full size and stitched.
                    if(b)  {
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 8;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bmp != null) {
                                    gesture_thum.setImageBitmap(bmp);
                                    gesture_thum.setVisibility(View.VISIBLE);
                                    // Reposting restarts the 2-second timer for thumRunnable on
                                    // each new photo.
                                    mHandler.removeCallbacks(thumRunnable);
                                    mHandler.postDelayed(thumRunnable, 2000);
                                }
                            }
                        });

                    }else { //全景拍照
                        Dbug.i("ggppptime","onSuccess-MergePicture: "+panoN);
                        Bitmap bitm= BitmapFactory.decodeByteArray(data, 0, data.length);
                        saveMergePicture(bitm);
                    }
                }
            });
        }
    }

    private void takePicture(byte[] bytes) {
        // Resets the decoder's output capacity before each call, since the decoder may have
        // written the actual size back into this slot.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        // Synchronized on the activity so that two takePicture calls cannot share the decoder
        // handle and out_yuv420 at the same time.
        synchronized (this) {
            WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], bytes, bytes.length, out_yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);
        }

        if(out_yuv420 != null && out_yuv420.length > 0) {
            yuv420_nv21(out_yuv420);
            savePicture(out_yuv420);
        }
    }
    private void savePicture(byte[] yuvData){
        aData = yuvData;
        // dataWidth and dataHeight must match the frame layout of yuvData, or the JPEG will come
        // out skewed.
        YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, dataWidth, dataHeight, null);
        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, baos);  // 将NV21格式图片，以质量99压缩成Jpeg，并得到JPEG数据流
        byte[] rawImage = baos.toByteArray();
        Bitmap mBitmap1 = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        String photoName = AppUtils.getLocalPhotoName();
        Bitmap mBitmap=null;
        String basePath = AppUtils.getCameraPath()+ File.separator + photoName;
        String path = basePath;
        savePathOfmpeg = path;
        // Only at the 720 picture height, when WIFI_Name is not 1 and the stream is not VGA, is
        // the decoded frame saved as is. Otherwise it is cropped, rotated and scaled with the
        // current pan, angle and zoom.
        if( MainApplication.PICTURE_HEIGHT == 720 && MainApplication.WIFI_Name != 1 && !isVga ){
            mBitmap = mBitmap1;
        }else{
            if (isFrontCamera){
                mBitmap = BitmapUtil.adjustBitmapSizeByC(mBitmap1, pictureWidth, pictureHeight,
                        -pivotoldX,-pivotoldY, (int) videoAngle, videoScale,null,false);
            }else {
                mBitmap = BitmapUtil.adjustBitmapSizeByC(mBitmap1, 1280, 720,
                        -pivotoldX,-pivotoldY, (int) videoAngle, videoScale,null,false);
            }
        }
        boolean success = AppUtils.bitmapToFile( getApplicationContext(), mBitmap, path, photoName, 99);
        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
            bmp = null;
        }
        // The 256x144 thumbnail is made from an RGB_565 copy, so mBitmap can be recycled later
        // without affecting the thumbnail.
        bmp = BitmapUtil.getBitmapSizeByC( mBitmap.copy(Bitmap.Config.RGB_565, true),256,144);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
                }
            }
        });
        if( isVga || MainApplication.PICTURE_HEIGHT == 720)
        FileUtil.notifyUpdate(this, new File(savePathOfmpeg),"image/jpeg");
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The source bitmaps are recycled only after a successful write. If the write fails, they
        // are left for the garbage collector.
        if (success) {
            mBitmap.recycle();
            if (!mBitmap1.isRecycled()) {
            }
            mBitmap1.recycle();
        }
    }
    private void savePictureJPEG(byte[] bytes){
        String photoName = AppUtils.getLocalPhotoName();
        String basePath = AppUtils.getCameraPath()+ File.separator + photoName;
        String path = basePath;
        Bitmap mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
            bmp = null;
        }
        // The thumbnail is taken from the unadjusted decoded image before the pan, angle and zoom
        // transform is applied.
        bmp = BitmapUtil.getBitmapSizeByC( mBitmap.copy(Bitmap.Config.RGB_565, true),256,144);

        Bitmap mBitmapUp = BitmapUtil.adjustBitmapSizeByC(mBitmap, pictureWidth, pictureHeight,
             -pivotoldX,-pivotoldY, (int) videoAngle, videoScale,null,false);

        savePathOfmpeg = path;
        // Saves at quality 89, while savePicture uses 99.
        AppUtils.bitmapToFile( getApplicationContext(), mBitmapUp, path,photoName,89);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
                }
                ToastUtils.show(R.string.take_photo_success);
            }
        });
        FileUtil.notifyUpdate(this, new File(path),"image/jpeg");
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mBitmapUp != null && !mBitmapUp.isRecycled()) {
            mBitmapUp.recycle();
        }
        System.gc();
    }
    private CyvoRo cyvoRo;
    private void saveMergePicture(Bitmap bmMerge){
        if (cyvoRo==null) cyvoRo=new CyvoRo();
        // downTIme keeps the count from before this frame. panoN counts the frames received so far
        // in the current panorama.
        downTIme=panoN;
        panoN++;
        Dbug.i("ggppptime","全景图片数量"+panoN);
        mHandler.post(downloadRunnable);
        // The 15th frame ends the sequence. Pending message 35 is dropped, panorama capture is
        // switched off, and stitching runs on a background thread. The last frame is passed
        // straight to finishStitcher instead of setImage.
        if (panoN >= 15) {
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(18);
            workHandler.sendEmptyMessage(1);
            mVideoCapture.setPano(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime","线程-MergePicture: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                    String filename = AppUtils.getQJPhotoName();
                    String path_ =AppUtils.getCameraPath() + File.separator + filename;
                    int isSaveP=-1;
                    try {
                        Dbug.i("ggppptime", "MergePicture-pro: " );
                        // If finishStitcher throws, isSaveP stays -1 and the failure branch below
                        // runs.
                        isSaveP= cyvoRo.finishStitcher(bmMerge, path_,filename,getApplicationContext());

                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(17);
                    }
                    if (isSaveP==0){
                        Dbug.i("ggppptime","MergePicture-拍照保存成功: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                        // Native stitch state is released and the counters are reset on both
                        // success and failure, so the next panorama starts from zero.
                        CyvoRo.stitchImageRelease();
                        isPanorama=false;
                        panoN=0;
                    }else{
                        Dbug.i("ggppptime","MergePicture-拍照合成失败: " );
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                                mHandler.removeCallbacks(downloadRunnable);
                                download_progress.setVisibility(View.GONE);
                            }
                        });
                        CyvoRo.stitchImageRelease();
                        isPanorama=false;
                        panoN=0;
                    }
                    // Message 17 is sent on every outcome. After an exception it is sent twice.
                    mHandler.sendEmptyMessage(17);
                }
            }).start();

        }else {
            cyvoRo.setImage(bmMerge);
        }
    }

    private void showPicture() {
    }

    private void h264ToYUV(byte[] mp4Data) {
        if( mp4Data == null ) return;
            if(!bFirstFrame_video || AppUtils.checkFrameType(mp4Data) == 0xA1A1) {
                bFirstFrame_video = false;
            } else {
                return;
            }
        // Sets the decoder's output capacity for a 1280x720 I420 frame, which is width*height*3/2
        // = 921600 bytes. A larger stream resolution would not fit this buffer.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        long start=System.currentTimeMillis();
        // A fresh local buffer receives the decoded I420 frame. The field out_yuv420 is the shared
        // NV21 copy that readers pick up.
        byte [] out_yuv420 = new byte[1280 * 720 * 3 / 2];
        WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], mp4Data, mp4Data.length, out_yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);
         // The conversion into the shared buffer and the mRefreshData flag are set together under
         // the class lock. A reader holding the same lock therefore never sees a half-written
         // frame marked as fresh.
         synchronized (HDManualCtrlActivity.class) {
                YuvUtil.yuvI420ToNV21(out_yuv420, this.out_yuv420, out_width[0], out_heigh[0]);
                mRefreshData = true;
         }
        Dbug.i("yuv耗时测试","h264ToYUV11: "+(System.currentTimeMillis()-start));
    }

    // Reorders the planar U and V planes after the Y plane into interleaved VU (NV21)
    private void yuv420_nv21(byte[] out_yuv420) {
        // The Y plane occupies the first w_h bytes, followed by U and then V, each w_h/4 bytes.
        // For 1280x720, w_h = 921600, so U starts at 921600 and V starts at 1152000.
        System.arraycopy(out_yuv420, w_h, pU, 0, w_h / 4);
        System.arraycopy(out_yuv420, w_h + w_h / 4, pV, 0, w_h / 4);
        // Only the first decoded frame is gated: while bFirstFrame_video is set, frames are
        // dropped until checkFrameType reports 0xA1A1. After the flag clears, every later frame is
        // decoded.
        for (i = 0; i < w_h / 4; i++) {
            out_yuv420[w_h + i * 2] = pV[i];
            out_yuv420[w_h + i * 2 + 1] = pU[i];
        }
    }

    private int getSampleRate(int cameraType){
        DeviceSettingInfo deviceSettingInfo = MainApplication.getApplication().getDeviceSettingInfo();
        // Defaults to 8000 Hz when no device settings are available. Camera type 2 uses the rear
        // setting, and any other type uses the front setting.
        int rate = 8000;
        if(deviceSettingInfo != null) {
            if(cameraType == 2) rate = deviceSettingInfo.getRearSampleRate();
            else  rate = deviceSettingInfo.getFrontSampleRate();
        }
        return rate;
    }

    private int getVideoRate(int cameraType){
        DeviceSettingInfo deviceSettingInfo = MainApplication.getApplication().getDeviceSettingInfo();
        // Defaults to 30 when no device settings are available. Camera type 2 uses the rear rate,
        // and any other type uses the front rate.
        int rate = 30;
        if(deviceSettingInfo != null) {
            if(cameraType == 2) rate = deviceSettingInfo.getRearRate();
            else  rate = deviceSettingInfo.getFrontRate();
        }
        return rate;
    }
    private void stopLocalRecording() {
        if( mRecordVideo != null ){
        }
        if(isRecordPrepared) {
            // Recording is stopped only on the paths that recorded locally. MV mode, or a non-JPEG
            // stream, ends the view's own recording. A JPEG stream instead signals its encoder to
            // stop through canStopAvcCodec.
            if( (isMVMode && MainApplication.hasReadPixel || MainApplication.getApplication().getJPEG() || (videoWidth != dataWidth && MainApplication.hasReadPixel) ) ) {
                isRecording  = false;
                if(isMVMode || !MainApplication.getApplication().getJPEG()) {
                    mStreamView1.endRecord();
                    waitting.setVisibility(View.VISIBLE);
                } else {
                    canStopAvcCodec = true;
                }
            }
        }
        hideVideoUI();
        // Cleared on every path, even when nothing was recording, so a later call does nothing.
        isRecordPrepared = false;
        if(isNeedZoomImg ) {
        }
    }
}
