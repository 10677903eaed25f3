/*
 * Shows a list of attendees followed by an add slot while the list is shorter than LIMIT_COUNT.
 * getItemCount and getItemViewType work out the slot layout from the attendee count,
 * onCreateViewHolder inflates one of two item layouts by that type, and onBindViewHolder fills
 * person rows from personList and wires up the add slot. Clicks on either kind of slot go to the
 * AddPersonOperationListener given to setOperationListener, and are ignored while no listener is
 * set.
 */
package com.welranex.nques.question.meet.create.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

import java.util.List;

public class PersonAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference from setData, so a removal here also changes the caller's list, and the
     * caller's own later edits appear on the next redraw.
     */
    private List<CreateAttendeeDto> personList;
    private AddPersonOperationListener operationListener;

    /**
     * Attendee count at which the add slot is no longer shown; setData does not cap the list, so a
     * longer list is shown in full with no add slot.
     */
    public static final int LIMIT_COUNT = 4;

    public PersonAddAdapter() {
    }

    /**
     * Stores the list as given, with no copy, and redraws every row.
     */
    public void setData(List<CreateAttendeeDto> personList) {
        this.personList = personList;
        notifyDataSetChanged();
    }

    /**
     * Removes one attendee and redraws every row; any exception from remove, such as one for a
     * position out of range, is swallowed, so a bad position is silently ignored.
     */
    private void removeByPosition(int position) {
        try {
            if (DataUtils.isEmpty(personList)) {
                return;
            }
            personList.remove(position);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }


    /**
     * Counts attendees only; unlike getItemCount, it leaves out the add slot.
     */
    public int getRealItemCount() {
        return DataUtils.getSize(personList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the add slot; every other type gets the person layout.
        if (viewType == 0) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nq_com_item_person_add, parent, false);
            return new AddPersonEmptyItemHolder(item);
        }
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nq_com_item_person, parent, false);
        return new AddPersonItemHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Picks the binder by holder class, so the type chosen in getItemViewType decides which
        // binder runs for a position.
        if (holder instanceof AddPersonItemHolder) {
            handleNormalPersonItem(((AddPersonItemHolder) holder), position);
        } else if (holder instanceof AddPersonEmptyItemHolder) {
            handleAddPersonItem(((AddPersonEmptyItemHolder) holder), position);
        }
    }

    private void handleNormalPersonItem(AddPersonItemHolder holder, int position) {
        // Only person positions reach here, and those are always below the attendee count, so get
        // stays inside the list as long as it was not changed without a redraw.
        CreateAttendeeDto dto = personList.get(position);
        GlideSDK.showUserHeadPortrait(
                holder.itemView.getContext(),
                holder.iv_head_img,
                dto.getAvatarUrl(),
                dto.getName());
        holder.tv_name.setText(dto.getName());
        // The lambda captures the attendee and the position at bind time, and the listener
        // receives those captured values.
        holder.fl_container.setOnClickListener(view -> {
            if (operationListener != null) {
                operationListener.onPersonClick(dto, position);
            }
        });

    }

    private void handleAddPersonItem(AddPersonEmptyItemHolder holder, int position) {
        // The add slot needs no data, and its position is not used.
        holder.fl_add.setOnClickListener(view -> {
            if (operationListener != null) {
                operationListener.onAdd();
            }
        });
    }

    @Override
    public int getItemCount() {
        // With LIMIT_COUNT 4: 0 people give 1 slot (the add slot only), 2 give 3 (two people plus
        // add), and 4 give 4 while 6 give 6 (people only).
        int realItemCount = getRealItemCount();
        if (realItemCount >= LIMIT_COUNT) {
            return realItemCount;
        }
        // Both branches come to realItemCount + 1, the extra slot being the add item.
        return realItemCount != 0 ? (realItemCount + 1) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // At or above the limit, every position is a person row.
        if (getRealItemCount() >= LIMIT_COUNT) {
            return 1;
        }
        // below the limit the last slot is the "add" item (type 0)
        boolean showEmpty = 1 == getItemCount()
                || (getItemCount() - 1 == position && getItemCount() > 1);
        return showEmpty ? 0 : 1;
    }

    public void setOperationListener(AddPersonOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Callbacks for the two click targets; onPersonClick receives the attendee and the position it
     * was bound at.
     */
    public interface AddPersonOperationListener {
        void onAdd();

        void onPersonClick(CreateAttendeeDto attendee, int position);
    }

    static class AddPersonEmptyItemHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_add;

        public AddPersonEmptyItemHolder(@NonNull View itemView) {
            super(itemView);
            fl_add = itemView.findViewById(R.id.fl_add);
        }
    }

    static class AddPersonItemHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_container;
        public ImageView iv_head_img;
        public TextView tv_name;

        public AddPersonItemHolder(@NonNull View itemView) {
            super(itemView);
            fl_container = itemView.findViewById(R.id.fl_container);
            iv_head_img = itemView.findViewById(R.id.iv_head_img);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
