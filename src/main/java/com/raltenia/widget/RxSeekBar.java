/*
 * Shows a SeekBar from 0 to maxPos with minus and plus buttons and a title that shows the value,
 * and reports changes through ICallBack. The buttons and setPosition move the bar with
 * setProgress. The bar's change listener then copies the progress into pos, refreshes the title
 * and calls the callback, so the listener is what keeps pos and the bar in step. Values come from
 * XML attributes, except with the one-argument constructor, which keeps 127 and 255.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

/**
 * 描述：用于控制 棒子位置的控件
 */
public class RxSeekBar extends RelativeLayout {
    private Button subBtn, addBtn;
    private TextView titleTx;
    private SeekBar seekBar;

    private ICallBack iCallBack = null;
    private int pos = 127;  //默认位置
    private int maxPos = 255;  //默认最大
    private String title = "";  //控件标题

    private Context mContext;

    public RxSeekBar(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    public RxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initValue(attrs);
        initView(context);
    }

    public RxSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initValue(attrs);
        initView(mContext);
    }

    private void initValue(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.RxCustomBar);
        maxPos = ta.getInteger(R.styleable.RxCustomBar_max_value, 255);
        pos = ta.getInteger(R.styleable.RxCustomBar_curr_value, 127);
        title = ta.getString(R.styleable.RxCustomBar_title);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.widget_rx_seekbar, this);
        titleTx = (TextView) findViewById(R.id.title);
        subBtn = (Button) findViewById(R.id.sub_btn);
        addBtn = (Button) findViewById(R.id.add_btn);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        // setMax is called before the first setProgress, so the start value is limited to
        // 0..maxPos rather than to the SeekBar default maximum of 100.
        seekBar.setMax(maxPos);
        subBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in RxNumber, the minus button stops at 1 and the plus button at maxPos - 1.
                if (pos > 1) {
                    pos--;
                    // setProgress runs onProgressChanged below, which already updates the title
                    // and calls the callback; the next two lines repeat both, so one click can
                    // notify twice.
                    seekBar.setProgress(pos);
                    titleTx.setText(title + "(" + pos + ")");
                    if (null != iCallBack) iCallBack.onClickButton(pos);
                }
            }
        });

        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos < maxPos - 1) {  //未到最大值
                    pos++;
                    seekBar.setProgress(pos);
                    titleTx.setText(title + "(" + pos + ")");
                    if (null != iCallBack) iCallBack.onClickButton(pos);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so drags, button clicks and setPosition all reach the
                // callback the same way.
                pos = progress;
                titleTx.setText(title + "(" + pos + ")");
                if (null != iCallBack) iCallBack.onClickButton(pos);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set once the listener is attached, so a start value past maxPos is clamped in pos too.
        seekBar.setProgress(pos);
        titleTx.setText(title + "(" + pos + ")");
    }

    /**
     * 获取当前控件的位置
     *
     * @return int
     */
    public int getPosition() {
        // Reads the bar rather than pos; the two agree once onProgressChanged has run.
        return seekBar.getProgress();
    }

    /**
     * 设置控件的位置
     *
     * @param pos int
     */
    public void setPosition(int pos) {
        // The parameter hides the field pos; the field is updated only through onProgressChanged,
        // when setProgress changes the bar.
        if (pos < 0) pos = 0;
        if (pos > maxPos) pos = maxPos;
        seekBar.setProgress(pos);
        titleTx.setText(title + "(" + pos + ")");
    }

    /**
     * 当监听到按钮动作时触发
     */
    public interface ICallBack {
        /**
         * 点击了加减按钮
         *
         * @param pos int
         */
        void onClickButton(int pos);
    }

    public void onClickEvent(ICallBack iCallBack) {
        // Only one callback is kept; a later call replaces it, and null stops notifications.
        this.iCallBack = iCallBack;
    }
}
