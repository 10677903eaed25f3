/*
 * Shows per-file upload progress on top of the document list it inherits, reading two maps keyed
 * by upload id that the owner shares through setUploadTaskQueue. On each bind it finds a file's
 * upload id by scanning the map for the same RemoteFile instance and looks up that id's
 * percentage. It then shows either the percentage or the remove button, never both.
 */
package com.welranex.nques.question.meet.create.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgendaCreateAddDocAdapter extends MeetCreateAddDocAdapter {

    // 用来渲染
    private Map<Long, RemoteFile> mUploadFiles = new HashMap<>();
    private Map<Long, Integer> mUploadFilesProgress = new HashMap<>();

    /**
     * Keeps the caller's map objects rather than copies, so progress written into them later shows
     * up on the next bind.
     */
    public void setUploadTaskQueue(Map<Long, RemoteFile> uploadFiles, Map<Long, Integer> uploadFilesProgress) {
        mUploadFiles = uploadFiles;
        mUploadFilesProgress = uploadFilesProgress;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored and every partial update becomes a full bind, so the superclass's
        // single shared progress value is never used here.
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RemoteFile remoteFile = docList.get(position);
        long uploadId = getUploadId(remoteFile);
        Integer progress = mUploadFilesProgress.get(uploadId);

        AddDocItemHolder docItemHolder = (AddDocItemHolder) holder;
        // For example, 42 shows "42%" with remove hidden, and 100 or more hides the text. No entry
        // hides the text too.
        if (progress != null) {
            docItemHolder.tv_progress
                    .setText((progress >= 100) ? String.format("%1s%%", new Integer(100).toString()) : String.format("%1s%%", progress.toString()));
            docItemHolder.tv_progress.setVisibility((progress >= 100) ? View.GONE : View.VISIBLE);
        } else {
            docItemHolder.tv_progress.setVisibility(View.GONE);
        }
        // This replaces the id-based remove visibility set by super: the remove button is shown
        // exactly when the progress text is hidden.
        if (docItemHolder.tv_progress.getVisibility() == View.GONE || docItemHolder.tv_progress.getVisibility() == View.INVISIBLE) {
            docItemHolder.iv_doc_remove.setVisibility(View.VISIBLE);
        } else {
            docItemHolder.iv_doc_remove.setVisibility(View.GONE);
        }
    }

    private long getUploadId(RemoteFile remoteFile) {
        if (mUploadFiles == null || mUploadFiles.isEmpty()) {
            return -1;
        }
        Set<Map.Entry<Long, RemoteFile>> entries = mUploadFiles.entrySet();
        for (Map.Entry<Long, RemoteFile> entry : entries) {
            // Matches by reference, not equals; -1 comes back for an unqueued file or for null or
            // empty maps.
            if (entry.getValue() == remoteFile) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
