/*
 * Lazily created singleton over the preference store named startPage, holding one flag that
 * records whether the app is being opened for the first time.
 */
package com.quanetro.exchange.business.startpage.cache;

import com.quanetro.exchange.common.cache.BaseSharedPreference;

public class StartPageCache extends BaseSharedPreference {
    private static StartPageCache instance = null;

    protected StartPageCache(String spName) {
        super(spName);
    }

    public static StartPageCache getInstance() {
        if (instance == null) {
            instance = new StartPageCache("startPage");
        }
        return instance;
    }

    /**
     * 保存是否首次打开app
     * @param isFirstOpen
     */
    public void saveIsFirstOpen(boolean isFirstOpen) {
        saveBoolean("isFirstOpen", isFirstOpen);
    }

    /**
     * 是否首次打开app
     * @return
     */
    public boolean isFirstOpen() {
        // true is passed as the default, so every launch counts as a first open until false has
        // been saved.
        return getBoolean("isFirstOpen", true);
    }
}
