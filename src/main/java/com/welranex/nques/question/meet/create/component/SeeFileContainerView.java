/*
 * Shows a titled, vertical list of remote files and opens them when tapped. Callers fill it with
 * addDocuments, addMediaFiles or setFiles. Each of these keeps the combined list mFiles, which the
 * adapter counts and binds, plus a separate document list and media list. A tap on a file whose
 * name maps to an image or video type opens WatchMediaActivity over every image and video in
 * mFiles. Any other file goes to Utils.clickAttachFileEvent. The view's context must be an
 * Activity, because the click handler casts it to one.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.MediaFile;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.Utils;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SeeFileContainerView extends FrameLayout {
    private ImageView             mIvIcon;
    private TextView              mTvName;
    private RecyclerView          mRvFile;
    private RecyclerViewHelper.WelranexAdapter mAdapter;
    /**
     * Combined list in insertion order; the adapter's count and bind, and every click position,
     * index into this list.
     */
    private ArrayList<RemoteFile> mFiles;
    /**
     * Holds only what came in through addDocuments or the document half of setFiles; the caller
     * decides which group a file goes into, not its file type.
     */
    private ArrayList<RemoteFile> mDocumentFiles;
    /**
     * Filled only through addMediaFiles or the media half of setFiles, in parallel with mFiles.
     */
    private ArrayList<RemoteFile> mMediaFiles;
    private OnRemoveFileListener mOnRemoveFileListener;
    
    public SeeFileContainerView(@NonNull Context context) {
        super(context);
        init();
    }
    
    public SeeFileContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SeeFileContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * The lists are created before the adapter is built, because the adapter's Counter and binder
     * read mFiles.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nq_item_create_meet_choose_file_container_view, this);
        mFiles = new ArrayList<>();
        mDocumentFiles = new ArrayList<>();
        mMediaFiles = new ArrayList<>();
        
        mRvFile = view.findViewById(R.id.rv_file);
        // The Counter returns the live size of mFiles, so after a list change the adapter picks up
        // the new count once it is notified.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvFile, RecyclerView.VERTICAL,
                R.layout.nq_item_see_meet_file, new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        return mFiles.size();
                    }
                }, 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        ImageView ivIcon = holder.findView(R.id.iv_icon);
                        TextView tvFileName = holder.findView(R.id.tv_file_name);
                    
                        RemoteFile file = mFiles.get(position);
                        // Both the icon and the label come from the file name alone; the URL plays
                        // no part in binding.
                        ivIcon.setImageResource(Utils.getIconRes(file.getFileName()));
                        tvFileName.setText(file.getFileName());
                    }
                });
        // 显示图片和视频
        mAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter position indexes mFiles directly, because the adapter binds mFiles
                // one row per entry.
                RemoteFile clickMediaFile = mFiles.get(position);
                WatchMediaActivity.MediaRes clickMediaRes = getMediaFileFromRemoteFile(clickMediaFile);
                if (clickMediaRes != null) {
                    // 当前点击的是图片或视频
                    List<WatchMediaActivity.MediaRes> mediaFiles = new ArrayList<>();
                    // For example, with mFiles = [a.pdf, b.jpg, c.mp4], tapping c.mp4 (position 2)
                    // builds [b.jpg, c.mp4] and opens at index 1; non-media entries are skipped,
                    // so the start index can be lower than the position.
                    for (RemoteFile mediaFile : mFiles) {
                        // 点击的文件直接使用已解析的结果
                        if (clickMediaFile.equals(mediaFile)) {
                            mediaFiles.add(clickMediaRes);
                        } else {
                            WatchMediaActivity.MediaRes mediaRes = getMediaFileFromRemoteFile(mediaFile);
                            if (mediaRes != null) {
                                mediaFiles.add(mediaRes);
                            }
                        }
                    }
                    // The cast throws ClassCastException if the view was inflated with a context
                    // that is not an Activity.
                    WatchMediaActivity.go((Activity) getContext(),
                            mediaFiles, mediaFiles.indexOf(clickMediaRes));
                } else {
                    // Files whose names are not image or video types take this path.
                    Utils.clickAttachFileEvent((Activity) getContext(), mFiles.get(position));
                }
            }
        });
        // Stops this RecyclerView from taking part in nested scrolling with an enclosing scrolling
        // parent.
        mRvFile.setNestedScrollingEnabled(false);
        mTvName = view.findViewById(R.id.tv_name);
        mIvIcon = view.findViewById(R.id.iv_icon);
    }
    
    /**
     * Classifies by file name through MediaFile.getFileType. It returns null when the type is
     * unknown or is neither image nor video, and otherwise a MediaRes with only its type and
     * remote URL set.
     */
    private WatchMediaActivity.MediaRes getMediaFileFromRemoteFile(RemoteFile remoteFile) {
        String filename = remoteFile.getFileName();
        String fileRemoteUrl = remoteFile.getUrl();
        MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(filename);
        if (mediaFileType != null) {
            
            int fileType = mediaFileType.fileType;
            if (MediaFile.isImageFileType(fileType) || MediaFile.isVideoFileType(fileType)) {
                // 图片为 1，视频为 2
                int type;
                if (MediaFile.isImageFileType(fileType)) {
                    type = WatchMediaActivity.MediaRes.Picture_Type;
                } else {
                    type = WatchMediaActivity.MediaRes.Video_Type;
                }
                WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
                mediaRes.setType(type);
                mediaRes.setRemotePath(fileRemoteUrl);
                return mediaRes;
            }
        }
        return null;
    }
    
    public void setText(String text) {
        mTvName.setText(text);
    }
    
    public void setIcon(int icon) {
        mIvIcon.setImageResource(icon);
    }
    
    /**
     * A null list is ignored. Entries are appended without a duplicate check, so mFiles
     * interleaves documents and media in the order the add calls were made.
     */
    public void addDocuments(List<RemoteFile> files) {
        if (files == null) {
            return;
        }
        mFiles.addAll(files);
        mDocumentFiles.addAll(files);
        refresh();
    }
    
    public void addMediaFiles(List<RemoteFile> files) {
        if (files == null) {
            return;
        }
        mFiles.addAll(files);
        mMediaFiles.addAll(files);
        refresh();
    }
    
    /**
     * Replaces all three lists. A null argument leaves that group empty, and mFiles always holds
     * the documents first, then the media.
     */
    public void setFiles(List<RemoteFile> documentFiles, List<RemoteFile> mediaFiles) {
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
     * The adapter is not notified here, so refresh() must follow for the list on screen to match.
     */
    public void clear() {
        mFiles.clear();
        mDocumentFiles.clear();
        mMediaFiles.clear();
    }
    
    /**
     * Returns the live list rather than a copy, so changes made by the caller show on screen after
     * refresh().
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
    
    public void setOnRemoveFileListener(OnRemoveFileListener onRemoveFileListener) {
        mOnRemoveFileListener = onRemoveFileListener;
    }
    
    /**
     * Rebinds every row. Each add and set method calls it; clear() does not.
     */
    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Callback type taking the row position and the file it refers to.
     */
    public interface OnRemoveFileListener {
        void onRemove(int position, RemoteFile removeFile);
    }
    
}
