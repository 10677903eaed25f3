/*
 * Shows a user's profile details, either the viewer's own or another user's, in a container that
 * is refilled on each render. newInstance stores the user id and binds a ProfilePresenter;
 * onAttach binds one again if none is set and derives type from whether the id is null.
 * onActivityCreated observes two profile streams on an activity-scoped ProfileViewModel and hands
 * each loaded user to the presenter. showPer and showOrg inflate the matching layout, fill it, and
 * then hide each section whose content came out empty.
 */
package com.welranex.nques.user.profile.see.fragment.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.ProfileViewModel;
import com.welranex.nques.user.profile.see.fragment.InfoFragment;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

public class ProfileFragment extends InfoFragment<ProfileContract.Presenter> implements ProfileContract.View {
    /**
     * Switches between the content and the empty state; it is found in bindView, so it must not be
     * used before then.
     */
    private ViewController mViewController;
    private ProfileViewModel mProfileViewModel;
    /**
     * Holds one inflated details layout at a time; both show methods clear it before inflating.
     */
    public ViewGroup mContainer;

    /**
     * Argument key under which the user id is stored by newInstance and read back in onAttach.
     */
    public static final String ARG_USER_ID = "PROFILE_TYPE";
    public static final int MINE_PROFILE = 0;
    public static final int OTHER_PROFILE = 1;

    /**
     * MINE_PROFILE when the id argument was null and OTHER_PROFILE otherwise; exposed through
     * getType.
     */
    private int type;
    private String userId;

    public static ProfileFragment newInstance(String userId) {
        ProfileFragment instance = new ProfileFragment();

        Bundle bundle = new Bundle();
        // Passing a null user id makes this the viewer's own profile.
        bundle.putString(ARG_USER_ID, userId);
        instance.setArguments(bundle);
        instance.bindPresenter(new ProfilePresenter(instance));

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system recreates skips newInstance, so the presenter is bound here
        // when none exists.
        if (mPresenter == null)
            bindPresenter(new ProfilePresenter(this));
        // Assumes arguments are present, which holds when the fragment was built through
        // newInstance.
        userId = getArguments().getString(ARG_USER_ID);
        if (userId == null)
            type = MINE_PROFILE;
        else
            type = OTHER_PROFILE;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so fragments of the same activity share this view model instance
        // and its loaded data.
        mProfileViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(ProfileViewModel.class);
        mProfileViewModel.loadMineProfile.observe(getViewLifecycleOwner(), new Observer<UserDto>() {
            @Override
            public void onChanged(UserDto userDto) {
                // A null result ends the loading state and renders nothing.
                if (userDto == null)
                    hideLoading();
                else {
                    // Only the viewer's own profile is written to UserL3Cache, and that happens
                    // before it reaches the presenter.
                    UserL3Cache.saveUser(userDto);
                    mPresenter.onGetProfile(userDto);
                }
            }
        });

        // Other users' profiles go straight to the presenter without being cached.
        mProfileViewModel.loadOtherProfile.observe(getViewLifecycleOwner(), new Observer<UserDto>() {
            @Override
            public void onChanged(UserDto userDto) {
                if (userDto == null)
                    hideLoading();
                else {
                    mPresenter.onGetProfile(userDto);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_see_profile;
    }

    @Override
    public int getViewControllerId() {
        return R.id.view_controller;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void bindView() {
        super.bindView();
        mViewController = findView(R.id.view_controller);
        mContainer = findView(R.id.container);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void showPer(PerVo vo, String region) {
        // An empty value object shows the empty state and leaves the container's earlier content
        // in place.
        if (vo.isContentEmpty()) {
            mViewController.showEmpty();
            return;
        }
        mViewController.show();
        mContainer.removeAllViews();
        // With attachToRoot set to true, inflate returns mContainer itself, so the lookups below
        // search the whole container.
        View parent = LayoutInflater.from(requireContext()).inflate(R.layout.user_inc_see_per_info, mContainer, true);
        TextView tvAbout = parent.findViewById(R.id.tv_about);
        TextView tvRegion = parent.findViewById(R.id.tv_region);
        TextView tvLinkIn = parent.findViewById(R.id.tv_linkin);
        RecyclerView rvExp = parent.findViewById(R.id.rv_exp);
        RecyclerView rvEdu = parent.findViewById(R.id.rv_edu);
        RecyclerView rvPublication = parent.findViewById(R.id.rv_publication);
        RecyclerView rvAward = parent.findViewById(R.id.rv_award);

        tvAbout.setText(vo.getAbout());
        // The region comes from the caller rather than the value object; neither it nor the
        // LinkedIn text is passed to hideEmptyViewGroup, so their sections keep the visibility set
        // by the layout.
        tvRegion.setText(region);
        tvLinkIn.setText(vo.getLinkIn());
        RecyclerViewHelper.quickInitRecyclerView(rvExp, RecyclerView.VERTICAL, R.layout.user_item_see_exp,
                new RecyclerViewHelper.ListCounter(vo.getExps()), 24f, Color.TRANSPARENT,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        PerVo.SeeExp item = vo.getExps().get(position);
                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvExpName = holder.findView(R.id.tv_exp_name);
                        TextView tvDuration = holder.findView(R.id.tv_duration);
                        TextView tvIntroduce = holder.findView(R.id.tv_introduce);
                        // Experience rows always show the same default icon; duration and title
                        // are joined with " , ", and the introduction is hidden when empty.
                        ivBrand.setImageResource(R.drawable.user_see_profile_exp_default_icon);
                        tvExpName.setText(item.getExp());
                        tvDuration.setText(StringUtils.combine(" , ",
                                item.getDuration(),
                                item.getTitle()));
                        tvIntroduce.setText(item.getIntroduce());
                        tvIntroduce.setVisibility(TextUtils.isEmpty(item.getIntroduce()) ? View.GONE : View.VISIBLE);
                    }
                });
        RecyclerViewHelper.quickInitRecyclerView(rvEdu, RecyclerView.VERTICAL, R.layout.user_item_see_edu,
                new RecyclerViewHelper.ListCounter(vo.getEdus()), 24f, Color.TRANSPARENT,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        PerVo.SeeEdu item = vo.getEdus().get(position);
                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvEduName = holder.findView(R.id.tv_edu_name);
                        TextView tvDuration = holder.findView(R.id.tv_duration);
                        ivBrand.setImageResource(R.drawable.user_see_profile_exp_default_icon);
                        tvEduName.setText(item.getSchool());
                        // Education rows join duration, major and degree with the same " , "
                        // separator.
                        tvDuration.setText(StringUtils.combine(" , ",
                                item.getDuration(),
                                item.getMajor(),
                                item.getDegree()));
                    }
                });
        RecyclerViewHelper.quickInitRecyclerView(rvPublication, RecyclerView.HORIZONTAL, R.layout.user_item_see_publication,
                new RecyclerViewHelper.ListCounter(vo.getPublications()), 8f, Color.TRANSPARENT,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        String item = vo.getPublications().get(position);
                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvContent = holder.findView(R.id.tv_content);
                        TextView tvTitle = holder.findView(R.id.tv_publication_title);
                        ivBrand.setImageResource(R.drawable.user_publication_bg);
                        // Publications are plain strings, so the same text fills both the content
                        // and the title.
                        tvContent.setText(item);
                        tvTitle.setText(item);
                    }
                });
        RecyclerViewHelper.quickInitRecyclerView(rvAward, RecyclerView.VERTICAL, R.layout.user_item_see_award,
                new RecyclerViewHelper.ListCounter(vo.getAwards()), 10f, Color.TRANSPARENT,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        String item = vo.getAwards().get(position);
                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvContent = holder.findView(R.id.tv_content);
                        ivBrand.setImageResource(R.drawable.user_see_profile_award_brand_icon);
                        tvContent.setText(item);
                    }
                });

        // Visibility is decided only after all text and adapters are set, because the checks read
        // the text length and the adapter item count.
        hideEmptyViewGroup(tvAbout);
        hideEmptyViewGroup(rvExp);
        hideEmptyViewGroup(rvEdu);
        hideEmptyViewGroup(rvPublication);
        hideEmptyViewGroup(rvAward);

    }

    @Override
    public void showOrg(OrgVo vo) {
        // Same empty-state rule as showPer: nothing is cleared or inflated when the value object
        // is empty.
        if (vo.isContentEmpty()) {
            mViewController.showEmpty();
            return;
        }
        mViewController.show();
        mContainer.removeAllViews();
        View parent = LayoutInflater.from(requireContext()).inflate(R.layout.user_inc_see_org_info, mContainer, true);
        TextView tvAbout = parent.findViewById(R.id.tv_about);
        TextView tvLocation = parent.findViewById(R.id.tv_location);
        TextView tvLinkIn = parent.findViewById(R.id.tv_linkin);
        TextView tvWebsite = parent.findViewById(R.id.tv_website);
        TextView tvContact = parent.findViewById(R.id.tv_contact);

        // Every organisation field comes from the value object, and empty ones are hidden below.
        tvAbout.setText(vo.getAbout());
        tvLocation.setText(vo.getLocation());
        tvLinkIn.setText(vo.getLinkIn());
        tvWebsite.setText(vo.getWebsite());
        tvContact.setText(vo.getContact());

        hideEmptyViewGroup(tvAbout);
        // Location, LinkedIn, website and contact are checked together: each empty field is
        // hidden, and the section is hidden only when all four are empty.
        hideEmptyViewGroup(tvLocation, tvLinkIn, tvWebsite, tvContact);

    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * 当数据为0时，关闭父布局，否则展示父布局
     */
    public void hideEmptyViewGroup(TextView field) {
        // Acts on the field's parent, so the whole section appears or disappears with the field's
        // text.
        if (field.length() == 0) {
            hideViewGroup(field);
        } else {
            showViewGroup(field);
        }
    }

    /**
     * 多个field，当数据多有都是空的，关闭父布局，否则展示父布局
     */
    public void hideEmptyViewGroup(TextView... fields) {
        // Each field's own visibility follows its text; the group's visibility follows whether any
        // field had text.
        boolean isAllEmpty = true;
        for (TextView field : fields) {
            if (field.length() == 0) {
                field.setVisibility(View.GONE);
            } else {
                field.setVisibility(View.VISIBLE);
                isAllEmpty = false;
            }
        }
        if (isAllEmpty) {
            // When all fields are empty, the parent of the first field is hidden; otherwise the
            // parent of the second is shown, so callers must pass at least two fields.
            hideViewGroup(fields[0]);
        } else {
            showViewGroup(fields[1]);
        }
    }

    public void hideEmptyViewGroup(RecyclerView field) {
        // The adapter must already be set, as quickInitRecyclerView does in showPer; a count of
        // zero hides the section.
        if (field.getAdapter().getItemCount() == 0) {
            hideViewGroup(field);
        } else {
            showViewGroup(field);
        }
    }

    /**
     * Only the direct parent is changed, so each field must sit directly inside the section it
     * stands for.
     */
    public void hideViewGroup(View field) {
        ((View) field.getParent()).setVisibility(View.GONE);
    }

    public void showViewGroup(View field) {
        ((View) field.getParent()).setVisibility(View.VISIBLE);
    }

}
