/*
 * Shows search results in a RecyclerView. Each row can carry a group header with the result type's
 * title, an author block, a highlighted title and content, and a divider. setData either replaces
 * or extends the backing list, and it records whether the batch was short, which callers read
 * through isEnableNoMore. While binding, isSameTypeCompareBefore compares a row's type title with
 * the previous row's to decide whether the header shows and which divider is used, and setType
 * decides whether headers can appear below the first row. Row taps and more-link taps go to an
 * ItemClickListener according to the document type.
 */
package com.welranex.nques.search.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchResultDto;
import com.welranex.nques.search.R;
import com.welranex.nques.search.SearchViewModel;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.line.WelranexLine;

import java.util.ArrayList;
import java.util.List;

public class SearchAllTypeAdapter extends RecyclerView.Adapter<SearchAllTypeAdapter.SearchItemViewHolder> {
    /**
     * Rows in display order. Rows of one type are expected to be adjacent, because headers and
     * dividers are decided by comparing neighbours.
     */
    private List<SearchResultDto> dataList;
    /**
     * Passed to the highlight getters and matched in the author name; null or empty means the name
     * is not highlighted.
     */
    private String keyword;
    //是否已无更多数据
    private boolean enableNoMore;
    private ItemClickListener itemClickListener;
    /**
     * Result type of the current list. Any value other than SearchResultDto.TYPE_ALL hides every
     * header after the first row and keeps the more link hidden.
     */
    private int type;

    /**
     * When more is true, the given list becomes the backing list itself; otherwise its items are
     * appended. In both cases enableNoMore is set when this batch is smaller than
     * group_limit_size; for example, 7 items with a limit of 10 means there is nothing more to
     * load.
     */
    public void setData(List<SearchResultDto> data, boolean more, int group_limit_size) {
        if (more) {
            this.dataList = data;
            this.enableNoMore = DataUtils.getSize(data) < group_limit_size;
        } else {
            enableNoMore = DataUtils.getSize(data) < group_limit_size;
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            if (!DataUtils.isEmpty(data))
                this.dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public boolean isEnableNoMore() {
        return enableNoMore;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public SearchItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_adapter_item_search_result, parent, false);
        return new SearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchItemViewHolder holder, int position) {
        final SearchResultDto searchResultDto = dataList.get(position);
        holder.tv_group_type_title.setText(searchResultDto.getTypeTitle());

        //用户名片 区分处理
        if (SearchResultDto.TYPE_USER == searchResultDto.getDocumentType()) {
            // 用户名片不显示title
            holder.tv_title.setVisibility(View.GONE);
        } else {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(searchResultDto.getTitleHighlights(keyword));
        }

        //只有全部ALl或者类型不一致，才显示
        final boolean groupItemHidden;
        // In a single-type list only row 0 shows a header. In the all-types list a header shows at
        // row 0 and wherever the type title changes.
        if (SearchResultDto.TYPE_ALL != type && position > 0) {
            groupItemHidden = true;
        } else {
            groupItemHidden = isSameTypeCompareBefore(searchResultDto, position);
        }

        holder.fl_group_container.setVisibility(groupItemHidden ? View.GONE : View.VISIBLE);
        // line01 is the divider inside a group and line02 the divider between groups; the last row
        // always takes line01.
        if (position == getItemCount() - 1) {
            //如果是最后一条
            holder.line01.setVisibility(View.VISIBLE);
            holder.line02.setVisibility(View.GONE);
        } else {
            //做一个小判断 用于处理不同type的间隔
            if (isSameTypeCompareBefore(dataList.get(position + 1), position + 1)) {
                //和之前类型一致
                holder.line01.setVisibility(View.VISIBLE);
                holder.line02.setVisibility(View.GONE);
            } else {
                //和之前不一致
                holder.line01.setVisibility(View.GONE);
                holder.line02.setVisibility(View.VISIBLE);
            }
        }

        // The more link is bound only on header rows. MAX_SEARCH_GROUP_SIZE is the per-group cap
        // SearchViewModel applies in the all-types view, so the link appears only when the group
        // holds more than it shows.
        if (!groupItemHidden) {
            holder.tv_more.setVisibility(SearchResultDto.TYPE_ALL == type && searchResultDto.getTypeItemCount() > SearchViewModel.MAX_SEARCH_GROUP_SIZE ? View.VISIBLE : View.GONE);
            holder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMoreClick(searchResultDto.getDocumentType());
                    }
                }
            });
        }

        //设置 用户头像 用户名 个人认证信息
        OwnerDto ownerDto = new OwnerDto();
        ownerDto.setId(null);
        ownerDto.setDisplayName(searchResultDto.getUserDisplayName());
        ownerDto.setCertified(searchResultDto.getUserCertified());
        ownerDto.setAvatarUrl(searchResultDto.getUserAvatarUrl());
        ownerDto.setTitle(searchResultDto.getUserTitle());
        ownerDto.setOrganization(searchResultDto.getUserTitle());
        ownerDto.setMemberType(searchResultDto.getUserType());

        Utils.setOtherHeadPortrait_Name_Certification(holder.itemView.getContext(), holder.civ_head_portrait,
                holder.tv_create_name, holder.tv_cert_info, holder.iv_cert_flag,
                ownerDto, false);

        //修改一下昵称
        final String name = searchResultDto.getUserDisplayName();
        // Rebuilds the name as HTML: each occurrence of keyword is escaped and wrapped in an
        // orange font tag, and the text between occurrences is escaped. For example, name "anna"
        // with keyword "n" gives "a", two wrapped "n", then "a". The empty-keyword check matters
        // because indexOf would keep matching at the same position and the loop would never end.
        // The result replaces the name the helper set.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(keyword)) {
            StringBuilder result = new StringBuilder();
            int start = 0;
            int index;
            while ((index = name.indexOf(keyword, start)) >= 0) {
                result.append(TextUtils.htmlEncode(name.substring(start, index)));
                result.append(String.format("<font color=\"#F05022\">%1s</font>", TextUtils.htmlEncode(keyword)));
                start = index + keyword.length();
            }
            result.append(TextUtils.htmlEncode(name.substring(start)));
            holder.tv_create_name.setText(Html.fromHtml(result.toString()));
        }
        holder.tv_content.setText(searchResultDto.getContentHighlights(keyword));

        // Length is read after setText, so the content view hides exactly when
        // getContentHighlights produced empty text.
        final boolean hasContent = holder.tv_content.length() != 0;
        holder.tv_content.setVisibility(hasContent ? View.VISIBLE : View.GONE);

        // The listener is replaced on every bind so that a recycled holder reports the row it now
        // shows.
        holder.cl_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(searchResultDto);
            }
        });
    }

    private void handleItemClick(SearchResultDto searchResultDto) {
        if (itemClickListener == null) {
            return;
        }
        // Other document types get no callback.
        if (searchResultDto.getDocumentType() == SearchResultDto.TYPE_QUESTION) {
            itemClickListener.onQuestionClick(searchResultDto);
        } else if (SearchResultDto.TYPE_ANSWER == searchResultDto.getDocumentType()) {
            itemClickListener.onAnswerClick(searchResultDto);
        } else if (SearchResultDto.TYPE_EVENT == searchResultDto.getDocumentType()) {
            itemClickListener.onEventClick(searchResultDto);
        } else if (SearchResultDto.TYPE_USER == searchResultDto.getDocumentType()) {
            itemClickListener.onUserClick(searchResultDto);
        }
    }

    /**
     * Returns true only when this row and the previous row have non-empty, equal type titles. Row
     * 0, an empty list, a null target or a missing title all count as different, which leads to a
     * shown header.
     */
    private boolean isSameTypeCompareBefore(SearchResultDto target, int position) {

        if (getItemCount() == 0 || target == null ) return false;

        SearchResultDto before = position == 0 ? null:dataList.get(position - 1);

        if(before == null
                || TextUtils.isEmpty(before.getTypeTitle())
                || TextUtils.isEmpty(target.getTypeTitle())
        ) return false;
            return TextUtils.equals(before.getTypeTitle(), target.getTypeTitle());
    }


    @Override
    public int getItemCount() {
        return DataUtils.getSize(dataList);
    }

    /**
     * Looks up the views of nq_adapter_item_search_result once per holder, so binding does no view
     * searches.
     */
    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_group_type_title;
        public TextView tv_more;
        public TextView tv_title;
        public TextView tv_content;
        public FrameLayout fl_group_container;
        public ViewGroup cl_item_root;
        public CircleImageView civ_head_portrait;
        public TextView tv_create_name;
        public TextView tv_cert_info;
        public ImageView iv_cert_flag;
        public WelranexLine line01;
        public WelranexLine line02;

        public SearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            fl_group_container = itemView.findViewById(R.id.fl_group_container);
            tv_group_type_title = itemView.findViewById(R.id.tv_group_type_title);
            tv_more = itemView.findViewById(R.id.tv_more);
            cl_item_root = itemView.findViewById(R.id.cl_item_root);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            civ_head_portrait = itemView.findViewById(R.id.civ_head_portrait);
            tv_create_name = itemView.findViewById(R.id.tv_create_name);
            tv_cert_info = itemView.findViewById(R.id.tv_cert_info);
            iv_cert_flag = itemView.findViewById(R.id.iv_cert_flag);
            line01 = itemView.findViewById(R.id.line01);
            line02 = itemView.findViewById(R.id.line02);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onMoreClick receives the document type of the header row whose more link was tapped.
     */
    public interface ItemClickListener {
        void onQuestionClick(SearchResultDto item);

        void onAnswerClick(SearchResultDto item);

        void onEventClick(SearchResultDto item);

        void onUserClick(SearchResultDto item);

        void onMoreClick(int type);
    }
}
