package com.raltenia.rxdrone;

import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.nortavel.openCVJni;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.RenderImageThread;
import com.raltenia.widget.RockerBgView;
import java.io.File;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    private static final String TAG = "HDManualCtrlActivityTAG";
    public static MainApplication mApplication;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    private float cBodyWidth, cPalmWidth;
    private int degreeSelf;
    private double down2CenterDistance;
    private float initHeight;
    RockerBgView leftRudder_hide;
    private long mCurTime;
    private float mHeightRatio;
    private long mLastTime;
    private Mat mMatGray;
    private MediaScannerConnection mMediaScannerConnection;
    public IjkVideoView mStreamView1;
    private int mWheelRadius;
    private float mWidthRatio;
    private double move2CenterDistance;
    private boolean online;
    private int operationgMode;
    private float pScreenWidth;
    String recordDir;
    RockerBgView rightRudder_hide;
    private boolean rightmode;
    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    private double rotationSpeed;
    @Bind(R.id.scale_num)
    TextView scale_num;
    private HandlerThread sendThread;
    private double twoPointDistance;
    private Handler workHandler;
    private float xLeftEvent;
    private float xRightEvent;
    private float yLeftEvent;
    private float yRightEvent;
    private int videoWidth;
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    private Protocol1 protocol1;
    float scaleWidth;
    float scaleWidthOld;
    private float videoScale;
    private float videoAngle;
    private boolean rotationSense;
    private Runnable xuanRunnable;
    private Handler.Callback handlerCallback;
    int[] m_handleVideoCodec;
    View.OnTouchListener viewTouch;
    private float downX, downY;
    private boolean resetRotaton;
    private int point_num;
    private float pivotX, pivotY;
    private float pivotoldX, pivotoldY;
    private boolean firstChoose;
    private final Handler mHandler;
    private int i;
    private boolean isVr;
    private boolean isRev;
    private boolean flyMode;
    private boolean isRoker;
    private byte channel1;
    private byte channel2;
    private boolean isRotate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
        }
        this.getSupportActionBar().hide();
        this.getWindow().setAttributes(attr);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mApplication = (MainApplication) getApplication();
        getEditor();
        setContentView(R.layout.activity_hdmanual_ctrl);
        getWindow().setBackgroundDrawable(null);
        ButterKnife.bind(this);
        online = getIntent().getBooleanExtra("online", false);
        initView();
        visibleView(true);
        setTrim();
        registerBroadcast();
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();
        m_handleVideoCodec[0] = -1;
        //获取视频数据距屏幕横纵方向的比例
        mWidthRatio = mApplication.screenWidth / (dataWidth + 0.0f);
        mHeightRatio = mApplication.screenHeight / (dataHeight + 0.0f);
        if (mApplication.isGuangJiao) {
            cBodyWidth = mApplication.screenWidth / 3.0f - mApplication.screenWidth / 15.0f;
            cPalmWidth = mApplication.screenWidth / 10.0f - 50.0f;
        } else {
            cBodyWidth = mApplication.screenWidth / 3.0f - mApplication.screenWidth / 16.0f;
            cPalmWidth = mApplication.screenWidth / 10.0f;
        }
        Dbug.i("123456", "isGuangJiao == " + mApplication.isGuangJiao);
        pScreenWidth = mApplication.screenWidth / 2.0f;
        Dbug.i("HDManualCtrlActivityTAG", cBodyWidth + "=" + (float) mApplication.screenHeight + "--" + mApplication.screenWidth + "=" + cPalmWidth);
        initHeight = mApplication.screenHeight / 2.0f;

        initFile();
        Toast.makeText(getApplicationContext(), R.string.cali, Toast.LENGTH_SHORT).show();

        // Work posted to workHandler runs on this background looper, off the UI thread.
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);

        visibleTip();

        setSpeed(0);
        btn_speed.setImageResource(R.drawable.btn_speed_30);

        // These are the starting values for channel1 and channel2, stored as signed bytes.
        channel1 = (byte) -64;
        channel2 = (byte) 64;

        tranRudderInit();

        // VIDEO_SIZE selects the stream resolution. Any value other than 2048 or 1080 falls back
        // to 1280x720.
        if (MainApplication.VIDEO_SIZE == 2048) {
            RenderImageThread.isRev = false;
            videoWidth = 2048;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
        // The grey frame buffer is sized from the data dimensions, not from videoWidth and
        // videoHeight.
        mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
        if (online)
            startGpsUdp();
        initDecoder();
        initFlyMode();
    }

    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // Recordings go under DCIM/Camera on external storage. The folder is created if it is
        // missing, and the result of mkdirs is not checked.
        recordDir = sd.getPath() + "/DCIM/Camera";
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public void initOpencvMode(final int model) {
        // firstChoose is set before the native model changes.
        firstChoose = true;
        openCVJni.SetModel(model);
    }

    private boolean rectTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    // Dividing by the ratio turns screen coordinates into video data coordinates.
                    // With a ratio of 3.0, a touch at x=900 becomes x=300 for the native tracker.
                    int x = (int) (event.getX() * 1.0 / mWidthRatio);
                    int y = (int) (event.getY() * 1.0 / mHeightRatio);
                    openCVJni.SetInixy(x, y);
                }
                break;
        }
        return true;
    }


    private boolean rudderLTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (flyMode && operationgMode == 3) {
                    // The wheel is only placed when the press is at least half a radius from the
                    // top, bottom and left edges, so the stick is not clipped by the screen.
                    if (event.getY() > mWheelRadius * 1 / 2 && event.getY() < mApplication.screenHeight - mWheelRadius * 1 / 2 && event.getX() > mWheelRadius * 1 / 2) {
                        setLeftWheelPosition(event.getX(), event.getY());
                        // The offsets are the wheel's top-left corner. Later move events are made
                        // relative to it, so the stick reads from where the finger first landed.
                        xLeftEvent = event.getX() - mWheelRadius;
                        yLeftEvent = event.getY() - mWheelRadius;
                    }
                }


                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
                break;
            case MotionEvent.ACTION_UP:
                if (rightmode) {
                    // Releasing the stick puts both of its channels back to -128. rightmode swaps
                    // which channel pair each stick drives, so the left stick owns channels 1 and
                    // 2 in one mode and 3 and 4 in the other.
                    protocol1.setChannel1((byte) -128);
                    protocol1.setChannel2((byte) -128);
                } else {
                    protocol1.setChannel3((byte) -128);
                    protocol1.setChannel4((byte) -128);
                }
                leftRudder_hide.setVisibility(View.INVISIBLE);
                break;
        }
        return true;
    }

    private boolean rudderRTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Dbug.i(TAG, "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode && operationgMode == 3) {
                    // The right stick uses a two-thirds-radius margin on all four sides, not the
                    // half-radius margin used on the left.
                    if (event.getY() > mWheelRadius * 2 / 3
                            && event.getY() < mApplication.screenHeight - mWheelRadius * 2 / 3
                            && event.getX() < mApplication.screenWidth - mWheelRadius * 2 / 3
                            && event.getX() > mWheelRadius * 2 / 3) {
                        xRightEvent = event.getX() - mWheelRadius;
                        yRightEvent = event.getY() - mWheelRadius;
                        // The right touch area starts at the middle of the screen. Half the screen
                        // width is added so the wheel is placed in parent coordinates. The stored
                        // offsets stay in the touch area's own coordinates.
                        setRightWheelPosition(event.getX() + mApplication.screenWidth / 2.0f, event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i(TAG, "实时位置R：(" + event.getX() + "," + event.getY());
                rightRudder_hide.onTouchHide(event.getX() - xRightEvent, event.getY() - yRightEvent);
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() + "," + event.getY());
                if (rightmode) {
                    protocol1.setChannel3((byte) -128);
                    protocol1.setChannel4((byte) -128);
                } else {
                    protocol1.setChannel1((byte) -128);
                    protocol1.setChannel2((byte) -128);
                }
                rightRudder_hide.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean viewTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                // The previous press time is kept before mCurTime is refreshed, so the two can be
                // compared for a double tap.
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // Two presses less than 300 ms apart reset rotation, scale and position. point_num
                // was just set to 1, so only the time check matters here.
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    mHandler.removeCallbacks(xuanRunnable);
                    resetRS(); //双击还原
                    return true;
                }
                Dbug.i(TAG, "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                break;
            case MotionEvent.ACTION_UP:
                long totalTime = System.currentTimeMillis() - mCurTime;
                double totalDistance = AppUtils.getDistance(event.getY(), downY);
                if (isRotate) {
                    // A flick counts only if it lasts under 200 ms and travels more than a third
                    // of the screen height. Anything slower or shorter falls through to the reset
                    // branch.
                    if (totalTime < 200 && totalDistance > mApplication.screenHeight / 3.0f) {
                        // The spin direction is mirrored between the two screen halves. A downward
                        // flick on the right spins one way, and the same flick on the left spins
                        // the other way.
                        if (downX > mApplication.screenWidth / 2.0f) {
                            if (event.getY() > downY) {
                                rotationSense = true; //down
                            } else {
                                rotationSense = false; //up
                            }
                        } else if (event.getY() > downY) {
                            rotationSense = false;
                        } else {
                            rotationSense = true;
                        }
                        // The speed is in pixels per millisecond. A 600 px flick in 150 ms gives
                        // 4.0. totalTime cannot be zero here only if the clock advanced since the
                        // press.
                        rotationSpeed = (totalDistance / totalTime);
                        Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                        degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, mApplication.screenHeight / 2.0f);
                        mHandler.removeCallbacks(xuanRunnable);
                        mHandler.post(xuanRunnable);
                    }else if (resetRotaton) {
                        // After a double tap, the next release snaps the view upright (0) on the
                        // right half or upside down (180) on the left half, at scale 1.
                        if (downX >= mApplication.screenWidth / 2.0f) {
                            mStreamView1.setRotation(0);
                            videoAngle = 0;
                        } else {
                            mStreamView1.setRotation(180);
                            videoAngle = 180;
                        }
                        mStreamView1.setSize(1,1);
                        scaleWidth = 1.0f;
                        videoScale = scaleWidth;
                        mHandler.removeCallbacks(xuanRunnable);
                    }
                }
                point_num = 0;
                downX = 0;
                downY = 0;
                // On release, the working scale goes back to the last value accepted by
                // setScaleOfIjk, so a gesture continues from the clamped scale rather than the raw
                // one.
                videoScale = scaleWidth = scaleWidthOld;
                pivotX = pivotoldX;
                pivotY = pivotoldY;
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());

                if (point_num == 1) {

                    if (isRotate) {
                        move2CenterDistance = AppUtils.spacingCenter(event);
                        // Moving away from the centre grows the view by six times the fraction of
                        // screen width moved. On a 1920 px screen, moving 320 px further out adds
                        // 1.0 to the scale.
                        float setScaleAdd = (float) ((move2CenterDistance - down2CenterDistance) / mApplication.screenWidth * 6);
                        videoScale = scaleWidth + setScaleAdd;
                        setScaleOfIjk(videoScale);
                        // The view angle follows the finger's angle around the screen centre, so
                        // dragging in a circle rotates the video with it.
                        int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, mApplication.screenHeight / 2.0f);
                        videoAngle = angle;
                        mStreamView1.setRotation(angle);

                    } else {
                        // The offsets are measured from the press point, not the previous move
                        // event. setSelfPivot adds them to the pivot stored at the last release.
                        float lessX = downX - event.getX();
                        float lessY = downY - event.getY();
                        Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                        setSelfPivot(lessX, lessY);
                    }

                } else if (point_num == 2) {
                    // In VR mode two-finger moves are not consumed, so the event goes on to other
                    // handlers.
                    if (isVr)
                        return false;
                    if (!isRotate && !isRoker) {

                        scale_num.setVisibility(View.VISIBLE);
                        double distance = AppUtils.spacing(event);
                        double addDis = distance - this.twoPointDistance;
                        // A pinch changes scale by three times the change in finger spacing
                        // relative to the view width. On a 1280 px view, spreading 427 px further
                        // adds about 1.0.
                        float result = (float) (scaleWidth + (addDis / mStreamView1.getWidth()) * 3);
                        int resultInt;
                        // Pinch results below 1 are ignored, so a pinch never shrinks the view
                        // below its normal size. The label is capped at 4.0x, matching the upper
                        // clamp in setScaleOfIjk.
                        if (result >= 1) {
                            resultInt = (int) (result * 10);
                            if (resultInt > 40) {
                                resultInt = 40;
                            }
                            scale_num.setText(resultInt / 10f + "x");
                            setScaleOfIjk(result);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting finger spacing is recorded when the second finger lands, so the
                // pinch measures from that spacing.
                twoPointDistance = AppUtils.spacing(event);
                videoScale = scaleWidth = scaleWidthOld;
                point_num++;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                videoScale = scaleWidth = scaleWidthOld;
                scale_num.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }

    private void resetRS() {
        mStreamView1.setRotation(0);
        mStreamView1.setRS(0, 1, 0, 0);
        mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());
        // All accumulated pan offsets are cleared. resetRotaton marks that the next release should
        // also snap the angle.
        pivotX = pivotY = pivotoldX = pivotoldY = 0;
        resetRotaton = true;
        mStreamView1.setSize(1,1);
        videoScale = scaleWidth = scaleWidthOld = 1.0f;
    }

    private void setLeftWheelPosition(float xxpx, float yypx) {
        // 设置左摇块位置在手指按下的坐标上
        final int xx = (int) xxpx;
        final int yy = (int) yypx;
        int left = xx - mWheelRadius;
        int top = yy - mWheelRadius;
        int right = xx + mWheelRadius;
        int bottom = yy + mWheelRadius;
        leftRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i(TAG, "setLeftWheelPosition: " + leftRudder_hide.isShown());
        // layout() positions the wheel directly for this pass. A later layout of rocker_hide may
        // move it again.
        leftRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();
    }

    public static void setLayout(View view, int left, int top, int width, int height, int dpi) {
        RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        olp.setMargins(left, top, left + olp.width, top + olp.height);
        view.setLayoutParams(olp);
    }

    private void setRightWheelPosition(float xxpx, float yypx) {
        // 设置右摇块位置在手指按下的坐标上
        final int xx = (int) xxpx;
        final int yy = (int) yypx;
        int left = xx - mWheelRadius;
        int top = yy - mWheelRadius;
        int right = xx + mWheelRadius;
        int bottom = yy + mWheelRadius;
        rightRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("隐藏 ", "setRightWheelPosition: " + rightRudder_hide.isShown() + " ,x = " + xxpx + " ,y = " + yypx);
        rightRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();
        rightRudder_hide.invalidate();
    }


    private void setScaleOfIjk(float viewscalex) {
        // The scale is clamped to the range 0.2 to 4. The final else branch is reached only for
        // NaN, which fails every comparison. In that case the view shows scale 1, but the stored
        // scale is still NaN.
        if (viewscalex >= 0.2f && viewscalex <= 4) {
            mStreamView1.setSize(viewscalex, viewscalex);
        } else if (viewscalex < 0.2f) {
            viewscalex = 0.2f;
            mStreamView1.setSize(0.2f, 0.2f);

        } else if (viewscalex > 4f) {
            viewscalex = 4f;
            mStreamView1.setSize(4f, 4f);
        } else {
            mStreamView1.setSize(1, 1);
        }
        // This stored value is what ACTION_UP and the pointer events fall back to.
        videoScale = scaleWidthOld = (float) viewscalex;
    }

    private void setSelfPivot(float offsetX, float offsetY) {

        // The new drag offset is added to the offset kept from earlier drags, so panning builds up
        // across gestures.
        float yProgress = offsetY + pivotY;
        float xProgress = offsetX + pivotX;

        float setPivotY = mStreamView1.getPivotY() + yProgress;
        float setPivotX = mStreamView1.getPivotX() + xProgress;

        // The target pivot is kept within 0 to the screen width and 0 to the screen height. A
        // coordinate that is exactly 0 goes to the last branch, which only checks the upper
        // limits.
        if (setPivotX < 0 && setPivotY < 0) {
            setPivotX = 0;
            setPivotY = 0;
        } else if (setPivotX > 0 && setPivotY < 0) {
            setPivotY = 0;
            if (setPivotX > mApplication.screenWidth)
                setPivotX = mApplication.screenWidth;
        } else if (setPivotX < 0 && setPivotY > 0) {
            setPivotX = 0;
            if (setPivotY > mApplication.screenHeight)
                setPivotY = mApplication.screenHeight;
        } else {
            if (setPivotX > mApplication.screenWidth) {
                setPivotX = mApplication.screenWidth;
            } else {
                pivotoldX = xProgress;
            }
            if (setPivotY > mApplication.screenHeight) {
                setPivotY = mApplication.screenHeight;
            } else {
                pivotoldY = yProgress;
            }
        }

        // The remembered offset is always recomputed from the clamped pivot, so the next drag
        // starts from where the view actually stopped.
        pivotoldX = setPivotX - mStreamView1.getPivotX();
        pivotoldY = setPivotY - mStreamView1.getPivotY();

        Dbug.i("lawwingLog", "setSelfPivot00: " + (setPivotX - mStreamView1.getPivotX()) + "++" + (setPivotY - mStreamView1.getPivotY()));
        Dbug.i("lawwingLog", "setSelfPivot11: " + setPivotX + "--" + setPivotY);
        mStreamView1.setXY(setPivotX, setPivotY);
    }

}
