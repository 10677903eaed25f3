/*
 * Turns media picked as content URIs into local files and reports them through Callback.
 * handleMediaFiles is the entry point: it classifies the whole selection by the first file's name,
 * then either copies every URI into the temp directory or compresses it. Images have their EXIF
 * orientation corrected into temp copies and then go through Luban on a background thread; a video
 * is copied in the compressor's preWork and compressed into storage. Every path derives temp names
 * through baseFileName, so two URIs with the same file name share, and overwrite, one temp file.
 */
package com.welranex.nques.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;

import com.welranex.core.utils.FileUtils;
import com.welranex.core.utils.MediaFile;
import com.vincent.videocompressor.VideoCompress;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

public class MediaFileProcessUtils {

    /**
     * Runs orientation fixing and Luban compression on the io scheduler and delivers results on
     * the main thread; disposing the returned CompositeDisposable stops delivery to the callback.
     */
    public static CompositeDisposable compressImageFiles(Context context, List<Uri> uriList, final Callback callback) {
        CompositeDisposable compressDisposable = new CompositeDisposable();
        compressDisposable.add(Flowable.just(uriList)
                .observeOn(Schedulers.io())
                .map(new Function<List<Uri>, List<File>>() {
                    @Override
                    public List<File> apply(List<Uri> uriList) throws Exception {
                        // 先处理方向并拷贝到临时目录，再压缩到存储目录
                        List<File> compressFiles = processPictureFile(context, uriList);
                        // Output goes to the storage directory, while processPictureFile's copies
                        // stay in the temp directory.
                        return Luban.with(context)
                                .setTargetDir(FileUtils.getStorageFileDir(context).getAbsolutePath())
                                .load(compressFiles)
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        // Returning false for missing files and GIFs keeps them
                                        // out of compression.
                                        File file = new File(path);
                                        if (!file.exists()) return false;
                                        return !MediaFile.isGifFileType(file.getName());
                                    }
                                }).setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                // Keeps the input's file name when that file exists; otherwise it
                                // uses the calling thread's CPU time in milliseconds plus .jpg.
                                File file = new File(filePath);
                                if (file.exists()) {
                                    return file.getName();
                                }
                                return SystemClock.currentThreadTimeMillis() + ".jpg";
                            }
                        }).get();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error(throwable);
                    }
                })
                .onErrorResumeNext(Flowable.<List<File>>empty())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> compressFiles) throws Exception {
                        // An empty result also counts as failure, so the callback gets either
                        // error or pictureOk once, whether the work threw or produced nothing.
                        if (compressFiles == null || compressFiles.size() == 0) {
                            callback.error(new Exception("File size = 0"));
                            return;
                        }
                        callback.pictureOk(compressFiles);
                    }
                }));
        return compressDisposable;
    }

    /**
     * Copies each URI into the temp directory and bakes EXIF rotation and flips into the pixels,
     * so later steps need no orientation tag. Returns the files in input order, skipping any that
     * were not created. Any exception drops the whole batch and returns null instead of a partial
     * list.
     */
    public static List<File> processPictureFile(Context context, List<Uri> uris) {
        InputStream input = null;
        try {
            List<File> picFiles = new ArrayList<>(uris.size());
            for (Uri uri : uris) {
                String fileName = baseFileName(Utils.getRealFileNameFromUri(uri));
                File copyTmp = new File(FileUtils.getTempFileDir(context), fileName);
                // An existing temp file with this name is replaced unless the URI points to that
                // very file, because deleting it first would remove the source before it is read.
                if (copyTmp.exists()) {
                    if (!Uri.fromFile(copyTmp).equals(uri)) {
                        copyTmp.delete();
                        FileUtils.writeFile(copyTmp, context.getContentResolver().openInputStream(uri));
                    }
                }

                // GIFs are written to the temp file again here, whatever the check above did, and
                // skip bitmap decoding, which would keep only a single frame.
                if (MediaFile.isGifFileType(fileName)) {
                    // 动态文件不压缩 直接拷贝
                    FileUtils.writeFile(copyTmp, context.getContentResolver().openInputStream(uri));
                    if (copyTmp.exists()) {
                        picFiles.add(copyTmp);
                    }
                    continue;
                }

                // ExifInterface consumes the stream, so it is closed and the URI reopened before
                // decoding.
                input = context.getContentResolver().openInputStream(uri);
                ExifInterface exif = new ExifInterface(input);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int rotationAngle = 0;
                // TRANSPOSE rotates like ROTATE_90, and TRANSVERSE like ROTATE_270, each plus the
                // vertical flip below. Other tags leave the angle at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }
                input.close();

                input = context.getContentResolver().openInputStream(uri);

                // postScale followed by postRotate flips first, about the origin; createBitmap
                // with a matrix shifts the transformed bounds back to positive coordinates, so
                // negative scales still yield a full image.
                Matrix matrix = new Matrix();
                // 垂直翻转
                if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                        orientation == ExifInterface.ORIENTATION_TRANSVERSE ||
                        orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
                    matrix.postScale(1, -1);
                } else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                    matrix.postScale(-1, 1);
                }
                matrix.postRotate(rotationAngle);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;

                // Any tag other than NORMAL is re-encoded, including UNDEFINED with an identity
                // matrix. That output is always JPEG at quality 100 even for other source formats,
                // while NORMAL images are copied byte for byte.
                if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                    // 需要翻转 或者有角度
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(copyTmp));
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } else {
                    // 原图直接拷贝
                    FileUtils.writeFile(copyTmp, input);
                }
                input.close();
                // Cleared so the finally block does not close it a second time.
                input = null;
                if (copyTmp.exists()) {
                    picFiles.add(copyTmp);
                }
            }
            return picFiles;
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Nothing is copied before the call: copyTmp is filled inside preWork with the same
     * replace-unless-same-file rule as the image path. A FileNotFoundException there is only
     * printed, so compression still proceeds on whatever copyTmp then holds. No disposable is
     * returned, so the caller cannot stop this work.
     */
    public static void compressVideoFiles(final Context context, final Uri uri, final Callback callback) {
        String fileName = baseFileName(Utils.getRealFileNameFromUri(uri));
        final File copyTmp = new File(FileUtils.getTempFileDir(context), fileName);
        final File targetFile = FileUtils.newStorageFile(context, fileName);
        VideoCompress.compressVideoExact(copyTmp.getAbsolutePath(), targetFile.getAbsolutePath(), new VideoCompress.CompressListener() {
            @Override
            public void preWork() {
                try {
                    if (copyTmp.exists()) {
                        if (!Uri.fromFile(copyTmp).equals(uri)) {
                            // 目标数据不一样 才需要重新拷贝数据
                            copyTmp.delete();
                            FileUtils.writeFile(copyTmp, context.getContentResolver().openInputStream(uri));
                        }
                    } else {
                        FileUtils.writeFile(copyTmp, context.getContentResolver().openInputStream(uri));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // A zero-length output is reported as an error even though the compressor
                // signalled success.
                if (targetFile.exists() && targetFile.length() > 0) {
                    callback.videoOk(targetFile);
                } else {
                    callback.error(new Throwable("Video file is not exists"));
                }
            }

            @Override
            public void onFail() {
                callback.error(new Throwable("Video compress failed"));
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * Defaults copyOnly to true, so this overload never compresses.
     */
    public static void handleMediaFiles(Context context, List<Uri> uriList, final Callback callback) {
        handleMediaFiles(context, uriList, callback, true);
    }

    public static void handleMediaFiles(Context context, List<Uri> uriList, final Callback callback, boolean copyOnly) {
        if (uriList == null || uriList.size() == 0) {
            callback.error(new Throwable("Failed to select"));
            return;
        }

        // 判断文件类别
        String fileName = Utils.getRealFileNameFromUri(uriList.get(0));
        boolean isVideo = MediaFile.isVideoFileType(fileName);
        boolean isPicture = MediaFile.isImageFileType(fileName);
        if (!isVideo && !isPicture) {
            callback.error(new Throwable("Can't support file type"));
            return;
        }

        if (copyOnly) {
            // Copy failures for single files are skipped, so the list may be shorter than uriList;
            // only an empty list is an error. In this branch the callback runs synchronously on
            // the calling thread.
            List<File> copyTmp = copyFileToTempDir(context, uriList);
            if (isVideo) {
                if (copyTmp.size() <= 0) {
                    callback.error(new Throwable("Copy video file failure"));
                    return;
                }
                callback.videoOk(copyTmp.get(0));
            } else {
                if (copyTmp.size() <= 0) {
                    callback.error(new Throwable("Copy image file failure"));
                    return;
                }
                callback.pictureOk(copyTmp);
            }
            return;
        }

        // The compression paths report asynchronously: images on the main thread, video from the
        // compressor's listener.
        if (isVideo) {
            compressVideoFiles(context, uriList.get(0), callback);
        } else {
            compressImageFiles(context, uriList, callback);
        }
    }

    private static List<File> copyFileToTempDir(Context context, List<Uri> uriList) {
        List<File> copyTmpList = new ArrayList<>();
        for (Uri uri : uriList) {
            String fileName = baseFileName(Utils.getRealFileNameFromUri(uri));
            File copyTmp = new File(FileUtils.getTempFileDir(context), fileName);
            try {
                if (copyTmp.exists()) {
                    if (!Uri.fromFile(copyTmp).equals(uri)) {
                        // 目标数据不一样 才需要重新拷贝数据
                        copyTmp.delete();
                        FileUtils.writeFile(copyTmp, context.getContentResolver().openInputStream(uri));
                    }
                } else {
                    FileUtils.writeFile(copyTmp, context.getContentResolver().openInputStream(uri));
                }
                if (copyTmp.exists()) {
                    copyTmpList.add(copyTmp);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return copyTmpList;
    }

    /**
     * Backslashes are turned into slashes so either separator is stripped, keeping only the last
     * path segment: a\b\c.jpg gives c.jpg. A bare . or .. would name the temp directory or its
     * parent, so it gets a leading underscore and stays a plain file name inside it.
     */
    private static String baseFileName(String fileName) {
        String name = new File(fileName.replace('\\', '/')).getName();
        if (name.equals(".") || name.equals("..")) {
            return "_" + name;
        }
        return name;
    }

    /**
     * pictureOk carries a list of images and videoOk a single file; error carries a Throwable
     * whose message names the step that failed.
     */
    public interface Callback {
        void pictureOk(List<File> files);

        void videoOk(File file);

        void error(Throwable throwable);
    }

}
