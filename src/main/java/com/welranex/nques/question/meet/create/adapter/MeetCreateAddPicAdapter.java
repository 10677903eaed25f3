/*
 * Backs a picture and video picker grid holding selected files, plus a trailing add cell while
 * fewer than MAX_COUNT are held. View type 0 is the add cell and 1 a media cell; getItemCount and
 * getItemViewType together decide where the add cell goes. Taps on the add cell, on a media cell
 * and on its remove icon go to an AddImageOperationListener. A removal also tells the listener
 * which file was dropped.
 */
package com.welranex.nques.question.meet.create.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;

import java.util.ArrayList;
import java.util.List;

public class MeetCreateAddPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The add cell disappears once this many files are held.
     */
    private final int MAX_COUNT = 9;

    private List<RemoteFile> picList;
    private AddImageOperationListener operationListener;

    /**
     * @description:获取图片列表（包含还没有分配唯一id的空间和去除空items）
     */
    public List<RemoteFile> getPicList() {
        return picList;
    }

    /**
     * Appends without capping at MAX_COUNT; null or empty input is ignored.
     */
    public void notifyPicsAdd(List<RemoteFile> addList) {
        if (DataUtils.isEmpty(addList)) {
            return;
        }
        if (picList == null) {
            picList = new ArrayList<>();
        }
        picList.addAll(addList);
        notifyDataSetChanged();
    }

    /**
     * Removes the file, hands it to the listener, then rebinds. An out-of-range position throws
     * inside the try and is ignored, leaving the list unchanged.
     */
    private void removePicByPosition(int position) {
        try {
            if (DataUtils.isEmpty(picList)) {
                return;
            }
            RemoteFile entity = picList.remove(position);
            if (operationListener != null) {
                operationListener.deleteImage(entity);
            }
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Room left for new selections; for example, 3 held gives 6.
     */
    public int getMaxSelectImageCount() {
        return MAX_COUNT - getRealItemCount();
    }

    /**
     * @description:获取已选中的数量
     */
    public int getRealItemCount() {
        return DataUtils.getSize(picList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AddPicEmptyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_item_meet_add_images_add, parent, false));
        } else {
            return new AddPicItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_item_meet_add_images_image, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddPicItemHolder) {
            handleNormalImageItem((AddPicItemHolder) holder, position);
        } else if (holder instanceof AddPicEmptyItemHolder) {
            handleAddImageItem((AddPicEmptyItemHolder) holder, position);
        }
    }

    /*处理图片+视频item*/
    private void handleNormalImageItem(AddPicItemHolder holder, int position) {
        RemoteFile mediaItem = picList.get(position);
        // A non-empty local path is used before the remote URL, so such a file is shown from the
        // device rather than the network.
        GlideSDK.showCornerByUrl(holder.itemView.getContext(), holder.iv_image,
                TextUtils.isEmpty(mediaItem.getFileLocalPath()) ? mediaItem.getUrl() : mediaItem.getFileLocalPath(), 6);
        // The video badge shows when the content type contains "video"; a null or empty type hides
        // it.
        holder.iv_video_icon.setVisibility(!TextUtils.isEmpty(mediaItem.getContentType()) && mediaItem.getContentType().contains("video") ? View.VISIBLE : View.GONE);
        // The lambda captures this bind's position; every list change rebinds, so it stays
        // current.
        holder.iv_image_remove.setOnClickListener(v -> removePicByPosition(position));
        holder.fl_container.setOnClickListener(v -> {
            if (operationListener != null) operationListener.onImageClick(mediaItem);
        });
    }

    /*处理'加号'item*/
    private void handleAddImageItem(AddPicEmptyItemHolder holder, int position) {
        // position is unused; the cell only forwards the tap.
        holder.fl_add.setOnClickListener(v -> {
            if (operationListener != null) {
                operationListener.addImage();
            }
        });
    }

    @Override
    public int getItemCount() {
        // 0 files gives 1 (the add cell alone), 4 gives 5, and 9 gives 9 with no add cell.
        int count = getRealItemCount();
        if (count >= MAX_COUNT)
            return count;
        return count == 0 ? 1 : count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A full grid has no add cell, so every position is a media cell.
        if (MAX_COUNT == getRealItemCount()) {
            return 1;
        }
        // Otherwise the last position is the add cell. With 4 files the count is 5, so position 4
        // is type 0 and positions 0 to 3 are type 1; with no files the single cell is type 0.
        return (1 == getItemCount()) ? 0 : (getItemCount() - 1 == position && getItemCount() > 1 ? 0 : 1);
    }

    public void setOperationListener(AddImageOperationListener listener) {
        operationListener = listener;
    }

    //添加图片操作相关的回调
    public interface AddImageOperationListener {

        void addImage();

        void deleteImage(RemoteFile remoteFile);

        void onImageClick(RemoteFile remoteFile);
    }

    static class AddPicItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout fl_container;
        public ImageView iv_image;
        public ImageView iv_video_icon;
        public ImageView iv_image_remove;

        public AddPicItemHolder(View view) {
            super(view);
            fl_container = view.findViewById(R.id.fl_container);
            iv_image = view.findViewById(R.id.iv_image);
            iv_video_icon = view.findViewById(R.id.iv_video_icon);
            iv_image_remove = view.findViewById(R.id.iv_image_remove);
        }
    }

    static class AddPicEmptyItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout fl_add;

        public AddPicEmptyItemHolder(View view) {
            super(view);
            fl_add = view.findViewById(R.id.fl_add);
        }
    }
}
