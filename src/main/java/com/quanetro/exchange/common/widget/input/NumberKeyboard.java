/*
 * Digit keypad view that builds a bounded string: each digit key appends its trimmed label text,
 * the delete key removes the last character, and each change is reported to a listener. When the
 * string reaches maxLength it is also reported as finished. buildNumberKeyboard sets the limit and
 * listener; until it is called the limit stays 6 and nothing is reported.
 */
package com.quanetro.exchange.common.widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class NumberKeyboard extends LinearLayout {

    private TextView tv_number1, tv_number2, tv_number3, tv_number4, tv_number5, tv_number6, tv_number7,
            tv_number8, tv_number9, tv_number0;
    private LinearLayout ll_delete;
    private StringBuilder inputStr = new StringBuilder();
    private KeyboardListener keyboardListener;
    /**
     * Stays 6 until buildNumberKeyboard changes it; a value of 0 or less makes every digit tap do
     * nothing.
     */
    private int maxLength = 6;
    private Context context;


    public int getMaxLength() {
        return maxLength;
    }

    public NumberKeyboard(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public NumberKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Both click listener fields are already assigned at this point, because field
        // initializers run before the constructor body calls initView.
        LayoutInflater.from(context).inflate(R.layout.view_number_keyboard, this);

        tv_number1 = (TextView) findViewById(R.id.tv_number_keyboard_1);
        tv_number2 = (TextView) findViewById(R.id.tv_number_keyboard_2);
        tv_number3 = (TextView) findViewById(R.id.tv_number_keyboard_3);
        tv_number4 = (TextView) findViewById(R.id.tv_number_keyboard_4);
        tv_number5 = (TextView) findViewById(R.id.tv_number_keyboard_5);
        tv_number6 = (TextView) findViewById(R.id.tv_number_keyboard_6);
        tv_number7 = (TextView) findViewById(R.id.tv_number_keyboard_7);
        tv_number8 = (TextView) findViewById(R.id.tv_number_keyboard_8);
        tv_number9 = (TextView) findViewById(R.id.tv_number_keyboard_9);
        tv_number0 = (TextView) findViewById(R.id.tv_number_keyboard_0);
        ll_delete = (LinearLayout) findViewById(R.id.ll_number_keyboard_back);
        tv_number1.setOnClickListener(addClickListener);
        tv_number2.setOnClickListener(addClickListener);
        tv_number3.setOnClickListener(addClickListener);
        tv_number4.setOnClickListener(addClickListener);
        tv_number5.setOnClickListener(addClickListener);
        tv_number6.setOnClickListener(addClickListener);
        tv_number7.setOnClickListener(addClickListener);
        tv_number8.setOnClickListener(addClickListener);
        tv_number9.setOnClickListener(addClickListener);
        tv_number0.setOnClickListener(addClickListener);
        ll_delete.setOnClickListener(deleteClickListener);
    }

    View.OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Delete on an empty string does nothing and sends no callback.
            if (inputStr.length() > 0) {
                inputStr.deleteCharAt(inputStr.length() - 1);

                if (keyboardListener != null) {
                    keyboardListener.pressedKeyBoard(inputStr.toString());
                }
            }
        }
    };

    View.OnClickListener addClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored once the limit is reached, so inputFinish fires at most once per
            // fill. With maxLength 6 and input "12345", tapping 6 gives "123456", then
            // pressedKeyBoard and inputFinish both receive it, and a seventh tap changes nothing.
            if (inputStr.length() < maxLength) {
                inputStr.append(getStrFromText(v));

                if (keyboardListener != null) {
                    keyboardListener.pressedKeyBoard(inputStr.toString());
                }

                // If the limit is set at or below the current length, no more digits are accepted
                // and this branch is not reached again until the input is shortened or cleared.
                if (inputStr.length() == maxLength) {
                    if (keyboardListener != null) {
                        keyboardListener.inputFinish(inputStr.toString());
                    }
                }
            }
        }
    };

    private String getStrFromText(View v) {
        // Only TextView keys carry a digit; any other view appends an empty string yet still
        // counts as a tap, so the unchanged string is reported again.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            return textView.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * 设置最大输入位数、键盘的输入时回调接口
     *
     * @param maxLength        最大输入位数
     * @param keyboardListener 键盘的输入时回调接口
     */
    public void buildNumberKeyboard(int maxLength, KeyboardListener keyboardListener) {
        this.maxLength = maxLength;
        this.keyboardListener = keyboardListener;
    }

    /**
     * 清除已有数据
     */
    public void clearInput() {
        // Listeners are not notified, so a bound display such as the dot row keeps showing the old
        // count until the next key press.
        inputStr.delete(0, inputStr.length());
    }

    public interface KeyboardListener {

        void pressedKeyBoard(String inputStr);

        /**
         * 当输入达到最大位数，回调输入好的数字
         *
         * @param inputStr
         */
        void inputFinish(String inputStr);
    }
}
