/*
 * Shows one full-screen image of the new-user guide, chosen by a page index. newInstance sets the
 * index, and onSaveInstanceState and onCreate carry it across recreation. onActivityCreated then
 * binds the image view and calls initView to set the picture.
 */
package com.quanetro.exchange.business.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.BaseFragment;

/**
 * 引导页Fragment
 */
public class NewUserGuideFragment extends BaseFragment {
    /**
     * Page index chosen through newInstance, kept in the saved state for a recreated fragment.
     */
    private ImageView ivNewUserGuide;
    /**
     * Defaults to 0, the first image. A value outside 0 to 7 matches no case in initView, so no
     * image is set.
     */
    private int num = 0;
    
    /**
     * create instance of NewUserGuideFragment
     * 
     * @param num index of the guide page
     * @return NewUserGuideFragment instance
     */
    public static NewUserGuideFragment newInstance(int num) {
        NewUserGuideFragment fragment = new NewUserGuideFragment();
        // Set directly on the field rather than in an arguments bundle, so it survives recreation
        // only through the num entry written in onSaveInstanceState.
        fragment.num = num;
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the index under the same num key that onSaveInstanceState writes. On a fresh
        // start, the value from newInstance is kept.
        if (savedInstanceState != null) num = savedInstanceState.getInt("num");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        return inflater.inflate(R.layout.new_user_guide_fragment, null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("num", num);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        ivNewUserGuide = (ImageView) getView().findViewById(R.id.iv_home_newUserGuide_page);
        
        initView();
    }
    
    private void initView() {
        // Maps each index to the drawable numbered one higher; for example, index 3 shows
        // new_guide_4.
        switch(num){
        case 0:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_1);
            break;
        case 1:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_2);
            break;
        case 2:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_3);
            break;
        case 3:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_4);
            break;
        case 4:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_5);
            break;
        case 5:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_6);
            break;
        case 6:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_7);
            break;
        case 7:
            ivNewUserGuide.setImageResource(R.drawable.new_guide_8);
            break;
        }
    }
}
