/*
 * Shows a titled vertical list of attached files, each row with an icon chosen from the file name,
 * the name itself and a delete icon. mFiles backs the adapter and holds every shown file.
 * mDocumentFiles and mMediaFiles record which of those files came in as documents and which as
 * media, so a deletion can be reported with its kind. Files enter through addDocuments,
 * addMediaFiles or setFiles, and tapping a row passes the file to Utils.clickAttachFileEvent.
 * Deleting a row removes the file from mFiles and from its kind list, then calls the remove
 * listener with 0 for a document or 1 for media.
 */
package com.welranex.nques.question.meet.create.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.Utils;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.RecyclerViewHelper.BindViewHolderProxy;
import com.welranex.widget.recyclerview.RecyclerViewHelper.Counter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexAdapter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FileContainerView extends FrameLayout {

    /**
     * 列表
     */
    private RecyclerView mRvFile;
    /**
     * 列表内容
     */
    private ArrayList<RemoteFile> mFiles;
    /**
     * 列表内容中的文档类型资料
     */
    private ArrayList<RemoteFile> mDocumentFiles;
    /**
     * 列表内容中的媒体类型资料
     */
    private ArrayList<RemoteFile> mMediaFiles;
    /**
     * 列表内容中删除的文档文件
     */
    private ArrayList<RemoteFile> mDeleteDocumentFiles = new ArrayList<>();
    /**
     * 列表内容中删除的媒体文件
     */
    private ArrayList<RemoteFile> mDeleteMediaFiles = new ArrayList<>();

    /**
     * 列表Adapter
     */
    private WelranexAdapter mAdapter;

    /**
     * value title
     */
    private TextView mTvName;
    /**
     * title icon
     */
    private ImageView mIvIcon;

    /**
     * type is 1 for a file removed from the media list and 0 for a file removed from the document
     * list.
     */
    public interface OnRemoveFileListener {
        void onRemove(int type, RemoteFile file);
    }

    private OnRemoveFileListener mOnRemoveFileListener;

    public FileContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public FileContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FileContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the lists and the adapter exist before any setter runs.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View file_container_view = inflater.inflate(R.layout.nq_item_create_meet_choose_file_container_view, this);

        mFiles = new ArrayList<>();
        mDocumentFiles = new ArrayList<>();
        mMediaFiles = new ArrayList<>();
        mRvFile = file_container_view.findViewById(R.id.rv_file);
        // The Counter ties the row count to mFiles.size(), so mFiles alone decides what is shown.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvFile, RecyclerView.VERTICAL, R.layout.nq_item_create_meet_file, new Counter() {
            @Override
            public int size() {
                return mFiles.size();
            }
        }, 0, 0, new BindViewHolderProxy() {
            @Override
            public void onBindView(int position, WelranexViewHolder holder) {

                ImageView ivIcon = holder.findView(R.id.iv_icon);
                TextView tvFileName = holder.findView(R.id.tv_file_name);
                ImageView ivDelete = holder.findView(R.id.iv_delete_file);

                RemoteFile file = mFiles.get(position);
                // Utils.getIconRes picks the row icon from the file name.
                ivIcon.setImageResource(Utils.getIconRes(file.getFileName()));
                tvFileName.setText(file.getFileName());

                // The last row shows bottom_line02 and the others show bottom_line01. Each
                // notifyDataSetChanged rebinds all rows, so the divider follows the new last row.
                if (position == mAdapter.getItemCount() - 1) {
                    holder.findView(R.id.bottom_line01).setVisibility(GONE);
                    holder.findView(R.id.bottom_line02).setVisibility(VISIBLE);
                } else {
                    holder.findView(R.id.bottom_line01).setVisibility(VISIBLE);
                    holder.findView(R.id.bottom_line02).setVisibility(GONE);
                }

                ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the bound position, then drops the same object from whichever
                        // kind list holds it. ArrayList.remove(Object) matches with equals,
                        // removes the first match and returns true only when one was found. That
                        // result decides the type passed to the listener.
                        RemoteFile removeFile = mFiles.remove(position);
                        if (mMediaFiles.remove(removeFile)) {
                            mOnRemoveFileListener.onRemove(1, removeFile);
                        }
                        if (mDocumentFiles.remove(removeFile)) {
                            mOnRemoveFileListener.onRemove(0, removeFile);
                        }
                        // The full refresh rebinds every row, so positions captured for later
                        // clicks match the shortened list.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The view's context is cast to Activity, so taps only work when this view is
                // created with an Activity context.
                Utils.clickAttachFileEvent((Activity) getContext(), mFiles.get(position));
            }
        });
        // Turns off the list's own nested scrolling so it moves with its scrolling parent.
        mRvFile.setNestedScrollingEnabled(false);
        mTvName = file_container_view.findViewById(R.id.tv_name);
        mIvIcon = file_container_view.findViewById(R.id.iv_icon);
    }

    /**
     * 设置文本
     */
    public void setText(String text) {
        mTvName.setText(text);
    }

    /**
     * 设置图标
     */
    public void setIcon(@DrawableRes int res) {
        mIvIcon.setImageResource(res);
    }

    /**
     * 增加文档类型的资料
     */
    public void addDocuments(List<RemoteFile> files) {
        // A null list is ignored; otherwise the files are appended to both mFiles and
        // mDocumentFiles.
        if (files == null) {
            return;
        }

        this.mFiles.addAll(files);
        this.mDocumentFiles.addAll(files);

        refresh();
    }

    /**
     * 增加媒体类型的资料
     */
    public void addMediaFiles(List<RemoteFile> files) {
        // Works like addDocuments, but records the files in mMediaFiles.
        if (files == null) {
            return;
        }

        this.mFiles.addAll(files);
        this.mMediaFiles.addAll(files);

        refresh();
    }

    /**
     * 删除files的所有内容，并将documentFiles和mediaFiles的内容填充给files
     */
    public void setFiles(List<RemoteFile> documentFiles, List<RemoteFile> mediaFiles) {
        // Rebuilds mFiles with documents first, then media. With 2 documents and 1 media file, the
        // rows are doc, doc, media. Either argument may be null and is then treated as empty.
        mFiles.clear();
        if (documentFiles != null) {
            mFiles.addAll(documentFiles);
        }

        if (mediaFiles != null) {
            mFiles.addAll(mediaFiles);
        }

        mDocumentFiles.clear();
        if (documentFiles != null) {
            mDocumentFiles.addAll(documentFiles);
        }

        mMediaFiles.clear();
        if (mediaFiles != null) {
            mMediaFiles.addAll(mediaFiles);
        }

        refresh();
    }

    /**
     * Returns the live combined list, not a copy; the two kind getters below also return their
     * live lists.
     */
    public List<RemoteFile> getValue() {
        return mFiles;
    }

    public ArrayList<RemoteFile> getDocumentFiles() {
        return mDocumentFiles;
    }

    public ArrayList<RemoteFile> getMediaFiles() {
        return mMediaFiles;
    }

    public void setOnRemoveFileListener(OnRemoveFileListener listener) {
        this.mOnRemoveFileListener = listener;
    }

    /**
     * Redraws every row from the current lists.
     */
    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }
}
