/*
 * Uploads files as one multipart form POST and reports the outcome through a Callback on the main
 * thread. upload builds the form from the files and the non-empty parameters and wraps it so each
 * write to the network is counted. start then runs the blocking call on a new thread. A JSON array
 * reply becomes a list of RemoteFile. Progress, success and error all travel as Messages to
 * mHandler, which forwards them to the current mCallback. init must run first to set the URL and
 * client.
 */
package com.welranex.core.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welranex.core.ProxyApplication;
import com.welranex.core.R;
import com.welranex.core.http.retrofit.interceptor.NQuesHeaderInterceptor;
import com.welranex.core.http.retrofit.interceptor.TokenInterceptor;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传工具类
 *
 */
public class FileUploadKits {

    private OkHttpClient mOkHttpClient;
    private String mServerUrl;
    private static final String TAG = "FileUploadKits";
    private static final int CONNECT_TIMEOUT = 25;
    private static final int READ_TIMEOUT = 25;
    private static final int WRITE_TIMEOUT = 25;
    /**
     * Set on the worker thread just before execute and cleared in its finally block, so cancel can
     * only reach a request that is in flight.
     */
    private Call mCall;
    /**
     * Each upload replaces it. While it is null, mHandler drops every message.
     */
    private Callback mCallback;
    /**
     * Protected, so instances come from subclasses such as NQuesFileUploadKits.
     */
    protected FileUploadKits() {}

    public void init(String serverUrl) {
        mServerUrl = serverUrl;
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        // With retries off, a connection failure ends the call with an IOException, which start
        // reports as an error.
        builder.retryOnConnectionFailure(false);

        // Application interceptors run in the order they are added, so this one sees the request
        // before TokenInterceptor does.
        builder.addInterceptor(new NQuesHeaderInterceptor());
        builder.addInterceptor(new TokenInterceptor());

        mOkHttpClient = builder.build();
    }

    /**
     * 上传单个文件
     * @param file 文件
     * @param params 文件参数
     * @param callback 回调
     */
    protected void upload(File file, Map<String, String> params, Callback callback) {
        this.upload(new File[] {file}, params, callback);
    }

    /**
     * 上传多个文件
     * @param files 文件列表
     * @param params 文件参数
     * @param callback 回调
     */
    protected void upload(File[] files, Map<String, String> params, Callback callback) {
        Log.d(TAG, "Start uploading...");
        this.mCallback = callback;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Each file becomes its own part under the same form field name, so several files share
        // one key.
        for(File file : files) {
            addFormFilePart(builder, file);
        }

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Parameters whose value StringUtils.isEmpty rejects are left out of the form
            // entirely.
            if(!StringUtils.isEmpty(value)) {
                builder.addFormDataPart(key, value);
            }
        }

        MultipartBody body = builder.build();
        Request request = new Request.Builder().url(mServerUrl)
                .post(new InnerRequestBody(body))
                .build();
        // Returns at once; the result arrives later through mHandler.
        start(request);
    }

    private static final String FILE_FORM_DATA_KEY = "files";

    private void addFormFilePart(MultipartBody.Builder builder, File file) {
        // Unknown types go as multipart/form-data, every video type as video/mp4, and every image
        // except GIF as image/jpeg.
        MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(file.getAbsolutePath());
        MediaType mediaType;
        if(mediaFileType == null) {
            mediaType = MediaType.parse("multipart/form-data");
        } else if(MediaFile.isVideoFileType(mediaFileType.fileType)) {
            mediaType = MediaType.parse("video/mp4");

        } else if(MediaFile.isImageFileType(mediaFileType.fileType)) {
            if(mediaFileType.fileType == MediaFile.FILE_TYPE_GIF) {
                mediaType = MediaType.parse("image/gif");
            } else {
                mediaType = MediaType.parse("image/jpeg");
            }
        } else {
            mediaType = MediaType.parse("multipart/form-data");
        }

        RequestBody fileBody = RequestBody.create(mediaType, file);
        builder.addFormDataPart(FILE_FORM_DATA_KEY, file.getName(), fileBody);
    }



    private void start(final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored before execute so that cancel, called from another thread, can abort
                    // this blocking call.
                    mCall = mOkHttpClient.newCall(request);
                    Response response = mCall.execute();
                    ResponseBody responseBody = response.body();
                    List<RemoteFile> remoteFileList = new ArrayList<>();
                    if(response.isSuccessful()) {
                        // A successful reply must be a JSON array of objects that each carry all
                        // eight keys read below. A missing key or a wrong type throws
                        // JSONException, which becomes an error.
                        String responseText = responseBody.string();
                        if(responseText != null && responseText.length() > 0) {
                            JSONArray jsonArray = new JSONArray(responseText);
                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                String id = object.getString("id");
                                long contentLength = object.getLong("contentLength");
                                String contentType = object.getString("contentType");
                                String fileName = object.getString("fileName");
                                String uploadTime = object.getString("uploadTime");
                                String md5 = object.getString("md5");
                                String url = object.getString("url");
                                int index = object.getInt("index");
                                remoteFileList.add(new RemoteFile(id, contentLength, contentType, fileName, uploadTime, md5, url, index));
                            }
                        }

                    } else {
                        // A non-2xx reply is closed unread and leaves the list empty.
                        response.close();
                    }

                    // An empty list counts as failure whatever the cause. An empty body, the text
                    // [] or a 500 status all send the same upload_failed error.
                    if(remoteFileList.size() > 0) {
                        Message message = new Message();
                        message.obj = remoteFileList;
                        message.what = HANDLE_SUCCESS_CODE;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = HANDLE_ERROR_CODE;
                        message.obj = new RuntimeException(ProxyApplication.get().getString(R.string.upload_failed));
                        mHandler.sendMessage(message);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = HANDLE_ERROR_CODE;
                    message.obj = new RuntimeException(ProxyApplication.get().getString(R.string.upload_failed));
                    mHandler.sendMessage(message);
                } finally {
                    // Cleared whether the call succeeded or failed, so a later cancel does
                    // nothing.
                    mCall = null;
                }
            }
        }).start();
    }

    public void cancel() {
        if(mCall != null) {
            // Clearing mCallback makes mHandler ignore any progress, success or error message
            // still queued for this upload.
            mCall.cancel();
            mCall = null;
            mCallback = null;
        }
    }

    private static final int HANDLE_PROGRESS_CODE = 0;
    private static final int HANDLE_SUCCESS_CODE = 1;
    private static final int HANDLE_ERROR_CODE = 2;
    /**
     * Bound to the main looper, so every Callback method runs on the UI thread in the order its
     * messages were sent.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(mCallback == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_PROGRESS_CODE: {
                    Progress progress = (Progress) msg.obj;
                    mCallback.progress(progress.getTotalSize(), progress.getProgress());
                    break;
                }
                case HANDLE_SUCCESS_CODE: {
                    List<RemoteFile> list = (List<RemoteFile>) msg.obj;
                    mCallback.success(list);
                    break;
                }
                case HANDLE_ERROR_CODE: {
                    mCallback.error((Throwable) msg.obj);
                    break;
                }
            }
        }
    };

    /**
     * Forwards the content type and length to the multipart body and counts bytes as they are
     * written.
     */
    private class InnerRequestBody extends RequestBody {



        private RequestBody requestBody;
        public InnerRequestBody(RequestBody body) {
            this.requestBody = body;
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() {
            try {
                return requestBody.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // OkHttp reads -1 as an unknown length, and DelegateSink passes the same value on as
            // the progress total.
            return -1;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Sink delegateSink = null;
            BufferedSink bufferedSink = null;
            try {
                // Every byte of the multipart body passes through DelegateSink before it reaches
                // OkHttp's sink.
                delegateSink = new DelegateSink(sink, contentLength());
                bufferedSink = Okio.buffer(delegateSink);
                requestBody.writeTo(bufferedSink);
                // Flushing the buffer first pushes its remaining bytes through DelegateSink, so
                // they are counted before the delegate flushes the underlying sink.
                bufferedSink.flush();
                delegateSink.flush();
            } finally {
                if(delegateSink != null) {
                    delegateSink.close();
                }

                if(bufferedSink != null) {
                    bufferedSink.close();
                }
            }

        }


        private class DelegateSink extends ForwardingSink {

            public DelegateSink(Sink sink, long totalSize) {
                super(sink);
                this.totalSize = totalSize;
            }

            private long totalSize = 0;

            private long writtenBytes = 0;


            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // A running total across writes. For example, a 20000-byte body written as 8192,
                // 8192 and 3616 bytes reports 8192, then 16384, then 20000.
                writtenBytes += byteCount;
                Message message = new Message();
                message.what = HANDLE_PROGRESS_CODE;
                message.obj = new Progress(totalSize, writtenBytes);
                // Sends one message per write, so a large body posts many progress messages to the
                // main thread.
                mHandler.sendMessage(message);
            }
        }

    }





    public interface Callback {
        /**
         * 成功回调
         * @param nodeList 上传后的远程文件列表
         */
        void success(final List<RemoteFile> nodeList);
        /**
         * Receives the byte total, or -1 when it could not be computed, and the bytes written so
         * far.
         */
        void progress(long totalSize, long progress);
        void error(Throwable error);
    }

    /**
     * Holds one progress reading: the total body size and the bytes written so far.
     */
    public static class Progress {
        private long totalSize;
        private long progress;
        public Progress(long totalSize, long progress) {
            this.totalSize = totalSize;
            this.progress = progress;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }
    }


}
