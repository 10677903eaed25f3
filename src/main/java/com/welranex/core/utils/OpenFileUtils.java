/*
 * Opens a local file in another app. It shares the file as a content URI, guesses its MIME type
 * from the extension and fires an ACTION_VIEW intent.
 */
package com.welranex.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.R;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能打开该类型的应用打开本地文件
 */
public class OpenFileUtils {

    /**
     * The file is shared through the app's FileProvider (Constants.FILE_PROVIDER_AUTHORITY) with
     * read permission. When no app can open it, a toast says so.
     */
    public static void openFileByPath(Activity activity, File file) {
        // A null or missing file does nothing, not even the toast.
        if (file == null || !file.exists()) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, Constants.FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file));
        // Without this grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity.getString(R.string.core_no_app_to_open_file));
        }
    }

    private static String getMimeType(File file) {
        String extension = MediaFile.getFileTypeName(file.getName()).toLowerCase(Locale.ROOT);
        MediaFile.MediaFileType type = MediaFile.getFileType(file.getName());
        if (type != null) {
            return type.mimeType;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "*/*" : mimeType;
    }
}
