/*
 * Holds the release as received; nothing here parses or compares, so a caller checking versionCode
 * or minSdkVersion against the device must turn the text into a number itself and handle null.
 */
package com.welranex.nques.common.datamodel.http.dto.universal;

/**
 * The newest app release. versionCode and minSdkVersion come as decimal text.
 */
public class AppVersionDto {
    private String versionCode;
    private String versionName;
    private String minSdkVersion;
    private String upgradeDescription;
    private String fileName;
    private String downloadUrl;
    /**
     * Reads false when the response leaves the flag out.
     */
    private boolean isForceUpdate;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isIsForceUpdate() {
        return isForceUpdate;
    }
}
