/*
 * Resolves the app's working folders and moves file bytes around. Temp and storage folders sit
 * under the internal files directory, while download, log and crash folders come from the external
 * app-specific directory. Each getter returns the folder if it exists, creates it otherwise, and
 * returns null when creation fails, which newTempFile passes on. Storage is split into one
 * subfolder per month, so newStorageFile and checkFileByName only see the current month. Clearing
 * goes through deleteDir, which removes the folder itself, so the next getter call creates it
 * again.
 */
package com.welranex.core.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.welranex.core.Constants;
import com.welranex.core.log.SLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

/**
 * FileUtils:文件相关处理工具类
 */

@SuppressWarnings("all")
public class FileUtils {

    /**
     * 新建一个临时文件
     * @param context 上下文
     * @param fileName 文件名
     * @return 返回新建的文件实例
     */
    public static File newTempFile(Context context, String fileName) {
        // Only builds a path inside the temp folder; nothing is created on disk. null means the
        // folder itself could not be made.
        File parent = getTempFileDir(context);
        if (parent == null) {
            return null;
        }
        return new File(parent, fileName);
    }

    /**
     * 获取临时文件的目录
     * @param context 上下文
     * @return 返回临时文件目录的实例
     */
    public static File getTempFileDir(Context context) {
        File rootFile = context.getFilesDir();
        File dirFile = new File(rootFile, Constants.TEMP_FILE_NAME);
        if (dirFile.exists()) {
            return dirFile;
        }
        // mkdirs also creates missing parent folders. If it fails, null tells callers there is
        // nowhere to write.
        if (dirFile.mkdirs()) {
            return dirFile;
        }
        return null;
    }

    /**
     * 清空所有临时文件
     * @param context 上下文
     */
    public static void clearTempFiles(Context context) {
        File dirFile = getTempFileDir(context);
        if (dirFile != null && dirFile.exists()) {
            deleteDir(dirFile);
        }
        // Logs null as the path when the temp folder could not be resolved.
        SLog.d("Clear temp files at:" + (dirFile != null ? dirFile.getAbsolutePath() : null));
    }

    /**
     * 获取下载文件的目录
     * @param context 上下文
     * @return 返回下载文件目录的实例
     */
    public static File getDownloadFileDir(Context context) {
        File dirFile = context.getExternalFilesDir(Constants.DOWNLOAD_FILE_NAME);
        // getExternalFilesDir returns null when shared storage is not available, so this getter
        // returns null before using the path.
        if (dirFile == null) {
            return null;
        }
        if (dirFile.exists()) {
            return dirFile;
        }
        if (dirFile.mkdirs()) {
            return dirFile;
        }
        return null;
    }

    /**
     * 获取日志文件的目录
     * @param context 上下文
     * @return 返回日志目录的实例
     */
    public static File getLogFileDir(Context context) {
        // Follows the same exists-or-create rule as the download folder, in its own external
        // subfolder.
        File dirFile = context.getExternalFilesDir(Constants.LOG_FILE_NAME);
        if (dirFile.exists()) {
            return dirFile;
        }
        if (dirFile.mkdirs()) {
            return dirFile;
        }
        return null;
    }


    /**
     * 获取崩溃文件的目录
     * @param context 上下文
     * @return 返回崩溃文件夹的实例
     */
    public static File getCrashFileDir(Context context) {
        File dirFile = context.getExternalFilesDir(Constants.CRASH_FILE_NAME);
        if (dirFile.exists()) {
            return dirFile;
        }
        if (dirFile.mkdirs()) {
            return dirFile;
        }
        return null;
    }

    /**
     * 清空所有更新的文件
     * @param context 上下文
     */
    public static void clearUpgradeFiles(Context context) {
        File baseFile = context.getExternalFilesDir(Constants.DOWNLOAD_FILE_NAME);
        // Upgrade packages sit in an apk subfolder of the download folder, and only that subfolder
        // is removed.
        File dirFile = new File(baseFile, "apk");
        if (dirFile.exists()) {
            deleteDir(dirFile);
        }
        SLog.d("Clear upgrade files at:" + dirFile.getAbsolutePath());
    }

    /**
     * 构建一个本地存储的文件
     * @param context 上下文
     * @param fileName 文件名
     * @return 返回本地创建的文件
     */
    public static File newStorageFile(Context context, String fileName) {
        File parent = getStorageFileDir(context);
        // When getStorageFileDir returns null, the File(File, String) constructor treats fileName
        // as a path on its own.
        return new File(parent, fileName);
    }

    /**
     * 获取本地存储文件的目录
     * @param context 上下文
     * @return 本地存储文件的实例
     */
    public static File getStorageFileDir(Context context) {
        File rootFile = context.getFilesDir();
        File dirFile = new File(rootFile, Constants.STORAGE_FILE_NAME);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return null;
        }
        //二级目录为当前月份
        String month = DateUtils.FORMAT_YYYY_MM(new Date(System.currentTimeMillis()));
        File monthFile = new File(dirFile, month);
        if (monthFile.exists() || monthFile.mkdirs()) {
            return monthFile;
        }
        return null;
    }

    /**
     * 判断外部是否可写
     * @return true可写，false不可写
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts as writable; read-only mounts and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static byte[] getMD5FromFile(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream is = null;
        DigestInputStream dis = null;
        try {
            is = new FileInputStream(file);
            // DigestInputStream feeds every byte it reads into the MD5 digest, so the loop only
            // reads to the end of the stream and discards the data in 256 KB chunks. The 16-byte
            // digest is returned, or null on any read or algorithm failure.
            dis = new DigestInputStream(is, MessageDigest.getInstance("MD5"));
            byte[] buffer = new byte[256 * 1024];
            while (dis.read(buffer) > 0) {
                continue;
            }
            return dis.getMessageDigest().digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean hasEnoughSpace(File dir, long targetSize) {
        // A 16 MiB margin is kept on top of the target, measured on the filesystem that holds
        // dir's parent. For example, a 100 MiB target needs more than 116 MiB available.
        long MIN = 16 * 1024 * 1024;
        StatFs sf = new StatFs(dir.getParent());
        long availableFreeSize = sf.getAvailableBytes();
        if (targetSize + MIN < availableFreeSize) {
            return true;
        }
        return false;
    }

    public static void findFileByNameAndLength(List<File> container, File dir, String name, long length) {
        // listFiles returns null for a non-directory or an unreadable one, which quietly ends that
        // branch.
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File file : listFiles) {
            if (file.isDirectory()) {
                // Depth-first search; matches are appended to container, which the caller supplies
                // and which may already hold entries. Both the exact name and the byte length must
                // match.
                findFileByNameAndLength(container, file, name, length);
            } else if (file.getName().equals(name) && file.length() == length) {
                container.add(file);
            }
        }
    }

    /**
     * @param srcFile
     * @param toFile
     * @return
     * @throws FileNotFoundException
     */
    public static boolean copyFile(File srcFile, File toFile) throws FileNotFoundException {
        if (!srcFile.exists()) {
            return false;
        }
        if (toFile.exists()) {
            // An existing destination is deleted and recreated empty before copying, while a
            // missing source returns false without touching it. A FileNotFoundException from
            // opening either stream propagates to the caller.
            toFile.delete();
        }
        try {
            toFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        InputStream is = new FileInputStream(srcFile);
        OutputStream os = new FileOutputStream(toFile);
        byte[] buffer = new byte[4096];
        int length = buffer.length;
        try {
            while (true) {
                int len = is.read(buffer, 0, length);
                if (len > 0) {
                    os.write(buffer, 0, len);
                } else {
                    // read returns -1 at the end of the stream, which ends the copy with true. The
                    // finally block still closes both streams before the method returns.
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean writeFile(File target, InputStream source) {
        if (target == null || source == null) {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            }
            return false;
        }
        // An existing target counts as success without any writing, so this cannot overwrite a
        // file. The source is still closed.
        if (target.exists()) {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            }
            return true;
        }
        boolean result = false;
        FileOutputStream target_os = null;
        try {
            target_os = new FileOutputStream(target);
            byte[] buffer = new byte[2048];
            int readLength = 0;
            while ((readLength = source.read(buffer)) > 0) {
                target_os.write(buffer, 0, readLength);
            }
            target_os.flush();
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            // The source is closed on every path, so this method takes ownership of it. A failure
            // while closing either stream turns the result to false.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    result = false;
                }
            }
            if (target_os != null) {
                try {
                    target_os.close();
                } catch (Exception e) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Looks only in the current month's storage folder, so a file saved in an earlier month
     * returns null.
     */
    public static File checkFileByName(Context context, String filePathName) {
        File checkFile = newStorageFile(context, filePathName);
        if (checkFile != null && checkFile.exists()) {
            return checkFile;
        }
        return null;
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Children are deleted first because File.delete fails on a non-empty folder. The
            // first failure stops the walk and returns false, leaving the remaining entries in
            // place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
