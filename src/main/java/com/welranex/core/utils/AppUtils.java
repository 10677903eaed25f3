/*
 * Static helpers over a Context and the system services for app information, installed packages,
 * the network, the clipboard, notification settings, vibration and ending the process. Each call
 * stands alone and nothing is kept between calls except the vibration length. The package-data
 * lookups catch a missing package and return a fallback ("", 0 or null) instead of throwing, so
 * callers must check for those values.
 */
package com.welranex.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 应用信息与系统功能的工具类
 */
public class AppUtils {

    /**
     * Length of each vibration in milliseconds, used by both branches of vibrator.
     */
    private static final long VIBRATE_MILLISECONDS = 200;

    /**
     * The label of the application in the manifest, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return StringUtils.standardPrint(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the label lookup threw.
        return "";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : StringUtils.standardPrint(info.versionName);
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package info only, without extra sections such as
            // activities or permissions.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whether a package with this name is installed, e.g. a map app to navigate with.
     */
    public static boolean isAppInstall(Context context, String packageName) {
        try {
            // The returned info is ignored; only whether the lookup throws matters. On Android 11
            // and later it sees only packages this app may query, so others also come back false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The app name becomes the clip's label; the text is the clipped content.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(getAppName(context), text));
        }
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE of the current configuration.
     */
    public static int getAppOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * The application meta-data value of the key, or null when it is not declared.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            // GET_META_DATA is needed, otherwise info.metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Any value type is turned into text with toString, so a numeric meta-data value such
            // as 5 comes back as "5".
            if (metaData != null && metaData.get(key) != null) {
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closes the activity and ends the whole process.
     */
    public static void killSelf(Activity activity) {
        // finishAffinity closes this activity and those below it in its task with the same
        // affinity before the process is killed, so nothing after this call should be relied on.
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Null means there is no default network; isConnected reports a link, not that the
        // internet is reachable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOpenNotification(Context context) {
        // Reflects the app-wide switch only; on Android 8.0 and later a single channel switched
        // off still counts as enabled here.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system notification settings of this app, or its details page on systems without
     * them.
     */
    public static void goToNotificationSettings(Context context) {
        Intent intent;
        // The per-app notification page exists from Android 8.0 and takes the package as an extra
        // rather than as a data URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Lets a non-activity Context, such as the application, start the settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One short vibration. Needs android.permission.VIBRATE.
     */
    public static void vibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists only from Android 8.0; older systems take the duration alone, and
        // both vibrate for 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLISECONDS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATE_MILLISECONDS);
        }
    }
}
