/*
 * Shows a full-screen popup card for one user, where the viewer can follow them, edit their own
 * card, open their profile, or save the card as an image to the album. show() binds the user id,
 * name and avatar, clears the detail rows, applies the dark or light palette and picks the edit or
 * follow button. Card details come either from setMicroCard() or from mCache, if this user was
 * shown before. Two maps kept for the window's lifetime remember each user's card and last follow
 * state, so reopening the same user restores both. Follow and edit taps go out through
 * OnClickItemListener, and saving below Android Q first asks OnCheckPermissionListener.
 */
package com.welranex.onlinemeeting.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welranex.core.Constants;
import com.welranex.core.image.tools.ImageUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.MicroCardDto;
import com.welranex.nques.common.glide.DefaultDrawable;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.onlinemeeting.R;
import com.welranex.widget.text.IConTextView;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Reused across show() calls: each call overwrites mUserId, mName and mUrl and rebuilds the click
 * listeners, so only the most recently shown user is live at a time.
 */
public class MicroCardPopupWindow extends PopupWindow {

    private final ImageView mCivAvatar;
    private final ViewGroup mGroupMicroCard;
    private final TextView mTvName;
    private final IConTextView mTvCompany;
    private final IConTextView mTvEmail;
    private final IConTextView mTvStudyFiled;
    private final TextView mTvProfile;
    private final View mDivider;
    private final TextView mTvMajor;
    private final TextView mTvDegree;
    private final TextView mTvLocation;
    private final ViewGroup mGroupButton;
    private final TextView mTvButtonText;
    private final View mContentView;
    private final Context mContext;
    private final ImageView mIvButtonIcon;
    private final ImageView mIvSaveMicroCard;
    /**
     * Card data keyed by user id, stored as Object and cast back to MicroCardDto. It is filled by
     * setMicroCard() and read in show(), so a reopened card shows details at once; entries are
     * never removed.
     */
    private final Map<String, Object> mCache;
    /**
     * The save handler, setFollowStyle() and setFollowStatus() read these fields at the time they
     * run, so they always act on the latest show() call's user.
     */
    private String mUserId;
    private String mName;
    private String mUrl;
    private OnClickItemListener mOnClickItemListener;
    /**
     * 检查读写文件权限的监听
     */
    private OnCheckPermissionListener mOnCheckPermissionListener;
    /**
     * True when the shown user id equals the logged-in user's id; it decides whether a button tap
     * means edit or follow.
     */
    private boolean mIsSelf;

    public MicroCardPopupWindow(AppCompatActivity context) {
        mCache = new HashMap<>();
        mContext = context;
        // Inflated with a null root, so the layout's root params are ignored and the popup's own
        // MATCH_PARENT size applies.
        mContentView = LayoutInflater.from(context).inflate(R.layout.online_meeting_popup_micro_card, null, false);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        // Focusable together with a non-null background lets a back press or an outside touch
        // dismiss the window.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        mCivAvatar = mContentView.findViewById(R.id.civ_avatar);
        mGroupMicroCard = mContentView.findViewById(R.id.group_micro_card);
        mTvName = mContentView.findViewById(R.id.tv_name);
        mTvCompany = mContentView.findViewById(R.id.tv_company);
        mTvEmail = mContentView.findViewById(R.id.tv_email);
        mTvStudyFiled = mContentView.findViewById(R.id.tv_study_filed);
        mTvProfile = mContentView.findViewById(R.id.tv_profile);
        mDivider = mContentView.findViewById(R.id.divider);
        mTvMajor = mContentView.findViewById(R.id.tv_major);
        mTvDegree = mContentView.findViewById(R.id.tv_degree);
        mTvLocation = mContentView.findViewById(R.id.tv_location);
        mGroupButton = mContentView.findViewById(R.id.group_button);
        mTvButtonText = mContentView.findViewById(R.id.tv_button_text);
        mIvButtonIcon = mContentView.findViewById(R.id.iv_button_icon);
        mIvSaveMicroCard = mContentView.findViewById(R.id.iv_save_micro_card);

        // Tapping the view with id outside closes the popup and detaches the save handler;
        // setUiValue() installs that handler again only when card data is bound.
        mContentView.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mIvSaveMicroCard.setOnClickListener(null);
            }
        });
    }

    /**
     * Follow state the button currently displays for mUserId. It is flipped on each tap and copied
     * into mFollowCache by setFollowStyle().
     */
    private boolean mCurrentFollowStatus;
    /**
     * Last known follow state per user id. It takes priority over the cached card's isFollow()
     * when the same user is shown again.
     */
    private final Map<String, Boolean> mFollowCache = new HashMap<>();

    /**
     * userId must be non-null, since equals() is called on it. Follow state is resolved in rising
     * priority: false, then the cached card's isFollow(), then mFollowCache. For example, a cached
     * card saying false plus an earlier tap that stored true shows the followed style.
     */
    public void show(View parent, String userId, String name, String url, boolean isDark) {
        mUserId = userId;
        mName = name;
        mUrl = url;
        // Hidden until card data is bound, since saving needs a MicroCardDto.
        mIvSaveMicroCard.setVisibility(View.GONE);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // reset() runs before the new name is set, so the previous user's details disappear and
        // the blank name it leaves is filled straight away.
        reset();
        mTvName.setText(name);
        GlideSDK.showUserHeadPortrait(mContext, mCivAvatar, url, userId, name);
        setDark(isDark);
        mCurrentFollowStatus = false;
        // Captures this call's userId, so the profile link opens the user of the latest show().
        mTvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goSeeOtherProfile(getContentView().getContext(), userId);
            }
        });
        // Cached details appear immediately; a later setMicroCard() for the same user replaces
        // them.
        if (mCache.get(userId) != null) {
            setUiValue((MicroCardDto) mCache.get(userId));
            mCurrentFollowStatus = ((MicroCardDto) mCache.get(userId)).isFollow();
        }
        if (mFollowCache.get(userId) != null) {
            mCurrentFollowStatus = mFollowCache.get(userId);
        }

        // The own card gets an edit button instead of follow, and that path leaves mFollowCache
        // untouched.
        if (userId.equals(UserL3Cache.getInstance().getUserId())) {
            mIsSelf = true;
            setEditStyle(isDark);
        } else {
            mIsSelf = false;
            setFollowStyle(mCurrentFollowStatus);
        }

        // With no listener set, a tap does nothing and the follow state stays as it is. Otherwise
        // a follow tap is reported and drawn at once; setFollowStatus() can still change it later
        // for the same user.
        mGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mOnClickItemListener) {
                    return;
                }
                if (mIsSelf) {
                    mOnClickItemListener.onEdit(userId);
                } else {
                    mCurrentFollowStatus = !mCurrentFollowStatus;
                    mOnClickItemListener.onFollow(userId, mCurrentFollowStatus);
                    setFollowStyle(mCurrentFollowStatus);
                }
            }
        });

        // The save button's palette follows the same dark flag that setDark() used above.
        if (isDark) {
            mIvSaveMicroCard.setBackgroundResource(R.drawable.common_white_999_corner_bg);
            mIvSaveMicroCard.setBackgroundTintList(ColorStateList.valueOf(0x33FFFFFF));
            mIvSaveMicroCard.setImageTintList(null);
        } else {
            mIvSaveMicroCard.setBackgroundResource(R.drawable.common_white_999_corner_border_bg);
            mIvSaveMicroCard.setBackgroundTintList(ColorStateList.valueOf(0xFFCCD5DA));
            mIvSaveMicroCard.setImageTintList(ColorStateList.valueOf(0xFF7F95A3));
        }
    }

    /**
     * Hides every optional row and blanks its text, so a user with fewer fields does not inherit
     * the previous user's values.
     */
    private void reset() {
        mTvCompany.setVisibility(View.GONE);
        mTvEmail.setVisibility(View.GONE);
        mTvStudyFiled.setVisibility(View.GONE);

        mTvMajor.setVisibility(View.GONE);
        mTvDegree.setVisibility(View.GONE);
        mTvLocation.setVisibility(View.GONE);

        mTvName.setText("");
        mTvCompany.changeTextContent("");
        mTvEmail.changeTextContent("");
        mTvStudyFiled.changeTextContent("");

        mTvMajor.setText("");
        mTvDegree.setText("");
        mTvLocation.setText("");
    }

    /**
     * Each of the three colours is picked from resources by the dark flag. The profile link uses
     * the secondary colour in dark mode and the primary colour otherwise.
     */
    private void setDark(boolean isDark) {
        int primaryColor = mContext.getColor(isDark ? R.color.online_meeting_micro_card_dark_primary_color : R.color.online_meeting_micro_card_primary_color);
        int secondColor = mContext.getColor(isDark ? R.color.online_meeting_micro_card_dark_second_color : R.color.online_meeting_micro_card_second_color);
        int bgColor = mContext.getColor(isDark ? R.color.online_meeting_micro_card_dark_bg : R.color.online_meeting_micro_card_bg);

        mGroupMicroCard.setBackgroundTintList(ColorStateList.valueOf(bgColor));
        mTvName.setTextColor(primaryColor);

        mTvMajor.setTextColor(secondColor);
        mTvDegree.setTextColor(secondColor);
        mTvLocation.setTextColor(secondColor);

        mDivider.setBackgroundColor(isDark ? 0x1AFFFFFF : 0xFFCCD5DA);

        mTvProfile.setTextColor(isDark ? secondColor : primaryColor);

        setIConText(mTvCompany, R.drawable.online_meeting_micro_card_icon_company, primaryColor);
        setIConText(mTvEmail, R.drawable.online_meeting_micro_card_icon_email, primaryColor);
        setIConText(mTvStudyFiled, R.drawable.online_meeting_micro_card_icon_study_filed, primaryColor);
    }

    /**
     * Icon size 18 and spacing 8 are passed to IConTextView.ICon as given; ok() is called after
     * both setters.
     */
    private void setIConText(IConTextView view, int iconRes, int color) {
        view.setIcon(new IConTextView.ICon(iconRes, 18, color, 8));
        view.setTextColor(color);
        view.ok();
    }

    /**
     * Stores the card under its own getUserId(), not under mUserId, and then binds it to the views
     * straight away, whichever user is on screen.
     */
    public void setMicroCard(MicroCardDto microCard) {
        mCache.put(microCard.getUserId(), microCard);
        setUiValue(microCard);
    }

    /**
     * Each optional row is shown only when its field is non-null; an empty string still shows the
     * row, with blank text.
     */
    private void setUiValue(MicroCardDto microCardDto) {

        if (microCardDto.getOrganization() != null) {
            mTvCompany.setVisibility(View.VISIBLE);
        } else {
            mTvCompany.setVisibility(View.GONE);
        }
        if (microCardDto.getEmailAddress() != null) {
            mTvEmail.setVisibility(View.VISIBLE);
        } else {
            mTvEmail.setVisibility(View.GONE);
        }
        if (microCardDto.getFieldOfStudy() != null) {
            mTvStudyFiled.setVisibility(View.VISIBLE);
        } else {
            mTvStudyFiled.setVisibility(View.GONE);
        }

        // Caps each of the three detail labels at a third of the content width minus 50dp. For
        // example, with 1080px measured and density 3: (1080 - 150) / 3 = 310px. The width comes
        // from the content view's last measure pass.
        int max = (mContentView.getMeasuredWidth() - ViewUtils.dp2px(mContext, 50)) / 3;

        if (microCardDto.getProfessionalTitle() != null) {
            mTvMajor.setVisibility(View.VISIBLE);
            mTvMajor.setMaxWidth(max);
        } else {
            mTvMajor.setVisibility(View.GONE);
        }
        if (microCardDto.getDegree() != null) {
            mTvDegree.setVisibility(View.VISIBLE);
            mTvDegree.setMaxWidth(max);
        } else {
            mTvDegree.setVisibility(View.GONE);
        }
        if (microCardDto.getLocation() != null) {
            mTvLocation.setVisibility(View.VISIBLE);
            mTvLocation.setMaxWidth(max);
        } else {
            mTvLocation.setVisibility(View.GONE);
        }

        mTvName.setText(microCardDto.getName());
        mTvCompany.changeTextContent(microCardDto.getOrganization());
        mTvEmail.changeTextContent(microCardDto.getEmailAddress());
        mTvStudyFiled.changeTextContent(microCardDto.getFieldOfStudy());

        mTvMajor.setText(microCardDto.getProfessionalTitle());
        mTvDegree.setText(microCardDto.getDegree());
        mTvLocation.setText(microCardDto.getLocation());

        // Saving becomes possible only from here. The listener captures this call's card, while
        // the user id, name and url come from the fields at tap time.
        mIvSaveMicroCard.setVisibility(View.VISIBLE);
        mIvSaveMicroCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里涉及到存储权限问题,适配Q以上的不需要判断
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // From Android Q on, no permission check is made. Below Q a save happens only
                    // when a checker is set and check() returns true, so with no checker the tap
                    // does nothing.
                    saveMicroCard2Album(mIvSaveMicroCard.getContext(), mUserId, mName, mUrl, microCardDto);
                } else if (null != mOnCheckPermissionListener) {
                    //检查读写文件的权限
                    if (mOnCheckPermissionListener.check()) {
                        saveMicroCard2Album(mIvSaveMicroCard.getContext(), mUserId, mName, mUrl, microCardDto);
                    }
                }
            }
        });
    }

    /**
     * The edit style hides the follow icon; its background drawable, tint and text colour differ
     * by the dark flag.
     */
    private void setEditStyle(boolean isDark) {
        if (isDark) {
            mGroupButton.setBackgroundResource(R.drawable.ui_component_common_white_999_corner_bg);
            mGroupButton.setBackgroundTintList(ColorStateList.valueOf(0xFF494949));
            mTvButtonText.setTextColor(0xFFB6B6B6);
        } else {
            mGroupButton.setBackgroundResource(R.drawable.ui_component_common_999_corner_border_bg);
            mGroupButton.setBackgroundTintList(ColorStateList.valueOf(0xFFCCD5DA));
            mTvButtonText.setTextColor(0xFF002C47);
        }
        mTvButtonText.setText(mContext.getString(R.string.edit));
        mIvButtonIcon.setVisibility(View.GONE);
        mGroupButton.setVisibility(View.VISIBLE);
    }

    /**
     * Every follow-state change passes through here, which keeps the field and the mFollowCache
     * entry for mUserId equal.
     */
    private void setFollowStyle(boolean isFollow) {
        mCurrentFollowStatus = isFollow;
        mFollowCache.put(mUserId, isFollow);
        if (isFollow) {
            mGroupButton.setBackgroundTintList(ColorStateList.valueOf(0xFF494949));
            mGroupButton.setBackgroundResource(R.drawable.ui_component_common_white_999_corner_bg);
            mTvButtonText.setTextColor(0xFFB6B6B6);
            mTvButtonText.setText(mContext.getString(R.string.action_followed));
            mIvButtonIcon.setVisibility(View.GONE);
        } else {
            mGroupButton.setBackgroundTintList(ColorStateList.valueOf(0xFF3187FF));
            mGroupButton.setBackgroundResource(R.drawable.ui_component_common_white_999_corner_bg);
            mTvButtonText.setTextColor(Color.WHITE);
            mTvButtonText.setText(mContext.getString(R.string.action_follow));
            mIvButtonIcon.setVisibility(View.VISIBLE);
        }
        mGroupButton.setVisibility(View.VISIBLE);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.mOnClickItemListener = onClickItemListener;
    }

    /**
     * A call for any user other than the one last shown changes nothing, and that user's entry in
     * mFollowCache is not updated either.
     */
    public void setFollowStatus(String userId, boolean isFollow) {
        if (mUserId == null || !mUserId.equals(userId)) {
            return;
        }
        mCurrentFollowStatus = isFollow;
        setFollowStyle(mCurrentFollowStatus);
    }

    public String getCurrentUserId() {
        return mUserId;
    }

    public boolean isSelf() {
        return mIsSelf;
    }

    /**
     * Inflates a fresh copy of the card template, never attached to a window, fills it from the
     * card and saves it as a PNG. A toast appears only when both the bitmap and the album save
     * return non-null. The work finishes asynchronously, once the avatar load ends.
     */
    private static void saveMicroCard2Album(Context context, String userId, String name, String url, MicroCardDto microCardDto) {
        // With no avatar URL but a non-empty user id, builds a picture URL from the API server
        // base, a fixed profile-picture path and the id.
        if ((url == null || url.length() == 0) && (userId != null && userId.length() > 0)) {
            url = String.format("%1s%2s/%3s", Constants.API_SERVER_URL, "/api/base/profile/picture", StringUtils.standardPrint(userId));
        }
        String firstText;
        // The placeholder text is the name's first two characters, for example "Alice" gives "Al".
        // Shorter names are used whole, and null gives an empty string.
        if (name == null) {
            firstText = "";
        } else {
            if (name.length() > 2) {
                firstText = name.substring(0, 2);
            } else {
                firstText = name;
            }
        }

        final View contentView = LayoutInflater.from(context).inflate(R.layout.online_meeting_layout_micro_card_template, null, false);
        TextView tvName = contentView.findViewById(R.id.tv_name);
        tvName.setText(StringUtils.standardPrint(microCardDto.getName()));
        TextView tvProfession = contentView.findViewById(R.id.tv_professional);
        tvProfession.setText(StringUtils.standardPrint(microCardDto.getProfessionalTitle()));
        TextView tvDegree = contentView.findViewById(R.id.tv_degree);
        tvDegree.setText(StringUtils.standardPrint(microCardDto.getDegree()));
        TextView tvLocation = contentView.findViewById(R.id.tv_location);
        tvLocation.setText(StringUtils.standardPrint(microCardDto.getLocation()));

        TextView tvOrg = contentView.findViewById(R.id.tv_org);
        tvOrg.setText(StringUtils.standardPrint(microCardDto.getOrganization()));
        TextView tvEmail = contentView.findViewById(R.id.tv_email);
        tvEmail.setText(StringUtils.standardPrint(microCardDto.getEmailAddress()));
        TextView tvStudyField = contentView.findViewById(R.id.tv_field);
        tvStudyField.setText(StringUtils.standardPrint(microCardDto.getFieldOfStudy()));

        ImageView imageView = contentView.findViewById(R.id.civ_avatar);

        // Measuring with UNSPECIFIED specs gives the avatar view its natural size, which
        // override() below needs because this view is never laid out on screen.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Glide.with(context)
                .load(GlideSDK.imageRealUrl(null, url))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(new DefaultDrawable(firstText, 0xFF3187FF))
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    // The bitmap is taken only here and in onLoadFailed, after the avatar drawable
                    // is set, so the saved image holds either the loaded avatar or the error
                    // drawable.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                        Bitmap bitmap = ImageUtils.view2Bitmap(contentView);
                        if (null != bitmap) {
                            if (null != ImageUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG, true)) {
                                WelranexSuccess2Toast.show(context);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setImageDrawable(errorDrawable);
                        Bitmap bitmap = ImageUtils.view2Bitmap(contentView);
                        if (null != bitmap) {
                            if (null != ImageUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG, true)) {
                                WelranexSuccess2Toast.show(context);
                            }
                        }
                    }


                });

    }

    /**
     * 设置检查读写文件的监听
     */
    public void setOnCheckPermissionListener(OnCheckPermissionListener onCheckPermissionListener) {
        this.mOnCheckPermissionListener = onCheckPermissionListener;
    }

    public interface OnCheckPermissionListener {
        /**
         * 检查读写文件的权限
         */
        boolean check();
    }

    public interface OnClickItemListener {

        /**
         * 编辑的点击监听
         */
        void onEdit(String editUserId);

        /**
         * 关注的点击监听
         */
        void onFollow(String userId, boolean isFollow);
    }
}
