package com.raltenia.rxdrone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MyApplication;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.fh.util.ZoomJpgThread;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.ViewUtils;
import com.valtetor.view.annotation.ViewInject;
import com.nortavel.openCVJni;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.utils.VideoManager;
import com.raltenia.service.CommunicationService;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RockerBgView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * WiFi通信：Manual手动控制界面
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon,
																	 FlyCommand, OnRecordListener, VideoManager.Callback {
	public MainApplication mApplication;

	@ViewInject(R.id.jpegview) private MjpegView mjpegView;

	private AVPlayer mAVPlayer;
	private PackageInfo info;
	private PackageManager manager;
	private boolean sendFlag;
	private TextView tvFPS;
	private int operationgMode;
	private CommandHub mCommandHub;
	private ExecutorService mExecutorService;
	private ZoomImageThread mZoomImageThread;
	private int frameCount;
	private int addFrameCount;
	private IActionListener<StreamInfo> mIActionListener;
	private HandlerThread sendThread;
	private Handler workHandler;
	private Handler mHandler;
	private boolean candete;
	private boolean isHold;
	private boolean online;
	private boolean rightmode;
	private String savePhotoName;

	//视频分辨率
	private int videoWidth = 1280;
	private int videoHeight = 720;
	//下载相关
	private MyProgressBar download_progress;
	int downTIme = 0;
	int totalTimeD = 10;
	private int downloadSpeed = 750;
	private ZHThinkjoyGesture mGesture;
	private BitmapFactory.Options mOptions;
	private Bitmap mBitmap;
	private RectView mRectView;
	List<GestureInfo> mGestureInfos;
	List<Rect> mRects;
	Rect mRect;
	Rect palmRect;
	private boolean mDetectionHand;
	String color;
	String colorG;
	private boolean flyMode;
	private boolean followPalm;
	private boolean palmVideo;
	private int mWheelRadius;

	private RockerBgView leftRudder_hide;

	private float xLeftEvent, yLeftEvent;

	private void showDownload() {
		downTIme = 0;
		download_progress.setVisibility(View.VISIBLE);
		download_progress.setMax(totalTimeD);
		download_progress.setProgress(0);
		downloadSpeed = 750;
		// Progress runs from 0 to totalTimeD steps, with the first tick after 750 ms.
		mHandler.postDelayed(downloadRunnable, downloadSpeed);
	}

	public void onMountState(String mountState, String msg) {
		switch (mountState) {
			// "1" marks the card present and shows a toast, "0" clears it silently, and every
			// other state changes nothing.
			case "1":
				mApplication.setSdcardExist(true);
				ToastUtils.show(mApplication.getString(R.string.sdcard_online));
				break;
			case "0":
				mApplication.setSdcardExist(false);
				break;
			case "-1":
				if (!TextUtils.isEmpty(msg)) {
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 保存播放状态
	 */
	private void savePlayState() {
		// With no player, the previously saved play states are kept unchanged.
		if (mAVPlayer != null) {
			mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
			mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
		}
	}

	private String lastFileName;

	private void startZoomJpegThread(byte[] data, String savePath, String filename, int jpegWith, int jpegHeight) {
		if (mExecutorService == null) {
			// The pool is created lazily on the first call and reused afterwards.
			mExecutorService = Executors.newFixedThreadPool(5);
		}
		if (TextUtils.isEmpty(filename)) {
			return;
		}
		// A repeat of the last file name is skipped, so the same photo is not scaled twice in a
		// row. Empty names return before lastFileName changes.
		if (filename.equals(lastFileName)) {
			return;
		}
		lastFileName = filename;
		// lastFileName is already updated here, so a name dropped because the pool has shut down
		// still counts as the last one.
		if (!mExecutorService.isShutdown()) {
			mExecutorService.submit(new ZoomJpgThread(data, savePath, filename, jpegWith, jpegHeight, new IActionListener<String>() {
				@Override
				public void onSuccess(String result) {
					Dbug.w("PreviewActivityTAG", "zoom jpeg ok. save file path : " + result);
					FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(result), "image/jpeg");
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), savePhotoName, Toast.LENGTH_LONG).show();
							}
						});
					}
					try {
						if (!TextUtils.isEmpty(result)) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int code, String msg) {
					Dbug.e("PreviewActivityTAG", "zoom jpeg failed. code : " + code + ", message : " + msg);
				}
			}));
		}
	}

	private void startZoomImgThread(int videoWidth, int videoHeight) {
		// Any running thread is stopped first, so the null check below always passes and a new
		// thread starts with reset counters.
		stopZoomImgThread();
		if (mZoomImageThread == null) {
			mZoomImageThread = new ZoomImageThread(videoWidth, videoHeight, mIActionListener);
			frameCount = 0;
			addFrameCount = 0;
			mZoomImageThread.start();
		}
	}

	private void addZoomData(StreamInfo info) {
		if (info == null || info.getData() == null || mZoomImageThread == null) {
			return;
		}
		// Only frames accepted by the zoom thread are counted.
		if (mZoomImageThread.addData(info)) {
			addFrameCount++;
		}
		Dbug.w("PreviewActivityTAG", "zoom addZoomData : addFrameCount =" + addFrameCount);
	}

	private void stopZoomImgThread() {
		if (mZoomImageThread != null) {
			mZoomImageThread.stopThread();
			mZoomImageThread = null;
		}
	}

	/**
	 * 保存视频
	 */
	public void saveVideo() {
		// No new save thread is started while a recording is in progress.
		if (!Recording) {
			new Thread(runnable_save_video).start();
		}
	}

	/**
	 * 开始动作识别
	 */
	private void startDetection() {
		if (!mDetectionHand) {
			mDetectionHand = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (mDetectionHand) {
						if (mBitmap != null) {
							mGestureInfos.clear();
							mGesture.gestureDetect(mBitmap, mGestureInfos);
							if (mGestureInfos.size() > 0) {
								GestureInfo info = mGestureInfos.get(0);
								for (int i = 0; i < mGestureInfos.size(); i++) {
									GestureInfo info_ = mGestureInfos.get(i);
									Dbug.i("akakak", mGestureInfos.size() + "=" + i + ",type:" + info_.type +
											",xy:" + info_.gestureRectangle[0].x + " " + info_.gestureRectangle[0].y);
									if (info_.type == 1 || info_.type == 3) {
										Dbug.i("akakak", "gogo--" + i);
									}
								}
								// Only the first detection drives the switch; the rest are only
								// logged.
								switch (info.type) {
									case 0:
										mRect.set(0, 0, 0, 0);
										break;
									case 1:
										// Detector coordinates are in frame pixels; multiplying by
										// the ratios maps them onto the overlay view.
										mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio), (int) (info.gestureRectangle[0].y * mHeightRatio),
												(int) (info.gestureRectangle[1].x * mWidthRatio), (int) (info.gestureRectangle[1].y * mHeightRatio));

										// Both broadcast branches require candete and a 1 s gap,
										// and they clear candete, so at most one broadcast goes
										// out until candete is set true again.
										if (palmVideo) {
											if (candete) {
												if (!AppUtils.isFastDoubleClick(1000)) {
													candete = false;
													Intent intent = new Intent();
													intent.setAction("gesture_takevideo");
													sendBroadcast(intent);
												}
											}
										}
										if (followPalm) {
											// Drops any queued message 1 on the send thread before
											// sending the new palm rect.
											workHandler.removeMessages(1);
											palmRect.set(mRect);
											sendFollowData(palmRect);
										}
										break;
									case 2://跟随
										// When not following, a type 2 result leaves mRect at its
										// previous value.
										if (followPalm) {
											mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio), (int) (info.gestureRectangle[0].y * mHeightRatio),
													(int) (info.gestureRectangle[1].x * mWidthRatio), (int) (info.gestureRectangle[1].y * mHeightRatio));
											palmRect.set(mRect);
											sendFollowData(palmRect);
										}
										break;
									case 3://拍照
										if (!followPalm) {
											mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio), (int) (info.gestureRectangle[0].y * mHeightRatio),
													(int) (info.gestureRectangle[1].x * mWidthRatio), (int) (info.gestureRectangle[1].y * mHeightRatio));
										}
										if (palmVideo) {
											if (candete) {
												if (!AppUtils.isFastDoubleClick(1000)) {
													candete = false;
													Intent intent = new Intent();
													intent.setAction("gesture_take");
													sendBroadcast(intent);
												}
											}
										}
										break;
									case 4:
										mRect.set(0, 0, 0, 0);
										break;
									default:
										mRect.set(0, 0, 0, 0);
										break;
								}
							} else {
								mRect.set(0, 0, 0, 0);
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRectView.setValue(mRect);
								}
							});
						}
					}
					// When the loop ends because mDetectionHand was cleared, the overlay is reset
					// to an empty rect.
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

	private void startDetectionFace() {
		if (!mDetectionFace) {
			mDetectionFace = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (mDetectionFace) {
						if (mBitmap == null) {
							SystemClock.sleep(10);
							continue;
						}
						// Face/palm detection only runs for camera type 1. Otherwise it polls
						// again every 2 s, and every 10 ms while no frame or Mat is ready.
						if (mApplication.getDeviceSettingInfo().getCameraType() != 1) {
							SystemClock.sleep(2000);
							continue;
						}
						if (mMat == null) {
							SystemClock.sleep(10);
							continue;
						}
						Utils.bitmapToMat(mBitmap, mMat);
						Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
						String __data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);

						// A null result leaves the overlay untouched. An empty result clears it to
						// an empty rect and posts message 1 after 180 ms.
						if (__data != null) {
							mRects.clear();
							if (!__data.isEmpty()) {
								Dbug.i("Rects", "Rects-" + __data);
								String[] lines = __data.split("---");
								for (int i = 0; i < lines.length; i++) {
									String[] point = lines[i].split(":");
									Rect rect = new Rect();
									// Each segment is read as x:y:w:h:colour in frame pixels;
									// right and bottom are x+w and y+h, and all four are scaled to
									// the view. For example, "10:20:30:40:G" with both ratios at
									// 1.5 gives the rect (15, 30, 60, 90).
									rect.set((int) (Integer.parseInt(point[0]) * mWidthRatio), (int) (Integer.parseInt(point[1]) * mHeightRatio),
											(int) ((Integer.parseInt(point[0]) + Integer.parseInt(point[2])) * mWidthRatio),
											(int) ((Integer.parseInt(point[1]) + Integer.parseInt(point[3])) * mHeightRatio));
									Dbug.i("Rects", "Rects--" + rect.toString());
									color = point[4];
									// Once a "G" rect has been seen, colorG stays "G" for the rest
									// of the loop, so later non-G rects are no longer drawn and
									// only re-post message 1.
									if (color.equals("G")) {
										colorG = "G";
										mRects.add(rect);
										sendFollowData(rect);
									} else {
										if (!colorG.equals("G")) {
											mRects.add(rect);
										} else {
											workHandler.sendEmptyMessageDelayed(1, 10);
										}
									}
								}
							} else {
								workHandler.sendEmptyMessageDelayed(1, 180);
								mRects.add(new Rect(0, 0, 0, 0));
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRectView.setValue(mRects, color);
								}
							});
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

	private boolean mDetectionFace;

	public void initSocket() {
		boolean isSocketActive = CommandHub.getInstance().isActive();
		// The service is only asked to open the connection (command 1) when CommandHub is not
		// already active.
		if (!isSocketActive) {
			sendCommandToService(1);
		}
	}

	public void sendCommandToService(int cmd) {
		Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
		intent.putExtra("service_command", cmd);
		MainApplication.sendToService(getApplicationContext(), intent);
	}

	private Handler.Callback handlerCallback;

	private float mHeightRatio, mWidthRatio;
	private boolean Recording = false;
	private Runnable runnable_save_video;
	private Mat mMat, mMatGray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
				.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_ctrl);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		getEditor();
		online = getIntent().getBooleanExtra("online", false);
		isHold = getIntent().getBooleanExtra("hold_mode", false);
		if (online) {
			initSocket();
		}
		mApplication = (MainApplication) getApplication();
		mAVPlayer = new AVPlayer();
		Dbug.openOrCloseDebug(false);
		// If the socket can't be created, the player never starts listening and only a toast is
		// shown.
		boolean isSuccess = mAVPlayer.createSocket(2224, -1, "", 2);
		if (isSuccess) {
			mAVPlayer.setQueueMax(1, 30, 256);
			try {
				mAVPlayer.startListening();
			} catch (AVPlayerException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "初始化play失败", Toast.LENGTH_LONG).show();
		}

		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mCommandHub = CommandHub.getInstance();
		tvFPS = (TextView) findViewById(R.id.text_view);
		initComm();
		playInit();
		sendFlag = true;
		initView();
		visibleView();
		setTrim();
		AppUtils.isPad(this);

		sendThread = new HandlerThread("sendData");
		sendThread.start();
		// The Handler keeps the callback reference it is given here, so handlerCallback must
		// already be assigned by the time this line runs.
		workHandler = new Handler(sendThread.getLooper(), handlerCallback);

		mGesture = ZHThinkjoyGesture.getInstance(this);
		mGesture.init();
		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		ToastUtils.show(R.string.cali);
		initFile();
		visibleTip();
		tranRudderInit();
		// VIDEO_SIZE 1080 selects 1920x1080; 2048 and any other value fall back to 1280x720.
		if (MainApplication.VIDEO_SIZE == 2048) {
			videoWidth = 1280;
			videoHeight = 720;
		} else if (MainApplication.VIDEO_SIZE == 1080) {
			videoWidth = 1920;
			videoHeight = 1080;
		} else {
			videoWidth = 1280;
			videoHeight = 720;
		}
		mjpegView.setVr(false);
		initFlyMode();
	}

	/**
	 * 修改opencv检测模型
	 */
	public void initOpencvMode(int model) {
		openCVJni.SetModel(model);
	}

	/**
	 * 触点触发
	 */
	public boolean rectTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!flyMode) {
					// This is the inverse of the overlay scaling, mapping a view touch back to
					// frame pixels. For example, x = 640 with mWidthRatio 2.0 gives 320.
					openCVJni.SetInixy((int) (event.getX() * 1.0 / mWidthRatio), (int) (event.getY() * 1.0 / mHeightRatio));
					Dbug.i("PreviewActivityTAG", "myTouch_one====: x:" + (int) (event.getX() * 1.0 / mWidthRatio) + ",y:" + (int) (event.getY() * 1.0 / mHeightRatio));
				}
				break;
			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "结束位置one：(" + event.getX() + "," + event.getY());
				break;
			default:
				break;
		}
		// Returning true consumes the whole gesture so that later MOVE and UP events still reach
		// this view.
		return true;
	}

	public boolean rudderLTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Dbug.i("PreviewActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
				if (flyMode && operationgMode == 3) {
					Dbug.i("PreviewActivityTAG", "rudderLTouch_D11: x:" + event.getX() + ",y:" + event.getY());
					// The wheel is only moved when the touch is at least two thirds of the wheel
					// radius away from the edges. For example, a radius of 100 gives 200 / 3 = 66
					// px in integer math.
					if (event.getY() > mWheelRadius * 2 / 3 &&
							event.getY() < MainApplication.screenHeight - mWheelRadius * 2 / 3
							&& event.getX() > mWheelRadius * 2 / 3
							&& event.getX() > mWheelRadius * 2 / 3) {
						Dbug.i("PreviewActivityTAG", "rudderLTouch_D111: x:" + event.getX() + ",y:" + event.getY());

						setLeftWheelPosition(event.getX(), event.getY());
						// The offset is stored so that moves are reported relative to the wheel
						// origin. For example, a down at x = 300 with radius 100 stores 200, and a
						// move to 350 passes 150.
						xLeftEvent = event.getX() - mWheelRadius;
						yLeftEvent = event.getY() - mWheelRadius;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
				Dbug.i("PreviewActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());
				leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
				break;

			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "rudderLTouch_U：(" + event.getX() + "," + event.getY());
				// On release, rightmode picks which pair of messages (20/21 or 22/23) the send
				// thread handles.
				if (rightmode) {
					workHandler.sendEmptyMessage(20);
					workHandler.sendEmptyMessage(21);
				} else {
					workHandler.sendEmptyMessage(22);
					workHandler.sendEmptyMessage(23);
				}
				leftRudder_hide.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}
		return true;
	}

}
