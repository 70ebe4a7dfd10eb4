/*
 * Fetches JSON text files from a camera device's HTTP server on port 8080 and turns them into
 * static, shared lists of menu entries, recorded videos, capture times and device version data.
 * Each request method builds a one-off Volley queue and hands the result to a ResponseListener;
 * the response is parsed only when a listener is given. The video list is parsed on a worker
 * thread and sorted newest first by its timestamp key. That thread then uploads the joined path
 * text over FTP as vf_order.txt and reports the upload result to the listener. Capture times
 * fetched later are matched against the sorted video list, so requestVideoInfoText has to finish
 * before requestCaptureText for capture marks to land. Menu lookups and updateState read the menu
 * list filled by requestDescriptionText.
 */
package com.jieli.lib.stream.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.CaptureInfo;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.beans.MenuInfo;
import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.util.Dbug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach it through getInstance(). Most data sits in static fields, so every instance and
 * thread reads and writes the same lists; only menuList and parentCmdNumber belong to the
 * instance.
 */
public class ParseHelper {
    private static final String TAG = ParseHelper.class.getSimpleName();
    /**
     * Receives false when the device IP is missing or the HTTP request fails. For the video list
     * it receives the FTP upload result instead of the HTTP result.
     */
    public interface ResponseListener {
        void onResponse(boolean isSuccess);
    }

    /**
     * Declared volatile so that the double-checked locking in getInstance() makes a fully built
     * instance visible to other threads.
     */
    private static volatile ParseHelper instance = null;
    /**
     * Flat list of all menu entries from the description text, including nested ones, each tagged
     * with its mode; parseDescriptionText clears and refills it.
     */
    private static List<MenuInfo> menuInfoList = new ArrayList<>();
    private static String descriptionText = null;
    /**
     * Keyed by a video's "t" timestamp string and used only to look videos up in sorted key order;
     * a second entry with the same key replaces the first.
     */
    private static Map<String, VideoInfo> videoInfoMap = new HashMap<>();
    /**
     * Videos newest first after parseVideoInfoArray; markCaptureRanges later flags those that
     * overlap a capture.
     */
    private static List<VideoInfo> sortedVideos = new ArrayList<>();
    private static List<CaptureInfo> captureInfoList = new ArrayList<>();
    /**
     * File paths of sortedVideos, oldest first, appended with no separator; uploaded as
     * vf_order.txt and measured by getSelectVideoIndexInTxt.
     */
    private static StringBuilder sortedVideoPaths = new StringBuilder();
    /**
     * Credentials for the login in uploadToFtp; setFtpAccount replaces both for later uploads.
     */
    private static String ftpUser = "FTPX";
    private static String ftpPassword = "12345678";
    /**
     * Reads the fourteen-digit year-to-second stamps. Because the fields run from largest to
     * smallest, string order matches time order, which is what sortDescending relies on.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private static DeviceVersionInfo deviceVersionInfo;
    private static String deviceVersionMsg = null;

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static ParseHelper getInstance() {
        if (instance == null) {
            synchronized (ParseHelper.class) {
                if (instance == null) {
                    instance = new ParseHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Reused for every getMenuData(state) call, so a list returned earlier is the same object and
     * changes on the next call.
     */
    private List<MenuInfo> menuList = new ArrayList<>();

    /**
     * Returns null when state is empty or the source list is null. Otherwise it returns the
     * entries of that mode that carry a command number.
     */
    public List<MenuInfo> getMenuData(String state) {
        List<MenuInfo> ls = null;
        if (TextUtils.isEmpty(state)) {
            Dbug.e(TAG, "Mode is null");
        } else {
            menuList.clear();
            List<MenuInfo> list = menuInfoList;
            if (list == null) {
                Dbug.e(TAG, "List is null");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    // "-404" is treated throughout as "no number", so child entries, which only
                    // have a parent number, are left out here.
                    if (state.equals(list.get(i).getMode()) && !"-404".equals(list.get(i).getCmdNumber())) {
                        menuList.add(list.get(i));
                    }
                }
                ls = menuList;
            }
        }

        return ls;
    }

    /**
     * Returns a fresh list of the children of parentNum within one mode, or null when state is
     * empty or parentNum is "-404". It is empty when nothing matches.
     */
    public List<MenuInfo> getMenuData(String state, String parentNum) {
        List<MenuInfo> ls = null;
        if (TextUtils.isEmpty(state)) {
            Dbug.e(TAG, "Mode is null");
        } else if ("-404".equals(parentNum)) {
            Dbug.e(TAG, "parentNumber is null");
        } else {
            ls = new ArrayList<>();
            List<MenuInfo> list = menuInfoList;
            for (int i = 0; i < list.size(); i++) {
                String pNum = list.get(i).getParentNum();
                if (state.equals(list.get(i).getMode()) && !"-404".equals(pNum) && pNum.equals(parentNum)) {
                    ls.add(list.get(i));
                }
            }
        }

        return ls;
    }

    /**
     * Last command number seen on an entry that has "content". parseMenuArray gives it as the
     * parent number to each following entry that lacks cmd_num.
     */
    private String parentCmdNumber = "-404";

    /**
     * Fetches the menu description from the device and, when a listener is given, parses it into
     * menuInfoList before reporting true.
     */
    public void requestDescriptionText(final Context context, String urlPath, final ResponseListener listener) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        String ip = CommandHub.getInstance().getDeviceIP();
        if (TextUtils.isEmpty(ip)) {
            if (listener != null) {
                listener.onResponse(false);
            }
            Dbug.e(TAG, "Get device ip fail");
            return;
        }
        String url = String.format(Locale.US,"http://%s:%d/",ip,8080)+urlPath;
        StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw text is stored even with no listener, but parseDescriptionText runs only
                // in the listener branch below, so menuInfoList stays unchanged in that case.
                descriptionText = response;
                // Each request gets its own queue, so the queue is stopped once the single
                // response has arrived.
                queue.stop();
                queue.cancelAll(this);
                if (listener != null) {
                    parseDescriptionText(context);
                    listener.onResponse(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Dbug.e(TAG, "Request failed:" + volleyError);
                queue.stop();
                queue.cancelAll(this);
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        });
        queue.add(mStringRequest);
    }

    /**
     * Parses the stored description text: every top-level key except "state_mode"
     * holds a JSON array of menu entries for that mode.
     */
    private void parseDescriptionText(final Context context) {
        // An empty or malformed text leaves menuInfoList as it was, because the method returns
        // before the clear below.
        JSONObject responseObj;
        try {
            String jsonString = descriptionText;
            if (TextUtils.isEmpty(jsonString)) {
                Dbug.w(TAG, "parseDescriptionText: dataString is null");
                return;
            }
            responseObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Iterator<String> iterable = responseObj.keys();
        // Cleared before refilling so that repeated requests don't pile up duplicate entries.
        if (menuInfoList.size() > 0) {
            menuInfoList.clear();
        }
        while (iterable.hasNext()) {
            String modelKey = iterable.next();
            // "state_mode" does not hold a menu array, so it is not parsed as one.
            if (modelKey.equals("state_mode")) continue;
            try {
                // Each mode is read in its own try, so a key whose value is not an array is logged
                // and the remaining modes are still parsed.
                JSONArray jsonArray = responseObj.getJSONArray(modelKey);
                parseMenuArray(context, modelKey, jsonArray, menuInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds one MenuInfo per element, recursing into "content" arrays, and returns the same list it
     * was given. A JSONException stops the current array at that element; entries added before it
     * are kept.
     */
    private List<MenuInfo> parseMenuArray(final Context context, String modelKey, JSONArray jsonArray,final List<MenuInfo> list) {
        try {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                final MenuInfo menuInfo = new MenuInfo();
                menuInfo.setMode(modelKey);
                if (object.has("text")) {
                    menuInfo.setText(object.getString("text"));
                }
                if (object.has("menu_type")) {
                    menuInfo.setMenuType(object.optInt("menu_type"));
                }
                if (object.has("cmd_num")) {
                    menuInfo.setCmdNumber(object.optString("cmd_num"));
                } else {//if cmd_num does not exist, use the previous cmd_num as parent id
                    menuInfo.setParentNum(parentCmdNumber);
                }
                // The nested entries are added to the list before this entry, since list.add comes
                // last. parentCmdNumber stays set after the recursion returns, so later sibling
                // entries without cmd_num also take this number.
                if (object.has("content")) {
                    parentCmdNumber = menuInfo.getCmdNumber();
                    parseMenuArray(context, modelKey, object.optJSONArray("content"), list);
                }
                if (object.has("id")) {
                    menuInfo.setId(object.optInt("id"));
                }
                if (object.has("android_img")) {
                    menuInfo.setImage(object.optString("android_img"));
                }
                if (object.has("url")) {
                    menuInfo.setUrl(object.getString("url"));
                }
                if (object.has("large_image_url")) {
                    menuInfo.setLargeImageUrl(object.getString("large_image_url"));
                }
                // The bitmap is fetched asynchronously through its own queue and stored on the
                // MenuInfo when it arrives, after this method has returned. With no device IP,
                // neither the fetch nor the middle image URL is set.
                if (object.has("mid_image_url")) {
                    final RequestQueue queueImg = Volley.newRequestQueue(context);
                    String ip = CommandHub.getInstance().getDeviceIP();
                    if (!TextUtils.isEmpty(ip)) {
                        String urlIP = String.format(Locale.US,"http://%s:%d/",ip,8080);
                        ImageRequest request = new ImageRequest(urlIP + object.getString("mid_image_url"),
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bmp) {
                                        Dbug.d(TAG, "---onResponse() returned: test.png");
                                        menuInfo.setStateBitmap(bmp);
                                        queueImg.stop();
                                        queueImg.cancelAll(this);
                                    }
                                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Dbug.e(TAG, "onErrorResponse=" + error);
                                queueImg.stop();
                                queueImg.cancelAll(this);
                            }
                        });
                        queueImg.add(request);
                        menuInfo.setMiddleImageUrl(object.getString("mid_image_url"));
                    }
                }
                if (object.has("small_image_url")) {
                    menuInfo.setSmallImageUrl(object.getString("small_image_url"));
                }
                // Adding happens only after all fields are read. An exception on a field therefore
                // drops this entry and ends the loop.
                list.add(menuInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /***************file_list******************************/

    public void requestVideoInfoText(final Context mContext, final String urlPath, final ResponseListener listener) {
        // Fetches the device's file-list JSON, then hands parsing and the FTP upload to a worker
        // thread. The listener gets the upload result, not the HTTP result.
        String ip = CommandHub.getInstance().getDeviceIP();
        if (TextUtils.isEmpty(ip)) {
            if (listener != null) {
                listener.onResponse(false);
            }
            Dbug.e(TAG, "requestVideoInfoText: get device ip fail!");
            return;
        }
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = String.format(Locale.US,"http://%s:%d/",ip,8080)+urlPath;
        Dbug.e(TAG, "======== request url : " + url);
        StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                queue.cancelAll(this);
                Dbug.e(TAG, "================== fileList : " + response);
                // When urlPath has no "/", nothing is parsed or uploaded and the listener is never
                // called.
                if (listener != null && urlPath.contains("/")) {
                    int index = urlPath.lastIndexOf("/");
                    // For example, "/DCIM/list.txt" gives "/DCIM", the folder that vf_order.txt is
                    // stored in.
                    String remoteDir = urlPath.substring(0, index);//not include the last "/"
                    if (TextUtils.isEmpty(remoteDir)) {
                        // A urlPath whose only slash is the first character, such as "/list.txt",
                        // leaves remoteDir empty and throws here inside the Volley callback.
                        throw new NullPointerException("Not found " + remoteDir);
                    }
                    // The work moves to a thread because the FTP calls in uploadToFtp are blocking
                    // network I/O, which Android does not allow on the main thread where Volley
                    // delivers responses.
                    new FtpUploadTask(listener, response, remoteDir).start();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Dbug.e(TAG, "Request failed:" + volleyError);
                queue.stop();
                queue.cancelAll(this);
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        });
        queue.add(mStringRequest);
    }

    /**
     * One-shot worker: it parses the list into the shared static video fields, uploads the
     * resulting path text, then reports the result.
     */
    private static class FtpUploadTask extends Thread {
        private String remoteDir;
        private ResponseListener listener;
        private String dataText;

        FtpUploadTask(ResponseListener listener, String dataText, String remoteDir) {
            this.listener = listener;
            this.dataText = dataText;
            this.remoteDir = remoteDir;
        }

        @Override
        public void run() {
            super.run();
            // Parsing has to come first: uploadToFtp reads the path text that parseVideoInfoArray
            // builds.
            parseVideoList(dataText);
            boolean isSuccess = uploadToFtp();
            if (!isSuccess) {
                Dbug.e(TAG, "Fail to store file to FTP server!");
                if (listener != null) {
                    // The listener runs on this worker thread through its own Looper, not on the
                    // main thread. Looper.loop() keeps this thread running until that handler's
                    // callback has run and quit the Looper.
                    Looper.prepare();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(false);
                            Looper.myLooper().quit();
                        }
                    });
                    Looper.loop();
                }
            } else {
                Dbug.e(TAG, "success to store file to FTP server!");
                if (listener != null) {
                    Looper.prepare();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(true);
                            Looper.myLooper().quit();
                        }
                    });
                    Looper.loop();
                }
            }
        }

        private void parseVideoList(String dataString) {
            JSONObject responseObj;
            try {
                // Both collections are cleared even if the data turns out empty or invalid. The
                // path text is rebuilt only inside parseVideoInfoArray, so in that case it keeps
                // its earlier content and that is what gets uploaded.
                if (videoInfoMap != null && videoInfoMap.size() > 0) {
                    videoInfoMap.clear();
                }
                if (sortedVideos.size() > 0) {
                    sortedVideos.clear();
                }
                if (dataString == null || TextUtils.isEmpty(dataString)) {
                    Dbug.e(TAG, "parseVideoInfoText: dataString is null");
                    return;
                }
                responseObj = new JSONObject(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            Iterator<String> iterable = responseObj.keys();
            while (iterable.hasNext()) {
                String modelKey = iterable.next();
                // Only the "file_list" key is parsed, and the loop stops after it whether parsing
                // succeeded or not.
                if (modelKey.equals("file_list")) {
                    try {
                        JSONArray jsonArray = responseObj.getJSONArray("file_list");
                        parseVideoInfoArray(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    break;
                }
            }
        }

        /**
         * Connects to the device on FTP port 21, logs in, moves to the folder of the list file and
         * stores the path text as vf_order.txt. Returns true only when storeFile succeeds.
         */
        private boolean uploadToFtp() {
            FTPClient ftp = new FTPClient();
            int reply;
            ftp.setDefaultPort(21);
            try {
                String ip = CommandHub.getInstance().getDeviceIP();
                if (TextUtils.isEmpty(ip)) {
                    Dbug.w(TAG, "Get device ip fail");
                    // Without an IP from CommandHub, the address comes from
                    // AppUtils.getDeviceAddress with a default.
                    ip = AppUtils.getDeviceAddress("192.168.1.1");
                }
                ftp.connect(ip);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (!ftp.login(ftpUser, ftpPassword)) {
                    ftp.logout();
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The reply code read here belongs to the login command, so a rejected or failed login
            // also ends in a disconnect.
            reply = ftp.getReplyCode();
            Dbug.w(TAG, "reply=" + reply);
            if (!FTPReply.isPositiveCompletion(reply)) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Dbug.w(TAG, "Reply code is not a positive completion response.");
                return false;
            }
            // Passive mode makes the client open the data connection to the server, as used for
            // the upload below.
            ftp.enterLocalPassiveMode();
            String localPath = null;
            try {
                localPath = ftp.printWorkingDirectory();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The remote folder is appended directly to the server's working directory, for
            // example "/" and "/DCIM" give "//DCIM".
            String remotePath = localPath + remoteDir;
            try {
                ftp.changeWorkingDirectory(remotePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getBytes() uses the platform default charset, and the stream is stored in binary
            // mode, so the bytes arrive unchanged.
            byte[] bytes = ParseHelper.getInstance().getSortedVideo().getBytes();
            InputStream is = new ByteArrayInputStream(bytes);
            try {
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 5 * 1024 * 1024 = 5,242,880 bytes.
            ftp.setBufferSize(5 * 1024 * 1024);
            try {
                // From here the finally block closes the stream, logs out and disconnects on
                // success, on a false result and on an IOException.
                if (!ftp.storeFile("vf_order.txt", is)) {
                    Dbug.e(TAG, "upload vf_order.txt failed!");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    ftp.logout();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Replaces the static credentials, so every later upload on any instance uses them.
     */
    public void setFtpAccount(String user, String password) {
        ftpUser = user;
        ftpPassword = password;
    }

    /************************************capture****************************************/
    public void requestCaptureText(final Context mContext, final int before, final ResponseListener listener) {
        // The capture list lives at this fixed path. The "before" parameter is the number of
        // seconds on each side of a capture that is marked on overlapping videos.
        final String preName = "/DCIMA/CAPTURE.TXT";
        String ip = CommandHub.getInstance().getDeviceIP();
        if (TextUtils.isEmpty(ip)) {
            Dbug.e(TAG, "requestCaptureText: get device ip fail!");
            if (listener != null) {
                listener.onResponse(false);
            }
            return;
        }
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = String.format(Locale.US, "http://%s:%d/", ip, 8080) + preName;
        Dbug.e(TAG, "==========request url : " + url);
        StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                queue.cancelAll(this);
                // The text is cut at its last comma and closed with "]}". For example,
                // {"file_list":[{..},{..}, becomes {"file_list":[{..},{..}]}. This expects the
                // file to end with a trailing comma; a response with no comma is closed as it is.
                int lastComma = response.lastIndexOf(",");
                String lastStr = lastComma >= 0 ? response.substring(0, lastComma) : response;
                lastStr += "]}";
                Dbug.e(TAG, "=============Capture fileList : " + lastStr);
                // The old captures are cleared even when no listener is given. In that case
                // nothing is parsed, so the list stays empty.
                if (captureInfoList.size() > 0) {
                    captureInfoList.clear();
                }
                if (listener != null) {
                    // Parsing also marks the current sortedVideos, so the video list must already
                    // be loaded for marks to appear.
                    parseCaptureText(lastStr, before);
                    listener.onResponse(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Dbug.e(TAG, "Request failed:" + volleyError);
                queue.stop();
                queue.cancelAll(this);
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        });
        queue.add(mStringRequest);
    }

    /**
     * Fills captureInfoList from the "file_list" array, then marks sortedVideos with a window of
     * range seconds around each capture. Empty or invalid text returns before any marking.
     */
    private void parseCaptureText(String dataString, int range) {
        JSONObject responseObj;
        try {
            if (dataString == null || TextUtils.isEmpty(dataString)) {
                Dbug.e(TAG, "parseVideoInfoText: dataString is null");
                return;
            }
            responseObj = new JSONObject(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Iterator<String> iterable = responseObj.keys();
        while (iterable.hasNext()) {
            String modelKey = iterable.next();
            if (modelKey.equals("file_list")) {
                try {
                    JSONArray jsonArray = responseObj.getJSONArray("file_list");
                    parseCaptureArray(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // This runs even when no "file_list" key was found; marking then works only with whatever
        // captures are already in the list.
        sortedVideos = markCaptureRanges(sortedVideos, captureInfoList, range);
    }


    /****************************************Device Version***********************************/

    public void requestDeviceVersionText(final Context mContext, String urlPath, final ResponseListener listener) {
        // Fetches the device version JSON and keeps both the raw text and, when a listener is
        // given, the parsed DeviceVersionInfo.
        String ip = CommandHub.getInstance().getDeviceIP();
        if (TextUtils.isEmpty(ip)) {
            Dbug.e(TAG, "requestDeviceVersionText: get device ip fail.");
            if (listener != null) {
                listener.onResponse(false);
            }
            return;
        }
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = String.format(Locale.US, "http://%s:%d/", ip, 8080) + urlPath;
        Dbug.e(TAG, "======== request deviceVersion url : " + url);
        StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                queue.cancelAll(this);
                Dbug.e(TAG, "=============deviceVersion message : " + response);
                // The raw message is kept even when parsing is skipped or later returns null.
                deviceVersionMsg = response;
                if (listener != null) {
                    deviceVersionInfo = parseDeviceVersionText(response);
                    listener.onResponse(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Dbug.e(TAG, "Request deviceVersion failed:" + volleyError);
                queue.stop();
                queue.cancelAll(this);
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        });
        queue.add(mStringRequest);
    }

    /**
     * Returns null for empty or malformed text. Keys that are absent leave the matching
     * DeviceVersionInfo fields unset.
     */
    public static DeviceVersionInfo parseDeviceVersionText(String jsonText) {
        DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
        if (TextUtils.isEmpty(jsonText)) {
            Dbug.e(TAG, "parseVideoInfoText: dataString is null");
            return null;
        }
        try {
            JSONObject responseObj = new JSONObject(jsonText);
            if (responseObj.has("product_type")) {
                deviceVersionInfo.setProductType(responseObj.getString("product_type"));
            }

            if (responseObj.has("match_app_type")) {
                // A JSON array value comes back from getString as its JSON text, which is why
                // parseVersionList strips brackets and quotes.
                String[] match_app_type = parseVersionList(responseObj.getString("match_app_type"));
                if (match_app_type != null) {
                    deviceVersionInfo.setAppTypes(match_app_type);
                }
            }

            if (responseObj.has("firmware_version")) {
                String firmware_version = responseObj.getString("firmware_version");
                deviceVersionInfo.setFirmwareVersion(firmware_version);
            }

            if (responseObj.has("match_android_version")) {

                String[] match_android_version = parseVersionList(responseObj.getString("match_android_version"));
                if (match_android_version != null) {
                    deviceVersionInfo.setAndroidVersions(match_android_version);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Dbug.e(TAG, "String transform json failed! JSONException : " + e.getMessage());
            return null;
        }

        return deviceVersionInfo;

    }


    /**
     * Parses a bracketed, comma-separated version list; multiple entries are sorted descending.
     *
     * @return the version entries, or null if the parameter is empty
     */
    private static String[] parseVersionList(String match_android_version) {
        // Brackets and quotes are removed before splitting. For example, ["1.0","2.1"] becomes
        // 1.0,2.1 and then {"2.1", "1.0"}.
        if (TextUtils.isEmpty(match_android_version)) {
            Dbug.e(TAG, "parseAndroidVersions Parameter is empty!");
            return null;
        } else {
            if (match_android_version.contains("[")) {
                match_android_version = match_android_version.replace("[", "");
            }
            if (match_android_version.contains("]")) {
                match_android_version = match_android_version.replace("]", "");
            }
            if (match_android_version.contains("\"")) {
                match_android_version = match_android_version.replace("\"", "");
            }
            String[] match_android_versions;
            // The sort is by string order, so "10" ranks below "9". Spaces after commas are kept
            // in the entries.
            if (match_android_version.contains(",")) {
                match_android_versions = match_android_version.split(",");
                return sortDescending(match_android_versions);
            } else {
                match_android_versions = new String[1];
                match_android_versions[0] = match_android_version;
                return match_android_versions;
            }
        }
    }


    /**
     * Appends entries to the static captureInfoList without clearing it; the caller clears it
     * first. A JSONException stops the loop, and entries added before it stay.
     */
    private static void parseCaptureArray(JSONArray array) {
        // Entries without a "p" path are still kept, as long as they carry a parsable capture time.
        try {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                CaptureInfo cInfo = new CaptureInfo();
                if (jsonObject.has("p")) {
                    cInfo.setFilePath(jsonObject.getString("p"));
                }
                if (jsonObject.has("t")) {
                    Date date = null;
                    try {
                        // A time that doesn't match the pattern gives a null date and then a null
                        // calendar, so the entry is dropped below.
                        date = dateFormat.parse(jsonObject.getString("t"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    if (date != null) {
                        calendar.setTime(date);
                    } else {
                        calendar = null;
                    }
                    cInfo.setCaptureTime(calendar);
                }
                if (cInfo.getCaptureTime() != null) {
                    captureInfoList.add(cInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds videoInfoMap and sortedVideos from the array, rebuilds the path text and returns the
     * "t" keys sorted newest first. Slots for entries without "t" stay null.
     */
    private static String[] parseVideoInfoArray(JSONArray array) {
        String[] filesStrArray = new String[array.length()];
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                VideoInfo vInfo = new VideoInfo();
                vInfo.setIsCapture(false);
                // The file name is the part after the last "/", and the full value is also kept as
                // the path.
                if (jsonObject.has("f")) {
                    vInfo.setFileName(extractFileName(jsonObject.getString("f")));
                }
                if (jsonObject.has("f")) {
                    vInfo.setFilePath(jsonObject.getString("f"));
                }
                if (jsonObject.has("t")) {
                    vInfo.setCreateDate(jsonObject.getString("t"));
                }
                if (jsonObject.has("d")) {
                    // "d" is the duration in seconds, added to the start time below to get the end
                    // time.
                    vInfo.setDuration(Integer.valueOf(jsonObject.getString("d")));
                }
                Date startDate = null;
                try {
                    // "t" is read again outside a has() check, so an entry without it throws a
                    // JSONException that ends the whole loop at the outer catch.
                    startDate = dateFormat.parse(jsonObject.getString("t"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar startTime = Calendar.getInstance();
                if (startDate != null) {
                    startTime.setTime(startDate);
                    vInfo.setStartTime(startTime);
                } else {
                    Dbug.e(TAG, "Parse start time string fail!");
                }
                Calendar endTime = Calendar.getInstance();
                if (startDate != null) {
                    endTime.setTime(startDate);
                    // Calendar is lenient, so seconds past 59 carry over. For example, second 50
                    // plus a 30-second duration becomes second 20 of the next minute.
                    endTime.set(Calendar.SECOND, endTime.get(Calendar.SECOND) + vInfo.getDuration());
                    vInfo.setEndTime(endTime);
                } else {
                    Dbug.e(TAG, "Parse end time string fail!");
                }
                // 0 marks the video unlocked and 1 marks it locked; any other value only sets the
                // type.
                if (jsonObject.has("y")) {
                    vInfo.setType(jsonObject.getInt("y"));
                    if (jsonObject.getInt("y") == 0) {
                        vInfo.setIsLocked(false);
                    } else if (jsonObject.getInt("y") == 1) {
                        vInfo.setIsLocked(true);
                    }
                }
                if (jsonObject.has("r")) {
                    vInfo.setRate(jsonObject.getInt("r"));
                }
                if (jsonObject.has("t")) {
                    if (videoInfoMap != null) {
                        videoInfoMap.put(jsonObject.getString("t"), vInfo);
                    }
                    filesStrArray[i] = jsonObject.getString("t");
                }
                Dbug.w(TAG, "videoInfo string = " + vInfo.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Descending string order on the timestamp keys puts the newest video first.
        filesStrArray = sortDescending(filesStrArray);

        if (filesStrArray != null) {
            for (int i = 0; i < filesStrArray.length; i++) {
                String key = filesStrArray[i];
                if (!TextUtils.isEmpty(key) && videoInfoMap != null && videoInfoMap.size() > 0) {
                    VideoInfo video = videoInfoMap.get(key);
                    if (video != null) {
                        // Duplicate keys point at the same map entry, and this check keeps it from
                        // being listed twice.
                        if (!sortedVideos.contains(video)) {
                            sortedVideos.add(video);
                        }
                    }
                }
            }
        }
        // The loop runs from the end of the newest-first list, so the path text starts with the
        // oldest video.
        sortedVideoPaths = new StringBuilder();
        if (sortedVideos.size() > 0) {
            for (int i = sortedVideos.size() - 1; i >= 0; i--) {
                VideoInfo vInfo = sortedVideos.get(i);
                if (vInfo != null) {
                    String vInfoFilePath = vInfo.getFilePath();
                    if (!TextUtils.isEmpty(vInfoFilePath)) {
                        if (TextUtils.isEmpty(sortedVideoPaths.toString())) {
                            sortedVideoPaths.append(vInfoFilePath);
                        } else {
                            sortedVideoPaths.append(vInfoFilePath);
                        }
                    }
                }
            }
        }
        return filesStrArray;
    }


    /**
     * Returns the live shared list, which the next parse replaces in place after clearing it.
     */
    public List<VideoInfo> getSortedVideos() {
        return sortedVideos;
    }
    public String getSortedVideo() {
        return sortedVideoPaths.toString();
    }

    public List<CaptureInfo> getCaptureInfoList() {
        return captureInfoList;
    }

    public DeviceVersionInfo getDeviceVersionInfo() {
        return deviceVersionInfo;
    }

    public String getDeviceVersionMsg() {
        return deviceVersionMsg;
    }

    /**
     * Returns null for a null or empty path or one without "/", for example "/DCIM/a.MOV" gives
     * "a.MOV".
     */
    private static String extractFileName(String filePath) {
        String fileName = null;
        if (filePath != null && !filePath.isEmpty()) {
            if (filePath.contains("/")) {
                int index = filePath.lastIndexOf("/");
                fileName = filePath.substring(index + 1);
            }
        }
        return fileName;
    }

    /**
     * Walks the same oldest-first order used to build the path text and adds up path lengths up to
     * and including the match. For paths "/a/1.MOV" then "/a/2.MOV" (8 characters each), selecting
     * the second gives 16. No match gives the total length; empty input gives 0.
     */
    public int getSelectVideoIndexInTxt(String selectVideoPath) {
        int length = 0;
        if (!TextUtils.isEmpty(selectVideoPath) && sortedVideos != null && sortedVideos.size() > 0) {
            for (int i = sortedVideos.size() - 1; i >= 0; i--) {
                VideoInfo vInfo = sortedVideos.get(i);
                if (vInfo != null) {
                    String vInfoFilePath = vInfo.getFilePath();
                    if (!TextUtils.isEmpty(vInfoFilePath)) {
                        length += vInfoFilePath.length();
                        if (selectVideoPath.equals(vInfoFilePath)) {
                            break;
                        }
                    }
                }
            }
        }
        return length;
    }

    /**
     * Bubble sort in place that swaps whenever the left string is smaller, so the array ends in
     * descending order. For example, {"a","c","b"} becomes {"c","b","a"}.
     */
    private static String[] sortDescending(String[] target) {
        if (target == null || target.length == 0) {
            return target;
        }
        String temp;
        for (int i = 0; i < target.length; i++) {
            for (int j = 0; j < target.length - i - 1; j++) {
                if (target[j].compareTo(target[(j + 1)]) < 0) {
                    temp = target[j];
                    target[j] = target[(j + 1)];
                    target[(j + 1)] = temp;
                }
            }
        }
        return target;
    }

    /**
     * For each capture, flags the videos whose time span overlaps the window of range seconds
     * around it and stores the window clamped to the video. Returns the same list it was given.
     */
    private List<VideoInfo> markCaptureRanges(List<VideoInfo> videoInfoList, List<CaptureInfo> cInfos, int range) {
        Dbug.w(TAG, "changeVideoInfo ===============001");
        if (videoInfoList == null) {
            return null;
        }
        if (cInfos == null) {
            return videoInfoList;
        }
        Dbug.w(TAG, "changeVideoInfo ===============002 cInfo size : " + cInfos.size());
        for (CaptureInfo cInfo : cInfos) {
            Calendar captureTime = cInfo.getCaptureTime();
            Calendar leftCaptureTime = Calendar.getInstance();
            Calendar rightCaptureTime = Calendar.getInstance();
            if (captureTime != null) {
                leftCaptureTime.setTime(captureTime.getTime());
                // Lenient Calendar fields carry over. For example, range 5 around second 3 moves
                // to second 58 of the previous minute.
                leftCaptureTime.set(Calendar.SECOND, leftCaptureTime.get(Calendar.SECOND) - range);
                rightCaptureTime.setTime(captureTime.getTime());
                rightCaptureTime.set(Calendar.SECOND, rightCaptureTime.get(Calendar.SECOND) + range);
                Dbug.w(TAG, "changeVideoInfo ===============captureTime : " + captureTime.getTime().toString());
                Dbug.w(TAG, "changeVideoInfo ===============leftTime : " + leftCaptureTime.getTime().toString());
                Dbug.w(TAG, "changeVideoInfo ===============rightTime : " + rightCaptureTime.getTime().toString());

                for (VideoInfo vInfo : videoInfoList) {
                    // Overlap test: the window starts no later than the video ends and ends no
                    // earlier than it starts. For example, a window 12:00:05 to 12:00:15 overlaps
                    // a video from 12:00:08 to 12:01:08.
                    if (leftCaptureTime.compareTo(vInfo.getEndTime()) <= 0 && rightCaptureTime.compareTo(vInfo.getStartTime()) >= 0) {
                        if (!vInfo.getIsCapture()) {
                            Dbug.w(TAG, "video info set is capture flag!");
                            vInfo.setIsCapture(true);
                            // Clamping to the video start: in the example above, the left bound
                            // becomes 12:00:08 and the right stays 12:00:15.
                            if (leftCaptureTime.compareTo(vInfo.getStartTime()) <= 0) {
                                leftCaptureTime = vInfo.getStartTime();
                            }
                            vInfo.setLeftCaptureTime(leftCaptureTime);
                            if (rightCaptureTime.compareTo(vInfo.getEndTime()) >= 0) {
                                rightCaptureTime = vInfo.getEndTime();
                            }
                            vInfo.setRightCaptureTime(rightCaptureTime);
                            // A capture flags at most one unflagged video, the first overlapping
                            // one in list order, which is the newest.
                            break;
                        } else {
                            // For a video already flagged, a new left bound is passed on only when
                            // getLeftCaptureTime() does not already contain it. The right bound
                            // below is handled the same way.
                            if (vInfo.getLeftCaptureTime() != null && !vInfo.getLeftCaptureTime().contains(leftCaptureTime)) {
                                if (leftCaptureTime.compareTo(vInfo.getStartTime()) <= 0) {
                                    leftCaptureTime = vInfo.getStartTime();
                                }
                                vInfo.setLeftCaptureTime(leftCaptureTime);
                            }
                            if (vInfo.getRightCaptureTime() != null && !vInfo.getRightCaptureTime().contains(rightCaptureTime)) {
                                if (rightCaptureTime.compareTo(vInfo.getEndTime()) >= 0) {
                                    rightCaptureTime = vInfo.getEndTime();
                                }
                                vInfo.setRightCaptureTime(rightCaptureTime);
                            }
                        }
                    }
                }
            }
        }
        return videoInfoList;
    }

    /**
     * Marks the child of parentNum whose id equals stateNum as selected and clears the flag on its
     * siblings. It then gives the parent entry that child's image. Unlike the lookups above, it
     * does not check the mode.
     */
    public void updateState(String parentNum, String stateNum) {
        //if parentNum is -404 or stateNum is not a number return
        if ("-404".equals(parentNum)) {
            Dbug.w(TAG, "updateContent: cmdNumber is -404");
            return;
        }
        List<MenuInfo> ls = menuInfoList;
        MenuInfo temp = null;
        final int id;
        try {
            // A stateNum that is not a number leaves all flags unchanged.
            id = Integer.parseInt(stateNum);
        } catch (NumberFormatException e) {
            Dbug.e(TAG, "NumberFormatException=" + stateNum);
            e.printStackTrace();
            return;
        }
        for (MenuInfo info : ls) {
            if (!"-404".equals(info.getParentNum()) && info.getParentNum().equals(parentNum)) {
                if (id == info.getId()) {
                    info.setSelected(true);
                    temp = info;
                } else {
                    info.setSelected(false);
                }
            }
        }

        if (temp != null) {
            for (MenuInfo info : ls) {
                // Only the first entry whose command number is parentNum is updated. It gets the
                // child's image name, or else its fetched bitmap, or else the image "0".
                if (!"-404".equals(info.getCmdNumber()) && info.getCmdNumber().equals(parentNum)) {
                    if (TextUtils.isEmpty(temp.getImage())) {
                        if (temp.getStateBitmap() != null) {
                            info.setStateBitmap(temp.getStateBitmap());
                            break;
                        } else {
                            info.setStateImage("0");
                            break;
                        }
                    } else {
                        info.setStateImage(temp.getImage());
                        break;
                    }
                }
            }
        } else {
            Dbug.e(TAG, "MenuInfo temp:null");
        }
    }

    /**
     * Returns the first child of parentNum in the given mode whose id equals stateNum, marking it
     * selected without clearing its siblings. Returns null for an empty state or no match.
     */
    public MenuInfo getMenuInfo(String state, String parentNum, String stateNum) {
        if (TextUtils.isEmpty(state)) {
            Dbug.e(TAG, "===getImageName: mode is null");
        } else {
            List<MenuInfo> ls = menuInfoList;
            MenuInfo temp;
            // stateNum must parse as an int; otherwise the NumberFormatException reaches the
            // caller.
            final int id = Integer.parseInt(stateNum);
            for (int i = 0; i < ls.size(); i++) {
                String pNum = ls.get(i).getParentNum();
                int tid = ls.get(i).getId();
                if (state.equals(ls.get(i).getMode()) && !"-404".equals(pNum) && pNum.equals(parentNum)) {
                    if (tid == id) {
                        ls.get(i).setSelected(true);
                        temp = ls.get(i);
                        return temp;
                    }
                }
            }
        }
        return null;
    }
}
