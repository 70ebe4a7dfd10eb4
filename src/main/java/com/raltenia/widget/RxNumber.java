/*
 * Lets the user set an integer with minus and plus buttons or by typing, and holds it in
 * currValue. Inflates widget_rx_number into this layout and wires both buttons and the EditText to
 * that shared value. Every change path ends in ICallBack.onClickButton. A button click also
 * rewrites the EditText, whose TextWatcher parses the text back into currValue and calls the
 * callback again. setCurrValue clamps to 0..maxValue, while the buttons stop at 1 and at maxValue
 * - 1.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenia.rxdrone.R;

/**
 * 描述：数字输入框，可自由调节增减
 */
public class RxNumber extends LinearLayout {
    private Button subBtn, addBtn;
    private TextView titleTx;
    private EditText numberET;

    private ICallBack iCallBack = null;
    /**
     * The defaults 12 and 255 stay in effect only with the one-argument constructor, which skips
     * initValue.
     */
    private int currValue = 12;
    private int maxValue = 255;
    /**
     * Becomes null in initValue when the attribute is absent; it then prints as "null" in the
     * title and in the toast.
     */
    private String title = "";  // 控件标题
    private Context mContext;

    public RxNumber(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    public RxNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initValue(attrs);
        initView(context);
    }

    public RxNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initValue(attrs);
        initView(mContext);
    }

    private void initValue(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.RxNumber);
        maxValue = ta.getInteger(R.styleable.RxNumber_rxnum_max_value, 255);
        currValue = ta.getInteger(R.styleable.RxNumber_rxnum_curr_value, 12);
        title = ta.getString(R.styleable.RxNumber_rxnum_title);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.widget_rx_number, this);
        titleTx = (TextView) findViewById(R.id.title);
        subBtn = (Button) findViewById(R.id.subBtn);
        addBtn = (Button) findViewById(R.id.addBtn);
        numberET = (EditText) findViewById(R.id.numberET);

        // 监听减按钮
        subBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button stops at 1, so it never takes the value to 0, even though
                // setCurrValue allows 0.
                if (currValue > 1) {
                    currValue--;
                    // setText fires the TextWatcher below, which parses the same number and calls
                    // the callback again, so the callback runs twice per click.
                    numberET.setText(String.valueOf(currValue));  //更新
                    if (iCallBack != null) iCallBack.onClickButton(currValue);
                }
            }
        });

        // 监听加按钮
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxValue 255 the plus button stops at 254; only typing or setCurrValue can
                // reach 255.
                if (currValue < maxValue - 1) {  //未到最大值
                    currValue++;
                    numberET.setText(String.valueOf(currValue));  //更新
                    titleTx.setText(title + "(" + currValue + ")");
                    if (iCallBack != null) iCallBack.onClickButton(currValue);
                }
            }
        });

        // 监听本地输入
        numberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                try {
                    // Typed values are not clamped, so any int, negative or above maxValue,
                    // becomes currValue. Empty text or a lone minus sign fails to parse, which
                    // leaves currValue unchanged and shows a toast.
                    currValue = Integer.parseInt(value);  //更新
                    if (iCallBack != null) iCallBack.onClickButton(currValue);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext.getApplicationContext(), title+"的值格式不正确！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取当前值
     *
     * @return int
     */
    public int getCurrValue() {
        return currValue;
    }

    /**
     * 设置当前值
     *
     * @param newVal 新的值
     */
    public void setCurrValue(int newVal) {
        int nVal = newVal;
        if (nVal < 0) nVal = 0;
        if (nVal > maxValue) nVal = maxValue;
        currValue = nVal;
        // The TextWatcher reports the clamped value: for example, setCurrValue(300) with maxValue
        // 255 stores and reports 255.
        numberET.setText(String.valueOf(currValue));
    }

    /**
     * 当监听到加减按钮动作时触发
     */
    public interface ICallBack {
        /**
         * 点击了加减按钮
         *
         * @param currValue 当前值
         */
        void onClickButton(int currValue);
    }

    /**
     * 设置数值变化的回调
     * @param iCallBack ICallBack
     */
    public void onClickEvent(ICallBack iCallBack) {
        // Only one callback is kept; a later call replaces it, and null stops notifications.
        this.iCallBack = iCallBack;
    }
}
