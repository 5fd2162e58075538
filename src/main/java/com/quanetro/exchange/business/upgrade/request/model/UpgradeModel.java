/*
 * Holds one upgrade response and works out from it whether the installed version needs a normal
 * upgrade, a forced one, or none. upgradeType is the entry point. It first requires a version, a
 * download URL and an MD5, and then a valid version-name format. A newer server version makes an
 * upgrade available, and it is forced when the installed version is below the minimum supported
 * version. Versions are compared part by part as three dot-separated integers through
 * compareVersions and compareStrNumber, and any parse or shape problem yields an error code rather
 * than an exception.
 */
package com.quanetro.exchange.business.upgrade.request.model;

import android.text.TextUtils;

import com.quanetro.exchange.common.util.LogsPrinter;
import com.quanetro.exchange.common.util.StringRegularUtil;

public class UpgradeModel {
    /**
     * Results of compareStrNumber for a single version part; compareVersions maps them onto the
     * COMPARE_VERSION_* codes.
     */
    public final static int COMPARE_STR_NUM_BIG = 110;//第一个字符串包含的数字大
    public final static int COMPARE_STR_NUM_EQUALS = 111;//第一个字符串包含的数字相等
    public final static int COMPARE_STR_NUM_SMALL = 112;//第一个字符串包含的数字小
    public final static int COMPARE_STR_NUM_ERROR = 109;//字符串包含的数字异常

    public final static int COMPARE_VERSION_BIG = 10; //第一个版本大
    public final static int COMPARE_VERSION_EQUALS = 11;//两个版本相等
    public final static int COMPARE_VERSION_SMALL = 12; //第二个版本大
    public final static int COMPARE_VERSION_ERROR = 9; //版本格式异常

    public final static int UPGRADE_NO = 0;
    public final static int UPGRADE_NORMAL = 1; //正常升级
    public final static int UPGRADE_FORCE = 2; //强制升级

    private String appVer;//线上版本号,格式：7.0.0
    private String appMinVer;//本版本之前的一个最低支持版本，格式：7.0.0
    private String appDesc;//升级描述
    private String mdfive;//MD5 校验值
    private String appDownUrl;//APK下载地址

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppDownUrl() {
        return appDownUrl;
    }

    public String getAppMinVer() {
        return appMinVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getMdfive() {
        return mdfive;
    }

    public int upgradeType(final String currentVersion) {
        // The minimum version is not required; without it an upgrade can still be offered, but it
        // is never forced.
        boolean checkEffectiveData = !TextUtils.isEmpty(appVer) && !TextUtils.isEmpty(appDownUrl) && !TextUtils.isEmpty(mdfive);

        if (!checkEffectiveData) {
            LogsPrinter.e("testarcher", "返回数据异常");
            return UpgradeModel.UPGRADE_NO;
        }

        // This rejects an installed version, server version or non-empty minimum version that
        // StringRegularUtil does not accept, so the comparisons below only see names that passed
        // that check.
        if (!checkVersionNameFormat(currentVersion, appMinVer, appVer)) {
            LogsPrinter.e("testarcher", "版本号格式检测");
            return UpgradeModel.UPGRADE_NO;
        }

        // Example: installed 7.0.0, server 7.1.0 and minimum 7.0.5 give UPGRADE_FORCE, because
        // 7.1.0 is newer and 7.0.0 is below 7.0.5. With minimum 6.0.0 the result is
        // UPGRADE_NORMAL.
        if (hasNewVersion(currentVersion, appVer)) {
            if (upgradeForce(currentVersion, appMinVer)) {
                return UpgradeModel.UPGRADE_FORCE;
            } else {
                return UpgradeModel.UPGRADE_NORMAL;
            }
        } else {
            return UpgradeModel.UPGRADE_NO;
        }
    }

    /**
     * 检测版本名称规范
     * <p/>
     * 有一个错误 就不通过
     *
     * @return 是否通过
     */
    private boolean checkVersionNameFormat(String currentVersion, String minVersion,
                                           String newVersion) {
        boolean check = true;
        if (!StringRegularUtil.checkVersionName(currentVersion)) {
            check = false;
        }
        if (!StringRegularUtil.checkVersionName(newVersion)) {
            check = false;
        }
        // An empty minimum version is skipped, not treated as a format error.
        if (!TextUtils.isEmpty(minVersion)) {
            if (!StringRegularUtil.checkVersionName(minVersion)) {
                check = false;
            }
        }
        return check;
    }


    /**
     * 判断是否有新版本
     *
     * @return 是否有新版本
     */
    private boolean hasNewVersion(String currentVersion, String newVersion) {
        boolean hasNew = false;
        if (StringRegularUtil.checkVersionName(currentVersion)
                && StringRegularUtil.checkVersionName(newVersion)) {
            // The server version is passed first, so only COMPARE_VERSION_BIG, a strictly newer
            // server version, counts; equal versions or a comparison error give no upgrade.
            int result = compareVersions(newVersion, currentVersion);
            if (result == COMPARE_VERSION_BIG) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    /**
     * 是否强制升级
     *
     * @param minVersion
     * @return 是否强制升级
     */
    private boolean upgradeForce(String currentVersion, String minVersion) {
        boolean force = false;
        if (!TextUtils.isEmpty(minVersion)
                && StringRegularUtil.checkVersionName(currentVersion)
                && StringRegularUtil.checkVersionName(minVersion)) {
            // The installed version is passed first, so COMPARE_VERSION_SMALL means it is strictly
            // below the minimum; being equal to the minimum does not force.
            int result = compareVersions(currentVersion, minVersion);
            if (result == COMPARE_VERSION_SMALL) {
                force = true;
            }
        }
        return force;
    }

    /**
     * 判断两个版本号大小
     *
     * @param versionA 版本号A
     * @param versionB 版本号B
     * @return 结果
     */
    private int compareVersions(String versionA, String versionB) {
        int compareVersionResult = COMPARE_VERSION_ERROR;
        // Identical strings return at once without parsing; two nulls also count as equal here.
        if (TextUtils.equals(versionA, versionB)) {
            return COMPARE_VERSION_EQUALS;
        }

        try {
            String[] aList = versionA.split("\\.");
            String[] bList = versionB.split("\\.");
            int[] compareResultList = new int[3];
            // Only names with exactly three parts are compared; "7.0" against "7.0.0" gives
            // COMPARE_VERSION_ERROR.
            if (aList.length == 3 && bList.length == 3) {
                compareResultList[0] = compareStrNumber(aList[0], bList[0]);
                compareResultList[1] = compareStrNumber(aList[1], bList[1]);
                compareResultList[2] = compareStrNumber(aList[2], bList[2]);

                // All three parts are parsed first, but a later part only matters when every
                // earlier part is equal. So "8.0.x" against "7.0.0" is BIG even though its last
                // part fails to parse, while "7.0.x" against "7.0.0" is ERROR.
                if (compareResultList[0] == COMPARE_STR_NUM_BIG) {
                    compareVersionResult = COMPARE_VERSION_BIG;
                } else if (compareResultList[0] == COMPARE_STR_NUM_EQUALS) {
                    if (compareResultList[1] == COMPARE_STR_NUM_BIG) {
                        compareVersionResult = COMPARE_VERSION_BIG;
                    } else if (compareResultList[1] == COMPARE_STR_NUM_EQUALS) {
                        if (compareResultList[2] == COMPARE_STR_NUM_BIG) {
                            compareVersionResult = COMPARE_VERSION_BIG;
                        } else if (compareResultList[2] == COMPARE_STR_NUM_EQUALS) {
                            compareVersionResult = COMPARE_VERSION_EQUALS;
                        } else if (compareResultList[2] == COMPARE_STR_NUM_SMALL) {
                            compareVersionResult = COMPARE_VERSION_SMALL;
                        } else {
                            compareVersionResult = COMPARE_VERSION_ERROR;
                        }
                    } else if (compareResultList[1] == COMPARE_STR_NUM_SMALL) {
                        compareVersionResult = COMPARE_VERSION_SMALL;
                    } else {
                        compareVersionResult = COMPARE_VERSION_ERROR;
                    }
                } else if (compareResultList[0] == COMPARE_STR_NUM_SMALL) {
                    compareVersionResult = COMPARE_VERSION_SMALL;
                } else {
                    compareVersionResult = COMPARE_VERSION_ERROR;
                }
            } else {
                compareVersionResult = COMPARE_VERSION_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            compareVersionResult = COMPARE_VERSION_ERROR;
        }

        return compareVersionResult;
    }

    /**
     * 判断两个字符串里包含的数字大小
     *
     * @param strNumber1 字符串1号
     * @param strNumber2 字符串2号
     * @return 比较结果
     */
    private int compareStrNumber(String strNumber1, String strNumber2) {
        try {
            // Parts that are empty, contain non-digits, or lie outside the int range throw and end
            // up as COMPARE_STR_NUM_ERROR; leading zeros are ignored, so "07" equals "7".
            int number1 = Integer.parseInt(strNumber1);
            int number2 = Integer.parseInt(strNumber2);
            if (number1 - number2 > 0) {
                return COMPARE_STR_NUM_BIG;
            } else if (number1 - number2 == 0) {
                return COMPARE_STR_NUM_EQUALS;
            } else if (number1 - number2 < 0) {
                return COMPARE_STR_NUM_SMALL;
            } else {
                return COMPARE_STR_NUM_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return COMPARE_STR_NUM_ERROR;
    }
}
