/*
 * Tests the upgrade flow. When the installed version is older than the server's minimum,
 * MainActivity shows a two-button upgrade dialog. Confirming asks for storage permission, and
 * granting it starts SoftwareService, which downloads the package, checks it against the md5str
 * extra and, on success, opens the installer. Separate tests cover SoftwareService.downloadImage
 * and the pure version rules of UpgradeModel.upgradeType, whose models are parsed from JSON
 * fragments by Gson.
 */
package com.quanetro.exchange.business.upgrade;

import static com.quanetro.exchange.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;
import com.quanetro.exchange.business.upgrade.request.model.UpgradeModel;
import com.quanetro.exchange.common.service.SoftwareService;
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J4: the upgrade check of the main screen against the stand-in's upgrade info (stubs/server/data.json:
 * 1.0.0, at least 1.0.0), the forced-upgrade dialog, the storage permission and the checked download;
 * the rules of UpgradeModel.upgradeType.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void olderInstallMustUpgradeAndDownloadsTheCheckedPackage() throws Exception {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionName is set to 0.9.0 in the package manager, below the server's
        // minimum, so the dialog offers exit rather than a later reminder.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        StartPageCache.getInstance().saveIsFirstOpen(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonTwoButtonDialog);
        CommonTwoButtonDialog dialog = (CommonTwoButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本升级", text(dialog, R.id.tv_dialog_twoButton_title));
        assertEquals("1. 优化行情页面\n2. 修复已知问题", text(dialog, R.id.tv_dialog_twoButton_content));
        assertEquals("退出", text(dialog, R.id.tv_dialog_twoButton_cancel));
        assertEquals("立即升级", text(dialog, R.id.tv_dialog_twoButton_confirm));

        // Confirming asks for storage first; the app stays open for the answer.
        dialog.findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
        AppTestSupport.waitFor(() -> true);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Confirming requests the storage permission with request code 1000 before any download
        // starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The answer is delivered by hand; a denial shows the failure toast and starts no service.
        main.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败,如有需要请到设置中打开", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedService());

        // Denied once, the next start's upgrade asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a new showing dialog, distinct from the first test's dialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
        asked = shadowOf(again).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        again.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("权限申请成功", ShadowToast.getTextOfLatestToast());
        // Granting starts SoftwareService; its url extra names the versioned package.
        Intent download = shadowOf(again).getNextStartedService();
        assertEquals(SoftwareService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").endsWith("/exchange-1.0.0.apk"));

        // A package that fails its check is dropped, and the download can be started again.
        Intent corrupt = new Intent(download).putExtra("md5str", "00000000000000000000000000000000");
        ServiceController<SoftwareService> service = Robolectric.buildService(SoftwareService.class, corrupt).create()
                .startCommand(0, 1);
        AppTestSupport.waitFor(() -> "文件校验失败".equals(ShadowToast.getTextOfLatestToast()));
        service.withIntent(download).startCommand(0, 2);
        AppTestSupport.waitFor(() -> "文件校验成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a passing check, the service opens the installer: an ACTION_VIEW intent with the
        // package-archive MIME type pointing at the downloaded file, whose contents are read back.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("积分交易所安装包占位文件 1.0.0",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadImageGivesTheFetchedPicture() {
        AppTestSupport.server();
        SoftwareService service = Robolectric.buildService(SoftwareService.class).create().get();
        // The image is fetched from the server's files path; 750 is the width of that banner.
        Bitmap picture = service.downloadImage(System.getProperty("exchange.server") + "/files/banner_1.png");
        assertEquals(750, picture.getWidth());
    }

    @Test
    public void upgradeTypeComparesVersionsNumerically() {
        // Versions compare part by part as numbers: 1.9.3 is below 1.10.0 because 9 < 10, though
        // "1.9" sorts after "1.10" as text. Equal to the minimum gives a normal upgrade, below it
        // a forced one, and at or above appVer none.
        String upgrade = "\"appVer\":\"1.10.0\",\"appMinVer\":\"1.2.0\",\"mdfive\":\"m\",\"appDownUrl\":\"u\"";
        assertEquals(UpgradeModel.UPGRADE_NORMAL, model(upgrade).upgradeType("1.9.3"));
        assertEquals(UpgradeModel.UPGRADE_NORMAL, model(upgrade).upgradeType("1.2.0"));
        assertEquals(UpgradeModel.UPGRADE_FORCE, model(upgrade).upgradeType("1.1.9"));
        assertEquals(UpgradeModel.UPGRADE_NO, model(upgrade).upgradeType("1.10.0"));
        assertEquals(UpgradeModel.UPGRADE_NO, model(upgrade).upgradeType("2.0.0"));
        // An empty appMinVer puts no floor on the version, so even 0.0.1 gets only a normal
        // upgrade.
        assertEquals(UpgradeModel.UPGRADE_NORMAL,
                model("\"appVer\":\"1.0.1\",\"appMinVer\":\"\",\"mdfive\":\"m\",\"appDownUrl\":\"u\"").upgradeType("0.0.1"));
    }

    @Test
    public void upgradeTypeRefusesIncompleteInfoAndBadVersionNames() {
        // No upgrade when appDownUrl is missing, when appVer has only two parts, when the
        // installed name carries a suffix, or when the minimum has a non-numeric part.
        assertEquals(UpgradeModel.UPGRADE_NO,
                model("\"appVer\":\"2.0.0\",\"mdfive\":\"m\"").upgradeType("1.0.0"));
        assertEquals(UpgradeModel.UPGRADE_NO,
                model("\"appVer\":\"2.0\",\"mdfive\":\"m\",\"appDownUrl\":\"u\"").upgradeType("1.0.0"));
        assertEquals(UpgradeModel.UPGRADE_NO,
                model("\"appVer\":\"2.0.0\",\"mdfive\":\"m\",\"appDownUrl\":\"u\"").upgradeType("1.0.0-beta"));
        assertEquals(UpgradeModel.UPGRADE_NO,
                model("\"appVer\":\"2.0.0\",\"appMinVer\":\"1.x.0\",\"mdfive\":\"m\",\"appDownUrl\":\"u\"").upgradeType("1.0.0"));
    }

    private static UpgradeModel model(String fields) {
        // Wraps the field list in braces to make a JSON object for Gson.
        return new Gson().fromJson("{" + fields + "}", UpgradeModel.class);
    }
}
