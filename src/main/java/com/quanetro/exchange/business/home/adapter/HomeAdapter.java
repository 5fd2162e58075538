package com.quanetro.exchange.business.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanetro.exchange.business.home.request.model.BannerModel;
import com.quanetro.exchange.business.home.view.HomeVendorsView;

import java.util.List;

/**
 * 首页列表: the banners of the list given are shown together as one HomeVendorsView row; an
 * empty list gives no row.
 */
public class HomeAdapter extends BaseAdapter {
    private Context context;
    private List<BannerModel> list;

    public HomeAdapter(Context context, List<BannerModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null || list.isEmpty() ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeVendorsView view;
        if (convertView instanceof HomeVendorsView) {
            view = (HomeVendorsView) convertView;
        } else {
            view = new HomeVendorsView(context);
        }
        view.setData(list);
        return view;
    }
}
