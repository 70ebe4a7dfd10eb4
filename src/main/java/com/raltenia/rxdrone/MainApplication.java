/*
 * Process-wide singleton that holds shared app state: device description and settings, connection
 * and mode flags, media and music lists, reusable toasts, an activity stack and a sound pool.
 * onCreate stores the instance and then sets up toasts, paths, names, versions and preferences,
 * fresh device objects, lists and sounds. Other code reaches it through getApplication. Commands
 * reach CommunicationService as Intents with a "service_command" extra, and sendToService starts
 * the service with them.
 */
package com.raltenia.rxdrone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.Util.LogUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.Dbug;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.valtetor.util.PreferencesHelper;
import com.daldanex.bean.Song;
import com.daldanex.utils.UIUtils;
import com.daldanex.view.CrashHandler;
import com.raltenia.bean.BaseActivity;
import com.raltenia.bean.DeviceDesc;
import com.raltenia.bean.DeviceSettingInfo;
import com.raltenia.bean.FileInfo;
import com.raltenia.service.hdservice.CommunicationService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class MainApplication extends Application implements IConstant {
    public static final boolean APP_Hfufo = true;
    public final String WIFI_VERSION="229.13.H0T10.M8";
    public final String WIFI_VERSION_HF="0";
    public final String WIFI_VERSION_XM="0";
    public final String WIFI_VERSION_HM="0";
    public final String WIFI_SSID="wifi";
    public final boolean OPEN_UDATE=false;
    public final boolean OPEN_MAIN_UDATE=false;
    public final boolean OPEN_pd_UDATE=false;
    public static final int APP_NAME = 1;
    public static final boolean YX = false;
    public static final boolean APP_NAME_KE = false;
    public static  boolean useMediacodec = false;
     public  static  int WIFI_Name = 0;
     /**
      * Mutable statics shared by the whole process; these defaults hold until some code assigns
      * new values.
      */
     public static  int PICTURE_WIDTH = 4096, PICTURE_HEIGHT = 2160;
    public static  int VIDEO_SIZE = 720, STREAM_SIZE = 720;
    public static  int PICTURE_SIZE = 1;
    public static  int PROTOCOL_PLANE = 0;
    public static  boolean VIDEO1080P_SUPPORT = false;
    public static  boolean isQuanzhi = false;
    public static  boolean isGuangJiao = false;
    /**
     * Set in onCreate; getApplication returns null before that point.
     */
    private static MainApplication sInstance = null;
    /**
     * Created lazily by pushActivity; the other stack methods read it without creating it.
     */
    private Stack<BaseActivity> activityStack;
    private String appName;
    private int appVersion;
    private String appVersionName;
    private int captureSize;
    private String deviceUUID;
    private boolean isModifySSID;
    private boolean isModifyPWD;
    private boolean sdcardExist;
    private boolean isAbnormalExitThread;
    private boolean isUpgrading;
    private int searchMode;
    private boolean isFrontLastTimePlaying;
    private boolean isRearLastTimePlaying;
    /**
     * Points to the caches/video directory built in initOther; getPath recreates the directory if
     * it has been removed.
     */
    private String outputPath = "";
    private boolean isBrowsing = false;
    private boolean isOffLineMode = false;
    private boolean isFirstReadData = false;
    private boolean isAllowEnterBrowseMode = true;

    public  static  boolean hasReadPixel = true;
    public  static  boolean c_720 = false;
    public  static boolean isFactoryMode = false ;//是否处于产测模式
    public static float screenWidth = 0, screenHeight = 0;//手机屏幕的宽高
    public List<FileInfo> debug_list;
    public List<FileInfo> All_list;
    private Toast mToastShort;
    private Toast mToastLong;
    public  List<FileInfo> snapshot_list;
    public  List<FileInfo> record_list;
    public  Map<String, Integer> mMp3Map;
    public  List<Song> music_list;
    public  List<Song> music_LocalList;
    private String UUID;
    private SettingChange setLanguage;
    private boolean isJPEG;
    public boolean connectedWifi=false;
    private  boolean isConnected=false;

    private  SoundPool soundPool;
    private int musicID;
    private int musicID1;
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(getApplicationContext());
        PathUtil.initPath(getApplicationContext());
        // The instance is published before the rest of setup, so callers reached from this method
        // already see a non-null singleton.
        sInstance = this;
        appName = PreferencesHelper.getSharedPreferences(
                getApplicationContext()).getString("key_root_path_name", null);
        PackageManager pm = getPackageManager();
        // A non-empty "key_root_path_name" preference wins; null or empty falls back to the label
        // from the application info.
        if(TextUtils.isEmpty(appName)) {
            appName = getApplicationInfo().loadLabel(pm).toString();
        }
        try {
            // If the package lookup fails, appVersion stays 0 and appVersionName stays null.
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionCode;
            appVersionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String saveSSID = PreferencesHelper
                .getSharedPreferences(getApplicationContext())
                .getString("current_wifi_ssid", null);
        // The stored SSID is used as a preference key itself, and both that entry and the pointer
        // key are removed, so no saved SSID carries over to the next launch.
        if(!TextUtils.isEmpty(saveSSID)) {
            PreferencesHelper.remove(getApplicationContext(), saveSSID);
            PreferencesHelper.remove(getApplicationContext(), "current_wifi_ssid");
        }
        // Device objects start fresh on each launch. setDeviceDesc ignores null, so getDeviceDesc
        // returns non-null after this line.
        deviceDesc = new DeviceDesc();
        deviceSettingInfo = new DeviceSettingInfo();
        PreferencesHelper.remove(getApplicationContext(), "device_version_msg");
        setLanguage = new SettingChange(this);
        // initOther builds outputPath from PathUtil.VERSION_PATH, so it runs after
        // PathUtil.initPath above.
        initOther();
        LogUtil.registUtil(getApplicationContext());
        initSound();
    }

    /**
     * Each call replaces every list and the mp3 map with new empty ones, so calling it again drops
     * their contents. It also sets up the crash handler and checks for a crash file. The result of
     * mkdirs is not checked.
     */
    public void initOther() {
        UIUtils.init(this);
        debug_list = new ArrayList<>();
        All_list = new ArrayList<>();
        snapshot_list = new ArrayList<>();
        record_list=new ArrayList<>();
        music_list = new ArrayList<>();
        music_LocalList = new ArrayList<>();
        mMp3Map = new HashMap<>();
        CrashHandler.getInstance().init(getApplicationContext());
        CrashHandler.getInstance().checkCrashFile();
        outputPath = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, "caches", "video", null);
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

    public static synchronized MainApplication getApplication() {
        return sInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getCaptureSize() {
        return captureSize;
    }

    public void setCaptureSize(int captureSize) {
        this.captureSize = captureSize;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public boolean isModifySSID() {
        return isModifySSID;
    }

    public void setModifySSID(boolean modifySSID) {
        isModifySSID = modifySSID;
    }

    public boolean isModifyPWD() {
        return isModifyPWD;
    }

    public void setModifyPWD(boolean modifyPWD) {
        isModifyPWD = modifyPWD;
    }

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public boolean getRearLastState() {
        return isRearLastTimePlaying;
    }

    public void setRearLastState(boolean isRearLastTimePlaying) {
        this.isRearLastTimePlaying = isRearLastTimePlaying;
    }

    public boolean getFrontLastState() {
        return isFrontLastTimePlaying;
    }

    public void setFrontLastState(boolean isFrontLastTimePlaying) {
        this.isFrontLastTimePlaying = isFrontLastTimePlaying;
    }

    public void setIsOffLineMode(boolean isOffLineMode) {
        this.isOffLineMode = isOffLineMode;
    }

    public boolean getIsOffLineMode() {
        return isOffLineMode;
    }

    public void setIsBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
    }

    public boolean getIsBrowsing() {
        return isBrowsing;
    }

    public void setIsFirstReadData(boolean isFirstReadData) {
        this.isFirstReadData = isFirstReadData;
    }

    public boolean getIsFirstReadData() {
        return isFirstReadData;
    }

    public boolean isAllowEnterBrowseMode() {
        return isAllowEnterBrowseMode;
    }

    public void setAllowEnterBrowseMode(boolean allowEnterBrowseMode) {
        isAllowEnterBrowseMode = allowEnterBrowseMode;
    }

    /**
     * One Toast is reused: a later call replaces the text of the shown toast instead of queueing
     * another. The toast is centred on screen.
     */
    public void showToastShort(String msg) {
        if (null != mToastShort) {
            mToastShort.setText(msg);
        }else {
            mToastShort = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToastShort.setGravity(Gravity.CENTER, 0, 0);
        }
        mToastShort.show();
    }

    public void showToastShort(int resId) {
        String msg = getResources().getString(resId);
        showToastShort(msg);
    }

    public void showToastLong(String msg) {
        if (null != mToastLong) {
            mToastLong.setText(msg);
        }else {
            mToastLong = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            mToastLong.setGravity(Gravity.CENTER, 0, 0);
        }
        mToastLong.show();
    }

    public void showToastLong(int resId) {
        String msg = getResources().getString(resId);
        showToastLong(msg);
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setDeviceDesc(DeviceDesc deviceDesc) {
        if(deviceDesc != null) {
            this.deviceDesc = deviceDesc;
        }
    }

    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setUpgrading(boolean isUpgrading) {
        this.isUpgrading = isUpgrading;
    }

    /**
     * Passes a null IP, so the Intent carries no "connect_ip" extra.
     */
    public void sendCommandToService(final int cmd) {
        Dbug.i("connect-msg","AppSendCommandToService11: ");
        sendCommandToService(cmd, null);
    }

    /**
     * An empty IP is treated like null and leaves out the "connect_ip" extra.
     */
    public void sendCommandToService(final int cmd, final String connectIP) {
        Dbug.i("connect-msg","AppSendCommandToService22: ");
        Intent service = new Intent(getApplicationContext(), CommunicationService.class);
        service.putExtra("service_command", cmd);
        if(!TextUtils.isEmpty(connectIP)) {
            service.putExtra("connect_ip", connectIP);
        }
        sendToService(getApplicationContext(), service);
    }

    /**
     * Sends command 2 with no IP extra.
     */
    public void CloseSocket() {
        Dbug.i("connect-msg","CloseSocket: ");
        Intent service = new Intent(getApplicationContext(), CommunicationService.class);
        service.putExtra("service_command", 2);
        sendToService(getApplicationContext(), service);
    }

    /**
     * Sends command 15 with no IP extra.
     */
    public void restartSdp() {
        Dbug.i("connect-msg","restartSdp: ");
        Intent service = new Intent(getApplicationContext(), CommunicationService.class);
        service.putExtra("service_command", 15);
        sendToService(getApplicationContext(), service);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Camera type 2 maps to "RMedia"; any other value, for example 1, maps to "FMedia".
     */
    public String getCameraDir() {
        return this.deviceSettingInfo.getCameraType() == 2
                ? "RMedia" : "FMedia";
    }

    public boolean isAbnormalExitThread() {
        return isAbnormalExitThread;
    }

    public void setAbnormalExitThread(boolean isAbnormalExitThread) {
        this.isAbnormalExitThread = isAbnormalExitThread;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public void shiftLanguage(int languageMode) {
        setLanguage.setLanguage(languageMode);
    }

    public boolean getCountry() {
       return setLanguage.getCountry();
    }

    /**
     * Only edits the passed Configuration: setLocale on API 17 and above, the locale field below
     * that. Nothing here applies the configuration to resources.
     */
    public void updateConfiguration(Configuration config, Locale locale) {
        if(Build.VERSION.SDK_INT>=17) {
            config.setLocale(locale);
        }else {
            config.locale = locale;
        }

    }

    public void setJPEG(boolean isJPEG) {

        this.isJPEG = isJPEG;
    }
    public boolean getJPEG() {

        return isJPEG;
    }

    /**
     * Any exception from startService is caught and dropped, so a command that cannot start the
     * service is lost without a signal to the caller.
     */
    public static void sendToService(Context context,Intent intent){
        try {
            context.startService(intent);
        }catch (Exception e){

        }
    }

    public  String getPath() {
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return outputPath;
    }

    /**
     * add appends to the end, so getTopActivity returns the most recently pushed activity. Pushing
     * the same activity twice stores it twice.
     */
    public void pushActivity(BaseActivity activity) {
        if(this.activityStack == null) {
            this.activityStack = new Stack<BaseActivity>();
        }
        this.activityStack.add(activity);
    }


    /**
     * remove(Object) drops only the first matching entry.
     */
    public void popActivity(BaseActivity activity) {
        activityStack.remove(activity);
    }


    /**
     * lastElement throws NoSuchElementException when the stack is empty.
     */
    public BaseActivity getTopActivity() {
        return activityStack.lastElement();
    }

    /**
     * Finishes every non-null entry but leaves them in the stack; entries leave the stack only
     * through popActivity.
     */
    public void popAllActivity() {
        for(BaseActivity activity : activityStack) {
            if(activity != null) {
                activity.finish();
            }
        }
    }
        public boolean getConncetion (){
            return isConnected;
        }

        /**
         * Shows the "connected" toast only when the flag is set to true; setting false is silent.
         */
        public void setConncetion(boolean connect){
        isConnected=connect;
          if(isConnected){
                  ToastUtils.show(R.string.connectsucces);
          }
        }

    private DeviceDesc deviceDesc;
    private DeviceSettingInfo deviceSettingInfo;
    /**
     * load returns sample IDs at once but decodes asynchronously, so a play call made right after
     * startup may produce no sound.
     */
    public void initSound() {
        soundPool =new SoundPool.Builder().build();
        musicID= soundPool.load(this, R.raw.button46,1);
        musicID1= soundPool.load(this, R.raw.photo_m,1);
    }
    /**
     * Plays at 0.9 volume on both channels, priority 1, no loop (0) and normal rate (1.0). The
     * pool is rebuilt if it is null.
     */
    public void playSound(){
        if (soundPool==null){
            initSound();
        }
        soundPool.play(musicID,0.9f,0.9f,1,0,1.0f);
    }
    /**
     * Plays the second sample with the same parameters as playSound.
     */
    public void playSound1(){
        soundPool.play(musicID1,0.9f,0.9f,1,0,1.0f);
    }
}
