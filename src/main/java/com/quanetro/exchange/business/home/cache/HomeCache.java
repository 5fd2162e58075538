/*
 * Lazily created singleton that stores the top and bottom banner lists under fixed keys in the
 * "home" store, using the base class's saveObject and getObject.
 */
package com.quanetro.exchange.business.home.cache;

import com.quanetro.exchange.business.home.request.model.BannerModel;
import com.quanetro.exchange.common.cache.BaseSharedPreference;

import java.util.List;

public class HomeCache extends BaseSharedPreference {

    private static HomeCache instance = null;

    protected HomeCache(String tag) {
        super(tag);
    }

    public static HomeCache getInstance() {
        if (instance == null) {
            instance = new HomeCache("home");
        }
        return instance;
    }

    public void saveTopBanners(List<BannerModel> list) {
        super.saveObject("topBanners", list);
    }

    public List<BannerModel> getTopBanners() {
        // The cast is unchecked and relies on saveTopBanners being the only code shown that writes
        // this key.
        return (List<BannerModel>) getObject("topBanners");
    }

    public void saveBottomBanners(List<BannerModel> list) {
        super.saveObject("bottomBanners", list);
    }

    public List<BannerModel> getBottomBanners() {
        return (List<BannerModel>) getObject("bottomBanners");
    }
}
