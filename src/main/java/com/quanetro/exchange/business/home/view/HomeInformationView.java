/*
 * Shows news-style entries from InformationEnum three at a time and lets the user page through
 * them or open one. listData holds the enum constants in declaration order, and currentPosition is
 * the index of the entry in the first row. The change control advances currentPosition by three
 * and updateView refills the rows. A tap on a row reads the entry at currentPosition plus that
 * row's offset and opens HomeInformationActivity with its URL.
 */
package com.quanetro.exchange.business.home.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.HomeInformationActivity;
import com.quanetro.exchange.business.home.enmu.InformationEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeInformationView extends LinearLayout {

    private LinearLayout llytChange, llytInformation1, llytInformation2, llytInformation3;

    private TextView tvInformation1Title, tvInformation1SubTitle, tvInformation1Time,
            tvInformation2Title, tvInformation2SubTitle, tvInformation2Time,
            tvInformation3Title, tvInformation3SubTitle, tvInformation3Time;

    private List<InformationEnum> listData = new ArrayList<>();

    /**
     * Index into listData of the entry in row one; rows two and three show the next two entries.
     */
    private int currentPosition = 0;

    public HomeInformationView(Context context) {
        super(context);
        init(context);
    }

    public HomeInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_information_view, this);

        // Loaded once per view; updateView reads indices position to position + 2, so the enum
        // needs at least three constants or the first updateView call throws
        // IndexOutOfBoundsException.
        listData.addAll(Arrays.asList(InformationEnum.values()));

        llytChange = (LinearLayout) findViewById(R.id.llyt_home_information_change);
        llytInformation1 = (LinearLayout) findViewById(R.id.llyt_home_information_line1);
        llytInformation2 = (LinearLayout) findViewById(R.id.llyt_home_information_line2);
        llytInformation3 = (LinearLayout) findViewById(R.id.llyt_home_information_line3);

        tvInformation1Title = (TextView) findViewById(R.id.tv_home_information_line1_title);
        tvInformation2Title = (TextView) findViewById(R.id.tv_home_information_line2_title);
        tvInformation3Title = (TextView) findViewById(R.id.tv_home_information_line3_title);

        tvInformation1SubTitle = (TextView) findViewById(R.id.tv_home_information_line1_subtitle);
        tvInformation2SubTitle = (TextView) findViewById(R.id.tv_home_information_line2_subtitle);
        tvInformation3SubTitle = (TextView) findViewById(R.id.tv_home_information_line3_subtitle);

        tvInformation1Time = (TextView) findViewById(R.id.tv_home_information_line1_time);
        tvInformation2Time = (TextView) findViewById(R.id.tv_home_information_line2_time);
        tvInformation3Time = (TextView) findViewById(R.id.tv_home_information_line3_time);

        llytChange.setOnClickListener(clickListener);
        llytInformation1.setOnClickListener(clickListener);
        llytInformation2.setOnClickListener(clickListener);
        llytInformation3.setOnClickListener(clickListener);

        updateView(currentPosition);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.llyt_home_information_change:
                    // Wraps to the first page when the next page would start at or past the end.
                    // With 9 entries, taps go 0 to 3 to 6; at 6, 6 + 3 = 9 >= 9, so it returns to
                    // 0.
                    if (currentPosition + 3 >= listData.size()) {
                        currentPosition = 0;
                    } else {
                        currentPosition += 3;
                    }
                    updateView(currentPosition);
                    break;
                case R.id.llyt_home_information_line1:
                    // Offsets 0, 1 and 2 match the order updateView uses, so each row opens the
                    // entry it is currently showing.
                    gotoInformationDetail(listData.get(currentPosition).getUrl());
                    break;
                case R.id.llyt_home_information_line2:
                    gotoInformationDetail(listData.get(currentPosition + 1).getUrl());
                    break;
                case R.id.llyt_home_information_line3:
                    gotoInformationDetail(listData.get(currentPosition + 2).getUrl());
                    break;
            }
        }
    };

    /**
     * Fills rows one to three with entries position, position + 1 and position + 2; callers must
     * keep position + 2 below listData.size().
     */
    private void updateView(int position) {
        tvInformation1Title.setText(listData.get(position).getTitle());
        tvInformation1SubTitle.setText(listData.get(position).getSubTitle());
        tvInformation1Time.setText(listData.get(position).getTime());

        tvInformation2Title.setText(listData.get(position + 1).getTitle());
        tvInformation2SubTitle.setText(listData.get(position + 1).getSubTitle());
        tvInformation2Time.setText(listData.get(position + 1).getTime());

        tvInformation3Title.setText(listData.get(position + 2).getTitle());
        tvInformation3SubTitle.setText(listData.get(position + 2).getSubTitle());
        tvInformation3Time.setText(listData.get(position + 2).getTime());
    }

    /**
     * The URL travels under the extra key "url" to HomeInformationActivity, started from this
     * view's context.
     */
    public void gotoInformationDetail(String url) {
        Intent intent = new Intent(getContext(), HomeInformationActivity.class);
        intent.putExtra("url",url);
        getContext().startActivity(intent);
    }
}
