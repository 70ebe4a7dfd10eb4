package com.Util.json;

import com.raltenia.bean.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON the device describes its files with.
 */
public class JSonManager {

    /**
     * A file description such as {"path":"/DCIM/IMG_0001.JPG","size":123,"createTime":"20240102030405",
     * "video":false,"duration":0}. The name is the last part of the path. Null when the text is
     * not such a description.
     */
    public static FileInfo parseFileInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String path = object.getString("path");
            FileInfo info = new FileInfo();
            info.setPath(path);
            info.setName(path.substring(path.lastIndexOf('/') + 1));
            info.setSize(object.optLong("size"));
            info.setCreateTime(object.optString("createTime"));
            info.setVideo(object.optBoolean("video"));
            info.setDuration(object.optInt("duration"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
