/*
 * One page of the launch guide. The page number given to newInstance picks an image and a caption
 * image, and both are set once the fragment's view exists. The number survives recreation through
 * the saved-state bundle under the key num and is read back in onCreate.
 */
package com.quanetro.exchange.business.startpage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.BaseFragment;

public class StartPageFragment extends BaseFragment {
    private int num = 0;
    private ImageView ivStartPage;
    private ImageView ivStartPageText;

    /**
     * 新建Fragment
     * @param num
     * @return
     */
    public static StartPageFragment newInstance(int num) {
        StartPageFragment fragment = new StartPageFragment();
        // Kept in the saved state too, so a fragment rebuilt by the system shows the same page.
        fragment.num = num;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the view is built, so initView sees the restored page and not the
        // field's default of 0.
        if (savedInstanceState != null) num = savedInstanceState.getInt("num");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_page_fragment, null);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in onCreate.
        outState.putInt("num", num);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here, after the view exists, and they must be found before
        // initView sets their images.
        ivStartPage = (ImageView) getView().findViewById(R.id.iv_start_page);
        ivStartPageText = (ImageView) getView().findViewById(R.id.iv_start_page_text);
        initView();
    }

    private void initView(){
        // Only 0, 1 and 2 set images; any other number leaves both views as the layout defines
        // them.
        switch (num) {
        case 0:
            ivStartPage.setImageResource(R.drawable.start_page_1_image);
            ivStartPageText.setImageResource(R.drawable.start_page_1_text);
            break;
        case 1:
            ivStartPage.setImageResource(R.drawable.start_page_2_image);
            ivStartPageText.setImageResource(R.drawable.start_page_2_text);
            break;
        case 2:
            ivStartPage.setImageResource(R.drawable.start_page_3_image);
            ivStartPageText.setImageResource(R.drawable.start_page_3_text);
            break;
        default:
            break;
        }
    }

}
