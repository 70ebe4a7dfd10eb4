/*
 * Shared constants: integer codes for Handler messages, dialogs, modes, network states and file
 * types, plus string keys, directory and file names, FTP connection defaults, and size and time
 * limits. All fields are implicitly public static final; the only one computed at run time is
 * ROOT_PATH, read from Environment once when the interface is initialised. Several integer groups
 * reuse the same small values, so a code is only meaningful inside its own group.
 */
package com.fh.util;

import android.os.Environment;

/**
 * Implementing this interface brings every name into the implementing class's scope, so a field
 * declared there with the same name hides the one here.
 */
public interface IConstants {
    /**
     * Key Mark - Save the current total download progress
     */
    public static final int CURRENT_DOWNLOAD_PROGRESS = 269;
    public static final int COMPRESSION_RATIO = 8;
    /**
     * Evaluated as int: 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB), well inside int range, then
     * widened to long.
     */
    public static final long MIN_STORAGE_SPACE = 50 * 1024 * 1024;
    public static final int TIME_INTERVAL = 2000;
    public static final String INSIDE_FTP_HOST_NAME = "192.168.1.1";
    public static final String INSIDE_FTP_USER_NAME = "FTPX";
    public static final String INSIDE_FTP_PASSWORD = "12345678";
    public static final String FTP_LOGIN_INFO = "login_info";
    public static final String CURRENT_WIFI_SSID = "current_wifi_ssid";

    public static final int MSG_CANCEL_THREAD_POOL = 268;

    public static final int MSG_CONNECT_SERVER = 153;

    /**
     * These states run 0 to 3, and 0 is also ARGS_SHOW_DIALOG, REC_FILE and FILE_IS_UNKNOWN, so
     * one field cannot hold codes from different groups without ambiguity.
     */
    public static final int WAITING_FOR_THUMB = 0;

    public static final int WAITING_FOR_DELETE = 1;

    public static final int WAITING_FOR_DATA = 2;

    public static final int ALL_DIALOG_DISMISS = 3;

    public static final int ARGS_SHOW_DIALOG = 0;

    public static final int ARGS_DISMISS_DIALOG = 1;

    /**
     * Names differ in case ("download" vs "Upload", "thumb" vs "Thumb"), so on case-sensitive
     * storage THUMB and SUB_THUMB name different entries.
     */
    public static final String ANDROID_DIR = "android";

    public static final String FIRMWARE_DIR = "firmware";

    public static final String RECORD = "record";
    public static final String PRODUCT_TYPE = "product_type";
    public static final String VERSION = "Version";
    public static final String DOWNLOAD = "download";
    public static final String UPLOAD = "Upload";
    public static final String SUB_THUMB = "Thumb";
    public static final String THUMB = "thumb";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String ANDROID_VERSION = "android_version";
    public static final String DEVICE_VERSION_INFO_NAME = "vermatch.txt";


    /**
     * The directory selection option - the root directory
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * Listed before its sibling 0x0100; the block runs 0x0100 (256) to 0x010b (267) with no gaps,
     * right below MSG_CANCEL_THREAD_POOL (268) and CURRENT_DOWNLOAD_PROGRESS (269), so none of
     * these message codes collide.
     */
    public static final int MSG_CHANGE_TO_PARENT_DIR = 0x0101;

    public static final int MSG_CHANGE_TO_SUBDIR = 0x0100;

    public static final int MSG_UPDATE_UI = 0x0102;

    public static final int MSG_DELETE_SUCCESS = 0x0103;

    public static final int MSG_SHOW_MESSAGES = 0x0104;

    public static final int MSG_DOWNLOAD = 0x0105;

    public static final int MSG_UPLOAD = 0x0106;

    public static final int MSG_DELETE = 0x0107;

    public static final int MSG_CREATE = 0x0108;

    public static final int MSG_RENAME = 0x0109;

    public static final int MSG_FTP_LOGOUT = 0x010a;

    public static final int MSG_VIDEO_MESSAGE = 0x010b;


    public static final String LIST_FTP_OPERATION = "list_ftp_operation";
    public static final String REMOTE_FILE_NAME = "remote_file_name";
    public static final String KEY_FILE_NAME = "KEY_file_name";
    public static final String KEY_RES_ID = "key_res_id";
    public static final String KEY_DIR_PATH = "key_dir_path";
    public static final String KEY_DIR_TYPE = "key_dir_type";
    public static final String KEY_ROOT_PATH_NAME = "key_root_path_name";
    public static final String KEY_FRAGMENT_TAG = "key_fragment_tag";

    public static final String FRAGMENT_TAG_MENU = "menu_fragment";
    public static final String FRAGMENT_TAG_DEVICE = "device_fragment";
    public static final String FRAGMENT_TAG_SETTINGS = "settings_fragment";
    public static final String FRAGMENT_TAG_INSTRUCTIONS = "instructions_fragment";
    public static final String DEVICE_FILES_UI_TYPE = "device_files_ui_type";
    public static final String SELECTED_FILE_NAME = "selected_file_name";
    public static final int NETWORK_STATE_WIFI = 1;
    public static final int NETWORK_STATE_MOBILE = 2;
    public static final int NETWORK_STATE_NONE = 3;
    public static final String FRAGMENT_TAG_BROWSE_FILE = "browse_file_fragment";
    public static final String DEVICE_DIALOG_STATE = "device_dialog_state";
    public static final String DEVICE_VERSION_MSG = "device_version_msg";
    public static final String KEY_APP_VERSION = "app_version";
    public static final int BROWSER_REQUEST_CODE = 2001;
    public static final int ERROR_WIFI_PWD_ERROR = 61152;

    public static final String KEY_SPECIAL_STATE = "special_state";
    public static final String KEY_DEVICE_CONNECTION_ERROR = "device_connection_error";
    public static final String KEY_REJECT_CONNECTION = "reject_connection";
    public static final String KEY_CLOSE_DEV_WIFI = "close_dev_wifi";
    public static final String KEY_REAR_CAMERA_PLUG_STATE = "rear_camera_plug_state";
    public static final String KEY_GENERIC_STATE = "generic_state";
    public static final String VIEW_FRONT = "front_view";
    public static final String VIEW_REAR = "rear_view";
    public static final String KEY_SDCARD_STATE = "sdcard_state";
    public static final String TAKE_PHOTO_FLASH_SETTING = "take_photo_flash_setting";
    public static final String DOWNLOAD_LOCAL_PATH_NAME = "download_local_path_name";
    public static final String KEY_REQUEST_UI_DESCRIPTION = "request_ui_description";
    /**
     * Browse modes are consecutive values 23131 to 23133, distinct from every other int constant
     * in this interface.
     */
    public static final int BROWSE_DEV_MODE = 23131;
    public static final int BROWSE_LOCAL_MODE = 23132;
    public static final int BROWSE_RECORD_MODE = 23133;
    public static final String KEY_SERVICE_CMD = "service_command";
    public static final String IS_DOWNLOAD_THUMBNAIL = "is_download_thumbnail";
    /**
     * Service commands 0x01 to 0x03 share their values with NETWORK_STATE_WIFI to
     * NETWORK_STATE_NONE (1 to 3).
     */
    public static final int SERVICE_CMD_INIT_SOCKET = 0x01;
    public static final int SERVICE_CMD_CLOSE_SOCKET = 0x02;
    public static final int SERVICE_CMD_CLEAR_DEVICE_STATUS = 0x03;
    public static final int REC_FILE = 0;
    public static final String WIFI_PREFIX = "wifi_1080P_";
    public static final int NORMAL_SOCKET_DISCONNECT = 0x1048;
    public static final int FILE_IS_UNKNOWN = 0;
    public static final int PAGE_ITEM_MAX = 15;
    /**
     * FILE_IS_PIC and FILE_IS_VIDEO equal SOS_FILE and DELAY_FILE (1 and 2), and FILE_IS_UNKNOWN
     * shares 0 with REC_FILE.
     */
    public static final int FILE_IS_PIC = 0x01;
    public static final int FILE_IS_VIDEO = 0x02;
    public static final int SOS_FILE = 0x01;
    public static final int DELAY_FILE = 0x02;
    /**
     * 21 is the standard FTP control-connection port.
     */
    public static final int DEFAULT_FTP_PORT = 21;

}
