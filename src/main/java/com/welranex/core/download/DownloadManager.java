/*
 * Downloads a URL into a local storage file with OkHttp and RxJava, and reports to a Callback on
 * the main thread. The request, header parsing, reuse checks and reads run on an IO thread. Each
 * read fills a shared buffer described by a slice on the DownloadTask, and the map step writes
 * that slice to disk and turns it into a running byte count. The same task object carries the
 * response and streams from the emitter to the observer, which closes them when the stream ends.
 */
package com.welranex.core.download;

import android.content.Context;

import com.welranex.core.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownloadManager mInstance;
    /**
     * Static, but assigned only in the private constructor, which getInstance runs at most once,
     * so every download shares one client.
     */
    private static OkHttpClient mOkHttpClient;

    private DownloadManager() {
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        mOkHttpClient = new OkHttpClient.Builder().build();
    }

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Calls come in this order: onStart on the caller's thread, then onProgress on the main thread
     * for each written chunk, then onSuccess or onFailure, then onFinish. A download satisfied by
     * a file already on disk reports no progress.
     */
    public interface Callback {
        void onStart();

        void onProgress(long progress, long total);

        void onSuccess(File out);

        void onFailure();

        void onFinish();
    }

    /**
     * Returns at once, and the work runs on the IO scheduler. The callback may be null, and the
     * download then runs without reporting.
     */
    public void download(final Context context, final String remoteUrl, Callback callback) {

        final DownloadTask task = new DownloadTask(remoteUrl);

        // The IO work holds this reference for the whole download, so the application context is
        // kept instead of the one passed in.
        final Context ctx = context.getApplicationContext();

        if (callback != null) {
            callback.onStart();
        }
        Observable.create(new ObservableOnSubscribe<DownloadTask>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadTask> emitter) throws Exception {

                Request request = new Request.Builder().get()
                        .url(task.getRemoteUrl())
                        .build();
                // This is a blocking call, which is why subscribeOn puts this body on an IO
                // thread.
                Response response = mOkHttpClient.newCall(request).execute();
                // Held by the task from here on, so closeStreams closes it however the download ends.
                task.setResponse(response);
                if (!response.isSuccessful()) {
                    emitter.onError(new Throwable());
                    return;
                }

                // A missing Content-Length becomes 0, which passes the space check and matches any
                // empty file on disk. A non-numeric value makes parseLong throw, and
                // Observable.create turns that into onError.
                String fileSizeText = response.header("Content-Length", "0");
                String contentDisposition = response.header("Content-Disposition", "");

                long fileSize = Long.parseLong(fileSizeText);

                // Null when the header has no filename*=UTF-8'' parameter, or when the decoded
                // name ends in an empty, '.' or '..' segment.
                String originName = getFileNameFromContentDisposition(contentDisposition);
                File pathFile = FileUtils.newStorageFile(ctx, originName);
                if (pathFile == null) {
                    emitter.onError(new Throwable());
                    return;
                }

                // An existing file of exactly the expected length counts as already downloaded and
                // completes without reading the body. A file of any other length is deleted and
                // fetched again.
                if (pathFile.exists()) {
                    if (pathFile.length() == fileSize) {
                        task.setFileSize(fileSize);
                        task.setFile(pathFile);
                        task.setParentPath(pathFile.getPath());
                        task.setFileName(pathFile.getName());
                        emitter.onComplete();
                        return;
                    } else {
                        pathFile.delete();
                    }
                }

                // reuse an identical file already downloaded into a sibling directory
                List<File> files = new ArrayList<>();
                // Searches from the target's grandparent, so files under the target directory's
                // siblings are candidates.
                FileUtils.findFileByNameAndLength(files, pathFile.getParentFile().getParentFile(), pathFile.getName(), fileSize);

                for (File f : files) {
                    // Skips the target's own directory and re-checks name and length before
                    // copying.
                    if (!f.getParent().equals(pathFile.getParent()) && f.getName().equals(pathFile.getName()) && f.length() == fileSize) {
                        FileUtils.copyFile(f, pathFile);
                        // Copy success is judged only by the target existing. Otherwise the next
                        // candidate is tried, and if none works the body is downloaded.
                        if (pathFile.exists()) {
                            task.setFileSize(fileSize);
                            task.setFile(pathFile);
                            task.setParentPath(pathFile.getPath());
                            task.setFileName(pathFile.getName());
                            emitter.onComplete();
                            return;
                        }
                    }
                }

                if (!pathFile.createNewFile()) {
                    emitter.onError(new Throwable());
                    return;
                }

                if (!FileUtils.hasEnoughSpace(pathFile, fileSize)) {
                    emitter.onError(new Throwable("Not enough space!"));
                    return;
                }

                OutputStream outputStream = new FileOutputStream(pathFile);
                InputStream inputStream = response.body().byteStream();
                // One 8 KB array is reused for every read.
                byte[] bytes = new byte[8 * 1024];

                task.setInputStream(inputStream);
                task.setOutputStream(outputStream);
                task.setProgress(0);
                task.setFileSize(fileSize);
                task.setFile(pathFile);
                task.setParentPath(pathFile.getPath());
                task.setFileName(pathFile.getName());
                // The first emission carries no slice, so map returns progress 0 and the callback
                // sees onProgress(0, total) before any bytes arrive.
                emitter.onNext(task);

                int count;
                // Reusing the array works because map runs synchronously on this IO thread inside
                // onNext. Each chunk is written before the next read overwrites the array, so an
                // observeOn placed before map would break this.
                while (!emitter.isDisposed() && (count = inputStream.read(bytes, 0, bytes.length)) != -1) {
                    DownloadTask.Slice slice = task.getSlice();
                    if (slice == null) {
                        slice = new DownloadTask.Slice();
                        task.setSlice(slice);
                    }
                    slice.setBuffer(bytes);
                    slice.setOffset(0);
                    slice.setCount(count);
                    emitter.onNext(task);
                }

                // The output stream stays open until the observer's onComplete calls closeStreams.
                emitter.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())//IO线程中
                .map(new Function<DownloadTask, Long>() {
                    @Override
                    public Long apply(DownloadTask task) throws Exception {

                        // Returns the running total. For example, reads of 8192, 8192 and 1000
                        // bytes give 8192, 16384 and 17384. Offset is always 0 here, so count -
                        // offset equals count.
                        long progress = task.getProgress();
                        if (task.slice == null) {
                            return progress;
                        }
                        byte[] buffer = task.getSlice().getBuffer();
                        int offset = task.getSlice().getOffset();
                        int count = task.getSlice().getCount();
                        task.getOutputStream().write(buffer, offset, count);
                        task.setProgress(progress += count - offset);
                        return progress;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long progress) {
                        if (callback == null) {
                            return;
                        }

                        if (task == null) {
                            return;
                        }

                        // Runs on the main thread because of observeOn. The total is the
                        // Content-Length value and can be 0.
                        callback.onProgress(progress, task.getFileSize());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes whatever the emitter opened, including the response held after a
                        // non-successful status.
                        closeStreams(task);
                        if (callback != null) {
                            callback.onFailure();
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (verify()) {
                            if (callback != null) {
                                callback.onSuccess(task.getFile());
                            }
                        } else {
                            onError(new Throwable(""));
                        }
                        // The streams are closed only after onSuccess has been called.
                        closeStreams(task);
                        // Drops the slice and its reference to the shared read buffer. Tasks that
                        // completed early never had a slice.
                        if (task.slice != null) {
                            task.slice.buffer = null;
                            task.slice.count = 0;
                            task.slice.offset = 0;
                            task.slice = null;
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Reads only the filename*=UTF-8''value form, so a plain filename= parameter yields null. For
     * example, "attachment; filename*=UTF-8''a%20b.pdf" finds the prefix and skips its 17
     * characters to 'a'. It then scans to the next ';' and decodes "a%20b.pdf" to "a b.pdf".
     */
    private String getFileNameFromContentDisposition(String cd) {
        int indexOf = cd.indexOf("filename*=UTF-8''");
        if (indexOf < 0) {
            return null;
        }
        // The appended ';' gives the scan a terminator when the value is the last parameter.
        String sub = cd + ";";
        indexOf += 17;
        int end = indexOf;
        int last = end;
        while (true) {
            if (end >= sub.length()) {
                end = last;
                break;
            }
            if (sub.charAt(end) == ';') {
                break;
            }
            last = end;
            ++end;
        }
        String fileName = sub.substring(indexOf, end);
        try {
            // URLDecoder also turns '+' into a space. Malformed % escapes throw
            // IllegalArgumentException, which is not caught here and reaches the emitter as an
            // error.
            return lastPathSegment(URLDecoder.decode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Keeps only the text after the last '/' or '\', which drops any directory part of the decoded
     * name. For example, "x/../y.pdf" becomes "y.pdf", and "a/.." becomes null.
     */
    private String lastPathSegment(String name) {
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String segment = name.substring(separator + 1);
        if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
            return null;
        }
        return segment;
    }

    private boolean verify() {
        return true;
    }

    /**
     * Nulls each field after closing it, so a second call does nothing. An IOException from the
     * output stream is only printed and does not stop the response from closing. Closing an OkHttp
     * response also closes its body stream, so inputStream is only cleared.
     */
    private void closeStreams(DownloadTask task) {
        try {
            if (task.outputStream != null) {
                task.outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        task.outputStream = null;
        if (task.response != null) {
            task.response.close();
            task.response = null;
        }
        task.inputStream = null;
    }

    /**
     * Mutable state for one download, shared by the emitter, the map step and the observer. The
     * outer class reads and clears its private fields directly.
     */
    public static class DownloadTask {

        private String remoteUrl;
        private String parentPath;
        /**
         * Bytes written so far, updated only by the map step.
         */
        private long progress;
        private long fileSize;
        private Response response;
        private File file;
        private Slice slice;
        private InputStream inputStream;
        private OutputStream outputStream;
        private String fileName;

        public DownloadTask(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public void setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        private String getParentPath() {
            return parentPath;
        }

        private void setParentPath(String parentPath) {
            this.parentPath = parentPath;
        }

        private long getProgress() {
            return progress;
        }

        private void setProgress(long progress) {
            this.progress = progress;
        }

        private long getFileSize() {
            return fileSize;
        }

        private void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        private Response getResponse() {
            return response;
        }

        private void setResponse(Response response) {
            this.response = response;
        }

        private File getFile() {
            return file;
        }

        private void setFile(File file) {
            this.file = file;
        }

        private Slice getSlice() {
            return slice;
        }

        private void setSlice(Slice slice) {
            this.slice = slice;
        }

        private InputStream getInputStream() {
            return inputStream;
        }

        private void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        private OutputStream getOutputStream() {
            return outputStream;
        }

        private void setOutputStream(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        private String getFileName() {
            return fileName;
        }

        private void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Marks the range of the buffer to write, from offset for count bytes.
         */
        private static class Slice {
            private byte[] buffer;
            private int offset;
            private int count;

            public byte[] getBuffer() {
                return buffer;
            }

            public void setBuffer(byte[] buffer) {
                this.buffer = buffer;
            }

            public int getOffset() {
                return offset;
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }
}
