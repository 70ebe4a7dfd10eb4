package com.raltenia.rxdrone;

import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Util.FileUtil;
import com.fh.listener.RudderListener;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.FileInfo;
import com.raltenia.dialog.RenderDialog;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.TranRockerBgView;

import io.microshow.rxffmpeg.VideoUitls;

import java.io.File;

/**
 * 手动控制activity
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener,VideoManager.Callback {

	/**
	 * 播放控件示例
	 */
	@ViewInject(R.id.jpegview)
	private MjpegView mjpegView;

	private int dataWidth=1280;
	private int dataHeight=720;
	private boolean noCardRecording;
	private Handler mHandler;
	/**
	 * 虚拟摇杆
	 */
	@ViewInject(R.id.con_rockercon)
	private ImageView con_rockercon;
	@ViewInject(R.id.con_menu)
	private ImageView con_menu;
	@ViewInject(R.id.mode_layout)
	private ImageView mode_layout;
	@ViewInject(R.id.con_filter)
	private ImageView con_filter;
	@ViewInject(R.id.con_file_ma)
	private ImageView con_file;
	@ViewInject(R.id.con_file1)
	private ImageView con_file1;
	@ViewInject(R.id.con_vga2)
	private ImageView switchCamera2;
	@ViewInject(R.id.con_music)
	private ImageView con_music;
	@ViewInject(R.id.con_back)
	private ImageView con_back;
	@ViewInject(R.id.con_hide)
	private ImageView con_hide;
	@ViewInject(R.id.con_takeoff)
	private ImageView con_takeoff;
	@ViewInject(R.id.con_land)
	private ImageView con_land;
	@ViewInject(R.id.tranRudder)
	private TranRockerBgView tranRudder;
	@ViewInject(R.id.con_speed)
	private ImageView btn_speed;
	@ViewInject(R.id.con_calibration)
	private ImageView calibration;
	/**
	 * 拍照文本框
	 */
	@ViewInject(R.id.text_file)
	private TextView fileText;
	/**
	 * 飞行文本框
	 */
	@ViewInject(R.id.text_fly)
	private TextView flyText;
	/**
	 * 控制文本框
	 */
	@ViewInject(R.id.text_on)
	private TextView onText;
	/**
	 * 模式文本框
	 */
	@ViewInject(R.id.text_mode)
	private TextView modeText;
	@ViewInject(R.id.con_tips1)
	RelativeLayout con_tips1;
	private boolean mDetectionHand;
	private boolean mDetectionFace;
	private boolean resetRotaton;
	/**
	 * 是否已起飞
	 */
	boolean canLand;
	/**
	 * 航带模式
	 */
	private boolean flyMode;
	/**
	 * 跟随模式
	 */
	private boolean followPalm;
	private boolean isRoker;
	private boolean isRecording;
	private boolean canRecord;
	/*---------------音乐模式控件----------------*/
	public MainApplication mApplication;
	public int MAX_VID_DURATION;
	@ViewInject(R.id.con_music_select)
	private ImageView con_music_select;
	@ViewInject(R.id.ptz_layout)
	private RelativeLayout ptz_layout;
	@ViewInject(R.id.ptz_picture)
	private ImageView ptz_picture;
	@ViewInject(R.id.iv_music_del)
	private ImageView ivMusicDel;
	@ViewInject(R.id.tv_music_name)
	private TextView tvMusicName;
	private SeekBar musicProgress;
	@ViewInject(R.id.tvRecTime)
	private TextView tvRecTime;
	boolean selectedMusic;
	/*-------------------缩放--------------------*/
	/**
	 * 归位按钮
	 */
	@ViewInject(R.id.con_return_control)
	private ImageView return_control;
	/**
	 * 缩放设置
	 */
	float maxW;
	float maxH;
	float scaleWidth;
	float oldScaleWidth;
	/**
	 * 滤镜数值
	 */
	private int filterNumber;

	/**
	 * 分屏数值
	 */
	private int splitNumber;
	/**
	 * mv模式
	 */
	private boolean isMVMode;
	/**
	 * 旋转下拉菜单
	 */
	@ViewInject(R.id.con_rotate)
	private ImageView con_rotate;
	/**
	 * 是否旋转
	 */
	private boolean isRotate;
	/**
	 * 是否是第一次旋转
	 */
	boolean firstRotate;
	/**
	 * 是否显示滤镜菜单
	 */
	private boolean isFilter;


	/*-------------------------ptz--------------------*/
	/**
	 * Rudder左右坐标
	 */
	private float rudderLessX;
	/**
	 * Rudder上下坐标
	 */
	private float rudderLessY;
	/**
	 * 是否显示ptz
	 */
	private boolean isShowPtz;
	/**
	 * X轴移动的坐标位置
	 */
	private float pivotX;
	/**
	 * Y轴移动的坐标位置
	 */
	private float pivotY;
	/**
	 * 拖动停止后X轴坐标位置
	 */
	private float pivotoldX;
	/**
	 * 拖动停止后Y轴坐标位置
	 */
	private float pivotoldY;

    private void pushData(boolean av, String path) {
        if(path == null)
            return;

        File file = new File(path);
        if (file != null && file.isFile()) {
            String time = TimeFormate.formatYMD_HMS(file.lastModified());
            FileInfo fi=new FileInfo(file.getName(), path,av,file.length(), time, 1, false,1);
            if (av) {
                // Duration is divided by 1000 after the int cast, so 12345 becomes 12, truncated
                // to whole seconds.
                fi.setDuration((int)VideoUitls.getDuration(fi.getPath()) / 1000);
                MainApplication.getApplication().record_list.add(fi);
            } else {
                MainApplication.getApplication().snapshot_list.add(fi);
            }
            FileUtil.notifyUpdate(this,new File(path),"video/*");
        }
    }

	private void visibleMusic(boolean show) {
		if (show) {
			hideMenu();
			con_menu.setVisibility(View.INVISIBLE);
			calibration.setVisibility(View.GONE);
			con_hide.setVisibility(View.VISIBLE);
			con_file.setVisibility(View.GONE);
			fileText.setVisibility(View.GONE);
			switchCamera2.setVisibility(View.GONE);
			con_takeoff.setVisibility(View.GONE);
			con_land.setVisibility(View.GONE);
			flyText.setVisibility(View.GONE);
			mode_layout.setVisibility(View.GONE);
			modeText.setVisibility(View.GONE);
			onText.setVisibility(View.GONE);
			con_rockercon.setVisibility(View.GONE);
			con_land.setVisibility(View.GONE);
			con_music.setVisibility(View.INVISIBLE);
			con_back.setVisibility(View.INVISIBLE);
			btn_speed.setVisibility(View.INVISIBLE);
			return_control.setVisibility(View.VISIBLE);
			con_filter.setVisibility(View.VISIBLE);
			con_file1.setVisibility(View.VISIBLE);
			con_music_select.setVisibility(View.VISIBLE);
			tvMusicName.setVisibility(View.VISIBLE);
			con_rotate.setVisibility(View.VISIBLE);
			//关闭PTZ
			ptz_layout.setVisibility(View.INVISIBLE);
			// showPtz toggles, so calling it only when PTZ is on turns it off. This way MV mode
			// never starts while zoomed.
			if(isShowPtz){
				showPtz();
			}
		} else {
			con_menu.setVisibility(View.VISIBLE);
			calibration.setVisibility(View.VISIBLE);
			con_hide.setVisibility(View.GONE);
			con_file.setVisibility(View.VISIBLE);
			fileText.setVisibility(View.VISIBLE);
			// Only one of takeoff or land comes back, chosen by whether the craft is already up.
			if (canLand) {
				con_land.setVisibility(View.VISIBLE);
			} else {
				con_takeoff.setVisibility(View.VISIBLE);
			}
			flyText.setVisibility(View.VISIBLE);
			onText.setVisibility(View.VISIBLE);
			con_rockercon.setVisibility(View.VISIBLE);
			con_music.setVisibility(View.VISIBLE);
			con_back.setVisibility(View.VISIBLE);
			btn_speed.setVisibility(View.VISIBLE);
			return_control.setVisibility(View.GONE);
			con_filter.setVisibility(View.GONE);
			con_file1.setVisibility(View.GONE);
			con_music_select.setVisibility(View.GONE);
			tvMusicName.setVisibility(View.GONE);
			con_rotate.setVisibility(View.GONE);
		}
	}

	private void selsectMusic(View v) {
		MusicLibraryActivity.startForResult(this, 10086);
	}

	private void showOrHideSelectedMuisc(boolean isSelected) {
		// While noCardRecording is set, the music selection and its views are left as they are.
		// Selecting with a null song also changes nothing.
		if (!noCardRecording) {
			if (isSelected) {
				if (song != null) {
					selectedMusic = true;
					// The song duration is taken as the recording limit. Countdown treats it as
					// milliseconds. Clearing the song sets it back to 0.
					MAX_VID_DURATION = song.duration;
					tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
					tvMusicName.setSelected(true);
					con_music_select.setVisibility(View.GONE);
					ivMusicDel.setVisibility(View.VISIBLE);
				}
			} else {
				selectedMusic = false;
				tvMusicName.setText(R.string.select_music);
				MAX_VID_DURATION = 0;
				con_music_select.setVisibility(View.VISIBLE);
				ivMusicDel.setVisibility(View.GONE);
			}
		}
	}


	@OnClick(R.id.con_MV)
	private void toMVmode(View v) {
		// MV mode needs 720 video, no recording in progress, recording ready, and no detection,
		// line or VR mode active. Each check stops with a toast before any state changes.
		if (mApplication.VIDEO_SIZE != 720) {
			ToastUtils.show(R.string.nosupport);
			return;
		}
		if (isRecording || !canRecord) {
			ToastUtils.show(this.mApplication.getString(R.string.wait_process));
			return;
		}
		if (followPalm || mDetectionHand || mDetectionFace) {
			ToastUtils.show(R.string.dete_mode);
			return;
		}
		if (drawline) {
			ToastUtils.show(R.string.lineMode);
			return;
		}
		if (isVr){
			ToastUtils.show(R.string.VRMode);
			return;
		}
		if (isRoker) {
		}
		isMVMode = true;
		ToastUtils.show("Mobile phone performance affects video fluency and video recording");
		visibleMusic(true);
	}

	@OnClick(R.id.con_return_control)
	private void returnControl(View v) {
		if (!flyMode) {
			setMode(null);
		}
		if (followPalm) {
		}
		if (!isRoker) {
		}
		// Recording is ended before the music selection is cleared and the views are reset.
		if (isRecording) {
			takeVideo(null);
		}

		if (isRotate) {
			isRotate = false;
			mHandler.removeCallbacks(xuanRunnable);
			con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
			resetRotaton = true;
			mjpegView.setSize(1.0f, 1.0f);
			mjpegView.setRotation(0.0f);
			mHandler.removeCallbacks(xuanRunnable);
		}
		mjpegView.setRotateMode(false);
		mjpegView.setFilterMode(false);

		isMVMode=false;
		showOrHideSelectedMuisc(false);
		visibleMusic(false);
		filterNumber = 0;
		splitNumber = 0;
		con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
	}

	@OnClick(R.id.con_rotate)
	private void selectRotate(View v) {

		isRotate = !isRotate;
		if (isRotate) {
			con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);
			mjpegView.setRotateMode(true);

			// The rotate tip is shown only on the first rotate and is followed by message 29 after
			// 3 seconds.
			if (firstRotate) {
				firstRotate = false;
				con_tips1.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(29, 3 * 1000);
			}
		} else {
			// Leaving rotate mode restores unit size, zero rotation and scaleWidth 1.0, and stops
			// xuanRunnable.
			mjpegView.setSize(1.0f, 1.0f);
			scaleWidth = 1.0f;
			mHandler.removeCallbacks(xuanRunnable);
			mjpegView.setRotation(0.0f);
			mjpegView.setRotateMode(false);
			con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
		}
	}

	@OnClick(R.id.con_filter)
	private void selectFilter(View v) {
		// Flips on every click, whatever the dialog returns.
		isFilter = !isFilter;
		RenderDialog dialog = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
			@Override
			public void onFilteSuccess(int ID) {
				filterNumber = ID;
				// ID 0 means no filter. Filter mode and the button image follow that.
				if (filterNumber != 0) {
					con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
					mjpegView.setFilterMode(true);
				} else {
					con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
					mjpegView.setFilterMode(false);
				}
				Dbug.i("RenderGL", "onFilteSuccess: " + filterNumber);
				mjpegView.setFilter(ID);
			}

			@Override
			public void onSplitSuccess(int ID) {
				splitNumber = ID;
			}
		});
		dialog.show();
	}

	@OnClick(R.id.con_file_ma)
	private void openFile(View v) {
		if (!canRecord) {
			ToastUtils.show(R.string.wait);
			return;
		}
		openAlbum(v);
	}

	@OnClick(R.id.con_body)
	private void conbody(View v) {
		setMode(null);
	}

	@OnClick(R.id.con_hide)
	private void conHide(View v) {
		// The button image is chosen from isRoker as rockercon leaves it.
		rockercon(null);
		if (isRoker) {
			con_hide.setBackgroundResource(R.drawable.mv_game_pre);
		} else {
			con_hide.setBackgroundResource(R.drawable.mv_game);
		}
	}

	/**
	 * 选择音乐
	 * @param v
     */
	@OnClick(R.id.tv_music_name)
	private void toMusicAc(View v) {
			if (!isRecording) {
				selsectMusic(null);
			}
	}

	@OnClick(R.id.con_music_select)
	private void selectMusic(View v) {
		if (!isRecording) {
			selsectMusic(null);
		}
	}

	@OnClick(R.id.iv_music_del)
	private void deleteMusic(View v) {
		// Music can be removed only when idle and ready to record.
		if (!isRecording) {
			if (canRecord) {
				showOrHideSelectedMuisc(false);
			}
		}
	}

	@OnClick(R.id.ptz_layout)
	private void showPtz(View v){
		// PTZ cannot be opened in VR or any detection mode.
		if(isVr){
			ToastUtils.show(R.string.VRMode);
		}
		else if(followPalm||mDetectionHand||mDetectionFace){
			ToastUtils.show(R.string.dete_mode);
		}
		else
			showPtz();
	}
	/**
	 * 显示PTZ
	 */
	private void showPtz(){
		// Toggles PTZ. Opening it zooms to 2.0 and restarts the pan from the center. Closing it
		// zooms back to 1.0 and resets the translation.
		isShowPtz=!isShowPtz;
		if(isShowPtz){
			rudderLessX=0;rudderLessY=0;
			setScaleOfIjk(2.0f);
			ptz_picture.setVisibility(View.VISIBLE);
			tranRudder.setVisibility(View.VISIBLE);
		}else {
			setScaleOfIjk(1.0f);
			setSelfPivot(0,0);
			ptz_picture.setVisibility(View.INVISIBLE);
			tranRudder.setVisibility(View.INVISIBLE);
		}

	}

	private void tranRudderInit(){
		tranRudder.setRudderListener(new RudderListener() {
			@Override
			public void onTouch(boolean isTouch) {

			}

			@Override
			public void onSteeringWheelChanged(int action, Point viewTouch) {
				if(tranRudder.getVisibility()==View.VISIBLE) {
					com.fh.util.Dbug.i("ttta","onSteeringWheelChanged:x- " + viewTouch.x +"-y-"+ viewTouch.y);
					// The stick is centered at 128 and each step of 4 moves the pan by one pixel,
					// with integer division. For example, x=200 gives (200-128)/4=18, so lessX
					// drops by 18. Offsets between -3 and 3 give no move. X is subtracted and Y
					// added, so the two axes run in opposite senses.
					float lessX=rudderLessX-(viewTouch.x-128)/4;
					float lessY=rudderLessY+(viewTouch.y-128)/4;
					com.fh.util.Dbug.i("lawwingLog","viewTouch-lessX: "+lessX+" y:"+lessY);
					// Pan limit is half the overflow of the zoomed frame. At scale 2.0
					// maxW=(2560-1280)/2=640 and maxH=(1440-720)/2=360. At scale 1.0 both are 0
					// and no pan is possible.
					maxW = (oldScaleWidth * dataWidth - dataWidth) / 2;
					maxH = (oldScaleWidth * dataHeight - dataHeight) / 2;
					// Keeps the accumulated offset inside [-maxW, maxW] and [-maxH, maxH], so
					// repeated drags cannot run past the frame edge.
					if(lessX>maxW)rudderLessX=maxW;else if (lessX<-maxW)rudderLessX=-maxW;else rudderLessX=lessX;
					if(lessY>maxH)rudderLessY=maxH;else if (lessY<-maxH)rudderLessY=-maxH;else rudderLessY=lessY;
					setSelfPivot(rudderLessX,rudderLessY);
				}

			}
		});
	}

	/**
	 * Adds the pivot base to the offset, clamps it to the same maxW/maxH bounds, and keeps the
	 * result in pivotoldX/pivotoldY before translating the view. Called with (0,0) when PTZ
	 * closes, so the view returns to the pivot base.
	 */
	private void setSelfPivot(float X, float Y) {
		float lastX = pivotX + X;
		float lastY = pivotY + Y;
		if (lastX <= -maxW) {
			lastX = -maxW;
		} else if (lastX > maxW) {
			lastX = maxW;
		}
		if (lastY <= -maxH) {
			lastY = -maxH;
		} else if (lastY > maxH) {
			lastY = maxH;
		}
		pivotoldX = lastX;
		pivotoldY = lastY;
		Dbug.i("lawwingLog","setSelfPivot00: "+pivotoldX+"++"+pivotoldY);
		mjpegView.setTranslate(pivotoldX,pivotoldY);
	}

	private boolean drawline;
	private boolean isVr;
/**---------------独立音乐模块-----------------*/
private class Countdown extends CountDownTimer {
	public Countdown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long time) {
		Dbug.i("rxffmpeg", "onTick：" + time);
		tvRecTime.setText(DateUtil.getTime((int) time));
		// time is the remaining milliseconds, so this is the elapsed time. For example,
		// MAX_VID_DURATION 30000 with 12000 left gives 18000, which shows as progress 18 after
		// rounding to whole seconds.
		int proInt= MAX_VID_DURATION - (int) time;
		musicProgress.setProgress(Math.round(proInt / 1000f));
		String s2 = Common.intToTime2(Math.round(proInt / 1000f));
		current_time.setText("" + s2);
	}

	@Override
	public void onFinish() {
		Dbug.v("rxffmpeg", "onFinish：");
		musicProgress.setVisibility(View.GONE);
		total_time.setVisibility(View.GONE);
		current_time.setVisibility(View.GONE);
		tvRecTime.setText("00:00");
		takeVideo(null);
		if (isRotate) {
		}
	}
}

@ViewInject(R.id.current_time)
TextView current_time;
@ViewInject(R.id.total_time)
TextView total_time;
Song song;

}
