/*
 * Drives the look of a four-option bottom tab bar. The constructor collects a text view and an
 * image view from each tab view. defaultStatus paints every option with its normal label, colour
 * and icon. select resets all options and then repaints one in the selected colour and icon. init
 * must run after construction so that the first option starts selected.
 */
package com.welranex.nques.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.AndroidResourcesUtils;

public class TabStyleController {

    /**
     * Sets how many options defaultStatus paints. The views passed to the constructor must number
     * at least this many, or the array reads throw.
     */
    public static final int Options_Count = 4;


    private TextView[] mTextViewArray;
    private ImageView[] mImageViewArray;


    private final String Options_1_Name = AndroidResourcesUtils.getText(R.string.main_bottom_tab_home_text);
    private final String Options_2_Name = AndroidResourcesUtils.getText(R.string.main_bottom_tab_event_text);
    private final String Options_3_Name = AndroidResourcesUtils.getText(R.string.main_bottom_tab_msg_text );
    private final String Options_4_Name = AndroidResourcesUtils.getText(R.string.main_bottom_tab_me_text);
    /**
     * The name, icon and selected-icon arrays share one index order, so index 2 means the third
     * tab's label, normal icon and selected icon together.
     */
    private final String[] Options_Name_Array = new String[]{
            Options_1_Name, Options_2_Name, Options_3_Name, Options_4_Name,
    };
    private final int Options_Text_Color = AndroidResourcesUtils.getColor(R.color.main_tab_options_text_color);
    private final int Options_Text_Selected_Color = AndroidResourcesUtils.getColor(R.color.ui_component_welranex_theme_color);

    private final int Option_1_Icon = R.drawable.main_bottom_tab_home_icon;
    private final int Option_2_Icon = R.drawable.main_bottom_tab_event_icon;
    private final int Option_3_Icon = R.drawable.main_bottom_tab_notify_icon;
    private final int Option_4_Icon = R.drawable.main_bottom_tab_owner_icon;
    private final int[] Options_Icon_Array = new int[]{
            Option_1_Icon, Option_2_Icon, Option_3_Icon, Option_4_Icon
    };

    private final int Option_1_Icon_selected = R.drawable.main_bottom_tab_home_selected_icon;
    private final int Option_2_Icon_selected = R.drawable.main_bottom_tab_event_selected_icon;
    private final int Option_3_Icon_selected = R.drawable.main_bottom_tab_notify_selected_icon;
    private final int Option_4_Icon_selected = R.drawable.main_bottom_tab_owner_selected_icon;
    private final int[] Options_Icon_Array_Selected = new int[]{
            Option_1_Icon_selected, Option_2_Icon_selected, Option_3_Icon_selected, Option_4_Icon_selected
    };

    /**
     * Each view in views is searched for its tv_tab and iv_tab children, and both arrays keep the
     * same index as views.
     */
    public TabStyleController(View[] views) {
        mTextViewArray = new TextView[views.length];
        mImageViewArray = new ImageView[views.length];
        for (int i = 0; i < views.length; i++) {
            View optionView = views[i];
            mTextViewArray[i] = optionView.findViewById(R.id.tv_tab);
            mImageViewArray[i] = optionView.findViewById(R.id.iv_tab);
        }
    }

    public void init(){
        defaultStatus();
        select(0);
    }

    void defaultStatus(){
        for (int i = 0; i < Options_Count; i++) {
            TextView textView = mTextViewArray[i];
            textView.setText(Options_Name_Array[i]);
            textView.setTextColor(Options_Text_Color);
            // Icons are set as background drawables, not as the image content.
            mImageViewArray[i].setBackgroundResource(Options_Icon_Array[i]);
        }
    }

    /**
     * Resets every option first, so only one option is highlighted at a time. idx must lie between
     * 0 and 3.
     */
    public void select(int idx){
        defaultStatus();
        TextView selectTextView = mTextViewArray[idx];
        selectTextView.setText(Options_Name_Array[idx]);
        selectTextView.setTextColor(Options_Text_Selected_Color);
        mImageViewArray[idx].setBackgroundResource(Options_Icon_Array_Selected[idx]);
    }
}
