/*
 * Draws a horizontal row of numbered step tabs, with arrow icons between them, and tracks which
 * step is active. setupTabs builds one TextView per name and highlights the first tab. next()
 * highlights the following tab, and previous() un-highlights the current one. As a result, every
 * tab up to activePosition shows the selected color, which forms a progress trail.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.widget.R;

/**
 * 新会议 - 选项卡的箭头
 */
public class FlowTabLayout extends LinearLayout {
    /**
     * Holds the tab views keyed by index. It stays null until setupTabs runs, which limits
     * setupTabs to one effective call.
     */
    private SparseArray<TextView> tabs;

    //tab选择的颜色
    private int tabSelectColor = 0xff002C47;
    //tab未选择的颜色
    private int tabUnSelectColor = 0xffB9C7D0;

    //当前活动的Position
    private int activePosition = 0;

    public FlowTabLayout(Context context) {
        super(context);
        init();
    }

    public FlowTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);

        // Adds 16dp of padding above and below the row.
        int p = ViewUtils.dp2px(getContext(), 16);
        setPadding(0, p, 0, p);
    }

    public void setupTabs(String... tabNames) {
        // Returns when no names are given or the tabs were already built, so repeated calls add no
        // duplicate tabs.
        if (tabNames == null || this.tabs != null) {
            return;
        }

        this.tabs = new SparseArray<>();
        int len = tabNames.length;
        for (int i = 0; i < len; i++) {
            TextView tabView = createTabView(tabNames[i], i, len);
            this.tabs.append(i, tabView);
            addView(tabView);
        }
    }

    private TextView createTabView(String tabName, int pos, int len) {
        int iconW = ViewUtils.dp2px(getContext(), 20);

        TextView tabView = new TextView(getContext());
        tabView.setTextColor(pos == 0 ? this.tabSelectColor : this.tabUnSelectColor);
        tabView.setTextSize(12);
        // The text is the 1-based number and the name on two lines; pos 0 with the name "Time"
        // gives "1.\nTime".
        tabView.setText(String.format("%1s.\n%2s", (pos + 1), tabName));

        //最后一个不需要箭头图标
        if (pos != len - 1) {
            // Only the tab at activePosition gets the active arrow, and during a fresh setup that
            // is tab 0.
            int rightIcon = this.activePosition == pos ? R.drawable.ui_component_flow_arrow_active_icon : R.drawable.ui_component_flow_arrow_default_icon;
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
            tabView.setCompoundDrawablePadding(iconW);

            tabView.setPadding(0, 0, iconW, 0);
        }

        return tabView;
    }

    public void next() {
        int position = this.activePosition + 1;

        // Compares against getChildCount, which here equals the number of tabs. With 3 tabs and
        // activePosition 2, position becomes 3 and the call returns without change.
        if (position == this.getChildCount()) {
            return;
        }

        this.activePosition = position;

        TextView current = this.tabs.get(position);
        current.setTextColor(this.tabSelectColor);

        // The last tab has no arrow, so only tabs before it get the active icon.
        if (position != getChildCount() - 1) {
            current.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ui_component_flow_arrow_active_icon, 0);
        }
    }

    public void previous() {
        int position = this.activePosition - 1;
        if (position < 0) {
            return;
        }

        // Only the current tab is reset. The tab being returned to keeps its selected color and
        // its active arrow.
        TextView currentTab = this.tabs.get(this.activePosition);
        currentTab.setTextColor(this.tabUnSelectColor);

        Drawable[] drawables = currentTab.getCompoundDrawables();
        // Index 2 is the right-hand drawable. The last tab has none, so it stays without an arrow.
        if (drawables[2] != null) {
            currentTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ui_component_flow_arrow_default_icon, 0);
        }

        this.activePosition = position;
    }
}
