package com.raltenia.rxdrone;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.fh.beans.StreamInfo;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.ICommon;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.MicroTrimView;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions,ICommon,
        FlyCommand, OnRecordListener,VideoManager.Callback {

    /**
     * Until assigned, non-final fields default to 0, 0f, false or null, so the counters start at
     * zero and every flag starts off.
     */
    private int mCount;
    private boolean candete;
    private boolean isNeedZoomImg;
    private int frameCount;
    private int addFrameCount;
    private boolean zoomRecording; // 缩放录像状态
    private IActionListener<StreamInfo> mIActionListener;
    private boolean Recording;
    /**
     * The final reference must be assigned exactly once, in every constructor. LinkedBlockingQueue
     * is thread-safe, so one thread can add buffers while another takes them without extra
     * locking.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;
    private Runnable runnable_save_video;
    private final OnRTStreamListener onRTStreamListener;
    private boolean mRefreshData;
    private boolean bFirstFrame_video;

    Lock lock_Gesture;
    List<GestureInfo> mGestureInfos;

    List<Rect> mRects;
    Rect mRect;
    Rect palmRect;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mFirst;
    String color;
    String colorG;
    View.OnTouchListener onRectTouch;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    View.OnTouchListener viewTouch;
    private int isTracker;
    private int point_num;

    private float downX;
    private float downY;
    private boolean resetRotaton;
    private int mWheelRadius;
    boolean shace;
    private Handler timeHandler;
    Runnable timerunnable;
    Runnable recTimeThread;
    Runnable recFlagThread;
    boolean canLand;
    /**
     * These model ids are final, so each must be set exactly once, in every constructor, and
     * cannot change afterwards.
     */
    private final int face_model;
    private final int body_model;
    private final int unknow_model;
    private final int plam_model;
    private final int v_plam_model;
    private boolean flyMode;
    private boolean followPalm;
    private boolean isRoker;
    private int isSpeed;

    boolean isfull;
    private boolean palmVideo;
    private boolean followFaceMode;
    private boolean isRecording;
    private boolean canRecord;
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;
    private boolean booleanConnect;
    private boolean longPress;
    private boolean motionPress;
    /**
     * Java bytes are signed, so these channel values range from -128 to 127, and anything above
     * 127 wraps negative.
     */
    private byte channel1;
    private byte channel2;
    private boolean classicalSend;
    public int MAX_VID_DURATION;

    boolean selectedMusic;
    float scaleWidth,oldScaleWidth,oldAngleWidth;
    private int filterNumber;
    private int splitNumber;
    private boolean isMVMode;
    private boolean isRotate;
    boolean firstRotate;

    private boolean isFilter;
    private float rudderLessX,rudderLessY;
    private boolean isShowPtz;

    private float pivotX, pivotY;
    private float pivotoldX,pivotoldY;
}
