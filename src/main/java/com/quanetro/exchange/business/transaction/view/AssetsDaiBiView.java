/*
 * Compound view that inflates its layout into itself and shows two amount strings, an enabled
 * balance and a frozen balance, both in the DIN Pro medium typeface, with the divider forced
 * visible. Every constructor runs initView, so both text views exist before setData can be called.
 * setData displays the strings exactly as passed, with no formatting.
 */
package com.quanetro.exchange.business.transaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.util.TextUtil;

public class AssetsDaiBiView extends LinearLayout{

    private TextView tvAssetsDaibiEnable;
    private TextView tvAssetsDaibiFrozen;
    private ImageView ivDivider;
    private Context context;

    public AssetsDaiBiView(Context context){
        super(context);
        this.context = context;
        initView();
    }

    public AssetsDaiBiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AssetsDaiBiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.transaction_assets_daibi_view, this);
        tvAssetsDaibiEnable = findViewById(R.id.tv_transaction_assets_daibi_enable);
        tvAssetsDaibiFrozen = findViewById(R.id.tv_transaction_assets_daibi_frozen);

        tvAssetsDaibiEnable.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvAssetsDaibiFrozen.setTypeface(TextUtil.getTypefaceDinproMedium());

        ivDivider = findViewById(R.id.iv_transaction_assets_daibi_devider);
        // Shows the divider whatever visibility the layout file gives it.
        ivDivider.setVisibility(VISIBLE);
    }

    /**
     * Callers must format the amounts beforehand; a null argument leaves that text view empty.
     */
    public void setData(String enableDaiBi, String frozenDaiBi){
        tvAssetsDaibiEnable.setText(enableDaiBi);
        tvAssetsDaibiFrozen.setText(frozenDaiBi);
    }
}
