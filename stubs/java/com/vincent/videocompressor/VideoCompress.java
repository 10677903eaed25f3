// Stand-in for VideoCompress (com.vincent.videocompressor, a modified fork, not served): copies the video, no transcoding.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * preWork runs first on the worker thread (it may fill the source file), then the source is
 * copied to the destination; onStart, onProgress and onSuccess or onFail arrive on the main
 * thread.
 */
public final class VideoCompress {

    private VideoCompress() {
    }

    public static void compressVideoExact(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.preWork();
                main.post(listener::onStart);
                boolean ok;
                try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    ok = true;
                } catch (IOException e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onProgress(100f);
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    public interface CompressListener {
        void preWork();

        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }
}
