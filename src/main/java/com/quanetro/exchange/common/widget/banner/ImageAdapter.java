/*
 * Supplies one image view per BannerModel to the banner pager and wraps positions around the list
 * with modulo so the pager can scroll indefinitely. AdBannerView swaps the list through setData
 * and sets the public click listener.
 */
package com.quanetro.exchange.common.widget.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.BannerModel;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	List<BannerModel> list;
	private LayoutInflater inflater;
	private Context context;
	public AdBannerView.OnItemClickListener listener;

	public ImageAdapter(Context context, ArrayList<BannerModel> infoList) {
		this.list = infoList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// More than one item reports Integer.MAX_VALUE positions for endless paging. Null, empty
		// or single-item lists report 1, which shows either that item or a grey placeholder.
		if (null != list && list.size() > 1) {
			return Integer.MAX_VALUE;
		} else {
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed number 0.
		return list == null ? 0 : list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = inflater.inflate(R.layout.common_gallery_item_banner, null);
			hodlerView.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_image);

			// 设置默认宽高比为2.0833333
			hodlerView.image.setAspectRatio(2.0833333f);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}
		if (list == null || list.size() == 0) {
			hodlerView.image.setBackgroundColor(0xffeeeeee);
		} else {
			final BannerModel bannerBean = list.get(position % list.size());

			// Fresco loads the picture from the item's URL string.
			hodlerView.image.setImageURI(bannerBean.getPicUrl());

			// A new listener is attached on each bind, so it captures this position and item.
			hodlerView.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String targetUrl = bannerBean.getLinkUrl();
					// Nothing happens without a link URL or listener. The item index is passed,
					// not the adapter position.
					if (targetUrl != null && listener != null) {
						listener.onItemClick(position % list.size(), targetUrl);
					}
				}
			});
		}
		return convertView;
	}

	class HodlerView {
		SimpleDraweeView image;
	}

	public void setData(List<BannerModel> list) {
		this.list = list;
	}
}
