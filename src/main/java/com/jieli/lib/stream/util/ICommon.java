package com.jieli.lib.stream.util;

/**
 * Constants are implemented by interface inheritance, so every value here is public, static and
 * final, and each implementing class sees them without qualification. Many codes share the same
 * string, so a value only has meaning together with the command it belongs to.
 */
public interface ICommon {
    /**
     * Status codes are kept as strings, not ints. Compare them with equals, and keep the exact
     * text, including the minus sign.
     */
    String ARGS_NULL = "-403";//命令含参数，但是参数为空
    String CMD_NULL = "-404";//命令不含参数
    /**
     * This is a literal word, unlike the numeric ARGS_CMD_NOT_REALIZE "-3" below. The two cannot
     * be compared with each other.
     */
    String CMD_NOT_REALIZE = "CMD_NOT_REALIZE";
    String ARGS_CMD_NOT_ALLOW = "-1";//远程参数错误,不许执行这个命令
    String ARGS_CMD_NOT_REALIZE = "-3";//命令还未实现

    String APP_BAD_REQUEST = "Bad_Request";//错误的请求
    String APP_MODE_REPEAT = "mode_repeat_Request";//重复的模式请求
    String APP_OPERA_NOT_COMP = "Operation_is_not_completed";//操作未完成

    /**
     * 设备端的ip地址
     */
    String AP_MODE_DEVICE_IP = "192.168.1.1";
    /**
     * The TCP ports run from 2222 to 2227 in order, and the UDP port is 2228. Changing one means
     * checking that no two channels end up on the same port.
     */
    int AP_MODE_DEVICE_PORT = 2222;//上传设备端参数用的TCP端口
    int AP_VIDEO_PORT = 2223;//视频流的TCP端口
    int AP_RT_STREAM_PORT = 2224;//实时流视频的TCP端口
    int AP_THUMBNAIL_PORT = 2225;//缩略图的TCP端口
    int AP_REAR_PLAYBACK_RTS_PORT = 2226;//后视回放流视频的TCP端口
    int AP_REAR_PLAYBACK_THUMBNAIL_PORT = 2227;//后视回放缩略图的TCP端口
    int AP_UDP_SOCKET_PORT = 2228;//监听接收UDP广播包端口
    /**
     * This is an int, while the other CTP ids, such as CTP_ID_DEFAULT, are strings. Compare it as
     * a number or convert it first.
     */
    int CTP_ID_ALIVE = 9999;// AP 保活包

    /**
     * CTP id默认值
     */
    String CTP_ID_DEFAULT = "1";

    /**
     * 参数列表
     */
    String ARGS_APP_OPERATING_SYSTEM = "0";//手机操作系统,0:Android系统
    String ARGS_ACCEPT_CONNECTION = "0";//APP接受连接<br>
    String ARGS_SHUTDOWN_DEVICE = "1";//关闭设备端<br>
    String ARGS_SHUTDOWN_DEVICE_SUCCESS = "0";//关闭设备端成功
    String ARGS_RESET_DEVICE = "1";//复位设备端<br>
    /**
     * The success value is "1" here, not the "0" used by shutdown, restart and photo. Don't assume
     * that "0" always means success.
     */
    String ARGS_RESET_DEVICE_SUCCESS = "1";//复位设备端成功
    String ARGS_RESTART_DEVICE = "1";//重启设备端<br>
    String ARGS_RESTART_DEVICE_SUCCESS = "0";//重启设备端成功
    String ARGS_TAKE_PHOTO = "1";//设备端拍照<br>
    String ARGS_TAKE_PHOTO_SUCCESS = "0";//设备端拍照成功
    String ARGS_START_RECORD = "1";//设备端录像<br>
    /**
     * Start record succeeds with "1", while stop record succeeds with "0".
     */
    String ARGS_START_RECORD_SUCCESS = "1";//设备端开始录像成功
    String ARGS_STOP_RECORD = "1";//设备端停止录像<br>
    String ARGS_STOP_RECORD_SUCCESS = "0";//设备端停止录像成功
    String ARGS_DELETE_FILE = "1";//删除一个文件<br>
    String ARGS_DELETE_FILE_SUCCESS = "0";//删除文件成功
    String ARGS_DELETE_ALL = "1";//删除所有文件<br>
    String ARGS_AP_PWD_NONE = "0";
    String ARGS_SP_PWD_NONE = "0";
    String ARGS_DISABLE_DEVICE_WIFI = "1";//关闭设备端WiFi
    String ARGS_DISABLE_DEVICE_WIFI_SUCCESS = "0";//关闭设备端WiFi成功
    String ARGS_ENTER_BROWSING_MODE = "1";//进入浏览模式
    String ARGS_EXIT_BROWSING_MODE = "1";//退出浏览模式
    String ARGS_FIRMWARE_UPGRADE = "1";//固件升级
    String ARGS_FIRMWARE_UPGRADE_SUCCESS = "0";//固件升级成功
    String ARGS_NO_RECORDING = "0";//未在录像或者没有执行过某个命令
    String ARGS_IN_RECORDING = "1";//正在录像或者已执行某个命令
    String ARGS_QUALITY_SUPERB = "0";//	录像或者拍照质量为超清
    String ARGS_QUALITY_GOOD = "1";//	录像或者拍照质量为高清
    String ARGS_QUALITY_GENERAL = "2";//	录像或者拍照质量为普通
    String ARGS_NO_TAKING_PHOTO = "0";//	录像中未拍照
    String ARGS_TAKING_PHOTO = "1";//	录像中正在拍照
    String ARGS_TIMER_PICTURE_OFF = "0";//	定时拍照功能未开启
    String ARGS_TIMER_PICTURE_LEVEL_ONE = "1";//	定时拍照功能一级
    String ARGS_TIMER_PICTURE_LEVEL_TWO = "2";//	定时拍照功能二级
    /**
     * "-1" also means ARGS_CMD_NOT_ALLOW, ARGS_DEVICE_HAS_TAKEN, ARGS_SDCARD_ERROR and several
     * fail codes. The command decides which meaning applies.
     */
    String ARGS_DEVICE_MODE_FAILURE = "-1";//设备的模式为不支持的模式
    /**
     * USB mode is "10", so the mode values are not a contiguous range from 0 to 2.
     */
    String ARGS_USB_MODE = "10";//设备的模式为USB模式
    String ARGS_VIDEO_MODE = "0";//设备的模式为视频模式
    String ARGS_PHOTO_MODE = "1";//设备的模式为拍照模式
    String ARGS_PLAY_MODE = "2";//设备的模式为回放模式

    //设备所处模式情况下能否执行相关命令
    String ARGS_DEVICE_UUID_SUCCESS = "0";//读取设备端UUID成功
    String ARGS_DEVICE_IN_USB_MODE = "-2";//设备端处于USB模式，不能读取设备UUID
    String ARGS_DEVICE_HAS_TAKEN = "-1";//设备端已有拍照任务
    //回放与缩略图
    String ARGS_ALL_VIDEO_DESC_NAME_SUCCESS = "0";//全部视频文件的描述文件和文件名接口调用成功
    String ARGS_ALL_VIDEO_DESC_NAME_FAIL = "-1";//全部视频文件的描述文件和文件名接口调用失败
    String ARGS_GET_VIDEO_THUMBNAIL_SUCCESS = "0";//请求缩略图接口调用成功
    String ARGS_VIDEO_START_PLAYBACK_SUCCESS = "0";//请求回放接口调用成功
    String ARGS_NO_SUPPORT_720P = "0";//不支持720P录像
    String ARGS_VIDEO_SIZE_SUPPORT_1080P = "1";//支持1080P录像
    String ARGS_VIDEO_SIZE_NOT_SUPPORT_1080P = "0";//不支持1080P录像
    String ARGS_VIDEO_START_PLAYBACK = "0";//请求回放
    String ARGS_VIDEO_START_DOWNLOAD = "1";//请求下载
    String ARGS_FORMAT_SDCARD = "1";//格式化SD卡
    /**
     * Format success is "1", which matches ARGS_FORMAT_SDCARD itself. The request and the reply
     * value cannot be told apart by value alone.
     */
    String ARGS_FORMAT_SDCARD_SUCCESS = "1";
    String ARGS_VIDEO_STOP = "1";//播放结束
    String ARGS_VIDEO_STOP_SUCCESS = "0";//播放结束成功

    String ARGS_GET_VIDEO_THUMBNAIL_FAIL = "-1";//请求缩略图接口调用失败

    /**
     * The language indices are contiguous from "0" to "21", so parsing the string to an int gives
     * a position in that order. A new language takes "22".
     */
    String ARGS_LANG_ZH_CN = "0";//简体中文
    String ARGS_LANG_ZH_TW = "1";//繁体中文
    String ARGS_LANG_EN_US = "2";//美式英语
    String ARGS_LANG_DE_DE = "3";//德语
    String ARGS_LANG_JA_JP = "4";//日语
    String ARGS_LANG_ES_ES = "5";//西班牙语
    String ARGS_LANG_KO_KR = "6";//韩语
    String ARGS_LANG_FR_LU = "7";//法语
    String ARGS_LANG_IT_IT = "8";//意大利语
    String ARGS_LANG_NL_NL = "9";//荷兰语
    String ARGS_LANG_PT_PT = "10";//葡萄牙语
    String ARGS_LANG_SV_SE = "11";//瑞典语
    String ARGS_LANG_CS_CZ = "12";//捷克语
    String ARGS_LANG_DA_DK = "13";//丹麦语
    String ARGS_LANG_PL_PL = "14";//波兰语
    String ARGS_LANG_RU_RU = "15";//俄语
    String ARGS_LANG_TR_TR = "16";//土耳其语
    String ARGS_LANG_HE_IL = "17";//希伯来语
    String ARGS_LANG_TH_TH = "18";//泰语
    String ARGS_LANG_HU_HU = "19";//匈牙利语
    String ARGS_LANG_RO_RO = "20";//罗马尼亚语
    String ARGS_LANG_AR_AR = "21";//阿拉伯语

    /**
     * "4" means charging, not a fourth level. Code that treats the battery value as a level count
     * must handle "4" separately.
     */
    String ARGS_BATTERY_ONE_GRID = "1";//电池电量为一格
    String ARGS_BATTERY_TWO_GRID = "2";//电池电量为二格
    String ARGS_BATTERY_THREE_GRID = "3";//电池电量为三格
    String ARGS_BATTERY_CHARGING = "4";//电池电量为充电状态
    String ARGS_BATTERY_NONE_GRID = "0";//电池电量为空
    String ARGS_SDCARD_ONLINE = "1";//SD卡在线
    String ARGS_SDCARD_OFFLINE = "0";//SD卡不在线
    String ARGS_SDCARD_ERROR = "-1";//SD卡错误
    String ARGS_PHOTO_SIZE_LEVEL_ONE = "0";//拍照尺寸为一级
    String ARGS_PHOTO_SIZE_LEVEL_TWO = "1";//拍照尺寸为二级
    String ARGS_PHOTO_SIZE_LEVEL_THREE = "2";//拍照尺寸为三级
    String ARGS_VIDEO_SIZE_LEVEL_ONE = "0";//录像尺寸为一级
    String ARGS_VIDEO_SIZE_LEVEL_TWO = "1";//录像尺寸为二级
    String ARGS_VIDEO_SIZE_LEVEL_THREE = "2";//录像尺寸为三级
    String ARGS_VIDEO_SIZE_LEVEL_FOUR = "3";//录像尺寸为四级
    String ARGS_VIDEO_SIZE_LEVEL_FIVE = "4";//录像尺寸为五级
    //回放速度
    String ARGS_PLAYBACK_SPEED_X1 = "0";//回放速度1倍
    String ARGS_PLAYBACK_SPEED_X2 = "1";//回放速度2倍
    String ARGS_PLAYBACK_SPEED_X4 = "2";//回放速度4倍
    String ARGS_PLAYBACK_SPEED_X8 = "3";//回放速度8倍
    String ARGS_PLAYBACK_SPEED_X16 = "4";//回放速度16倍
    String ARGS_PLAYBACK_SPEED_X32 = "5";//回放速度32倍
    String ARGS_PLAYBACK_SPEED_X64 = "6";//回放速度64倍
    //变焦
    String ARGS_NARROW_FOCAL_LENGTH = "0";//缩小焦距
    String ARGS_ZOOM_FOCAL_LENGTH = "1";//放大焦距
    /**
     * Unlike the "00xx" command ids, the size, balance and shooting ids are four digits without
     * leading zeros. Keep both forms as they are written.
     */
    String CMD_PHOTO_SIZE = "1000";//  拍照尺寸接口
    String CMD_VIDEO_SIZE = "2000";//  录像尺寸接口
    String CMD_WHITE_BALANCE = "1003";//  白平衡接口
    String CMD_TIMER_PICTURE = "1005";// 延时拍照接口
    String CMD_CONTINUOUS_SHOOTING = "1004";// 连续拍摄接口
    //白平衡等级
    String ARGS_WHITE_BALANCE_AUTO = "0";//白平衡为自动模式
    String ARGS_WHITE_BALANCE_SUNLIGHT = "1";//白平衡为日照模式
    String ARGS_WHITE_BALANCE_CLOUDY = "2";//白平衡为阴天模式
    String ARGS_WHITE_BALANCE_TUNGSTEN = "3";//白平衡为钨丝灯模式
    String ARGS_WHITE_BALANCE_FLUORESCENT = "4";//白平衡为荧光模式
    //连续拍摄等级
    String ARGS_CONTINUOUS_SHOOTING_OFF = "0";//连续拍摄功能未开启
    String ARGS_CONTINUOUS_SHOOTING_LEVEL_ONE ="1";//连续拍摄一级
    String ARGS_CONTINUOUS_SHOOTING_LEVEL_TWO ="2";//连续拍摄二级
    String ARGS_CONTINUOUS_SHOOTING_LEVEL_THREE ="3";//连续拍摄三级
    //CMD_DEVICE_LANGUAGE
    String CMD_DEVICE_LANGUAGE = "0037";//APP获取语言
    //CMD_DEVICE_DATE
    String CMD_DEVICE_DATE = "0040";//设备读取APP的时间
    //CMD_DEVICE_SSID_PREFIX
    String CMD_DEVICE_SSID_PREFIX = "0039";//APP通知设备端连接AP的SSID前缀
    //CMD_DEVICE_NAME
    String CMD_DEVICE_NAME = "0073";//设备名
    //CMD_DEVICE_UUID
    String CMD_DEVICE_UUID = "0026";//读取设备UUID
    //CMD_AP_SSID
    String CMD_AP_SSID = "0005";//AP的SSID
    //CMD_AP_PASSWORD
    String CMD_AP_PASSWORD = "0006";//AP的密码
    //CMD_SP_SSID
    String CMD_SP_SSID = "0007";//SP的SSID
    //CMD_SP_PASSWORD
    String CMD_SP_PASSWORD = "0008";//SP的密码
    //CMD_ALL_VIDEO_DESC_NAME
    String CMD_ALL_VIDEO_DESC_NAME = "0041";//读取全部视频文件的描述文件和文件名
    //CMD_GET_VIDEO_THUMBNAIL
    String CMD_GET_VIDEO_THUMBNAIL = "0042";//请求缩略图
    //CMD_VIDEO_START_PLAYBACK
    String CMD_VIDEO_START_PLAYBACK = "0043";//请求回放
    //CMD_BATTERY_STATE
    String CMD_BATTERY_STATE = "0012";//获取电池电量
    //CMD_SDCARD_STATE
    String CMD_SDCARD_STATE = "0011";//获取SD卡状态
    //CMD_FORMAT_SDCARD
    String CMD_FORMAT_SDCARD = "0010";//格式化SD卡
    //CMD_PHOTO_STATE
    String CMD_PHOTO_STATE = "0009";//获取拍照状态
    //CMD_VIDEO_PICTURE_QUALITY
    String CMD_VIDEO_PICTURE_QUALITY = "0024";//获取视频拍照画质
    //CMD_GET_RECORDING_STATUS
    String CMD_GET_RECORDING_STATUS = "0027";//获取录像状态
    //CMD_TIMER_PICTURE_STATUS
    String CMD_TIMER_PICTURE_STATUS = "0028";//获取当前处于两次拍照的间隔几秒（延时拍照模式）
    //CMD_APP_REQUEST_CONNECTION
    String CMD_APP_REQUEST_CONNECTION = "0029";//请求连接
    //CMD_DEVICE_WIFI_DISABLED
    String CMD_DEVICE_WIFI_DISABLED = "0030";//设备端WiFi已关闭
    //CMD_DISABLE_DEVICE_WIFI
    String CMD_DISABLE_DEVICE_WIFI = "0034";//关闭设备端WiFi
    //CMD_FIRMWARE_UPGRADE
    String CMD_FIRMWARE_UPGRADE = "0033";//固件升级
    //CMD_TAKE_PHOTO
    String CMD_TAKE_PHOTO = "0013";//设备端拍照
    //CMD_DEVICE_MODE
    String CMD_DEVICE_MODE = "0001";//设备模式
    //CMD_RESET_DEVICE
    String CMD_RESET_DEVICE = "0004";//复位设备
    //CMD_RESTART_DEVICE
    String CMD_RESTART_DEVICE = "0035";//重启设备
    //CMD_SHUTDOWN_DEVICE
    String CMD_SHUTDOWN_DEVICE = "0036";//关闭设备
    //CMD_ENTER_BROWSING_MODE
    String CMD_ENTER_BROWSING_MODE = "0031";//进入浏览模式
    //CMD_EXIT_BROWSING_MODE
    String CMD_EXIT_BROWSING_MODE = "0032";//退出浏览模式
    //CMD_START_RECORD
    String CMD_START_RECORD = "0014";//在录像模式下设备端录像
    //CMD_STOP_RECORD
    String CMD_STOP_RECORD = "0015";//在录像模式下设备端停止录像
    //CMD_DELETE_FILE
    String CMD_DELETE_FILE = "0018";//删除一个文件
    //CMD_DELETE_ALL
    String CMD_DELETE_ALL = "0019";//删除所有文件
    //CMD_VIDEO_STOP
    String CMD_VIDEO_STOP = "0046";//视频播放结束
    //CMD_PHOTO_REMAINING_NUMBER
    String CMD_PHOTO_REMAINING_NUMBER = "0060";//剩余可拍照张数
    //CMD_REAR_CAMERA_PLUG_STATE
    String CMD_REAR_CAMERA_PLUG_STATE = "0063";//后视摄像头插拔状态
    //ARGS_REAR_CAMERA_UNPLUG
    String ARGS_REAR_CAMERA_PLUG = "1";//后视摄像头被插入
    String ARGS_REAR_CAMERA_UNPLUG = "0";//后视摄像头被拔出

    String CMD_CONTROL_RTS_VOICE = "0054";//控制实时流视频声音
    String ARGS_OPEN_RTS_VOICE = "1";//打开实时流视频声音
    String ARGS_CLOSE_RTS_VOICE = "0";//关闭实时流视频声音
    String ARGS_CONTROL_RTS_VOICE_SUCCESS = "0";//控制实时流视频声音成功
    String ARGS_OPEN_RTS_VOICE_STATE = "1";//实时流视频声音已打开
    String ARGS_CLOSE_RTS_VOICE_STATE = "0";//实时流视频声音已关闭
    String CMD_PLAYBACK_SPEED = "0058";//回放速度设置
    String CMD_VIDEO_REMAINING_TIME = "0059";//可录像剩余时间
    String CMD_DIGITAL_ZOOM = "0056";//数字变焦
    String CMD_ENV_LIGHT_LEVEL = "0057";//环境光级别
    String CMD_SNAPSHOT = "0052";//截图存到SD卡
    String CMD_METERING = "0025";//测光
    /*
     * 实时流视频
     */
    String CMD_RT_STREAM_OPEN = "0050";//开启实时流
    String CMD_RT_STREAM_CLOSE = "0051";//关闭实时流
    String ARGS_RT_STREAM_OPENED = "1";//实时流视频已开启
    String ARGS_RT_STREAM_CLOSED = "0";//实时流视频未开启
    String ARGS_RT_STREAM_CLOSE = "1";//关闭实时流，参数为1
    String ARGS_RT_STREAM_CLOSE_SUCCESS = "0";//关闭实时流成功
    String ARGS_RT_STREAM_OPEN_SUCCESS = "0";//开启实时流成功
    /**
     * The 720P value and the fluency value are both "1". These names are two labels for the same
     * argument.
     */
    String ARGS_RT_STREAM_720P = "1";//打开720P实时流
    String ARGS_RT_STREAM_VGA = "0";//打开VGA实时流
    /**
     * SD uses "5" and HD uses "9". They are not contiguous with the VGA "0" and 720P "1" values.
     */
    String ARGS_RT_STREAM_OPEN_SD = "5";//打开SD实时流
    String ARGS_RT_STREAM_OPEN_HD = "9";//打开HD实时流
    String ARGS_RT_STREAM_OPEN_FLUENCY = "1";//打开流畅实时流
    String ARGS_METERING_ON = "1";//测光功能开启
    String ARGS_METERING_OFF = "0";//测光功能未开启
    //实时流和后视数据接口部分数据
    String ARGS_REAR_RTS_STATE_OPENED = "1";//后视实时流已开启
    String ARGS_REAR_RTS_STATE_CLOSED = "0";//后视实时流未开启
    String CMD_REAR_RTS_OPEN = "0061";//开启后视实时流
    String CMD_REAR_RTS_CLOSE = "0062";//关闭后视实时流
    /**
     * Closing the rear stream also takes "1", and success is "0", the same as the front stream.
     */
    String ARGS_REAR_RTS_CLOSE = "1";//关闭实时流，参数为1
    String ARGS_REAR_RTS_CLOSE_SUCCESS = "0";//关闭后视实时流成功
    String ARGS_REAR_RTS_OPEN_SUCCESS = "0";//开启后视实时流成功
    String ARGS_REAR_RTS_720P = "1";//打开720P实时流
    /**
     * VAG is kept as spelled. Its value "0" matches ARGS_RT_STREAM_VGA.
     */
    String ARGS_REAR_RTS_VAG = "0";// 打开VAG实时流
    String ARGS_REAR_RTS_SD = "5";// 打开SD实时流
    String ARGS_REAR_RTS_HD = "9";// 打开HD实时流
    String ARGS_REAR_RTS_FLUENCY = "1";//打开流畅实时流
    String CMD_REAR_VIDEO_PLAYBACK_SPEED = "0072";//后视播放速度
    String CMD_REAR_ALL_VIDEOS_INFO = "0064";//获取全部后视视频的文件名与描述信息
    String ARGS_REAR_ALL_VIDEOS_INFO_SUCCESS = "0";//获取全部后视视频信息成功
    String CMD_REAR_GET_VIDEO_THUMBNAIL = "0065";//获取后视视频缩略图
    String CMD_REAR_VIDEO_PLAYBACK_START = "0066";//开始后视视频回放
    String CMD_REAR_VIDEO_PLAYBACK_STOP = "0069";//停止后视视频回放


    String CMD_REVERSING_STATE = "0074";//请求倒车状态


    /*
     * 错误信息
     */
    String PHOTO_TAKING = "photo_taking,can't_do_it";
    String VIDEO_TAKING = "video_taking,can't_do_it";
    String FTP_OPENING = "ftp_opening,can't_do_it";
    String USB_MODE_NOW = "usb_mode_now,can't_do_it";
    String OTHER_APP_ACCESSED =  "other_app_had_accessed";
    String UPDATING = "SDK_is_updating_now,wait..";
    //拍照
    String PHOTO_ERR = "photo_taking_wrong";
    String PHOTO_ENC_FAIL = "photo_enc_fail";
    String PHOTO_VES_FAIL = "photo_ves_fail";
    String PHOTO_OPEN_FILE_FAIL = "photo_file_open_fail";
    String FILE_EXCEPTION ="photo_file_exception";
    //录像
    String VEDIO_ERR = "vedio_taking_wrong";

    String SD_ERR = "SD_found_wrong";
    String SD_OFFLINE = "sd_offline";

    /**
     * The playback mode values are ints, not strings like the codes above. 0 means no mode is
     * ready yet.
     */
    int PLAYBACK_MODE_NOT_READY = 0;//回放模式未准备好
    int PLAYBACK_MODE_FRONT = 1;//回放前视视频
    int PLAYBACK_MODE_REAR = 2;//回放后视视频

}
