/*
 * Shows the signed-in user's personal profile (name, avatar, work and education history,
 * publications and awards) and routes each section to an editor screen. loadData fetches the whole
 * profile into mPersonBasicParams, and the four RecyclerView adapters read their counts and rows
 * straight from that one object. Each editor is started for a result. Work, education, publication
 * and award edits are posted back to the server and then the profile is reloaded, while a
 * basic-info edit only triggers a reload. The shared UserHttpModel carries both the fetch and the
 * updates and is destroyed with the activity.
 */
package com.welranex.nques.user.profile.make.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.EduDto;
import com.welranex.nques.user.dto.ExpDto;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.profile.make.personal.editor.EduEditorActivity;
import com.welranex.nques.user.profile.make.personal.editor.ExpEditorActivity;
import com.welranex.nques.user.profile.make.personal.editor.PersonBasicEditorActivity;
import com.welranex.nques.user.profile.make.personal.editor.PublicationAwardEditorActivity;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.ArrayList;

/**
 * Registers this screen with ARouter under the personal-profile route, so other modules open it by
 * path rather than by class.
 */
@Route(path = Router.MAKE_PER_PROFILE_PATH)
public class MakePersonActivity extends BaseSSActivity {
    /**
     * Request codes for the editor screens; onActivityResult uses them to tell which section came
     * back, so each of the five values must stay distinct.
     */
    private static final int REQ_CODE_EDIT_BASIC = 0;
    private static final int REQ_CODE_EDIT_EXP = 1;
    private static final int REQ_CODE_EDIT_EDU = 2;
    private static final int REQ_CODE_EDIT_PUBLICATION = 3;
    private static final int REQ_CODE_EDIT_AWARD = 4;
    private CircleImageView mCivAvatar;
    private TextView mTvName;
    private TextView mTvUserInfo;
    /**
     * Null until the first successful load, then replaced wholesale on every reload; the adapters,
     * click handlers and editor launches all read their lists from it.
     */
    private PersonBasicParamsDto mPersonBasicParams;
    private RecyclerView mRvExp;
    private RecyclerView mRvEdu;
    private RecyclerView mRvPublication;
    private RecyclerView mRvAward;
    private RecyclerViewHelper.WelranexAdapter mExpAdapter;  //工作经历
    private RecyclerViewHelper.WelranexAdapter mEduAdapter;  //教育经历
    private RecyclerViewHelper.WelranexAdapter mPublicationAdapter; //论文成绩
    private RecyclerViewHelper.WelranexAdapter mAwardAdapter;  //荣誉奖项
    /**
     * Single model instance shared by the initial fetch and every update request; it is released
     * in onDestroy.
     */
    private UserHttpModel mUserHttpModel = new UserHttpModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The RecyclerView fields used just below are set in bindView, so they must already be
        // assigned once super.onCreate returns.
        super.onCreate(savedInstanceState);
        TitleBar.init(this,getTitleBarId(),getString(R.string.profile_title));
        // Work-experience list: vertical, one row per experience item, with rows bound from
        // mPersonBasicParams at bind time rather than copied into the adapter.
        mExpAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvExp, LinearLayoutManager.VERTICAL, R.layout.user_item_see_exp,
                new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        // Yields 0 while the profile has not loaded or the server sent no list,
                        // which keeps the list empty before the first response instead of
                        // dereferencing null.
                        return mPersonBasicParams == null ? 0 : mPersonBasicParams.getExperienceItems() == null ? 0 : mPersonBasicParams.getExperienceItems().size();
                    }
                }, 24f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int pos, RecyclerViewHelper.WelranexViewHolder holder) {
                        // No null checks here: a row is only bound when size() reported more than
                        // zero, and that already required both the profile and the list to be
                        // present.
                        PersonBasicParamsDto.ExperienceItemsBean item = mPersonBasicParams.getExperienceItems().get(pos);

                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvExpName = holder.findView(R.id.tv_exp_name);
                        TextView tvDuration = holder.findView(R.id.tv_duration);
                        TextView tvIntroduce = holder.findView(R.id.tv_introduce);

                        ivBrand.setImageResource(R.drawable.user_see_profile_exp_default_icon);
                        tvExpName.setText(item.getExperienceName());
                        // A missing start shows as a blank and a missing end as "Present", e.g.
                        // from "2019" and to null give "2019 ~ Present", which is then joined with
                        // the job title using the " , " separator.
                        String duration =  (item.getFrom() == null ? " " : item.getFrom()) + " ~ " + (item.getTo() == null ? "Present" : item.getTo());
                        String time = StringUtils.combine(" , ", duration,
                                item.getTitle());
                        tvDuration.setText(time);
                        tvIntroduce.setText(item.getIntroduction());
                    }
                });
        mExpAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // Opens the editor on the tapped position, handing over the full experience list
                // and the employment-type options; both casts require the lists held by the DTO to
                // be ArrayList instances, otherwise a ClassCastException is thrown.
                ExpEditorActivity.editItem(MakePersonActivity.this, REQ_CODE_EDIT_EXP, postion, (ArrayList<PersonBasicParamsDto.ExperienceItemsBean>) mPersonBasicParams.getExperienceItems(), (ArrayList) mPersonBasicParams.getEmploymentTypeOptions());
            }
        });

        // Education list, built the same way as the experience list but with its own row layout
        // and no introduction text.
        mEduAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvEdu, LinearLayoutManager.VERTICAL, R.layout.user_item_see_edu,
                new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        return mPersonBasicParams == null ? 0 : mPersonBasicParams.getEducationItems() == null ? 0 : mPersonBasicParams.getEducationItems().size();
                    }
                }, 24f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int pos, RecyclerViewHelper.WelranexViewHolder holder) {
                        PersonBasicParamsDto.EducationItemsBean item = mPersonBasicParams.getEducationItems().get(pos);

                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvEduName = holder.findView(R.id.tv_edu_name);
                        TextView tvDuration = holder.findView(R.id.tv_duration);

                        ivBrand.setImageResource(R.drawable.user_see_profile_exp_default_icon);
                        tvEduName.setText(item.getSchoolName());
                        // Same range rule as experiences; the range is then combined with major
                        // and degree, so a row reads like range , major , degree.
                        String duration =  (item.getFrom() == null ? " " : item.getFrom()) + " ~ " + (item.getTo() == null ? "Present" : item.getTo());

                        String time = StringUtils.combine(" , ", duration,
                                item.getMajor(), item.getDegree());
                        tvDuration.setText(time);
                    }
                });
        mEduAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                EduEditorActivity.editItem(MakePersonActivity.this, REQ_CODE_EDIT_EDU, postion, (ArrayList<PersonBasicParamsDto.EducationItemsBean>) mPersonBasicParams.getEducationItems(), (ArrayList) mPersonBasicParams.getDegreeOptions());
            }
        });

        // Publications scroll horizontally, unlike the other three sections.
        mPublicationAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvPublication, LinearLayoutManager.HORIZONTAL, R.layout.user_item_see_publication,
                new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        return mPersonBasicParams == null ? 0 : mPersonBasicParams.getPublicationItems() == null ? 0 : mPersonBasicParams.getPublicationItems().size();
                    }
                }, 8f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int pos, RecyclerViewHelper.WelranexViewHolder holder) {
                        PersonBasicParamsDto.PublicationItemsBean item = mPersonBasicParams.getPublicationItems().get(pos);

                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvContent = holder.findView(R.id.tv_content);
                        TextView tvPublicationTitle = holder.findView(R.id.tv_publication_title);

                        ivBrand.setImageResource(R.drawable.user_publication_bg);
                        tvContent.setText("");
                        tvPublicationTitle.setText(item.getPublication());
                    }
                });
        mPublicationAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // Publications and awards share one editor class, which is entered through a
                // separate method for each type.
                PublicationAwardEditorActivity.editPublicationItem(MakePersonActivity.this, REQ_CODE_EDIT_PUBLICATION, postion, (ArrayList<PersonBasicParamsDto.PublicationItemsBean>) mPersonBasicParams.getPublicationItems());
            }
        });

        mAwardAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvAward, LinearLayoutManager.VERTICAL, R.layout.user_item_see_award,
                new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        return mPersonBasicParams == null ? 0 : mPersonBasicParams.getAwardItems() == null ? 0 : mPersonBasicParams.getAwardItems().size();
                    }
                }, 10f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int pos, RecyclerViewHelper.WelranexViewHolder holder) {
                        PersonBasicParamsDto.AwardItemsBean item = mPersonBasicParams.getAwardItems().get(pos);

                        ImageView ivBrand = holder.findView(R.id.iv_brand);
                        TextView tvContent = holder.findView(R.id.tv_content);

                        ivBrand.setImageResource(R.drawable.user_see_profile_award_brand_icon);
                        tvContent.setText(item.getAwardName());
                    }
                });
        mAwardAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                PublicationAwardEditorActivity.editAwardItem(MakePersonActivity.this, REQ_CODE_EDIT_AWARD, postion, (ArrayList<PersonBasicParamsDto.AwardItemsBean>) mPersonBasicParams.getAwardItems());
            }
        });

        // Initial fetch with success false, so no success toast is shown when the screen first
        // opens.
        loadData(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_make_personal_profile;
    }

    @Override
    public void bindView() {
        // Binds the header views and the four lists; onCreate reads the RecyclerView fields right
        // after super.onCreate, so they must be set by then.
        mTvName = findView(R.id.tv_name);
        mTvUserInfo = findView(R.id.tv_user_info);
        mCivAvatar = findView(R.id.civ_avatar);
        mRvExp = findView(R.id.rv_exp);
        mRvEdu = findView(R.id.rv_edu);
        mRvPublication = findView(R.id.rv_publication);
        mRvAward = findView(R.id.rv_award);
    }

    @Override
    public void setListener() {
        // Two entry points each lead to the same add flow for experience and education: the small
        // add icon and the larger empty-state group.
        setOnClickEvent(R.id.tv_name);
        setOnClickEvent(R.id.iv_add_edu);
        setOnClickEvent(R.id.iv_add_exp);
        setOnClickEvent(R.id.iv_add_publication);
        setOnClickEvent(R.id.iv_add_award);
        setOnClickEvent(R.id.group_add_exp);
        setOnClickEvent(R.id.group_add_edu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_name) {
            // Passes whatever profile is currently held; before the first load succeeds this is
            // still null.
            PersonBasicEditorActivity.go(this, REQ_CODE_EDIT_BASIC, mPersonBasicParams);
        } else if (v.getId() == R.id.iv_add_edu) {
            // The add handlers read lists from mPersonBasicParams without a null check, so they
            // expect the profile to be loaded before a tap.
            EduEditorActivity.addItem(this, REQ_CODE_EDIT_EDU, (ArrayList<PersonBasicParamsDto.EducationItemsBean>) mPersonBasicParams.getEducationItems(), (ArrayList) mPersonBasicParams.getDegreeOptions());
        } else if (v.getId() == R.id.iv_add_exp) {
            ExpEditorActivity.addItem(this, REQ_CODE_EDIT_EXP, (ArrayList<PersonBasicParamsDto.ExperienceItemsBean>) mPersonBasicParams.getExperienceItems(), (ArrayList) mPersonBasicParams.getEmploymentTypeOptions());
        } else if (v.getId() == R.id.iv_add_publication) {
            PublicationAwardEditorActivity.addPublicationItem(this, REQ_CODE_EDIT_PUBLICATION, (ArrayList<PersonBasicParamsDto.PublicationItemsBean>) mPersonBasicParams.getPublicationItems());
        } else if (v.getId() == R.id.iv_add_award) {
            PublicationAwardEditorActivity.addAwardItem(this, REQ_CODE_EDIT_AWARD, (ArrayList<PersonBasicParamsDto.AwardItemsBean>) mPersonBasicParams.getAwardItems());
        } else if (v.getId() == R.id.group_add_exp) {
            ExpEditorActivity.addItem(this, REQ_CODE_EDIT_EXP, (ArrayList<PersonBasicParamsDto.ExperienceItemsBean>) mPersonBasicParams.getExperienceItems(), (ArrayList) mPersonBasicParams.getEmploymentTypeOptions());
        } else if (v.getId() == R.id.group_add_edu) {
            EduEditorActivity.addItem(this, REQ_CODE_EDIT_EDU, (ArrayList<PersonBasicParamsDto.EducationItemsBean>) mPersonBasicParams.getEducationItems(), (ArrayList) mPersonBasicParams.getDegreeOptions());
        }
    }

    /**
     * success only controls whether the success toast appears; it is true after an update has been
     * posted and false for the initial load and for reloads after a basic-info edit.
     */
    private void loadData(boolean success) {
        // Puts the base view controller into its loading state; onSuccessful calls show and
        // onError calls error to leave it.
        viewController.load();
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.GET_PERSON_COMBINATION_PROFILE, new ModelProxy.Response<PersonBasicParamsDto>() {
            @Override
            public void onSuccessful(PersonBasicParamsDto data) {
                viewController.show();
                // The new profile must be stored before the notify calls, because each adapter's
                // size() and onBindView read this field.
                mPersonBasicParams = data;
                mTvName.setText(data.getName());
                // Passes an empty URL instead of dereferencing a missing picture; the name is
                // passed along with it.
                GlideSDK.showUserHeadPortrait(MakePersonActivity.this, mCivAvatar, data.getProfilePicture() == null ? "" : data.getProfilePicture().getUrl(), data.getName());
                mExpAdapter.notifyDataSetChanged();
                mEduAdapter.notifyDataSetChanged();
                mPublicationAdapter.notifyDataSetChanged();
                mAwardAdapter.notifyDataSetChanged();
                if (success) {
                    WelranexSuccess2Toast.show(MakePersonActivity.this);
                }
                // The empty-state add group appears only when there are no items, e.g. 0
                // experiences shows group_add_exp and 2 experiences hides it; the check follows
                // the notify calls so it sees the new counts.
                if (mExpAdapter.getItemCount() > 0) {
                    findView(R.id.group_add_exp).setVisibility(View.GONE);
                } else {
                    findView(R.id.group_add_exp).setVisibility(View.VISIBLE);
                }
                if (mEduAdapter.getItemCount() > 0) {
                    findView(R.id.group_add_edu).setVisibility(View.GONE);
                } else {
                    findView(R.id.group_add_edu).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed fetch leaves mPersonBasicParams as it was, which is still null if the
                // first load fails.
                viewController.error();
                showToast(error.getMessage());
            }
        });
    }

    /**
     * Sends one section update with the given request code and body, then on success reloads the
     * whole profile instead of patching local state, so the screen always shows the server's copy.
     */
    private void postExpEduPublicationAward(int queryCode, Object data) {
        viewController.load();
        ModelProxy.asyRequest(mUserHttpModel, queryCode, data, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object data) {
                // Reload with success true so the user gets the success toast only after the
                // update and the refetch have both finished.
                loadData(true);
            }

            @Override
            public void onError(Throwable error) {
                // Update failures show the error message and switch the view controller to its
                // error state; no reload follows.
                ToastUtils.show(error.getMessage());
                viewController.error();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or any other result than RESULT_OK, changes nothing and sends no
        // request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 工作经历
        if (requestCode == REQ_CODE_EDIT_EXP && data != null) {
            // The deletion ids and the edited list are both read under the editor's single extra
            // key, and each is sent in the DTO so the update carries changes and deletions
            // together.
            String idsToDelete = data.getStringExtra(ExpEditorActivity.EXTRA_KEY_EXPS);
            ArrayList<PersonBasicParamsDto.ExperienceItemsBean> experienceItems = data.getParcelableArrayListExtra(ExpEditorActivity.EXTRA_KEY_EXPS);
            ExpDto expDto = new ExpDto();
            expDto.setItems(experienceItems);
            expDto.setDeleteId(idsToDelete);
            // Experiences go out as an ExpDto with its own update code; the other three sections
            // below all travel in an EduDto.
            postExpEduPublicationAward(UserHttpModel.PUT_EXPERIENCES_CODE, expDto);
        } else if (requestCode == REQ_CODE_EDIT_EDU && data != null) {  //教育经历
            String idsToDelete = data.getStringExtra(EduEditorActivity.EXTRA_KEY_EDUS);
            ArrayList<PersonBasicParamsDto.EducationItemsBean> eduItems = data.getParcelableArrayListExtra(EduEditorActivity.EXTRA_KEY_EDUS);
            EduDto eduDto = new EduDto();
            eduDto.setEducationItems(eduItems);
            eduDto.setDeleteEduId(idsToDelete);
            postExpEduPublicationAward(UserHttpModel.PUT_EDUCATIONS_CODE, eduDto);
        } else if (requestCode == REQ_CODE_EDIT_PUBLICATION && data != null) { //论文成绩
            // Publication and award results use the shared editor's key and are posted through the
            // education update code, each filling only its own fields of the EduDto.
            String idsToDelete = data.getStringExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE);
            ArrayList<PersonBasicParamsDto.PublicationItemsBean> publicationItems = data.getParcelableArrayListExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE);
            EduDto eduDto = new EduDto();
            eduDto.setPublicationItems(publicationItems);
            eduDto.setDeletePublicationId(idsToDelete);
            postExpEduPublicationAward(UserHttpModel.PUT_EDUCATIONS_CODE, eduDto);
        } else if (requestCode == REQ_CODE_EDIT_AWARD && data != null) {//荣誉奖项
            String idsToDelete = data.getStringExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE);
            ArrayList<PersonBasicParamsDto.AwardItemsBean> awardItems = data.getParcelableArrayListExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE);
            EduDto eduDto = new EduDto();
            eduDto.setAwardItems(awardItems);
            eduDto.setDeleteAwardId(idsToDelete);
            postExpEduPublicationAward(UserHttpModel.PUT_EDUCATIONS_CODE, eduDto);
        } else if (requestCode == REQ_CODE_EDIT_BASIC) {
            // 基本信息编辑，重新加载基本信息
            loadData(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records entering the page under this class's name; paired with the exit record in
        // onPause, so each visible stretch is counted once.
        BuryPoint.trackEnterPage(MakePersonActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(MakePersonActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy so the shared model is not used again once the activity
        // is gone.
        mUserHttpModel.destroy();
    }
}
