/*
 * Flight-control protocol constants: one protocol ID, four-digit command codes and the argument
 * values sent with them, all kept as digit strings so leading zeros in codes like "0129" survive.
 * Argument values repeat across groups, so a value means something only beside its command code.
 */
package com.fh.util;

/**
 * <p><strong>Name：飞控指令</strong> </p>
 */
public interface FlyCommand {

    public static final String CTP_ID_FLYING = "3"; //协议ID

    public static final String CMD_POWER_CONTROL = "0129"; //电源控制
    public static final String ARG_MODE_OPEN = "1"; //打开电机 ｜ 飞行模式｜ 返程判断标志
    public static final String ARG_MODE_CLOSE = "0"; //关闭电机 ｜ 无头模式｜ 非返程判断标志
    /**
     * Duplicates ARG_MODE_OPEN's value "1" under a separate name.
     */
    public static final String ARG_COME_BACK_FLAG = "1"; //返程判断标志


    public static final String CMD_CAMERA_CONTROL = "0130"; //摄像头控制
    public static final String ARG_ROTATE_LEFT = "1"; //向左旋转
    public static final String ARG_ROTATE_RIGHT = "2"; //向右旋转
    public static final String ARG_ROTATE_CENTER = "0"; //向中间旋转
    /**
     * Same value as ARG_ROTATE_CENTER; both are "0", so the two cannot be told apart by value
     * alone.
     */
    public static final String ARG_STOP_ROTATE = "0"; //停止旋转
    public static final String ARG_START_ROTATE = "1"; //开始旋转


    public static final String CMD_DEVICE_DIRECTION_CONTROL = "0131"; //设备方向控制
    public static final String ARG_DIRECTION_FORWARD = "1"; //向前
    public static final String ARG_DIRECTION_BACKWARDS = "2"; //向后
    public static final String ARG_DIRECTION_LEFT = "3"; //向左
    public static final String ARG_DIRECTION_RIGHT = "4"; //向右
    public static final String ARG_DIRECTION_HOVER = "0"; //悬停


    public static final String CMD_HORIZONTAL_DIRECTION_ADJUST = "0132"; //水平方向调整


    public static final String CMD_SPACE_DIRECTION_CONTROL = "0133"; //空间方向控制

    public static final String ARG_HORIZONTAL_DIRECTION = "1"; //水平旋转
    public static final String ARG_VERTICAL_DIRECTION = "0"; //空间旋转


    public static final String CMD_SPACE_DIRECTION_ADJUST = "0134"; //空间方向调整
    /**
     * Unlike the ARG_DIRECTION group, here "3" and "4" mean turning in place rather than moving
     * sideways, while "0" is hover in both groups.
     */
    public static final String ARG_SPACE_DIRECTION_RISE = "1"; //上升
    public static final String ARG_SPACE_DIRECTION_DROP = "2"; //下降
    public static final String ARG_SPACE_DIRECTION_HOVER = "0"; //悬停
    public static final String ARG_SPACE_DIRECTION_TURN_LEFT = "3"; //向左旋转
    public static final String ARG_SPACE_DIRECTION_TURN_RIGHT = "4"; //向右旋转


    public static final String CMD_WIND_SPEED = "0136"; //风的速度
    public static final String CMD_GRAVITY_SENSOR = "0137"; //重力传感器开关
    public static final String CMD_GYRO_CORRECTION = "0138"; //陀螺仪矫正开关

    public static final String CMD_NO_HEAD_MODE = "0139"; //无头模式开关
    public static final String CMD_TRACK_MODE = "0140"; //追踪模式开关
    public static final String CMD_FIXED_HEIGHT_MODE = "0141"; //定高模式开关
    public static final String CMD_COME_BACK = "0142"; //飞机返航
    public static final String ARG_STATE_NO_COME_BACK = "0"; //非返程状态
    public static final String ARG_STATE_COMING = "1"; //返程中
    public static final String ARG_STATE_COME_BACK = "2"; //已返程

}
