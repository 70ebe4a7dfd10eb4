/*
 * Shows and edits the drone app's settings: hand mode, control mode, language, photo and video
 * size, feature switches and parameter saving. onCreate first reads stored values from the private
 * "data" preferences and the device description held by MainApplication. It then applies the
 * chosen language before inflating the layout, so the screen's strings come out in that language.
 * After inflation the init methods bind views, check the stored choices and attach listeners. The
 * listeners write to the shared editor, to the device description, or to public size fields on
 * MainApplication. A worker FtpHandlerThread reports upload results back through mHandler, which
 * closes the progress dialog and shows a toast.
 */
package com.raltenia.rxdrone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.FtpHandlerThread;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.valtetor.util.PreferencesHelper;
import com.raltenia.bean.DeviceDesc;
import com.raltenia.dialog.GpsDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class SettingActivity extends Activity implements ICommon, IConstant{
	private static final String tag = "settingactivity";
	private RelativeLayout video_bg, photo_bg, lan_bg, set_bg, help_bg,hand,operation;
	private LinearLayout  linearFollow, linearPalm,linearRoll,linearPano,linearHold,hs_bg,scroll;

	private SwitchButton switchFollow, switchPalm,switchRoll,switchPano,switchHold;

	/**
	 * Editor of the "data" preferences, shared by every listener on this screen; each listener
	 * calls commit(), which writes synchronously, so a value is stored before the handler returns.
	 */
	private SharedPreferences.Editor editor;
	private RadioGroup handMode, operateGroup, languageGroup,pictureGroup,videoGroup;
	private boolean rightmode, bodyFollowMode, palmFollowMode,rollMode,panoMode,holdMode;	// 左右手训练模式，身跟随模式，手掌识别模式、全景模式
	/**
	 * operateMode and languageMode hold the codes 0 to 3 that match the radio buttons in
	 * initRadioButton; lastLanguage is the language this screen was built with, and refresh
	 * compares against it.
	 */
	private int operateMode = 0, languageMode = 0,lastLanguage=0;

	private TextView tv_wifiappversion_a, setting,  tv_wifiversion_a,wifi_name,debug_send;
	private RelativeLayout set_toolbar, setting_bg;

	public MainApplication mApplication;
	/**
	 * Background worker created in onCreate; it gets mHandler as its UI handler, so its results
	 * arrive on the main thread as messages.
	 */
	private FtpHandlerThread mWorkHandlerThread;

	private TextView help_btn, update_btn,reset_parm;


	 /**
	  * Holds the latest dialog from openProgressDialog; closeProgressDialog only reaches this one
	  * instance.
	  */
	 ProgressDialog pDialog;


	/**
	 * Applies a language code to the app's resources; it is called again from the language
	 * listener before the screen is rebuilt.
	 */
	private SettingChange setLanguage;
	private TextView choose_app_name,app_num;

	private SwitchButton switch_saveparams;

	private boolean issave;
	/**
	 * Stream type passed in by the launching Intent under "video_type", defaulting to 1;
	 * initTextView passes it on to AppUtils.getDeviceVersion.
	 */
	private int type;
	/**
	 * Message codes for upload results; a third code, 260, is handled below and carries a result
	 * string in msg.obj.
	 */
	private static final int MSG_UPLOAD_FINISH = 256;
	private static final int MSG_UPLOAD_FAILED = 257;

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity, the main thread. Because the callback returns false, the Handler also passes the
	 * message on to its own handleMessage.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SettingActivity.MSG_UPLOAD_FINISH:

					// Success closes the dialog and shows a toast only after 10 000 ms, so the
					// dialog stays up for 10 seconds after the finish message.
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							SettingActivity.this.closeProgressDialog();
							//更新成功，提示升级成功
							Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
						}
					},10*1000);

					break;


				case MSG_UPLOAD_FAILED:
					// Failure closes the dialog after a shorter delay of 1000 ms and shows the
					// long failure toast through the application.
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							SettingActivity.this.closeProgressDialog();
							MainApplication.getApplication().showToastLong(R.string.update_fail);
						}
					},1000);

					break;

				// msg.obj is matched against the localized upload_file_success and
				// upload_file_failed strings, so the sender must build the message from the same
				// resources. A null obj, or any other text, is ignored.
				case 260:

					String ftpMsg = (String) msg.obj;
					if (ftpMsg != null){
						if (ftpMsg.equals(getString(R.string.upload_file_success))){

							Dbug.e("settingactivity","upload_file_success == 2333333");
							// After a successful upload a command is sent to the device through
							// CommandHub. The dialog then waits 10 seconds before closing, as in
							// MSG_UPLOAD_FINISH.
							CommandHub.getInstance().sendCommand("1", "0035", "1");

							//更新成功，提示升级成功
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									SettingActivity.this.closeProgressDialog();
									Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
								}
							},10*1000);

						}else if (ftpMsg.equals(getString(R.string.upload_file_failed))){

							Dbug.e("settingactivity","upload_file_failed == 555555");
							// Unlike the other cases, a failure reported through 260 closes the
							// dialog and shows the toast at once, with no delay.
							closeProgressDialog();
							Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
						}
					}

					break;
			}
			return false;
		}
	});
	/**
	 * Bundle kept from the first onCreate so that refresh can run onCreate again with it.
	 */
	private Bundle savedInstanceState1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mApplication = MainApplication.getApplication();
		// Stored defaults when a key is absent: saveparam false, right false, operateMode 2
		// (rocker), hold_mode false, roll_mode true.
		SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
		issave = share.getBoolean("saveparam", false);
		rightmode = share.getBoolean("right", false);
		operateMode = share.getInt("operateMode", 2);
		holdMode=share.getBoolean("hold_mode", false);
		rollMode=share.getBoolean("roll_mode", true);

		// Follow, palm and pano states come from the in-memory DeviceDesc rather than from
		// preferences, and their switches write back only to that object.
		bodyFollowMode = mApplication.getDeviceDesc().isBody_state();
		palmFollowMode = mApplication.getDeviceDesc().isPlam_state();
		panoMode=mApplication.getDeviceDesc().isPano_state();

		// The default language is 0 when getCountry() is true and 1 otherwise. A stored
		// "languageMode" then overrides it, and lastLanguage records the result for refresh.
		languageMode=MainApplication.getApplication().getCountry()?0:1;
		languageMode = share.getInt("languageMode",languageMode);
		lastLanguage = languageMode;
		type=getIntent().getIntExtra("video_type",1);
		editor = share.edit();
		setLanguage = new SettingChange(this);
		// The language must be applied before setContentView, otherwise the layout's strings would
		// be inflated in the previous locale.
		setLanguage.setLanguage(languageMode);
		MainApplication.getApplication().shiftLanguage(languageMode);
		super.onCreate(savedInstanceState);
		savedInstanceState1=savedInstanceState;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setting);
		this.findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		// A thread exists here only when onCreate runs a second time through refresh; it is quit
		// first, so only one worker posts to mHandler.
		if (mWorkHandlerThread != null) {
			mWorkHandlerThread.quit();
		}
		mWorkHandlerThread = new FtpHandlerThread("personal_setting_thread", getApplicationContext(), mApplication);
		mWorkHandlerThread.start();
		// The UI handler is set after start(); results therefore reach mHandler only once this
		// call has run.
		mWorkHandlerThread.setUIHandler(mHandler);

		// These calls need the inflated layout, so they must follow setContentView. initParmView
		// must also run before initTextView, because both look up set_resetparm and only the
		// second attaches its click listener.
		initParmView();
		initSwitchBtnView();
		initUdateView();
		initTextView();
		initRadioButton();
		// The encoder check runs after the video listener is attached. The flag is read only when
		// the user taps 2K, by which time it holds its result.
		supported2K=getEncodecSupport(); //是否支持2k(用于设置录制标清高清选项的依据)

		setColor();
		showUI();
	}

	@Override
	protected void onDestroy() {
		// Quitting and clearing the reference stops further posts to a destroyed activity's
		// handler and lets a later onCreate start fresh.
		if (mWorkHandlerThread != null) {
			mWorkHandlerThread.quit();
			mWorkHandlerThread = null;
		}
		super.onDestroy();
	}

	/**
	 * Result of getEncodecSupport; the 2K video branch in initRadioButton falls back to 720 when
	 * this is false.
	 */
	private  boolean supported2K=false;
	/**
	 * Counter for a stream-resolution picker that wraps from 4 back to 0.
	 */
	private int  resolutionIndex = 0;
	/**
	 * 是否支持2k录像编码
	 */
	private boolean getEncodecSupport(){

		// Asks whether any codec on the device can encode AVC at 2048x1080 in semi-planar YUV420
		// with VBR and a key frame every second. KEY_MAX_INPUT_SIZE is width*height = 2048*1080 =
		// 2 211 840.
		int m_width=2048, m_height=1080;
		boolean support=false;
		MediaFormat mediaFormat =MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 13271040);//码率
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);//关键帧间隔
		mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);//码率控制模式CQ、VBR、CBR
		mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width*m_height);
		mediaFormat.setInteger(MediaFormat.KEY_HEIGHT,m_height);
		mediaFormat.setInteger(MediaFormat.KEY_WIDTH,m_width);
		// MediaCodecList(int) and findEncoderForFormat need API 21; on older systems support stays
		// false, so 2K is treated as unsupported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
			// findEncoderForFormat returns null when no listed encoder accepts every key in the
			// format, so one encoder must match all of them.
			if(null!=mcl.findEncoderForFormat(mediaFormat)){
				support=true;
			}
		}

		Dbug.i("MdeiaCodecTest", "findEncoderForFormat: "+support);

		return  support;

	}
	private void openProgressDialog(String title,String msg) {
		// A new dialog is created on each call and replaces the field. An earlier one still
		// showing is no longer reachable from closeProgressDialog.
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(title);
		pDialog.setMessage(msg);
		pDialog.setIndeterminate(true);
		pDialog.show();
	}

	private void closeProgressDialog() {
		// The guard lets the delayed runnables in mHandler call this when no dialog was ever
		// opened or it is already gone.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	
 

	private void goToHelp(View v) {
		Dbug.i("SettingActivity", "goToHelp: help点击操作");
		

	}

	private void initParmView() {
		if (mApplication.WIFI_Name==1){
		}
		
		reset_parm = (TextView) findViewById(R.id.set_resetparm);
		switch_saveparams = (SwitchButton) findViewById(R.id.switch_save);

		// The switch starts from the stored "saveparam" value. Its listener is attached
		// afterwards, so this initial check does not write back.
		switch_saveparams.setChecked(issave);
		switch_saveparams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("saveparam", isChecked);
				} else {
					editor.putBoolean("saveparam", isChecked);
				}
				// Both branches above store isChecked, so the key always ends up matching the
				// switch.
				editor.commit();
			}
		});
	}

	private void initSwitchBtnView() {
		linearHold=(LinearLayout) findViewById(R.id.linear_hold);
		linearFollow = (LinearLayout) findViewById(R.id.linear_follow);
		linearPalm = (LinearLayout) findViewById(R.id.linear_palm);
		linearRoll = (LinearLayout) findViewById(R.id.linear_roll);
		linearPano = (LinearLayout) findViewById(R.id.linear_pano);

		switchHold= (SwitchButton) findViewById(R.id.switch_hold);
		switchFollow = (SwitchButton) findViewById(R.id.switch_follow);
		switchPalm = (SwitchButton) findViewById(R.id.switch_palm);
		switchRoll = (SwitchButton) findViewById(R.id.switch_roll);
		switchPano = (SwitchButton) findViewById(R.id.switch_pano);

		// The hold row starts hidden. The roll row is also hidden when the device settings report
		// a rear view.
		linearHold.setVisibility(View.GONE);
		if(mApplication.getDeviceSettingInfo().isExistRearView()){
			linearRoll.setVisibility(View.GONE);
		}

		// 已开启的模式再次点击时弹出确认对话框，由对话框结果决定开关状态
		switchHold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holdMode){
					// The dialog result is applied through setChecked, which in turn runs the
					// matching checked-change listener below and updates both the mode field and
					// its store.
					GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
						@Override
						public void on_dialog_listener(boolean state) {
							switchHold.setChecked(state);
						}
					});
					gpsDialog.setdMessage(R.string.switch_msg);
					gpsDialog.show();
				}
			}

		});
		switchFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bodyFollowMode){
					GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
						@Override
						public void on_dialog_listener(boolean state) {
							switchFollow.setChecked(state);
						}
					});
					gpsDialog.setdMessage(R.string.switch_msg);
					gpsDialog.show();
				}
			}

		});

		switchPalm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(palmFollowMode){
					GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
						@Override
						public void on_dialog_listener(boolean state) {
							switchPalm.setChecked(state);
						}
					});
					gpsDialog.setdMessage(R.string.switch_msg);
					gpsDialog.show();
				}
			}

		});
		switchPano.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(panoMode){
					GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
						@Override
						public void on_dialog_listener(boolean state) {
							switchPano.setChecked(state);
						}
					});
					gpsDialog.setdMessage(R.string.switch_msg);
					gpsDialog.show();
				}
			}

		});

		// Hold and roll are persisted in preferences. Follow, palm and pano only update the
		// DeviceDesc held by MainApplication. All five also update their mode field, which the
		// click listeners read.
		switchHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				editor.putBoolean("hold_mode",isChecked);
				editor.commit();
				holdMode=isChecked;
			}
		});


		switchFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mApplication.getDeviceDesc().setBody_state(isChecked);
				bodyFollowMode=isChecked;
			}
		});

		switchPalm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mApplication.getDeviceDesc().setPlam_state(isChecked);
				palmFollowMode=isChecked;
			}
		});

		switchRoll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				editor.putBoolean("roll_mode",isChecked);
				editor.commit();
				rollMode=isChecked;
			}
		});

		switchPano.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				mApplication.getDeviceDesc().setPano_state(isChecked);
				panoMode=isChecked;
			}
		});


		// The checked-change listeners are already attached here, so any switch whose state
		// changes writes the loaded value straight back to its store.
		switchHold.setChecked(holdMode);//回显
		switchFollow.setChecked(bodyFollowMode);
		switchPalm.setChecked(palmFollowMode);
		switchRoll.setChecked(rollMode);
		switchPano.setChecked(panoMode);

	}

	private void initUdateView() {
		help_btn = (TextView) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launch is skipped whenever AppUtils.isFastDoubleClick(1500) returns true,
				// which keeps repeated taps from stacking several PdfActivity screens.
				if (!AppUtils.isFastDoubleClick(1500)) {
					startActivity(new Intent(SettingActivity.this,
							PdfActivity.class));
				}
			}
		});
		update_btn = (TextView) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

	}

	private void initTestView() {
		choose_app_name = (TextView) findViewById(R.id.choose_app_name);
		app_num = (TextView) findViewById(R.id.app_num);
		int[] reso = AppUtils.getRtsResolution(AppUtils
				.getStreamResolutionLevel());
		app_num.setText(reso[0] + ":" + reso[1]);
		choose_app_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resolutionIndex++;

				if (resolutionIndex > 4) {
					resolutionIndex = 0;
				}
				int[] resolution = AppUtils
						.getRtsResolution(resolutionIndex);
				app_num.setText(resolution[0] + ":" + resolution[1]);
				AppUtils.saveStreamResolutionLevel(resolutionIndex);
				
					editor.commit();
				
			}
		});
	}

	private void initTextView() {

		tv_wifiappversion_a = (TextView) findViewById(R.id.wifiapp_version_a);
		// The app version label is hidden, yet its text is still filled in below by formatting the
		// layout's string with a fixed version value.
		tv_wifiappversion_a.setVisibility(View.GONE);
		setting = (TextView) findViewById(R.id.setting);


		/*获取已存在的崩溃错误日志文件名称，并发送出去*/
		debug_send = (TextView) findViewById(R.id.debug_send);

		debug_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mApplication.debug_list.size()>0) {
					File debugFile = new File(mApplication.debug_list.get(0).getPath());
					FileUtil.ShareFile(debugFile,"text/*",SettingActivity.this);
				}else {
					ToastUtils.show("没有崩溃错误 \n No Error");
				}
			}
		});


		tv_wifiappversion_a.setText(String.format(tv_wifiappversion_a
				.getText().toString(), "229.13.H0T10.M8"));
		reset_parm = (TextView) findViewById(R.id.set_resetparm);
		reset_parm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset writes 128 to the keys trim1, trim2 and trim4 and commits them together.
				// Toast duration 0 is Toast.LENGTH_SHORT.
				editor.putInt("trim1", 128);
				editor.putInt("trim2", 128);
				editor.putInt("trim4", 128);
				editor.commit();
				Toast.makeText(SettingActivity.this, R.string.reset_suc, 0).show();
			}
		});
		wifi_name = (TextView) findViewById(R.id.wifi_name);
		wifi_name.setText("wifi");
		wifi_name.setVisibility(View.GONE);
		
		tv_wifiversion_a = (TextView) findViewById(R.id.wifi_version_a);
		// The device version text is prefixed with a space and depends on the type taken from the
		// launching Intent.
		tv_wifiversion_a.setText(" "+AppUtils.getDeviceVersion(type));
	}

	private String getDeviceVersion() {
		String device_version = "-null";
		if (type == 0) {
			String jsonText = PreferencesHelper.getSharedPreferences(
					getApplicationContext()).getString(
					"device_version_msg", null);
			DeviceVersionInfo deviceVersionInfo = ParseHelper
					.parseDeviceVersionText(jsonText);
			Dbug.i("settingactivity", "ac52");
			if (deviceVersionInfo != null) {
				device_version = deviceVersionInfo.getFirmwareVersion();
			}
		} else {
			Dbug.i("settingactivity", "ac54");
			DeviceDesc deviceDesc = MainApplication.getApplication()
					.getDeviceDesc();
			if (deviceDesc != null) {
				device_version = deviceDesc.getFirmware_version();
				Dbug.i("settingactivity", "ac56");
			}
		}
		return device_version;
	}
	/**
	 * Each group follows the same order: clear every button, check the one matching the stored
	 * value, then attach the listener. Loading therefore never writes back or triggers a language
	 * refresh.
	 */
	public void initRadioButton() {
		handMode = (RadioGroup) findViewById(R.id.hand_mode);
		operateGroup = (RadioGroup) findViewById(R.id.operation_mode);
		languageGroup = (RadioGroup) findViewById(R.id.language_mode);
		pictureGroup=(RadioGroup) findViewById(R.id.photo_mode);
		videoGroup=(RadioGroup) findViewById(R.id.video_mode);
		RadioButton leftMode = (RadioButton) findViewById(R.id.left_mode);
		RadioButton rightMode = (RadioButton) findViewById(R.id.right_mode);

		leftMode.setChecked(!rightmode);
		rightMode.setChecked(rightmode);
		// Any button other than left_mode stores "right" as true, so the group maps to a single
		// boolean.
		handMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.left_mode) {
					editor.putBoolean("right", false);
				} else {
					editor.putBoolean("right", true);
				}
				editor.commit();
			}
		});
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.imageview1);
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.imageview2);

		RadioButton  classicalMode = (RadioButton) findViewById(R.id.classical_mode);
		RadioButton  senseryMode = (RadioButton) findViewById(R.id.sensery_mode);
		RadioButton  rockMode = (RadioButton) findViewById(R.id.rocker_mode);
		RadioButton  hideMode = (RadioButton) findViewById(R.id.hide_mode);

		classicalMode.setChecked(false);
		senseryMode.setChecked(false);
		rockMode.setChecked(false);
		hideMode.setChecked(false);

		// A stored operateMode outside 0 to 3 leaves all four control buttons unchecked.
		if (operateMode == 0) {
			classicalMode.setChecked(true);


		}else if (operateMode == 1) {
			senseryMode.setChecked(true);
		}else if (operateMode == 2) {
			rockMode.setChecked(true);

		}else if (operateMode == 3) {
			hideMode.setChecked(true);

		}
		operateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The id is read from the group rather than from checkedId. The stored code is 0
				// classical, 1 sensery, 2 rocker or 3 hide, matching the checks above.
				int id = group.getCheckedRadioButtonId();

				if (id == R.id.classical_mode) {//传统模式
					editor.putInt("operateMode", 0);
				} else if (id == R.id.sensery_mode) {//体感模式
					editor.putInt("operateMode", 1);
				} else if (id == R.id.rocker_mode) {//摇杆模式
					editor.putInt("operateMode", 2);
				} else if (id == R.id.hide_mode) {//隐身模式
					editor.putInt("operateMode", 3);
				}
				editor.commit();
			}
		});
	
		RadioButton  chinese = (RadioButton) findViewById(R.id.chinese);
		RadioButton  english = (RadioButton) findViewById(R.id.english);
		RadioButton  he = (RadioButton) findViewById(R.id.german);
		RadioButton  fance = (RadioButton) findViewById(R.id.fance);

		chinese.setChecked(false);
		english.setChecked(false);
		he.setChecked(false);
		fance.setChecked(false);

		if (languageMode == 0) {
			chinese.setChecked(true);

		}else if (languageMode == 1) {
			english.setChecked(true);
		}else if (languageMode == 2) {
			he.setChecked(true);

		}else if (languageMode == 3) {
			fance.setChecked(true);

		}
		// A language change commits the code, re-applies resources through SettingChange, then
		// calls refresh, which rebuilds the screen only when the code differs from the one it was
		// built with.
		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				if (id == R.id.chinese) {
					languageMode = 0;
					editor.putInt("languageMode", languageMode);
				} else if (id == R.id.english) {
					languageMode = 1;
					editor.putInt("languageMode", languageMode);
				} else if (id == R.id.german) {
					languageMode = 2;
					editor.putInt("languageMode", languageMode);
				} else if (id == R.id.fance) {
					languageMode = 3;
					editor.putInt("languageMode", languageMode);
				}
				editor.commit();
				setLanguage.setLanguage(languageMode);
				refresh();

			}
		});


		RadioButton  save1M = (RadioButton) findViewById(R.id.save_1m);
		RadioButton  save2M = (RadioButton) findViewById(R.id.save_2m);
		RadioButton save8M = (RadioButton) findViewById(R.id.save_8m);
		RadioButton save4K = (RadioButton) findViewById(R.id.save_4k);
		RadioButton save6K = (RadioButton) findViewById(R.id.save_6k);
		RadioButton save8K = (RadioButton) findViewById(R.id.save_8k);


		save1M.setChecked(false);
		save2M.setChecked(false);
		save8M.setChecked(false);
		save4K.setChecked(false);
		save6K.setChecked(false);
		save8K.setChecked(false);

		// The device's photo_size code sets the app's picture width and height and hides higher
		// options. For example, "2" checks 8M, sets 2560x1440 and hides 4K and 6K. PICTURE_SIZE
		// itself is not set here, and an unknown code leaves every button unchecked and the sizes
		// unchanged.
		if (mApplication.getDeviceDesc().getPhoto_size().equals("0")) {
			save1M.setChecked(true);
			mApplication.PICTURE_WIDTH=1280;
			mApplication.PICTURE_HEIGHT=720;
			save8M.setVisibility(View.GONE);
			save4K.setVisibility(View.GONE);
			save6K.setVisibility(View.GONE);


		}else if (mApplication.getDeviceDesc().getPhoto_size().equals("1")) {
			save2M.setChecked(true);
			mApplication.PICTURE_WIDTH=1920;
			mApplication.PICTURE_HEIGHT=1080;
			save8M.setVisibility(View.GONE);
			save4K.setVisibility(View.GONE);
			save6K.setVisibility(View.GONE);

		}else if(mApplication.getDeviceDesc().getPhoto_size().equals("2")){
			save8M.setChecked(true);
			mApplication.PICTURE_WIDTH=2560;
			mApplication.PICTURE_HEIGHT=1440;
			save4K.setVisibility(View.GONE);
			save6K.setVisibility(View.GONE);
		}else if(mApplication.getDeviceDesc().getPhoto_size().equals("3")){
			save4K.setChecked(true);
			mApplication.PICTURE_WIDTH=4096;
			mApplication.PICTURE_HEIGHT=2160;
			save6K.setVisibility(View.GONE);
		}else if(mApplication.getDeviceDesc().getPhoto_size().equals("4")){
			save6K.setChecked(true);
			mApplication.PICTURE_WIDTH=6144;
			mApplication.PICTURE_HEIGHT=3456;
			save6K.setVisibility(View.VISIBLE);
		}else if(mApplication.getDeviceDesc().getPhoto_size().equals("5")){
			save8K.setChecked(true);
			mApplication.PICTURE_WIDTH=7680;
			mApplication.PICTURE_HEIGHT=4320;
			save6K.setVisibility(View.VISIBLE);
			save8K.setVisibility(View.VISIBLE);
		}else if (mApplication.getDeviceDesc().getPhoto_size().equals("-1")) {
			save1M.setChecked(true);
			mApplication.PICTURE_WIDTH=1280;
			mApplication.PICTURE_HEIGHT=720;
			save6K.setVisibility(View.GONE);
		}

		// Photo choices update only the MainApplication fields and are not committed to
		// preferences.
		pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				if (id == R.id.save_1m) {

					// When VIDEO_SIZE is 1080, 720 photos are refused. Checking save2M re-enters
					// this listener through the save_2m branch, which sets 1920x1080 and
					// PICTURE_SIZE 1.
					if (mApplication.VIDEO_SIZE == 1080) {//不能选择720
						ToastUtils.show("Do not choose");
						mApplication.PICTURE_WIDTH=1920;
						mApplication.PICTURE_HEIGHT=1080;
						save2M.setChecked(true);
					}else {
						mApplication.PICTURE_WIDTH=1280;
						mApplication.PICTURE_HEIGHT=720;
						// PICTURE_SIZE codes: 0 = 1280x720, 1 = 1920x1080, 2 = 2560x1440, 3 =
						// 4096x2160, 4 = 6144x3456, 5 = 7680x4320.
						mApplication.PICTURE_SIZE=0;
					}

				} else if (id == R.id.save_2m) {
					mApplication.PICTURE_WIDTH=1920;
					mApplication.PICTURE_HEIGHT=1080;
					mApplication.PICTURE_SIZE=1;

				} else if (id == R.id.save_8m) {
					mApplication.PICTURE_WIDTH=2560;
					mApplication.PICTURE_HEIGHT=1440;
					mApplication.PICTURE_SIZE=2;

				} else if (id == R.id.save_4k) {
					mApplication.PICTURE_WIDTH=4096;
					mApplication.PICTURE_HEIGHT=2160;
					mApplication.PICTURE_SIZE=3;

				} else if (id == R.id.save_6k) {
					mApplication.PICTURE_WIDTH=6144;
					mApplication.PICTURE_HEIGHT=3456;
					mApplication.PICTURE_SIZE=4;

				} else if (id == R.id.save_8k) {
					mApplication.PICTURE_WIDTH=7680;
					mApplication.PICTURE_HEIGHT=4320;
					mApplication.PICTURE_SIZE=5;

				}

			}
		});

		RadioButton  save720P = (RadioButton) findViewById(R.id.save_720P);
		RadioButton  save2K = (RadioButton) findViewById(R.id.save_2k);
		RadioButton save_1080 = (RadioButton) findViewById(R.id.save_1080p);

		save720P.setChecked(false);
		save2K.setChecked(false);
		save_1080.setChecked(false);

		// Only VIDEO_SIZE values 720, 2048 and 1080 check a button; any other value leaves all
		// three unchecked.
		if (mApplication.VIDEO_SIZE == 720) {
			save720P.setChecked(true);

		}else if(mApplication.VIDEO_SIZE == 2048){
			save2K.setChecked(true);
		}else if(mApplication.VIDEO_SIZE == 1080){
			save_1080.setChecked(true);
		}

		videoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				// Each branch pairs VIDEO_SIZE with a stream resolution level for AppUtils: 720
				// always uses level 1, while 2048 uses level 2.
				if (id == R.id.save_720P) {
					mApplication.VIDEO_SIZE= 720;
					AppUtils.saveStreamResolutionLevel(1);
				} else if (id == R.id.save_2k) {
					// Without a 2K encoder the choice falls back to 720. Checking save720P
					// re-enters this listener through the 720 branch, which saves level 1 again.
					if (!supported2K) {
						ToastUtils.show(R.string.recordtip);
						mApplication.VIDEO_SIZE= 720;
						save720P.setChecked(true);
						AppUtils.saveStreamResolutionLevel(1);
					} else {
						// When MainApplication.VIDEO1080P_SUPPORT is false, VIDEO_SIZE becomes 720
						// with level 1 and no toast is shown.
						if (!mApplication.VIDEO1080P_SUPPORT) {
							mApplication.VIDEO_SIZE= 720;
							AppUtils.saveStreamResolutionLevel(1);
						} else {
							ToastUtils.show(R.string.choose_1080_tip);
							mApplication.VIDEO_SIZE = 2048;
							AppUtils.saveStreamResolutionLevel(2);
							// A 720 photo size (PICTURE_SIZE 0) is raised to 1920x1080. Checking
							// save2M runs the photo listener, which records PICTURE_SIZE 1.
							if (mApplication.PICTURE_SIZE == 0) {
								mApplication.PICTURE_WIDTH = 1920;
								mApplication.PICTURE_HEIGHT = 1080;
								save2M.setChecked(true);
							}
						}
					}


				} else if (id == R.id.save_1080p) {
					if (mApplication.c_720) {
					}
					ToastUtils.show(R.string.choose_1080_tip);
					// 1080 video saves level 2 only when VIDEO1080P_SUPPORT is true and level 1
					// otherwise, then raises a 720 photo size as in the 2K branch.
					mApplication.VIDEO_SIZE= 1080;
					if (mApplication.VIDEO1080P_SUPPORT){
						AppUtils.saveStreamResolutionLevel(2);
					}else {
						AppUtils.saveStreamResolutionLevel(1);
					}
					if (mApplication.PICTURE_SIZE ==0) {
						mApplication.PICTURE_WIDTH = 1920;
						mApplication.PICTURE_HEIGHT = 1080;
						save2M.setChecked(true);
					}
				}
			}
		});

		// Exactly one of 1080p and 2K is shown. A videc_save of "2" shows 1080p and "3" shows 2K;
		// any other value shows 1080p without 1080P support and 2K with it. For example, "0" with
		// support shows only 2K.
		if (!mApplication.VIDEO1080P_SUPPORT) {
			save_1080.setVisibility(View.VISIBLE);
			save2K.setVisibility(View.GONE);
			if (mApplication.getDeviceDesc().getVidec_save().equals("2")){
				save_1080.setVisibility(View.VISIBLE);
				save2K.setVisibility(View.GONE);
			}else if (mApplication.getDeviceDesc().getVidec_save().equals("3")){
				save_1080.setVisibility(View.GONE);
				save2K.setVisibility(View.VISIBLE);
			}else {
				save_1080.setVisibility(View.VISIBLE);
				save2K.setVisibility(View.GONE);
			}

		}else {
			if (mApplication.getDeviceDesc().getVidec_save().equals("2")){
				save_1080.setVisibility(View.VISIBLE);
				save2K.setVisibility(View.GONE);
			}else if (mApplication.getDeviceDesc().getVidec_save().equals("3")){
				save_1080.setVisibility(View.GONE);
				save2K.setVisibility(View.VISIBLE);
			}else {
				save_1080.setVisibility(View.GONE);
				save2K.setVisibility(View.VISIBLE);
			}

		}





	}
	
	public void refresh() {
		// onCreate re-applies the stored language, inflates the layout again, replaces the worker
		// thread and resets lastLanguage to the new code, so choosing the same language again does
		// nothing.
		if (lastLanguage != languageMode) {
			
			 onCreate(savedInstanceState1);
		}
	}

	/**
	 * Binds the background layouts to their fields; nothing else is changed here.
	 */
	private void setColor() {
		
		setting_bg = (RelativeLayout) findViewById(R.id.setting_bg);
		set_toolbar = (RelativeLayout) findViewById(R.id.set_toolbar);
		scroll = (LinearLayout) findViewById(R.id.scroll);
		hs_bg = (LinearLayout) findViewById(R.id.hs_bg);
		hand = (RelativeLayout) findViewById(R.id.hand);
		operation = (RelativeLayout) findViewById(R.id.operation);

		help_bg = (RelativeLayout) findViewById(R.id.help_bg);
		set_bg = (RelativeLayout) findViewById(R.id.set_bg);
		lan_bg = (RelativeLayout) findViewById(R.id.lan_bg);
		photo_bg = (RelativeLayout) findViewById(R.id.photo_bg);
		video_bg = (RelativeLayout) findViewById(R.id.video_bg);

	}
	private void showUI() {
		if (mApplication.getDeviceDesc().isBody_state()) {
			linearFollow.setVisibility(View.VISIBLE);
		}

		if (mApplication.getDeviceDesc().isPlam_state()) {
			linearPalm.setVisibility(View.VISIBLE);
		}

		if (mApplication.getDeviceDesc().isPano_state()) {
			linearPano.setVisibility(View.VISIBLE);
		}

		linearHold.setVisibility(View.VISIBLE);
		linearRoll.setVisibility(View.VISIBLE);

		linearFollow.setVisibility(View.GONE);
		linearPalm.setVisibility(View.GONE);
		linearPano.setVisibility(View.GONE);
		linearHold.setVisibility(View.GONE);
		linearRoll.setVisibility(View.GONE);

	}

	private String getDeviceInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("主板：" + Build.BOARD);
		sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);
		sb.append("\n系统定制商：" + Build.BRAND);
		sb.append("\ncpu指令集：" + Build.CPU_ABI);
		sb.append("\ncpu指令集2：" + Build.CPU_ABI2);
		sb.append("\n设置参数：" + Build.DEVICE);
		sb.append("\n显示屏参数：" + Build.DISPLAY);
		sb.append("\n无线电固件版本：" + Build.getRadioVersion());
		sb.append("\n硬件识别码：" + Build.FINGERPRINT);
		sb.append("\n硬件名称：" + Build.HARDWARE);
		sb.append("\nHOST:" + Build.HOST);
		sb.append("\n修订版本列表：" + Build.ID);
		sb.append("\n硬件制造商：" + Build.MANUFACTURER);
		sb.append("\n版本：" + Build.MODEL);
		sb.append("\n硬件序列号：" + Build.SERIAL);
		sb.append("\n手机制造商：" + Build.PRODUCT);
		sb.append("\n描述Build的标签：" + Build.TAGS);
		sb.append("\nTIME:" + Build.TIME);
		sb.append("\nbuilder类型：" + Build.TYPE);
		sb.append("\nUSER:" + Build.USER);

		return sb.toString();
	}
	
	public void  getTotalMemory() {
		// Each line of /proc/meminfo is logged as it is read, and nothing is returned. An
		// IOException, such as an unreadable file, ends the loop and is ignored without a log.
		String path="/proc/meminfo";//系统内存信息文件
		String firstLine=null;
		try{
			FileReader fileReader = new FileReader(path);
			BufferedReader br=new BufferedReader(fileReader,8192);
			while((firstLine=br.readLine())!=null){
				Dbug.i("deviceInfo", "---"+firstLine);
			}
		}
		catch(IOException e){
		}

	}
	/**
	 * 读取/proc/hardware文件
	 */
	public void getHardware() {

		// Same read-and-log loop as getTotalMemory, with lines tagged "-hw-"; when the file cannot
		// be opened, nothing is logged.
		String path="/proc/hardware";
		String firstLine=null;
		try{
			FileReader fileReader = new FileReader(path);
			BufferedReader br=new BufferedReader(fileReader,8192);
			while((firstLine=br.readLine())!=null){
				Dbug.i("deviceInfo", "-hw-"+firstLine);
			}
		}
		catch(IOException e){
		}

	}
	public void getfb() {
		// Same loop over /proc/fb, with lines tagged "-fb-".
		String path="/proc/fb";
		String firstLine=null;
		try{
			FileReader fileReader = new FileReader(path);
			BufferedReader br=new BufferedReader(fileReader,8192);
			while((firstLine=br.readLine())!=null){
				Dbug.i("deviceInfo", "-fb-"+firstLine);
			}
		}
		catch(IOException e){
		}

	}

	/**
	 * 读取/proc/cpuinfo文件
	 */
	public void getCpuInfo() {
		// Logs every /proc/cpuinfo line in the same way; an IOException ends reading without a
		// log.
		String str1 = "/proc/cpuinfo";
		String line;
		try {
			FileReader fr = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			while ((line = localBufferedReader.readLine()) != null)
			{
				Dbug.i("deviceInfo", "---"+line);
				if (line.contains("Hardware") && line.contains("Qualcomm") && line.contains("SDM")) {

				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Divides by 1024 at most three times, so GB is the largest unit. Examples: 500 gives
	 * "500.00", 1536 gives "1.50KB", 5 242 880 gives "5.00MB" and 2^40 gives "1024.00GB". Negative
	 * sizes take the else branch with no suffix.
	 */
	public String formatSize(long size) {
		String suffix = null;
		float fSize = 0;

		if (size >= 1024) {
			suffix = "KB";
			fSize = size / 1024f;
			if (fSize >= 1024) {
				suffix = "MB";
				fSize /= 1024;
			}
			if (fSize >= 1024) {
				suffix = "GB";
				fSize /= 1024;
			}
		} else {
			fSize = size;
		}
		// DecimalFormat uses the default locale's symbols, so the decimal separator can be a comma
		// on some devices.
		DecimalFormat df = new DecimalFormat("#0.00");
		StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
		if (suffix != null) {
			resultBuffer.append(suffix);
		}
		return resultBuffer.toString();
	}
}
