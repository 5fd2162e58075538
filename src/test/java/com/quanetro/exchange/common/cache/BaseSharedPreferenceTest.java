package com.quanetro.exchange.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.quanetro.exchange.business.common.user.UserCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The encrypted cache round trip through a real subclass (UserCache); the stored text is read with
 * the plain getString of the same preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSharedPreferenceTest {

    @Test
    public void encryptedValuesAreStoredAsCipherTextAndReadBack() {
        UserCache cache = UserCache.getInstance();

        cache.saveNickName("小明");
        String first = cache.getString("nickName", null);
        assertNotNull(first);
        assertFalse(first.contains("小明"));
        assertEquals("小明", cache.getNickName());

        // a random IV: the same value never gives the same stored text twice
        cache.saveNickName("小明");
        assertNotEquals(first, cache.getString("nickName", null));
        assertEquals("小明", cache.getNickName());

        cache.removeNickName();
        assertEquals("", cache.getNickName());
    }
}
