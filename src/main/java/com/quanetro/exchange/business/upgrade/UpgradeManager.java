/*
 * Asks the server for upgrade data, decides from the response and the installed version whether to
 * offer an upgrade, and hands the download to SoftwareService. requestUpgradeData starts the flow,
 * and a home-type request goes on to handleUpgradeFromHome, which shows a two-button dialog.
 * Confirming runs checkPermissionForUpgrade and then startUpdateFunction. Cancelling, or any other
 * dismissal, exits the app for a forced upgrade. The download URL and MD5 are kept in static
 * fields between the response and the later button press, so startUpdateFunction does nothing
 * until a response has filled them.
 */
package com.quanetro.exchange.business.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.upgrade.request.model.UpgradeModel;
import com.quanetro.exchange.common.remote.CmsUrl;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.service.SoftwareService;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 版本升级
 */
public class UpgradeManager {
    /**
     * Set by handleUpgradeFromHome and read by startUpdateFunction; they keep the values of the
     * most recent response for the whole process.
     */
    static String upgradeUrl;
    static String upgradeMD5;

    /**
     * Request code passed to ActivityCompat.requestPermissions, so the calling activity's
     * permission-result callback receives the grant under this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1000;

    public static final int TYPE_FROM_HOME = 0; //首页触发
    public static final int TYPE_FROM_SETTING = 1; //设置界面触发
    public static final int TYPE_FROM_BASE = 2; //基础页面触发

    /**
     * 获取升级数据
     *
     * @param activity Activity
     */
    public static void requestUpgradeData(Activity activity, final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sysType", "A");
        RequestHelper.getRequestSign(params);
        // The response is parsed as JsonModel<UpgradeModel> through the TypeToken, and its data
        // object is passed on unchanged.
        RequestClient.request(activity, CmsUrl.QUERY_UPGRADE.getUrl(), params, new HttpHandler<JsonModel<UpgradeModel>>() {

                    @Override
                    public void onSuccess(JsonModel<UpgradeModel> rsp) {
                        // Only the home type reaches the dialog logic; the captured activity is
                        // checked for null and finishing inside handleUpgradeFromHome, because the
                        // response may arrive after the screen has closed.
                        if (type == TYPE_FROM_HOME){
                            handleUpgradeFromHome(activity, rsp.getData());
                        } else if (type == TYPE_FROM_SETTING){

                        } else if (type == TYPE_FROM_BASE){

                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String errMsg) {

                    }
                }, new TypeToken<JsonModel<UpgradeModel>>() {
                }.getType(),
                RequestMethod.GET);
    }

    /**
     * 处理首页升级逻辑
     *
     * @param result 升级数据
     */
    private static void handleUpgradeFromHome(Activity activity, UpgradeModel result) {
        if (activity != null && !activity.isFinishing()) {
            if (result != null) {
                String upgradeDesc = "";
                String upgradeConfirmStr = "";
                String upgradeCancelStr = "";
                String currentVersion = getCurrentVersion(activity);
                // The server's versions are compared with the installed versionName to give
                // UPGRADE_NO, UPGRADE_NORMAL or UPGRADE_FORCE, and the button labels follow from
                // that; for UPGRADE_NO no dialog is shown.
                int upgradeType = result.upgradeType(currentVersion);
                // These are stored even when no dialog follows, so a later startUpdateFunction
                // call uses this response's URL and MD5.
                upgradeUrl = result.getAppDownUrl();
                upgradeMD5 = result.getMdfive();
                upgradeDesc = result.getAppDesc();

                if (upgradeType == UpgradeModel.UPGRADE_NORMAL) {
                    upgradeConfirmStr = "升级";
                    upgradeCancelStr = "取消";
                } else if (upgradeType == UpgradeModel.UPGRADE_FORCE) {
                    upgradeConfirmStr = "立即升级";
                    upgradeCancelStr = "退出";
                }
                // 显示升级提示框
                if (upgradeType == UpgradeModel.UPGRADE_NORMAL || upgradeType == UpgradeModel.UPGRADE_FORCE) {
                    final CommonTwoButtonDialog upgradeDialog = new CommonTwoButtonDialog(activity);
                    upgradeDialog.setDialog("版本升级", upgradeDesc, upgradeConfirmStr, upgradeCancelStr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //开始升级
                            // The dismiss listener is removed before dismissing, so that closing
                            // the dialog from a button does not also run the dismiss path;
                            // otherwise confirming a forced upgrade would exit the app instead of
                            // starting the download.
                            upgradeDialog.setOnDismissListener(null);
                            if (upgradeDialog != null) upgradeDialog.dismiss();
                            checkPermissionForUpgrade(activity);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with confirm, the listener is cleared first so that
                            // dialogRightButtonEvent runs once, not once here and again from the
                            // dismiss callback.
                            upgradeDialog.setOnDismissListener(null);
                            if (upgradeDialog != null) upgradeDialog.dismiss();
                            dialogRightButtonEvent(activity, upgradeType);
                        }
                    });
                    // Covers dismissals that do not come from either button; for a forced upgrade
                    // these also end in exit, so the user can't skip it.
                    upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dialog != null) dialog.dismiss();
                            dialogRightButtonEvent(activity, upgradeType);
                        }
                    });
                    upgradeDialog.show();
                }
            }
        }
    }

    private static void showUpgradeDialog(final Activity activity, final int upgradeType, String upgradeDesc,
                                          String upgradeConfirmStr, String upgradeCancelStr) {
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     * @return 版本名称
     */
    private static String getCurrentVersion(Activity context) {
        // Stays empty if the package lookup fails, and the caller then compares versions against
        // an empty string.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * android 6.0 权限检查
     *
     * @param activity
     */
    public static void checkPermissionForUpgrade(Activity activity) { //Android 6.0后运行时权限
        // Below Android 6.0 the storage permission is granted at install time, so the download
        // starts at once. From 6.0 on it starts here only if the permission is already held.
        // Otherwise a request is made, and the download is not started on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request, but when the system says a rationale should
                // be shown, the user is also told by toast that the permission is off.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtils.showToast(activity, "权限已经关闭,如有需要请到设置中打开");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                startUpdateFunction(activity);
            }
        } else {
            startUpdateFunction(activity);
        }
    }

    /**
     * 启动升级
     *
     * @param activity Activity
     */
    public static void startUpdateFunction(Activity activity) {
        // Without a URL from a handled response, no service is started and nothing happens.
        if (null != upgradeUrl && !"".equals(upgradeUrl)) {
            Intent intent = new Intent();
            intent.setClass(activity, SoftwareService.class);
            // The activity's Class object is sent with the service intent, together with the app
            // name, the expected MD5 and the download URL; the image URL is always empty.
            intent.putExtra("sourceClass", activity.getClass());
            intent.putExtra("name", activity.getString(R.string.app_name));
            intent.putExtra("md5str", upgradeMD5);
            intent.putExtra("url", upgradeUrl);
            intent.putExtra("imgurl", "");
            activity.startService(intent);
        }
    }

    /**
     * Only a forced upgrade ends the app through MyApplication.exit; for a normal upgrade,
     * declining just closes the dialog.
     */
    private static void dialogRightButtonEvent(Activity activity, int updateType) {
        if (updateType == UpgradeModel.UPGRADE_FORCE) {
            MyApplication.getInstance().exit();
        }
    }
}
