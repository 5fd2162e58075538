/*
 * Row of six dot images that shows how many password characters have been entered without showing
 * the characters: updateInputStr stores the string and makes the first length dots visible. The
 * inflated layout must supply all six dot ids, and init starts the row empty by showing an empty
 * string.
 */
package com.quanetro.exchange.common.widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanetro.exchange.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout {

    public static final int INPUT_LENGTH = 6;

    private ImageView ivBlackPoint1, ivBlackPoint2, ivBlackPoint3, ivBlackPoint4, ivBlackPoint5,
            ivBlackPoint6;
    /**
     * Order matters: index i holds the dot for character i.
     */
    private List<ImageView> ivList = new ArrayList<>();
    private Context context;

    public PasswordView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_password, this);
        ivBlackPoint1 = (ImageView) findViewById(R.id.iv_password_black_point_1);
        ivBlackPoint2 = (ImageView) findViewById(R.id.iv_password_black_point_2);
        ivBlackPoint3 = (ImageView) findViewById(R.id.iv_password_black_point_3);
        ivBlackPoint4 = (ImageView) findViewById(R.id.iv_password_black_point_4);
        ivBlackPoint5 = (ImageView) findViewById(R.id.iv_password_black_point_5);
        ivBlackPoint6 = (ImageView) findViewById(R.id.iv_password_black_point_6);

        ivList.add(ivBlackPoint1);
        ivList.add(ivBlackPoint2);
        ivList.add(ivBlackPoint3);
        ivList.add(ivBlackPoint4);
        ivList.add(ivBlackPoint5);
        ivList.add(ivBlackPoint6);
        updateInputStr("");
    }

    /**
     * This initializer runs before any constructor body, so the value stored by the updateInputStr
     * call in init is not overwritten.
     */
    private String currentString = "";

    public void updateInputStr(String input) {
        currentString = input;
        // Dots are updated only when exactly six are bound; the string is stored either way.
        if (ivList != null && ivList.size() == INPUT_LENGTH) {
            int length = currentString.length();
            for (int i = 0; i < ivList.size(); i++) {
                // For "123", dots 0 to 2 show and dots 3 to 5 are hidden; INVISIBLE keeps their
                // space so the row does not shift, and input longer than six shows all six dots.
                if (i < length) {
                    ivList.get(i).setVisibility(VISIBLE);
                } else {
                    ivList.get(i).setVisibility(INVISIBLE);
                }
            }
        }
        invalidate();
    }

    public String getCurrentString() {
        return currentString;
    }
}
