/*
 * Starts from go(), which passes a title and a document URL as extras, and onCreate sets up the
 * title bar and a vertical list before calling download(). When the download succeeds, the file is
 * opened into a PdfRenderer and the list adapter then renders one page per row. A failed download
 * shows the network-error state, whose retry runs download() again. A file that cannot be opened
 * shows the plain error state with no retry. The descriptor and renderer opened in open() stay in
 * fields until onDestroy closes them.
 */
package com.welranex.widget.pdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.context.CoreActivity;
import com.welranex.core.download.DownloadManager;
import com.welranex.widget.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF document from a URL: downloads it, then draws each page at the screen's width, one
 * under the other.
 */
public class PdfReadActivity extends CoreActivity {

    private ViewController mViewController;
    private RecyclerView mRecyclerView;
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;

    public static void go(Activity activity, String name, String url) {
        Intent intent = new Intent(activity, PdfReadActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_component_activity_pdf_read);
        TitleBar.init(this, R.id.title_bar, getIntent().getStringExtra("name"));
        mViewController = findViewById(R.id.view_controller);
        mRecyclerView = findViewById(R.id.rv_pdf_pages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        download();
    }

    private void download() {
        mViewController.load();
        DownloadManager.getInstance().download(this, getIntent().getStringExtra("url"), new DownloadManager.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(File out) {
                // The download can finish after the screen has been destroyed, and its views are
                // not touched in that case.
                if (!isDestroyed()) {
                    open(out);
                }
            }

            @Override
            public void onFailure() {
                if (!isDestroyed()) {
                    mViewController.networkError(new ViewController.OnRefreshListener() {
                        @Override
                        public void refresh() {
                            download();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void open(File file) {
        try {
            // The descriptor must stay open while the renderer reads from it, so both are kept
            // until onDestroy.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException | SecurityException e) {
            mViewController.error();
            return;
        }
        // The adapter is attached only after mRenderer exists, because its count and its binding
        // read mRenderer without a null check.
        mRecyclerView.setAdapter(new PageAdapter());
        mViewController.show();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // a gap between the pages
            params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(params);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PdfRenderer.Page page = mRenderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Keeps the page's aspect ratio at screen width, e.g. a 612×792 page on a 1080 px
            // screen gives 1080×792/612 = 1397 px; both max(1, …) calls guard against a zero-sized
            // page.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A new bitmap is transparent, so pages that paint no background of their own show on
            // white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Must be closed before another page is opened, since PdfRenderer allows only one open
            // page at a time.
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return mRenderer.getPageCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The renderer is closed before the descriptor it reads from; either one may be null
            // if the download or the opening did not finish.
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException ignore) {
        }
    }
}
