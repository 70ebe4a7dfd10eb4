package com.fh.listener;

import android.graphics.Point;

/**
 * <p><strong>Name：舵轮的操作监听器</strong> </p>
 */
public interface RudderListener {

    /**
     * 舵轮的值的变化
     *
     * @param region 触摸的区域
     * @param point  左边和右边舵轮上的点的位置
     */
    public void onSteeringWheelChanged(int region, Point point);

    /**
     * 用户触摸舵轮的监听器，用于UI上的处理
     */
    public void onTouch(boolean isTouch);
}
