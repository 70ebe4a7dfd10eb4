/*
 * Connects the app to the Android media store. scanFile and scanFiles store a batch of paths and
 * MIME types, then ask the MediaScannerConnection to connect. onMediaScannerConnected submits the
 * batch, and onScanCompleted counts the replies and disconnects when the whole batch is done, so
 * these fields are shared state passed between the calls. The query methods read MediaStore rows
 * into Song or FileInfo lists: music larger than 50000 bytes, JPEG pictures titled with JPG_, and
 * videos titled with REC_. getSystemMusicData instead reads the files under PathUtil.SD_MUSIC_PATH
 * with a MediaMetadataRetriever.
 */
package com.daldanex.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.Dbug;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.daldanex.bean.Song;
import com.raltenia.bean.FileInfo;
import com.raltenia.rxdrone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 媒体库操作工具类，查询封装  <br>
 */

public class MediaScannerUtils implements MediaScannerConnection.MediaScannerConnectionClient, IConstant {
    private static final String TAG = "MediaScannerUtils";
    /**
     * Created only when the constructor receives a non-null context; otherwise both it and context
     * stay null.
     */
    private MediaScannerConnection mediaScanConn = null;
    /**
     * Pending batch handed from scanFiles to onMediaScannerConnected. The two arrays are read in
     * parallel by index, so mimeTypes needs at least as many entries as filePaths.
     */
    private String[] filePaths;
    private String[] mimeTypes;
    /**
     * Count of completion callbacks for the current batch; it goes back to 0 once it reaches
     * scanTotal.
     */
    private int scanTimes = 0;
    //本次连接需要扫描的文件数
    private int scanTotal = 0;

    Context context;

    /**
     * Shared instance set by getInstance; the public constructor can still create separate
     * instances, each with its own connection.
     */
    static MediaScannerUtils mediaScannerUtils;

    public  MediaScannerUtils(Context activity) {
        if (activity != null) {
            this.context = activity;
            this.mediaScanConn = new MediaScannerConnection(activity, this);
        }
    }

    /**
     * Synchronized lazy creation; the first caller's context is kept and later arguments are
     * ignored.
     */
    public static synchronized MediaScannerUtils getInstance(Context activity) {
        if (mediaScannerUtils == null) {
            mediaScannerUtils = new MediaScannerUtils(activity);
        }
        return mediaScannerUtils;
    }

    public void scanFile(String path) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //扫描指定的文件或者文件夹
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            String[] paths = {path};
            // The MIME type comes from the jpg extension whatever the path's own type is;
            // MimeTypeMap maps jpg to image/jpeg.
            String[] mImgMimeTypes = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")};
            scanFiles(paths, mImgMimeTypes);
        }
    }

    /**
     * Only stores the batch and requests a connection. Scanning starts in onMediaScannerConnected
     * once the service binds, so a second call before that replaces the pending arrays.
     */
    public void scanFiles(String[] paths, String[] mimeTypes) {

        filePaths = paths;
        this.mimeTypes = mimeTypes;
        mediaScanConn.connect();
    }

    public void scanFiles(String path, String mimeTypes) {
        // Single-file form of the same hand-off.
        this.filePaths = new String[]{path};
        this.mimeTypes = new String[]{mimeTypes};
        mediaScanConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Recorded before submitting, so onScanCompleted compares against this batch. With 3
        // paths, the third callback makes scanTimes 3, which equals scanTotal, and the connection
        // closes. With an empty array nothing is submitted and no callback arrives.
        scanTotal = filePaths.length;
        for (int i = 0; i < filePaths.length; i++) {
            mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
        }
        // Cleared after submission, so every new batch has to come from a fresh scanFiles call.
        filePaths = null;
        mimeTypes = null;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanTimes++;
        if (scanTimes == scanTotal) {
            // Disconnecting and resetting the counter leave the object ready for the next connect.
            mediaScanConn.disconnect();
            scanTimes = 0;
        }
    }


    /**
     * Reads audio rows from external storage into Song objects. Without storage permission it
     * shows a toast and returns an empty list, and a null cursor also gives an empty list.
     */
    public List<Song> getMusicData(Context context) {
        List<Song> list = new ArrayList<>();
        //判断权限
        if (PermissionUtil.hasSelfPermission(context, PathUtil.PERMISSIONS_STORAGE)) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Audio.Media.IS_MUSIC);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Song song = new Song();

                    song.songName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)); // 音乐标题

                    song.fileName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)); // 显示名称

                    song.singer = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)); // 歌手

                    song.path = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)); // 歌曲路径

                    song.duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)); // 歌曲时长

                    song.size = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)); // 歌曲大小

                 // Holds the album art path looked up by getAlbumArt, or null when there is none.
                 song.album_id = getAlbumArt(cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));

                    // A row is kept only if it has a display name, is larger than 50000 bytes, and
                    // ends in .mp3 or .MP3.
                    if (song.fileName != null) {
                        //过滤歌曲列表
                        if ((song.size > 50000) && (song.fileName.endsWith(".mp3") || song.fileName.endsWith(".MP3"))) {
                            // A title like Adele-Hello becomes singer Adele and name Hello. With
                            // more dashes only the first two parts count, so A-B-C gives singer A
                            // and name B. Hello- splits into one part and becomes Hello, while a
                            // bare dash splits into no parts and leaves the title as it is.
                            if (song.songName.contains("-")) {
                                String[] str = song.songName.split("-");

                                if (str.length > 1) {
                                    song.singer = str[0];
                                    song.songName = str[1];
                                } else {
                                    if (str.length > 0) {
                                        song.songName = str[0];
                                    }
                                }
                            }

                            list.add(song);
                        }
                    }
                }
                cursor.close();
            }
        } else {
            //没有权限提示
            ToastUtils.show(R.string.request_permissions);
        }
        return list;
    }


    /*
    自带播放器读取播放列表的方法
    * */
    public List<Song> getSystemMusicData() {
        // Builds the list from the files under PathUtil.SD_MUSIC_PATH rather than from the media
        // store. It reads duration, artist and album with a retriever opened on each file's Uri.
        // Any Throwable is rethrown through sneakyThrow, so checked exceptions leave without being
        // declared.
        try {
            List<Song> list = new ArrayList<Song>();
            //判断权限
            if (PermissionUtil.hasSelfPermission(context, PathUtil.PERMISSIONS_STORAGE)) {
                List<FileInfo> filelist = AppUtils.queryLocalFileMusicList(PathUtil.SD_MUSIC_PATH);
                if (!filelist.isEmpty()) {
                    for (int i = 0; i < filelist.size(); i++) {
                        Song song;
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        String path = filelist.get(i).getPath();
                        File file = new File(path);
                        if (path != null) {
                            if (file.exists() && file.isFile() && file.canRead()) {//判断文件是否可用是一个可用的mp3文件
                                try {
                                    // If any one file fails to open, only that file is deleted, so
                                    // its bundled copy is made again, and the rest are still listed.
                                    mmr.setDataSource(context, FileUtil.getUri(context, file));
                                } catch (Exception e1) {
                                    mmr.release();
                                    file.delete();
                                    continue;
                                }
                                song = new Song();
                                String duration = mmr
                                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                                song.fileName = filelist.get(i).getName(); // 显示名称
                                // Removes every .mp3 occurrence, so Song.mp3 becomes Song. A name
                                // ending in .MP3 contains no .mp3, so its songName stays null, yet
                                // it can still pass the filter below.
                                if (song.fileName.contains(".mp3")) {
                                    song.songName = song.fileName.replace(".mp3", "");
                                }
                                song.size = filelist.get(i).getSize();
                                //歌手
                                song.singer = mmr
                                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                song.path = filelist.get(i).getPath(); // 歌曲路径
                                // A missing duration gives 0; non-numeric metadata throws and the
                                // catch below rethrows it unchanged.
                                song.duration = TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);    // 歌曲时长
                                song.album_id = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                // Keeps mp3s longer than 5000 ms. The retriever is released here,
                                // or in the catch when setDataSource fails.
                                if ((song.duration > 5000) && (song.fileName.endsWith(".mp3") || song.fileName.endsWith(".MP3"))) {
                                    list.add(song);
                                }

                                mmr.release();
                            }
                        }
                    }
                }
            }
            return list;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    private static String getAlbumArt(int album_id) {
        String album_art = null;
        if (album_id > 0) {
            String mUriAlbums = "content://media/external/audio/albums";
            String[] projection = new String[]{"album_art"};
            // Uses UIUtils.getContext(), so this static method needs no instance context.
            Cursor cur = UIUtils.getContext().getContentResolver().query(
                    Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
                    projection, null, null, null);
            if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
                cur.moveToNext();
                album_art = cur.getString(0);
            }
            cur.close();
        }
        return album_art;
    }

    /**
     * 获取本地相册图片
     *
     * @param context
     */
    public List<FileInfo> getLocalPictureList(Context context) {
        // Lists JPEG images from external storage, newest DATE_MODIFIED first. It keeps titles
        // that contain JPG_ and rows that have a bucket name, and a null cursor gives an empty
        // list.
        List<FileInfo> pictures = new ArrayList<>();

        final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED};

        final String sort = MediaStore.Images.Media.DATE_MODIFIED + " desc ";
        final String selection = MediaStore.Images.Media.MIME_TYPE + "=?";
        final String[] selectionArgs = {"image/jpeg"};

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sort);
        if (null == cursor) {
            return pictures;
        }
        while (cursor.moveToNext()) {

            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));

            // Title filter: JPG_0001 is kept and IMG_0001 is skipped.
            if (fileName.contains("JPG_")) {

                final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                final long addTimeL = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                long mSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                Dbug.i(TAG, "TITLE = " + fileName);
                Dbug.i(TAG, "DATA = " + filePath);
                Dbug.i(TAG, "_ID = " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                if (!TextUtils.isEmpty(bucketName)) {

                    // Content Uri built from the row id; for example, id 42 gives the external
                    // images Uri with /42 appended.
                    Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
                    // DATE_ADDED is in seconds and is multiplied by 1000, as in the video list.
                    String modifyTime = TimeFormate.formatYMD_HMS(addTimeL * 1000);
                    FileInfo fileStruct = new FileInfo();
                    fileStruct.setName(fileName);
                    fileStruct.setUri(photoUri);
                    fileStruct.setPath(filePath);
                    fileStruct.setSize(mSize);
                    fileStruct.setCreateTime(modifyTime);
                    fileStruct.setVideo(false);
                    fileStruct.setSource(1);
                    pictures.add(fileStruct);
                }

            }

        }
        cursor.close();
        return pictures;
    }

    /**
     * Same scan for videos, with no MIME filter, keeping titles that contain REC_, newest
     * DATE_MODIFIED first.
     */
    public List<FileInfo> getLocalVideoList(Context context) {
        List<FileInfo> videos = new ArrayList<>();

        final String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED};

        final String sort = MediaStore.Video.Media.DATE_MODIFIED + " desc ";

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sort);
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            if (fileName.contains("REC_")) {
                final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                // For videos the created time comes from DATE_MODIFIED in seconds, multiplied by
                // 1000 to get milliseconds: 1700 s becomes 1700000 ms.
                final long addTimeL = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000;

                long mSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));


                long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                // Rows without a bucket name are left out of the list.
                if (!TextUtils.isEmpty(bucketName)) {
                    Uri photoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
                    String modifyTime = TimeFormate.formatYMD_HMS(addTimeL);
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setName(fileName);
                    fileInfo.setUri(photoUri);
                    fileInfo.setPath(filePath);
                    fileInfo.setSize(mSize);
                    fileInfo.setCreateTime(modifyTime);
                    fileInfo.setVideo(true);
                    fileInfo.setSource(1);
                    videos.add(fileInfo);
                }

            }
        }
        cursor.close();
        return videos;
    }

    //不声明地重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
