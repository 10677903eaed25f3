package com.welranex.core.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 系统分享
 */
public class ShareUtils {

    /**
     * Opens the system share sheet with the text; the result comes back to the activity's
     * onActivityResult with requestCode.
     */
    public static void shareText(Activity activity, String text, String title, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }
}
