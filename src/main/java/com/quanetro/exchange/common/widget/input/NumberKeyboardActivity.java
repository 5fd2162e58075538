/*
 * Full-screen entry for a six-digit password that hands its result back to the caller: keypad
 * changes are mirrored as dots in the password view, and the sixth digit ends the activity with
 * RESULT_OK and the digits under PARAM_PASSWORD. The forgot-password link ends it with
 * RESULT_FORGET_PASSWORD and no data. Cancel or back ends it with the default canceled result.
 */
package com.quanetro.exchange.common.widget.input;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class NumberKeyboardActivity extends Activity implements NumberKeyboard.KeyboardListener {

    public static final int ACTIVITY_REQUEST_CODE = 999;
    public static final int RESULT_FORGET_PASSWORD = 998;
    public static final String PARAM_PASSWORD = "pwd";

    private TextView tvCancel;
    private PasswordView myViewPassword;
    private TextView tvForgetPassword;
    private NumberKeyboard myViewNumberKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_keyboard);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myViewPassword = (PasswordView) findViewById(R.id.myView_password);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_FORGET_PASSWORD);
                finish();
            }
        });
        myViewNumberKeyboard = (NumberKeyboard) findViewById(R.id.myView_number_keyboard);
        // Ties the keypad limit to the dot count, so the display and the finish trigger agree on
        // six digits.
        myViewNumberKeyboard.buildNumberKeyboard(PasswordView.INPUT_LENGTH, this);

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        tvCancel.setTypeface(iconfont);
    }

    @Override
    public void pressedKeyBoard(String inputStr) {
        myViewPassword.updateInputStr(inputStr);
    }

    @Override
    public void inputFinish(String inputStr) {
        // Runs once the keypad holds PasswordView.INPUT_LENGTH digits; for example "123456" is
        // returned as the string extra under "pwd".
        setResult(RESULT_OK, new Intent().putExtra(PARAM_PASSWORD, inputStr));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
