package com.welranex.widget.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 快速初始化列表：一个布局、一个计数器和一个绑定代理就能搭起一个 RecyclerView。
 * The layout manager and the divider are added only when the RecyclerView has none yet, so calling
 * this again on the same RecyclerView (e.g. from an outer onBind) neither replaces the layout
 * manager nor stacks dividers.
 */
public class RecyclerViewHelper {

    /**
     * Linear list; no divider after the last item.
     *
     * @param orientation  RecyclerView.VERTICAL (1) or RecyclerView.HORIZONTAL (0)
     * @param dividerSize  gap between items in dp; a negative gap makes items overlap
     * @param dividerColor colour painted in the gap, 0 (transparent) paints nothing
     */
    public static WelranexAdapter quickInitRecyclerView(RecyclerView recyclerView, int orientation, @LayoutRes int itemLayout,
                                                        Counter counter, float dividerSize, int dividerColor,
                                                        BindViewHolderProxy proxy) {
        return quickInitRecyclerView(recyclerView, orientation, itemLayout, counter, dividerSize, dividerColor, false, proxy);
    }

    /**
     * @param lastDivider whether the last item also gets the divider after it
     */
    public static WelranexAdapter quickInitRecyclerView(RecyclerView recyclerView, int orientation, @LayoutRes int itemLayout,
                                                        Counter counter, float dividerSize, int dividerColor,
                                                        boolean lastDivider, BindViewHolderProxy proxy) {
        Context context = recyclerView.getContext();
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        }
        return setUp(recyclerView, new DividerItemDecoration(context, orientation, dividerSize, dividerColor, lastDivider),
                new WelranexAdapter(context, itemLayout, counter, proxy));
    }

    /**
     * Grid of spanCount columns (rows for a horizontal grid); dividerSize (dp) is the spacing between
     * cells.
     */
    public static WelranexAdapter quickInitGridRecyclerView(RecyclerView recyclerView, int spanCount, int orientation,
                                                            @LayoutRes int itemLayout, Counter counter, float dividerSize,
                                                            int dividerColor, BindViewHolderProxy proxy) {
        Context context = recyclerView.getContext();
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, orientation, false));
        }
        return setUp(recyclerView, new DividerItemDecoration(context, orientation, dividerSize, dividerColor, false),
                new WelranexAdapter(context, itemLayout, counter, proxy));
    }

    private static WelranexAdapter setUp(RecyclerView recyclerView, DividerItemDecoration decoration, WelranexAdapter adapter) {
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * 绑定一个条目
     */
    public interface BindViewHolderProxy {
        void onBindView(int position, WelranexViewHolder holder);
    }

    /**
     * 条目数量, read on every getItemCount, so it follows the data it counts.
     */
    public interface Counter {
        int size();
    }

    /**
     * Counts a list by reference: changes to the list show after a notify. A null list counts 0.
     */
    public static class ListCounter<T> implements Counter {
        private final List<T> mList;

        public ListCounter(List<T> list) {
            mList = list;
        }

        @Override
        public int size() {
            return mList == null ? 0 : mList.size();
        }
    }

    /**
     * One item layout for every position; binding is handed to the proxy.
     */
    public static class WelranexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected final Context mContext;
        protected final int mLayoutId;
        protected final Counter mCounter;
        protected final BindViewHolderProxy mProxy;
        private OnItemClickListener mOnItemClickListener;

        public WelranexAdapter(Context context, @LayoutRes int layoutId, Counter counter, BindViewHolderProxy proxy) {
            mContext = context;
            mLayoutId = layoutId;
            mCounter = counter;
            mProxy = proxy;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WelranexViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final WelranexViewHolder viewHolder = (WelranexViewHolder) holder;
            // Items only become clickable when someone listens, so they don't swallow taps meant for
            // an enclosing clickable item. The proxy runs afterwards and may set its own listener.
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = viewHolder.getAdapterPosition();
                        if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                            mOnItemClickListener.onItemClick(adapterPosition);
                        }
                    }
                });
            }
            if (mProxy != null) {
                mProxy.onBindView(position, viewHolder);
            }
        }

        @Override
        public int getItemCount() {
            return mCounter == null ? 0 : mCounter.size();
        }

        /**
         * Set it before the items are bound (right after quickInit...), as bound items pick it up
         * on their next bind.
         */
        public WelranexAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
            return this;
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    /**
     * ViewHolder that finds item views by id and keeps them for the next bind.
     */
    public static class WelranexViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public WelranexViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(@IdRes int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                if (view != null) {
                    mViews.put(id, view);
                }
            }
            return (V) view;
        }
    }
}
