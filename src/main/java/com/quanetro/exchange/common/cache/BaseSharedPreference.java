/*
 * Base for typed key-value stores on one private SharedPreferences file named "wd_" plus the given
 * name. Subclasses use the protected save/get pairs, and every write is committed synchronously.
 * Objects are stored by Java serialization encoded as Base64 text. Encrypted strings go through
 * the AES helper with the key from WdNative.getCacheAesKey(). Reads and writes are logged through
 * LogsPrinter only while isEnableDebug is true.
 */
package com.quanetro.exchange.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.common.encrypt.AES;
import com.quanetro.exchange.common.jni.WdNative;
import com.quanetro.exchange.common.util.LogsPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class BaseSharedPreference {

    /**
     * Set to false here, so log() prints nothing.
     */
    private boolean isEnableDebug = false;

    private SharedPreferences sp;

    protected BaseSharedPreference(String spName) {
        sp = MyApplication.getInstance().getSharedPreferences(
                "wd_" + spName, Context.MODE_PRIVATE);
    }

    // 保存对象
    protected void saveObject(String key, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // obj must be Serializable; otherwise NotSerializableException, an IOException, is
            // caught and nothing is stored.
            oos.writeObject(obj);
            String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            logSave(key, str);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, str);
            editor.commit();
        } catch (IOException e) {
            e.toString();
        }
    }

    // 读取对象
    protected Object getObject(String key) {
        Object o = null;
        try {
            // A missing key yields "", which decodes to no bytes. The ObjectInputStream
            // constructor then throws EOFException, so a missing key, corrupt data or an unknown
            // class all return null.
            String str = sp.getString(key, "");
            logGet(key, str);
            ByteArrayInputStream baim = new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(baim);
            o = ois.readObject();
        } catch (Exception e) {

        }
        return o;
    }

    // 保存Boolean
    protected void saveBoolean(String key, boolean b) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, b);
            editor.commit();
        } catch (Exception e) {
            e.toString();
        }
        // The log runs even when the write threw.
        logSave(key, b);
    }

    // 读取Boolean
    protected boolean getBoolean(String key, boolean defValue) {
        boolean b = sp.getBoolean(key, defValue);
        logGet(key, b);
        return b;
    }

    // 保存Long
    protected void saveLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            e.toString();
        }
        logSave(key, value);
    }

    // 读取Long
    protected long getLong(String key, long defValue) {
        long v = sp.getLong(key, defValue);
        logGet(key, v);
        return v;
    }

    // 保存String
    protected void saveString(String key, String str) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, str);
            editor.commit();
        } catch (Exception e) {
            e.toString();
        }
        logSave(key, str);
    }

    // 读取String
    protected String getString(String key, String defValue) {
        String v = sp.getString(key, defValue);
        logGet(key, v);
        return v;
    }

    // 重新加密保存String
    protected void saveEncryptString(String key, String str) {
        try {
            String encryptValue = AES.encrypt(str, WdNative.getCacheAesKey());
            // Only the ciphertext is stored, but the log below records the plain value.
            sp.edit().putString(key, encryptValue).commit();
        } catch (Exception e) {
            // 异常保存原值
            sp.edit().putString(key, str).commit();
        }
        logSave(key, str);
    }

    // 重新加密读取String
    protected String getEncryptString(String key, String defValue) {
        String string;
        try {
            string = sp.getString(key, defValue);
            // A stored value equal to defValue is returned without decrypting. Example: with
            // defValue "" and no saved key, "" comes back directly. If decryption throws, defValue
            // is returned.
            if (string != null && !string.equals(defValue))
                string = AES.decrypt(string, WdNative.getCacheAesKey());
            logGet(key, string);
        } catch (Exception e) {
            logGet(key, defValue);
            return defValue;
        }
        return string;
    }

    protected void removeByKey(String key) {
        sp.edit().remove(key).commit();
    }

    private void logGet(String key, Object value) {
        log(true, key, value);
    }

    private void logSave(String key, Object value) {
        log(false, key, value);
    }

    /**
     * Lines are tagged GET or SAVE, followed by the key and the value.
     */
    private void log(boolean isGet, String key, Object value) {
        if (isEnableDebug){
            LogsPrinter.i("[CACHE--" + (isGet ? "GET" : "SAVE") + "]: KEY:" + key
                    + " | VALUE:" + value);
        }
    }
}
