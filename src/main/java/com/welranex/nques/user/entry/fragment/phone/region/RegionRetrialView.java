/*
 * Shows a searchable list of region names with one checked choice, built on RetrialView's content
 * list. setData passes the list to RetrialView and then copies the adapter's list as the search
 * source. search filters that copy and sends only the matches back through the base setData, so
 * each later search still starts from the full list. The adapter keeps the chosen region by value,
 * marks it on bind, and reports each click to the OnRegionSelectListener. Search, the source copy
 * and listener wiring only take effect once onFinishInflate has installed the adapter.
 */
package com.welranex.nques.user.entry.fragment.phone.region;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.user.R;
import com.welranex.widget.retrialview.RetrialView;

import java.util.ArrayList;
import java.util.List;

public class RegionRetrialView extends RetrialView {

    public RegionRetrialView(@NonNull Context context) {
        super(context);
    }

    public RegionRetrialView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionRetrialView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Installs the region adapter over the inherited data list. Before this runs rvContent has
        // no adapter, so search, the source copy in setData and setOnRegionSelectListener are all
        // skipped.
        rvContent.setAdapter(new RegionContentAdapter(getContext(), data));
    }

    /**
     * Filters the full source copy, not the rows now shown, by case-insensitive substring: key
     * "ch" keeps "China" and "Chile". An empty key matches every entry and so brings back the
     * whole list. Only String entries are kept, and key must not be null.
     */
    public void search(String key) {
        RegionContentAdapter adapter = (RegionContentAdapter) rvContent.getAdapter();
        if (adapter != null) {
            List<String> result = new ArrayList<>();
            for (Object obj : adapter.getSource()) {
                if (obj instanceof String) {
                    String region = (String) obj;
                    if (region.toUpperCase().contains(key.toUpperCase())) {
                        result.add(region);
                    }
                }
            }

            // Calls the base setData on purpose. The override would replace the source copy with
            // this filtered result, and the next search would then start from fewer regions.
            super.setData(result);
        }
    }

    @Override
    public void setData(List<String> data) {
        super.setData(data);
        RegionContentAdapter adapter = (RegionContentAdapter) rvContent.getAdapter();
        if (adapter != null) {
            // Copies the adapter's list after the base setData has run, so the source holds the
            // full, unfiltered regions that search works from.
            adapter.setSource();
        }
    }

    /**
     * Has effect only after inflation has installed the adapter; a listener set earlier is
     * dropped.
     */
    public void setOnRegionSelectListener(OnRegionSelectListener l) {
        RegionContentAdapter adapter = (RegionContentAdapter) rvContent.getAdapter();
        if (adapter != null) {
            adapter.setListener(l);
        }
    }

    private static class RegionContentAdapter extends RetrialView.ContentAdapter {

        /**
         * The chosen region is compared by value, so its check mark lands on the right row even
         * after a search has filtered the list.
         */
        private String select;
        /**
         * Full region list that search reads; the inherited list holds only the rows now shown.
         */
        private List<Object> source = new ArrayList<>();
        private OnRegionSelectListener listener;

        public RegionContentAdapter(Context context, List<Object> list) {
            super(context, list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // view type 1 is a region entry
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.user_region_item_retrial_content, parent, false);
                return new ContentViewHolder(view);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object obj = list.get(position);
            if (holder instanceof ContentViewHolder) {
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                String region = (String) obj;
                viewHolder.text.setText(region);

                // Shows the check icon only on the row equal to select. INVISIBLE, unlike GONE,
                // keeps the icon's space.
                if (region.equals(select)) {
                    viewHolder.gou.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.gou.setVisibility(View.INVISIBLE);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select = region;
                        // Rebinds every row so the old check mark is cleared and the new one
                        // drawn, then the listener is told of the pick.
                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onResult(region);
                        }
                    }
                });

                // Hides the divider under the last row and under any row whose next item has view
                // type 0.
                if (position + 1 >= getItemCount() || getItemViewType(position + 1) == 0) {
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    viewHolder.line.setVisibility(View.VISIBLE);
                }

            } else {
                // Rows that are not regions get no click handling from this adapter; the base
                // class binds their content.
                holder.itemView.setOnClickListener(null);
                super.onBindViewHolder(holder, position);
            }
        }

        public void setSource() {
            source.clear();
            source.addAll(list);
        }

        public List<Object> getSource() {
            return source;
        }

        public void setListener(OnRegionSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Holds the row's text, selection icon and divider, looked up once when the row is
         * created.
         */
        private static class ContentViewHolder extends RecyclerView.ViewHolder {

            private TextView text;
            private ImageView gou;
            private View line;

            public ContentViewHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.text);
                gou = itemView.findViewById(R.id.gou);
                line = itemView.findViewById(R.id.line);
            }
        }
    }
}
