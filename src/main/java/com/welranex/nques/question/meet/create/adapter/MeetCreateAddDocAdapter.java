/*
 * Backs a list of attached documents, each row showing the file name, a type icon and either an
 * upload percentage or a remove button. The list is created lazily on the first add;
 * notifyUploadProgress, notifyUploadFail and update all act on its last entry. A single
 * uploadProgress value serves every row: payload binds refresh only the progress views, while full
 * binds choose between progress and remove by whether the file has an id yet.
 */
package com.welranex.nques.question.meet.create.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.ProxyApplication;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.question.R;

import java.util.ArrayList;
import java.util.List;

public class MeetCreateAddDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first add; protected so subclasses read it at bind time.
     */
    protected List<RemoteFile> docList;
    /**
     * One percentage shared by all rows, not stored per file.
     */
    private int uploadProgress;
    private AddDocOperationListener operationListener;

    /**
     * Returns the live list, so callers that change it must notify the adapter themselves.
     */
    public List<RemoteFile> getDocList() {
        return docList;
    }

    /**
     * Replaces the last entry with the first element of uploadFileList; further elements are
     * ignored, and null or empty input changes nothing.
     */
    public void update(List<RemoteFile> uploadFileList) {
        if (DataUtils.isEmpty(uploadFileList)) {
            return;
        }
        if (docList == null) {
            docList = new ArrayList<>();
        }
        docList.set(getRealItemCount() - 1, uploadFileList.get(0));
        notifyDataSetChanged();
    }

    /**
     * Appends every element of addList; null is ignored, while an empty list only triggers a
     * rebind.
     */
    public void notifyDocsAdd(List<RemoteFile> addList) {
        if (addList == null) {
            return;
        }
        if (docList == null) {
            docList = new ArrayList<>();
        }
        docList.addAll(addList);
        notifyDataSetChanged();
    }

    /**
     * The non-empty payload routes this to the three-argument bind, which touches only the
     * progress views of the last row. For example, 100 hides the percentage and shows remove,
     * while 99 shows "99%".
     */
    public void notifyUploadProgress(int progress) {
        uploadProgress = progress;
        notifyItemChanged(getRealItemCount() - 1, "playloads");
    }

    /**
     * Drops the last entry; does nothing when the list is empty or null.
     */
    public void notifyUploadFail() {
        if (DataUtils.isEmpty(docList)) {
            return;
        }
        docList.remove(docList.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Returns the removed file, or null when the list is empty or the index is out of range, since
     * the thrown exception is caught. The delete listener is not called.
     */
    public RemoteFile removeDocByPosition(int position_del) {
        try {
            if (DataUtils.isEmpty(docList)) {
                return null;
            }
            RemoteFile entity = docList.remove(position_del);
            notifyDataSetChanged();
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Equals getItemCount here, as this list has no extra cells.
     */
    public int getRealItemCount() {
        return DataUtils.getSize(docList);
    }

    /**
     * Exact, case-sensitive name match against each listed file; an empty name or list returns
     * false.
     */
    public boolean checkAlreadyUploadFile(String fileName) {
        if (TextUtils.isEmpty(fileName) || DataUtils.isEmpty(docList)) {
            return false;
        }
        for (RemoteFile remoteFile : docList) {
            if (TextUtils.equals(fileName, remoteFile.getFileName())) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddDocItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_item_meet_add_docs_doc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, whatever its value, takes the progress-only path.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            final AddDocItemHolder docsItemHolder = (AddDocItemHolder) holder;
            docsItemHolder.tv_progress.setText(String.format("%1s%%", uploadProgress));
            docsItemHolder.tv_progress.setVisibility(100 == uploadProgress ? View.GONE : View.VISIBLE);
            docsItemHolder.iv_doc_remove.setVisibility(100 == uploadProgress ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        handleNormalDocItem((AddDocItemHolder) holder, position);
    }

    /*处理文档item，设置名字和图标类型*/
    private void handleNormalDocItem(AddDocItemHolder holder, final int position) {
        RemoteFile item = docList.get(position);
        holder.tv_doc_name.setText(item.getFileName());
        // The click captures this bind's position, which stays right because every list change
        // here calls notifyDataSetChanged.
        holder.iv_doc_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.deleteDoc(position);
                }
            }
        });
        holder.iv_doc_type.setImageResource(Utils.getIconRes(item.getFileName()));
        holder.tv_progress.setText(String.format("%1s%%", uploadProgress));
        // A file without an id counts as still uploading: it shows the shared percentage and hides
        // remove. Once it has an id, only the remove button shows.
        holder.tv_progress.setVisibility(TextUtils.isEmpty(item.getId()) ? View.VISIBLE : View.GONE);
        holder.iv_doc_remove.setVisibility(TextUtils.isEmpty(item.getId()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return DataUtils.getSize(docList);
    }

    public void setOperationListener(AddDocOperationListener listener) {
        operationListener = listener;
    }

    public interface AddDocOperationListener {

        void deleteDoc(int position);

        void viewDoc(RemoteFile remoteFile);
    }

    static class AddDocItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout root_layout;
        public ImageView iv_doc_type;
        public TextView tv_doc_name;
        public ImageView iv_doc_remove;
        public TextView tv_progress;

        public AddDocItemHolder(View view) {
            super(view);
            root_layout = view.findViewById(R.id.root_layout);
            // Each row gets its rounded light background and underlined name once, at creation.
            root_layout.setBackground(ViewUtils.getRectBgDrawable(ProxyApplication.get(), 0xfff0f3f6, 4, 0, 0));
            iv_doc_type = view.findViewById(R.id.iv_doc_type);
            tv_doc_name = view.findViewById(R.id.tv_doc_name);
            tv_doc_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            iv_doc_remove = view.findViewById(R.id.iv_doc_remove);
            tv_progress = view.findViewById(R.id.tv_progress);
        }
    }
}
