/*
 * Bottom popup that shows a five-column grid of menu actions, picked per call from a fixed set of
 * seven. Each menu constant indexes parallel icon and text arrays. statusMap chooses the selected
 * or normal variant of an entry, so follow and collect can show their active state. show stores
 * the chosen constants, refreshes the grid, dims the host activity and restores it on dismiss. A
 * tapped item first dismisses the popup, then reports its grid position to the listener.
 */
package com.welranex.nques.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.common.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.HashMap;
import java.util.Map;

public class MenuPopupWindow extends PopupWindow {

    /**
     * Indexed by the menu constants EDIT to BLOCK, so the order here must match those values.
     */
    private static final int[] MENU_ICON_ID = new int[]{
            R.drawable.icon_menu_edit,
            R.drawable.icon_menu_delete,
            R.drawable.icon_menu_follow,
            R.drawable.icon_menu_collect,
            R.drawable.icon_menu_share,
            R.drawable.icon_menu_report,
            R.drawable.icon_block
    };

    /**
     * Same order as MENU_ICON_ID; only the FOLLOW and COLLECTION entries differ.
     */
    private static final int[] MENU_SELECTED_ICON_ID = new int[]{
            R.drawable.icon_menu_edit,
            R.drawable.icon_menu_delete,
            R.drawable.icon_menu_follow_selected,
            R.drawable.icon_menu_collect_selected,
            R.drawable.icon_menu_share,
            R.drawable.icon_menu_report,
            R.drawable.icon_block
    };

    /**
     * Static but rebuilt in every constructor, so all instances share the strings of the most
     * recently used Context.
     */
    private static String[] MENU_TEXT;

    private static String[] MENU_SELECTED_TEXT;

    /**
     * These values are indexes into the four icon and text arrays, so they must stay within 0 to
     * 6.
     */
    public static final int EDIT = 0;
    public static final int DELETE = 1;
    public static final int FOLLOW = 2;
    public static final int COLLECTION = 3;
    public static final int SHARE = 4;
    public static final int COMPLAIN = 5;
    public static final int BLOCK = 6;

    public static int Share_Req_Code = 71000;
    /**
     * Share_App_Name, Share_App_Icon_Id and Share_App_Bg_Color are parallel arrays of four
     * entries, matched by index.
     */
    private static final String[] Share_App_Name = new String[]{
            "wechat",
            "twitter",
            "facebook",
            "share"
    };
    private static final int[] Share_App_Icon_Id = new int[]{
            R.drawable.common_wechat_icon,
            R.drawable.common_twitter_icon,
            R.drawable.common_facebook_icon,
            R.drawable.common_system_share_icon
    };
    private static final int[] Share_App_Bg_Color = new int[]{
            0xFF00D769,
            0xFF1EB1EB,
            0xFF276EA7,
            Color.WHITE
    };

    private Context mContext;
    private View mContentView;
    private RecyclerView rvMenu;
    private RecyclerViewHelper.WelranexAdapter welranexAdapter;
    /**
     * Keyed by menu constant; true shows the selected icon and text, and false or a missing key
     * shows the normal ones.
     */
    public Map<Integer, Boolean> statusMap = new HashMap<>();

    /**
     * Menu constants to display, in display order; null shows an empty grid.
     */
    private int[] currentMenu;

    private OnItemClickListener mOnItemClickListener;

    public MenuPopupWindow(Context context) {
        this.mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.nq_popup_question_menu, null, false);
        MENU_TEXT = new String[]{
                context.getString(R.string.menu_edit),
                context.getString(R.string.menu_delete),
                context.getString(R.string.menu_follow),
                context.getString(R.string.menu_collection),
                context.getString(R.string.menu_share),
                context.getString(R.string.menu_report),
                context.getString(R.string.menu_block)
        };
        MENU_SELECTED_TEXT = new String[]{
                context.getString(R.string.menu_edit),
                context.getString(R.string.menu_delete),
                context.getString(R.string.menu_followed),
                context.getString(R.string.menu_collected),
                context.getString(R.string.menu_share),
                context.getString(R.string.menu_report),
                context.getString(R.string.menu_block)
        };
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(mContentView);

        rvMenu = mContentView.findViewById(R.id.recyclerView);
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Five columns in a vertical grid; the item count is read from currentMenu each time the
        // adapter asks, so show only has to notify it.
        welranexAdapter = RecyclerViewHelper.quickInitGridRecyclerView(rvMenu, 5,
                RecyclerView.VERTICAL, R.layout.nq_inc_menu_item_view, new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        return currentMenu == null ? 0 : currentMenu.length;
                    }
                }, 0, 0,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        // The position maps to a menu constant, which then indexes the static
                        // arrays; a constant outside 0 to 6 would overflow them.
                        int value = currentMenu[position];
                        ImageView iconView = holder.findView(R.id.menu_item_icon);
                        TextView textView = holder.findView(R.id.menu_item_text);
                        // Checked for null first because unboxing a missing key would throw.
                        if (statusMap.get(value) != null && statusMap.get(value)) {
                            iconView.setImageResource(MENU_SELECTED_ICON_ID[value]);
                            textView.setText(MENU_SELECTED_TEXT[value]);
                        } else {
                            iconView.setImageResource(MENU_ICON_ID[value]);
                            textView.setText(MENU_TEXT[value]);
                        }
                    }
                });
        // The listener receives the grid position, not the menu constant. For example, after
        // show(parent, new int[]{SHARE, COMPLAIN}), tapping the report item passes 1, and
        // currentMenu[1] is COMPLAIN.
        welranexAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * The dimming only applies when the popup was built with an Activity context. The dismiss
     * listener set below brings the alpha back from 0.45 to 1.
     */
    public void show(View parent, int[] menu) {
        this.currentMenu = menu;
        welranexAdapter.notifyDataSetChanged();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.45f;
            window.setAttributes(params);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.alpha = 1f;
                    window.setAttributes(params);
                }
            }
        });
    }

    /**
     * Refreshes the grid at once, so a status change while the popup is showing is visible
     * immediately.
     */
    public void put(int key, boolean value) {
        statusMap.put(key, value);
        welranexAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int menuIndex);
    }
}
