/*
 * Runs media work requested through the "cmd" int extra. The work covers listing local photos and
 * videos, copying built-in songs from raw resources to PathUtil.SD_MUSIC_PATH, and scanning music
 * files, with each result stored in MainApplication lists. onHandleIntent starts a new thread per
 * command and returns without waiting, so two commands can run at once over the same shared lists.
 * After the music scans and the photo and video scan, MusicControlUtils is told to refresh or
 * announce the result. The APPADD preference decides whether the music folder is wiped before the
 * copy.
 */
package com.daldanex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.valtetor.util.PreferencesHelper;
import com.daldanex.bean.Song;
import com.daldanex.utils.MediaScannerUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.ObjectUtils;
import com.raltenia.bean.FileInfo;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ScanLocationService extends IntentService implements IConstant{
    public final String TAG = ScanLocationService.class.getSimpleName();
    /**
     * Command codes for the EXTRA_CMD extra; any other value, including -1 for a missing extra,
     * stops the service.
     */
    public static final int APP_GETDATA = 2000;
    public static final int APP_COPYDATA = 2001;
    public static final int APP_COPYDATA_AND_GETDATA = 2002;
    public static final int APP_GETMUSICDATA= 2003;
    public static final int APP_GETLOCALMUSIC= 2004;
    public static final String EXTRA_CMD = "cmd";

    public ScanLocationService() {
        super("ScanLocationService");
    }


    @Override
    public void onHandleIntent(Intent intent) {

        int cmd = intent.getIntExtra(EXTRA_CMD, -1);
        switch (cmd) {
            case APP_GETDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }).start();

                break;
            case APP_COPYDATA:
                //检查是否有控制音效文件 没有的话 生成
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initMp3();
                    }
                }).start();
                break;
            // Performs the same copy as APP_COPYDATA.
            case APP_COPYDATA_AND_GETDATA:
                //检查是否有控制音效文件 没有的话 生成
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initMp3();
                    }
                }).start();
                break;
            case APP_GETMUSICDATA:
                //扫在sd卡内的音频文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getMusicData();
                    }
                }).start();
                break;


            case APP_GETLOCALMUSIC:
                //扫描在本机中的音频文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Local music is scanned only while that list is empty; later requests
                        // keep the existing list.
                        if(MainApplication.getApplication().music_LocalList.isEmpty()){
                            getLocalMusic();
                        }
                    }
                }).start();


                break;
            default:
                stopSelf();
                break;
        }
    }

    /**
     * Loaded from the APPADD preference in initMp3; it stays true until saveToSDCard has written a
     * song file.
     */
    boolean AppAdd = true;

    public void initMp3() {

        AppAdd = PreferencesHelper.getSharedPreferences(getApplicationContext()).getBoolean("APPADD", true);

        File file = new File(PathUtil.SD_MUSIC_PATH);

        /**首次添加时删除已存在的音乐文件夹*/
        if(AppAdd && file.exists()){

            // The folder is wiped only while APPADD is true. The local flag is reset here, but the
            // stored preference is cleared only in saveToSDCard when it writes a missing file.
            FileUtil.deleteFile(file);
            AppAdd=false;
        }

        /**
         * 加载 CRASH_PATH 下的音乐列表
         * **/
        MainApplication.getApplication().debug_list = AppUtils.queryLocalFileMusicList(PathUtil.CRASH_PATH);
        // The query may return null, in which case sorting is skipped; otherwise entries sort
        // newest first, by converted create time.
        if (MainApplication.getApplication().debug_list != null)
            Collections.sort(MainApplication.getApplication().debug_list, new FileComparator());

        /**
         * 创建音乐文件夹
         * 如果没有就把app内置音乐加进指定路径
         * */
        MainApplication.getApplication().mMp3Map.put("Despacito", R.raw.s15_despacito);
        MainApplication.getApplication().mMp3Map.put("海草舞", R.raw.s15_haicaowu);
        MainApplication.getApplication().mMp3Map.put("Handclap", R.raw.s15_handclap);
        MainApplication.getApplication().mMp3Map.put("爱的故事上集", R.raw.s20_aidegushishangji);
        MainApplication.getApplication().mMp3Map.put("Faded", R.raw.s20_faded);
        MainApplication.getApplication().mMp3Map.put("远走高飞", R.raw.s20_yuanzougaofei);
        MainApplication.getApplication().mMp3Map.put("最美的期待", R.raw.s20_zuimeideqidai);
        MainApplication.getApplication().mMp3Map.put("带你去旅行", R.raw.s30_dainiqulvxing);
        MainApplication.getApplication().mMp3Map.put("Deve", R.raw.s30_deve);
        MainApplication.getApplication().mMp3Map.put("Friendships", R.raw.s30_friendships);
        MainApplication.getApplication().mMp3Map.put("空空如也", R.raw.s30_kongkongriye);
        MainApplication.getApplication().mMp3Map.put("Time", R.raw.s30_time);
        MainApplication.getApplication().mMp3Map.put("追光者", R.raw.s30_zhuiguangzhe);

        // Each map key becomes a file name; for example, key "Faded" is copied to
        // SD_MUSIC_PATH/Faded.mp3, and files already present are kept.
        for (Map.Entry<String, Integer> entry : MainApplication.getApplication().mMp3Map.entrySet()) {
            saveToSDCard(this,entry.getValue(),entry.getKey()+".mp3");

        }

        // The old list is emptied before it is replaced, so any other holder of that object then
        // sees it empty.
        MainApplication.getApplication().music_list.clear();
        MainApplication.getApplication().music_list = MediaScannerUtils.getInstance(getApplicationContext()).getSystemMusicData();

        // Sorted by size, smallest first.
        Collections.sort(MainApplication.getApplication().music_list, new FileComparatorOnSize());

        // Clearing after the loop leaves the map empty once the copy ends.
        MainApplication.getApplication().mMp3Map.clear();
    }

    private void getLocalMusic(){

        MainApplication.getApplication().music_LocalList.clear();
        MainApplication.getApplication().music_LocalList = MediaScannerUtils.getInstance(getApplicationContext()).getMusicData(MainApplication.getApplication().getApplicationContext());

        Collections.sort(MainApplication.getApplication().music_LocalList, new FileComparatorOnSize());
        // Refreshes MusicControlUtils only after the sorted list is in place.
        MusicControlUtils.getInstance().refreshMusicList(MainApplication.getApplication().getApplicationContext());//刷新音乐列表
    }

    /**
     * Copies one raw resource to SD_MUSIC_PATH/filename, making the folder when it is missing.
     */
    public void saveToSDCard(Context context, int raw, String filename)  {

        String path = PathUtil.SD_MUSIC_PATH;

        try {

            InputStream inStream = context.getResources().openRawResource(raw);
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Checks again because mkdirs may fail; without the folder nothing is written.
            if (file.exists()) {

                file =  new File(path+File.separator+filename);
                if(!file.exists()) {
                    // Clears APPADD as soon as any song needs writing, so the next initMp3 does
                    // not wipe the folder.
                    PreferencesHelper.putBooleanValue(getApplicationContext(), "APPADD", false);
                    FileOutputStream fileOutputStream = new FileOutputStream(path + "/" + filename);
                    // The whole resource is read into memory 10 bytes at a time, then written to
                    // the file in one call.
                    byte[] buffer = new byte[10];
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    int len = 0;
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    byte[] bs = outStream.toByteArray();
                    fileOutputStream.write(bs);
                    outStream.close();
                    inStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
        }catch (Exception e){
            // Any I/O error is printed and that song is skipped; the caller's loop still tries the
            // other songs.
            e.printStackTrace();
        }
    }



    public void getMusicData(){

        MainApplication.getApplication().music_list.clear();
        MainApplication.getApplication().music_list = MediaScannerUtils.getInstance(this).getSystemMusicData();

        Collections.sort(MainApplication.getApplication().music_list, new FileComparatorOnSize());

        MusicControlUtils.getInstance().refreshMusicList(MainApplication.getApplication().getApplicationContext());//刷新音乐列表


    }

    public void getData() {

        /**
         * 先把本地照片和视频加载进列表中
         * */
        //照片
        MainApplication.getApplication().snapshot_list.clear();
        // Photos and videos get fresh list objects, so readers must take record_list again rather
        // than keep the old reference.
        MainApplication.getApplication().snapshot_list = MediaScannerUtils.getInstance(getApplicationContext()).getLocalPictureList(MainApplication.getApplication().getApplicationContext());
        //录像
        MainApplication.getApplication().record_list.clear();
        MainApplication.getApplication().record_list = MediaScannerUtils.getInstance(getApplicationContext()).getLocalVideoList(MainApplication.getApplication().getApplicationContext());

        // Sent only after both lists are set, so anything reading them at that point sees the new
        // data.
        MusicControlUtils.getInstance().sedScanMsg(ScanLocationService.this);
    }

    /**
     * Same ordering as the fragment's comparator: larger converted create time first, ties broken
     * by name ignoring case.
     */
    class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            long flag_v1_ctreat_time = ObjectUtils.convertTolong(o1.getCreateTime(), 0); //按创建时间排序，时间相同时再按名称比较
            long flag_v2_ctreat_time = ObjectUtils.convertTolong(o2.getCreateTime(), 0);
            int flag = Long.compare(flag_v2_ctreat_time, flag_v1_ctreat_time);
            if (flag == 0) {
                flag = o1.getName().compareToIgnoreCase(o2.getName());
            }
            return flag;
        }
    }

    /**
     * Ascending by size, using the sign of the difference: sizes 300 and 200 give 100, so the 200
     * song comes first.
     */
    class FileComparatorOnSize implements Comparator<Song> {

        @Override
        public int compare(Song o1, Song o2) {

            long size = o1.getSize() - o2.getSize();

            return size > 0 ? 1 : (size == 0) ? 0 : -1;
        }

        public boolean equals(Object obj) {
            return true;
        }

    }
}
