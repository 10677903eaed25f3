/*
 * Provides the bottom toolbar of a rich text editor. It inflates its own layout, shows the cached
 * user's avatar and name, and turns taps on the font, image, video, link and avatar buttons into
 * OnActionListener calls. Two panels share the bar, the font kit with the style buttons and the
 * select-options group, and the flags isShowFontKits and isShowSelectOption track which one is
 * open. Each of the avatar, font, image, video and link buttons first closes an open panel through
 * hasOtherToClose and acts on the tap only when no panel was open. The bar ends onFinishInflate
 * disabled, so the host calls setEnabled(true) to enable the action icons.
 */
package com.welranex.nques.question.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.widget.imageview.CircleImageView;

public class RichTextEditorBar extends FrameLayout
{
        /**
         * Every call site checks this listener for null, so a bar without a listener simply
         * ignores taps.
         */
        public OnActionListener mOnActionListener;

        /**
         * onIdentity receives the current anonymity flag, and onFont receives one of the FONT_
         * strings below.
         */
        public interface OnActionListener{
            void onIdentity(boolean isAnonymity);
            void onFont(String type);
            void onImage();
            void onVideo();
            void onLink();
        }

        /**
         * These are the style names passed to onFont: two inline styles in capitals and four block
         * types in lowercase with hyphens.
         */
        private static final String FONT_BOLD = "BOLD";
        private static final String FONT_ITALIC = "ITALIC";
        private static final String FONT_HEADER_ONE = "header-one";
        private static final String FONT_BLOCK_QUOTE = "blockquote";
        private static final String FONT_ORDERED_LIST_ITEM = "ordered-list-item";
        private static final String FONT_UNORDERED_LIST_ITEM = "unordered-list-item";

        /**
         * Only ANONYMOUS is tested in onSelectResult. Any other value, NOT_ANONYMOUS included,
         * means the profile picture is shown.
         */
        private static final int NOT_ANONYMOUS = 1;
        private static final int ANONYMOUS = 0;

        private View group_select_options;
        /**
         * Mirrors whether group_select_options is visible, and only setShadow writes it.
         */
        private boolean isShowSelectOption = false;


        //内容
        private View view_content;
        private View font_kits_container;
        private LinearLayout bottom_action_bar_container;
        private View font_kits;
        private TextView tv_user_anonymity;
        private TextView tv_user_name;
        private ImageView iv_font, iv_img, iv_video, iv_link;
        private ImageView iv_bold, iv_italic, iv_header_one, iv_block_quote, iv_ordered_list_item, iv_unordered_list_item;
        /**
         * True from showFontKits until dismissFontKits. setIconEnabled reads it to keep the font
         * icon highlighted.
         */
        private boolean isShowFontKits = false;
        private boolean isAnonymous = false;

        /**
         * Stays null when no cached user exists.
         */
        private String my_name;
        private CircleImageView civ_avatar_result;

        public RichTextEditorBar(Context context) {
            this(context,null);
        }

        public RichTextEditorBar(Context context, AttributeSet attrs) {
            this(context, attrs,0);
        }

        /**
         * Inflates the bar's layout into itself and reads the display name. When the bar comes
         * from XML, onFinishInflate runs afterwards and puts that name into tv_user_name.
         */
        public RichTextEditorBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            inflate(context,R.layout.nq_layout_rich_text_editor_bottom_bar,this);

            initMyProfile();
        }


        /**
         * While options are open, the whole bar becomes a dimmed, clickable overlay, and a tap on
         * it closes the options. Closing clears the tint and removes that tap handler.
         */
        private void setShadow(boolean bl) {
            isShowSelectOption = bl;
            if( bl ){
                setBackgroundColor(0xA0151515);
                setClickable(true);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowSelectOption) {
                            dismissOptions();
                        }
                    }
                });
            }else {
                setBackgroundColor(Color.TRANSPARENT);
                setClickable(false);
                setOnClickListener(null);
            }
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            group_select_options = findViewById(R.id.group_select_options);
            civ_avatar_result = findViewById(R.id.civ_avatar_result);

            view_content = findViewById(R.id.bottom_action_bar);
            tv_user_anonymity = findViewById(R.id.tv_user_anonymity);
            tv_user_name = findViewById(R.id.tv_user_name);
            font_kits_container = findViewById(R.id.font_kits_container);
            font_kits = findViewById(R.id.font_kits);
            bottom_action_bar_container = findViewById(R.id.bottom_action_bar_container);
            iv_font = findViewById(R.id.iv_font);
            iv_img = findViewById(R.id.iv_picture);
            iv_video = findViewById(R.id.iv_video);
            iv_link = findViewById(R.id.iv_link);

            iv_bold = findViewById(R.id.iv_bold);
            iv_italic = findViewById(R.id.iv_italic);
            iv_header_one = findViewById(R.id.iv_header_one);
            iv_block_quote = findViewById(R.id.iv_block_quote);
            iv_ordered_list_item = findViewById(R.id.iv_ordered_list_item);
            iv_unordered_list_item = findViewById(R.id.iv_unordered_list_item);

            setFontKitsStatus(false,false,false,false,false,false);

            showImage(civ_avatar_result);

            tv_user_name.setText(my_name);

            initListener();

            dismissOptions();

            dismissFontKits();

            // Disabling closes both panels again and greys out the four action icons until the
            // host enables the bar.
            setEnabled(false);
        }

        private void initListener() {

            // Swallow clicks on the action bar children so they don't reach the shadow
            ViewGroup viewGroup = (ViewGroup) view_content;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Reports the current flag. This class changes the flag only when setAnonymous is
            // called.
            ViewUtils.setCustomClickListener(civ_avatar_result, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( hasOtherToClose() ){
                        return;
                    }
                    if(mOnActionListener != null) {
                        mOnActionListener.onIdentity(isAnonymous);
                    }
                }
            });

            // Toggles the font kit, unless the tap was used up closing a panel.
            ViewUtils.setCustomClickListener(iv_font, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( hasOtherToClose() ){
                        return;
                    }
                    //字体显示的操作
                    if(isShowFontKits) {
                        dismissFontKits();
                    }else {
                        showFontKits();
                    }
                }
            });

            ViewUtils.setCustomClickListener(iv_img, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( hasOtherToClose() ){
                        return;
                    }
                    if(mOnActionListener != null) {
                        mOnActionListener.onImage();
                    }
                }
            });

            ViewUtils.setCustomClickListener(iv_video, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( hasOtherToClose() ){
                        return;
                    }
                    if(mOnActionListener != null) {
                        mOnActionListener.onVideo();
                    }
                }
            });

            ViewUtils.setCustomClickListener(iv_link, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( hasOtherToClose() ){
                        return;
                    }
                    if(mOnActionListener != null) {
                        mOnActionListener.onLink();
                    }
                }
            });

            // The style buttons are the children of the first child of font_kits. Each one maps
            // its view id to a FONT_ string, and an id outside the six sends nothing.
            ViewGroup font_kits_parent = (ViewGroup) font_kits;

            ViewGroup fontButtons = (ViewGroup) font_kits_parent.getChildAt(0);
            for (int j = 0; j < fontButtons.getChildCount(); j++) {
                fontButtons.getChildAt(j).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled style buttons ignore taps.
                        if (!v.isEnabled()){
                            return;
                        }
                        if(mOnActionListener != null) {
                            if (v.getId() == R.id.iv_bold){
                                mOnActionListener.onFont(FONT_BOLD);
                            } else if (v.getId() == R.id.iv_italic) {
                                mOnActionListener.onFont(FONT_ITALIC);
                            } else if (v.getId() == R.id.iv_header_one) {
                                mOnActionListener.onFont(FONT_HEADER_ONE);
                            } else if (v.getId() == R.id.iv_block_quote) {
                                mOnActionListener.onFont(FONT_BLOCK_QUOTE);

                            } else if (v.getId() == R.id.iv_ordered_list_item) {
                                mOnActionListener.onFont(FONT_ORDERED_LIST_ITEM);

                            } else if (v.getId() == R.id.iv_unordered_list_item) {
                                mOnActionListener.onFont(FONT_UNORDERED_LIST_ITEM);
                            }
                        }

                    }
                });
            }

        }

        /**
         * Updates the flag and swaps the avatar between the anonymous drawable and the cached
         * profile picture.
         */
        private void onSelectResult(int type){
            if (type == ANONYMOUS){
                isAnonymous = true;

                showAnonymousImage(civ_avatar_result);
            }else {
                isAnonymous = false;
                showImage(civ_avatar_result);
            }
        }

        public boolean isAnonymous() {
            return isAnonymous;
        }

        /**
         * Public entry point for the anonymity choice: true shows the anonymous drawable and false
         * restores the profile picture. For example, setAnonymous(true) makes isAnonymous() return
         * true, and the next avatar tap passes true to onIdentity.
         */
        public void setAnonymous( boolean bl ){
            isAnonymous = bl;
            if( bl ){
                onSelectResult(ANONYMOUS);
            }else {
                onSelectResult(NOT_ANONYMOUS);
            }
        }

        private void initMyProfile() {
            // Reads the cache once, at construction. Later cache changes do not update my_name.
            UserL3Cache.User user = UserL3Cache.getInstance().getCache();
            if (user != null){
                my_name = user.getDisplayName();
            }
        }

        /**
         * Closes at most one panel per tap, the font kit first, and returns true when it did so
         * that the caller drops the tap. For example, with the font kit open, a tap on the image
         * button only closes the kit, and a second tap calls onImage.
         */
        private boolean hasOtherToClose() {
            if( isShowFontKits ){
                dismissFontKits();
                return true;
            }
            if( isShowSelectOption ){
                dismissOptions();
                return true;
            }
            return false;
        }

    /**
     * Loads the cached user's picture and passes the cached name along to GlideSDK.
     */
    private void showImage(CircleImageView imageView) {
        GlideSDK.showUserHeadPortrait(getContext(),imageView,
                UserL3Cache.getInstance().getPicture(),
                UserL3Cache.getInstance().getName());
    }

    private void showAnonymousImage(CircleImageView imageView) {
        GlideSDK.show(getContext(),imageView, R.drawable.ui_component_anonymity_head_portrait_icon);
    }

        /**
         * Showing the options also turns on the dimming overlay through setShadow.
         */
        public void showOptions() {
            group_select_options.setVisibility(VISIBLE);
            setShadow(true);
        }

        public void dismissOptions() {
            group_select_options.setVisibility(GONE);
            setShadow(false);
        }

        /**
         * Closes the options first so that only one panel is open. It then highlights the font
         * icon and gives the action row a top-to-bottom gradient from light grey 0xfff5f5f5 to
         * white.
         */
        public void showFontKits() {
            dismissOptions();
            setIconActive(iv_font,true);
            font_kits_container.setVisibility(VISIBLE);
            bottom_action_bar_container.setBackground(
                    ViewUtils.getRectGradientBgDrawable(
                            getContext(),
                            0xfff5f5f5,
                            Color.WHITE,
                            GradientDrawable.Orientation.TOP_BOTTOM));

            isShowFontKits = true;
        }

        /**
         * Reverses showFontKits: normal font icon tint, hidden kit and a plain white row.
         */
        public void dismissFontKits() {
            setIconActive(iv_font,false);
            font_kits_container.setVisibility(GONE);
            bottom_action_bar_container.setBackgroundColor(Color.WHITE);

            isShowFontKits = false;
        }

        public void setOnActionListener(OnActionListener onActionListener){
            mOnActionListener = onActionListener;
        }

        /**
         * Each flag picks the tint for its style button: true uses the theme color and false the
         * fixed 0xFF50748A. For example, setFontKitsStatus(true, false, false, false, false,
         * false) highlights only bold.
         */
        public void setFontKitsStatus(boolean bold, boolean italic, boolean headerOne, boolean blockQuote, boolean orderedList, boolean unorderedList){
            if(bold){
                iv_bold.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_bold.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }else {
                iv_bold.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_bold.setImageTintList(ColorStateList.valueOf(0xFF50748A));
            }
            if(italic){
                iv_italic.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_italic.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }else {
                iv_italic.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_italic.setImageTintList(ColorStateList.valueOf(0xFF50748A));
            }
            if(headerOne){
                iv_header_one.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_header_one.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }else {
                iv_header_one.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_header_one.setImageTintList(ColorStateList.valueOf(0xFF50748A));
            }
            if(blockQuote){
                iv_block_quote.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_block_quote.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }else {
                iv_block_quote.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_block_quote.setImageTintList(ColorStateList.valueOf(0xFF50748A));
            }
            if(orderedList){
                iv_ordered_list_item.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_ordered_list_item.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }else {
                iv_ordered_list_item.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_ordered_list_item.setImageTintList(ColorStateList.valueOf(0xFF50748A));
            }
            if(unorderedList){
                iv_unordered_list_item.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_unordered_list_item.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }else {
                iv_unordered_list_item.setImageTintMode(PorterDuff.Mode.SRC_IN);
                iv_unordered_list_item.setImageTintList(ColorStateList.valueOf(0xFF50748A));
            }

        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (! enabled){
                dismissFontKits();
                dismissOptions();
            }

            setIconEnabled(iv_font,enabled);
            setIconEnabled(iv_img,enabled);
            setIconEnabled(iv_video,enabled);
            setIconEnabled(iv_link,enabled);
        }

    /**
     * Changes only the video icon, so a later setEnabled call overrides it.
     */
    public void setVideoEnabled(boolean bl) {
        setIconEnabled(iv_video,bl);
    }

        /**
         * Enabled icons get tint 0xFF002B46 and disabled ones 0xFFB9C7D0. The font icon keeps its
         * active theme tint while the font kit is open, so re-enabling the bar does not remove the
         * highlight.
         */
        private void setIconEnabled(ImageView imageView , boolean bl){
            imageView.setEnabled(bl);
            if (bl){

                if( imageView.getId() == iv_font.getId() && isShowFontKits ){
                    setIconActive(iv_font,true);
                }else {
                    imageView.setImageTintMode(PorterDuff.Mode.SRC_IN);
                    imageView.setImageTintList(ColorStateList.valueOf(0xFF002B46));
                }


            }else {
                imageView.setImageTintMode(PorterDuff.Mode.SRC_IN);
                imageView.setImageTintList(ColorStateList.valueOf(0xFFB9C7D0));
            }
        }

        /**
         * Changes only the tint list and leaves the tint mode as set elsewhere. The inactive state
         * uses the same 0xFF002B46 as an enabled icon.
         */
        private void setIconActive(ImageView imageView , boolean bl){
            if (bl){
                imageView.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.ui_component_welranex_theme_color)));
            }
            else {
                imageView.setImageTintList(ColorStateList.valueOf(0xFF002B46));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if( isShowSelectOption ){//拦截事件
                return super.onTouchEvent(event);
            }
            return false;
        }

}
