/*
 * Shows a titled vertical list of agenda entries inside a FrameLayout, each row with its topic, a
 * time range and a delete icon. The RecyclerView adapter reads its size and rows straight from
 * mAgendaValues, so every change to that list is followed by notifyDataSetChanged. Callers fill
 * the list through setAgendas or addSingleAgendaValues and read it back with getValue. Row taps
 * and deletions are reported through the two listener interfaces, and both receive the live list
 * rather than a copy.
 */
package com.welranex.nques.question.meet.create.component;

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

import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.ChooseTimeHelper;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.RecyclerViewHelper.BindViewHolderProxy;
import com.welranex.widget.recyclerview.RecyclerViewHelper.Counter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexAdapter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AgendaContainerView extends FrameLayout {

    /**
     * 列表
     */
    private RecyclerView mRvAgenda;
    /**
     * 列表内容
     */
    private List<SingleAgendaValue> mAgendaValues;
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
     * Receives the index of the tapped row and the live backing list.
     */
    public interface OnItemClickListener {
        void onClick(int position, List<SingleAgendaValue> agendaValues);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives the live backing list after the entry has already been removed and the adapter
     * refreshed.
     */
    public interface OnRemoveListener {
        void onRemove(List<SingleAgendaValue> agendaValues);
    }

    private OnRemoveListener mOnRemoveListener;

    public AgendaContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public AgendaContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AgendaContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the layout, the list and the adapter exist before any setter
     * is called.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View agenda_container_view = inflater.inflate(R.layout.nq_item_create_meet_agenda_view, this);

        mAgendaValues = new ArrayList<>();
        mRvAgenda = agenda_container_view.findViewById(R.id.rv_agenda);
        // The Counter makes the adapter's item count follow mAgendaValues.size() on each query, so
        // the list is the only source of rows.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvAgenda, RecyclerView.VERTICAL, R.layout.nq_item_create_meet_agenda, new Counter() {
            @Override
            public int size() {
                return mAgendaValues.size();
            }
        }, 0, 0, new BindViewHolderProxy() {
            @Override
            public void onBindView(int position, WelranexViewHolder holder) {

                TextView tvAgendaName = holder.findView(R.id.tv_agenda_name);
                TextView tvTimeRange = holder.findView(R.id.tv_time_range);
                ImageView ivDelete = holder.findView(R.id.iv_delete_file);

                SingleAgendaValue singleAgenda = mAgendaValues.get(position);
                tvAgendaName.setText(singleAgenda.getTopic());
                // ChooseTimeHelper writes the entry's start and end times into the row's time
                // view.
                ChooseTimeHelper chooseTimeHelper = new ChooseTimeHelper(tvTimeRange);
                chooseTimeHelper.setServerTime(singleAgenda.getStartTime(), singleAgenda.getEndTime());

                // The last row shows bottom_line02 and every other row shows bottom_line01. With
                // three entries, row 2 takes bottom_line02 and rows 0 and 1 take bottom_line01.
                // Because notifyDataSetChanged rebinds every row, the divider moves to the new
                // last row after a delete.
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
                        // Removes by the position captured at bind time. The full refresh that
                        // follows rebinds each row, so later clicks use positions that match the
                        // shortened list.
                        mAgendaValues.remove(position);
                        mAdapter.notifyDataSetChanged();
                        if (mOnRemoveListener != null) {
                            mOnRemoveListener.onRemove(mAgendaValues);
                        }
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position, mAgendaValues);
                }
            }
        });

        // Nested scrolling is turned off so the list moves with its scrolling parent instead of
        // scrolling on its own.
        mRvAgenda.setNestedScrollingEnabled(false);

        mTvName = agenda_container_view.findViewById(R.id.tv_name);
        mIvIcon = agenda_container_view.findViewById(R.id.iv_icon);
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

    public void addSingleAgendaValues(List<SingleAgendaValue> values) {
        // A null list is ignored; otherwise the entries are appended after the existing ones.
        if (values == null) {
            return;
        }

        this.mAgendaValues.addAll(values);
        mAdapter.notifyDataSetChanged();
    }

    public void setAgendas(List<SingleAgendaValue> values) {
        // The copy is taken before clear() so that passing this view's own list, such as the one
        // from getValue, does not empty it before it is re-added. A null argument simply clears
        // the list.
        List<SingleAgendaValue> copy = values == null ? null : new ArrayList<>(values);
        mAgendaValues.clear();
        if (copy != null) {
            this.mAgendaValues.addAll(copy);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list. Changing it directly does not redraw the rows until the
     * adapter is notified.
     */
    public List<SingleAgendaValue> getValue() {
        return mAgendaValues;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.mOnRemoveListener = onRemoveListener;
    }
}
