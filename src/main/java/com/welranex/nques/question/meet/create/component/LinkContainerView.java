/*
 * Shows a titled list of up to three online-meeting links, with one row per non-empty link and a
 * delete icon on each row. setData turns the three strings into (key, link) pairs in mValues, and
 * mValues backs the adapter. getZoomLink, getMicrosoftLink and getOtherLink each find a link by
 * its key. Tapping a row or deleting one reports all three current links to the listeners, so
 * callers always receive the whole set rather than a single row.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.RecyclerViewHelper.BindViewHolderProxy;
import com.welranex.widget.recyclerview.RecyclerViewHelper.Counter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexAdapter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LinkContainerView extends FrameLayout {

    /**
     * 列表
     */
    private RecyclerView mRvLink;
    /**
     * 列表内容
     */
    private List<Pair<String, String>> mValues;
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
     * Receives all three links, whichever row was tapped.
     */
    public interface OnItemClickListener {
        void onClick(String zoomLink, String microsoftLink, String otherLink);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives the links that remain after the deletion, so the deleted link's key is no longer
     * found.
     */
    public interface OnRemoveListener {
        void onRemove(String zoomLink, String microsoftLink, String otherLink);
    }

    private OnRemoveListener mOnRemoveListener;

    public LinkContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public LinkContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the list and the adapter exist before any setter runs.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View linkContainerView = inflater.inflate(R.layout.nq_item_create_meet_link_view, this);

        mValues = new ArrayList<>();
        mRvLink = linkContainerView.findViewById(R.id.rv_link);
        // The Counter makes the row count follow mValues.size().
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvLink, RecyclerView.VERTICAL, R.layout.nq_item_create_meet_link, new Counter() {
            @Override
            public int size() {
                return mValues.size();
            }
        }, 0, 0, new BindViewHolderProxy() {
            @Override
            public void onBindView(int position, WelranexViewHolder holder) {
                TextView tvLinkName = holder.findView(R.id.tv_link_name);
                ImageView ivDelete = holder.findView(R.id.iv_delete_file);

                Pair<String, String> pair = mValues.get(position);
                // Rows show only the link text; the key in pair.first is used only by the getters.
                tvLinkName.setText(pair.second);

                // The last row shows bottom_line02 and the others show bottom_line01. Each full
                // refresh rebinds all rows, so the divider follows the new last row.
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
                        // Removes by the position captured at bind time. The adapter is refreshed
                        // before the remaining links are read for the listener.
                        mValues.remove(position);
                        mAdapter.notifyDataSetChanged();
                        if (mOnRemoveListener != null) {
                            mOnRemoveListener.onRemove(getZoomLink(), getMicrosoftLink(), getOtherLink());
                        }
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(getZoomLink(), getMicrosoftLink(), getOtherLink());
                }
            }
        });
        mRvLink.setNestedScrollingEnabled(false);

        mTvName = linkContainerView.findViewById(R.id.tv_name);
        mIvIcon = linkContainerView.findViewById(R.id.iv_icon);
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.mOnRemoveListener = onRemoveListener;
    }

    /**
     * Rebuilds the list in the fixed order zoomLink, microsoftLink, otherLink and skips null or
     * empty values. For ("a", "", "c") two rows result, keyed zoomLink and otherLink.
     */
    public void setData(String zoomLink, String microsoftLink, String otherLink) {
        mValues.clear();
        if (zoomLink != null && zoomLink.length() > 0) {
            mValues.add(new Pair<>("zoomLink", zoomLink));
        }
        if (microsoftLink != null && microsoftLink.length() > 0) {
            mValues.add(new Pair<>("microsoftLink", microsoftLink));
        }
        if (otherLink != null && otherLink.length() > 0) {
            mValues.add(new Pair<>("otherLink", otherLink));
        }
        mAdapter.notifyDataSetChanged();
    }

    public String getZoomLink() {
        // Scans for the first pair keyed "zoomLink". If none is found, null is passed to
        // StringUtils.standardPrint.
        String link = null;
        for (Pair<String, String> pair : mValues) {
            if (pair.first.equals("zoomLink")) {
                link = pair.second;
                break;
            }
        }
        return StringUtils.standardPrint(link);
    }

    public String getMicrosoftLink() {
        // Uses the same lookup as getZoomLink, with the key "microsoftLink".
        String link = null;
        for (Pair<String, String> pair : mValues) {
            if (pair.first.equals("microsoftLink")) {
                link = pair.second;
                break;
            }
        }
        return StringUtils.standardPrint(link);
    }

    public String getOtherLink() {
        // Uses the same lookup as getZoomLink, with the key "otherLink".
        String link = null;
        for (Pair<String, String> pair : mValues) {
            if (pair.first.equals("otherLink")) {
                link = pair.second;
                break;
            }
        }
        return StringUtils.standardPrint(link);
    }
}
