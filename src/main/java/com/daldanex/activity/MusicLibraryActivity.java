/*
 * Full-screen music library screen with two radio tabs, system music and local music, whose
 * fragments are swapped into a FrameLayout by driving a FragmentPagerAdapter by hand instead of
 * through a ViewPager. A tab change goes onCheckedChanged, then skipFragment, then getTabPosition,
 * which also switches the MusicControlUtils list and starts ScanLocationService with command 2004.
 * When the application's shared music_list is null or empty on create, the service is first
 * started with command 2003. A second button opens a music app through DeviceUtils or falls back
 * to a browser search. Static helpers start the screen with or without a result.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fh.hdutil.IConstant;
import com.fh.util.ToastUtils;
import com.daldanex.fragment.LocationMusicFragment;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.DeviceUtils;
import com.daldanex.utils.MusicControlUtils;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import java.util.Locale;

/**
 * MusicLibraryActivity音乐库控件回调类
 *
 */
public class MusicLibraryActivity extends AppCompatActivity implements View.OnClickListener, IConstant, RadioGroup.OnCheckedChangeListener {


    private RadioGroup tab_container;
    private RadioButton tab_system, tab_location;

    /**
     * Id of the last checked radio button; it starts as the system tab.
     */
    private int checkId;//点击的位置
    /**
     * Makes skipFragment instantiate the position-1 fragment once, on the very first tab switch.
     */
    private boolean first = true; // 第一次进来
    private FrameLayout mHomeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_musiclibrary);
        //初始化View
        initView();
        // The initial scan runs only when the shared list is missing or has no entries; a
        // non-empty list from an earlier visit skips it.
        if (MainApplication.getApplication().music_list == null || MainApplication.getApplication().music_list.isEmpty()) {
            initService();
        }
    }
    private void initView() {
        tab_container = (RadioGroup) findViewById(R.id.tab_container);

        mHomeContainer = (FrameLayout) findViewById(R.id.fl_home_container);

        findViewById(R.id.iv_balck).setOnClickListener(this);
        findViewById(R.id.tv_select_location_music).setOnClickListener(this);

        tab_system = (RadioButton) findViewById(R.id.tab_system);
        tab_location = (RadioButton) findViewById(R.id.tab_location);

        tab_system.setText(R.string.system_music);
        tab_location.setText(R.string.local_music);

        checkId = R.id.tab_system;

        //添加监听
        tab_container.setOnCheckedChangeListener(this);
        // The listener is set before check, so this call fires onCheckedChanged and shows the
        // first fragment during onCreate.
        tab_container.check(checkId);
    }

    // 开启服务 扫描本地音乐
    private void initService() {
        Intent localIntent = new Intent("com.daldanex.service.scanlocation");
        localIntent.setClass(this, ScanLocationService.class);
        // The service reads the "cmd" extra to choose its action; here it is 2003, while
        // initLocalMusic sends 2004 to the same service.
        localIntent.putExtra("cmd", 2003);
        startService(localIntent);
    }

    // 获取本地音乐
    private void initLocalMusic() {
        Intent localIntent = new Intent("com.daldanex.service.scanlocation");
        localIntent.setClass(this, ScanLocationService.class);
        localIntent.putExtra("cmd", 2004);
        startService(localIntent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        checkId = checkedId;
        // Every change of the checked tab re-runs getTabPosition, including its service start and
        // list switch.
        skipFragment(checkedId);
    }

    /**
     * 跳转到对应的 Fragment
     */
    private void skipFragment(int checkedId) {
        // getTabPosition is called first because it returns the page index, and it also has side
        // effects.
        int i = getTabPosition(checkedId);
        if (first) {
            first = false;
            // On the first call, position 1 is instantiated and made primary before the requested
            // page, so both tab fragments exist from then on.
            Fragment local = (Fragment) mFragmentPagerAdapter.instantiateItem(mHomeContainer, 1);
            mFragmentPagerAdapter.setPrimaryItem(mHomeContainer, 0, local);
            mFragmentPagerAdapter.finishUpdate(mHomeContainer);
        }

        // FragmentPagerAdapter.instantiateItem reuses a fragment already added under this
        // position's tag and only calls getItem when there is none; finishUpdate then commits the
        // pending fragment transaction.
        Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mHomeContainer, i);
        // The position argument is always 0; the fragment object passed in decides which page
        // becomes primary.
        mFragmentPagerAdapter.setPrimaryItem(mHomeContainer, 0, fragment);
        mFragmentPagerAdapter.finishUpdate(mHomeContainer);
    }

    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        private final int FRAGMENT_PAGE_SIZE = 1; //页面数量

        @Override
        public Fragment getItem(int position) {
            // Each position returns a fresh LocationMusicFragment. The two tabs still get separate
            // instances because the default item id is the position, so each position is cached
            // under its own tag.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = LocationMusicFragment.newInstance();
                    break;
                case 1:
                    fragment = LocationMusicFragment.newInstance();
                    break;
                default:
                    fragment = LocationMusicFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return FRAGMENT_PAGE_SIZE;
        }
    };

    /**
     * 对应的页面
     */
    public int getTabPosition(int checkId) {
        // Unknown ids fall through and return 0, the system tab.
        int i = 0;
        switch (checkId) {
            case R.id.tab_system: //系统音乐
                // For the system tab the list is switched (true) before the scan request; the
                // local tab does it in the other order, switches with false and shows a
                // select-file toast.
                MusicControlUtils.getInstance().changeMusicList(this, true);
                initLocalMusic();
                i = 0;
                break;
            case R.id.tab_location: //本地音乐
                initLocalMusic();
                MusicControlUtils.getInstance().changeMusicList(this, false);
                ToastUtils.show(R.string.select_file);
                i = 1;
                break;
        }
        return i;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_balck:
                finish();
                break;
            case R.id.tv_select_location_music:
                DownloadOnlineMusic();
                break;
        }
    }

    private void DownloadOnlineMusic() {
        // An empty result means none of the apps checked by DeviceUtils is installed.
        String appName = DeviceUtils.getInstance(getApplicationContext()).isAppsInstalled();
        // goOtherApp is only tried when a name came back, because && stops at an empty name.
        boolean is = !TextUtils.isEmpty(appName) && DeviceUtils.getInstance(getApplicationContext()).goOtherApp(appName);
        // Falls back to a web search when no app is installed or launching it fails. The search
        // site follows the device language: Baidu for "zh", Google otherwise.
        if (!is) {
            String url = "";
            // Only the language code is compared, so every Chinese locale matches "zh" whatever
            // its region.
            if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("zh")) {
                //中文
                url = "https://www.baidu.com/s?wd=download%20%20MP3%20music&oq=download%2520MP%2526lt%253B%2520music";
            } else {
                url = "https://www.google.com/search?q=download++MP3+music&oq=download++MP3+music";
                //其它
            }
            DeviceUtils.getInstance(getApplicationContext()).goBrowser(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the fragment views left in the container when the activity is destroyed.
        mHomeContainer.removeAllViews();
    }

    /**
     * @describe(这里表述这个方法的功能) 有返回结果的启动 MusicLibraryActivity
     * @param(activity 启动 MusicLibraryActivity 的 Activity)
     * @param(reqCode 请求码)
     */
    public static void startForResult(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, MusicLibraryActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Starting from the fragment sends the result to that fragment's onActivityResult rather than
     * only to its host activity.
     */
    public static void startForResult(Fragment fragment, int reqCode) {
        Intent intent = new Intent(fragment.getActivity(), MusicLibraryActivity.class);
        fragment.startActivityForResult(intent, reqCode);
    }

    /**
     * Starts the screen without expecting a result.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, MusicLibraryActivity.class);
        activity.startActivity(intent);
    }
}
