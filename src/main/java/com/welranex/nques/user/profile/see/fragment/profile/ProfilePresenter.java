/*
 * Loads a profile for the view and renders it as a personal card or an organisation card. loadData
 * shows loading and calls getProfile. getProfile picks the own-profile or other-profile request
 * from the view's type, caches the own profile in UserL3Cache, hides loading on success or error,
 * and branches on member type. onGetProfile renders an already fetched UserDto through the same
 * branch, with no network call and no loading state. The two dto2Vo overloads flatten DTOs into
 * view objects, and getDuration turns each date pair into a range string.
 */
package com.welranex.nques.user.profile.see.fragment.profile;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AwardDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.EduDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.ExpDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.OrgDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.PersonalDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.PublicationDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.model.http.CommonResponse;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.profile.see.fragment.InfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class ProfilePresenter extends InfoPresenter
        implements ProfileContract.Presenter {

    /**
     * Set once in the constructor; every render and loading call goes through this view.
     */
    private ProfileContract.View mView;

    public ProfilePresenter(ProfileContract.View view) {
        this.mView = view;
    }

    @Override
    public void loadData() {
        mView.showLoading();
        getProfile();
    }

    private void getProfile() {
        // MINE_PROFILE requests the own profile, otherwise another user's profile
        boolean own = mView.getType() == ProfileFragment.MINE_PROFILE;
        int code = own ? UserHttpModel.GET_MINE_PROFILE : UserHttpModel.GET_OTHER_PROFILE;
        // The own profile is requested without a user id; GET_MINE_PROFILE alone selects it.
        String userId = own ? null : mView.getUserId();
        // code and userId are effectively final, so the anonymous callback can read code later to
        // decide whether to cache.
        ModelProxy.asyRequest(mModel, code, userId,
                new CommonResponse<UserDto>(mView) {
                    @Override
                    public void onSuccessful(UserDto userDto) {
                        // super runs first, so the shared response handling happens before
                        // anything is cached or rendered.
                        super.onSuccessful(userDto);
                        // Only the own profile is written to the cache; other users' profiles are
                        // rendered but not stored.
                        if (code == UserHttpModel.GET_MINE_PROFILE)
                            UserL3Cache.saveUser(userDto);
                        ProfilePresenter.this.mView.hideLoading();
                        // Member type 1 renders the personal card with region, and 2 renders the
                        // organisation card. Any other value leaves the screen with loading hidden
                        // and nothing shown.
                        if (userDto.getMemberType() == 1) {
                            ProfilePresenter.this.mView.showPer(dto2Vo(userDto.getPersonal()), userDto.getRegion());
                        } else if (userDto.getMemberType() == 2) {
                            ProfilePresenter.this.mView.showOrg(dto2Vo(userDto.getOrganization()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProfilePresenter.this.mView.hideLoading();
                    }
                });
    }

    @Override
    public void onGetProfile(UserDto dto) {
        if (dto.getMemberType() == 1) {
            mView.showPer(dto2Vo(dto.getPersonal()), dto.getRegion());
        } else if (dto.getMemberType() == 2) {
            mView.showOrg(dto2Vo(dto.getOrganization()));
        }
    }

    /**
     * Copies the text fields and converts each experience, education, publication and award into
     * its display form. The four lists must be non-null, because the loops iterate them directly.
     * Location is taken from the DTO's title.
     */
    private PerVo dto2Vo(PersonalDto dto) {
        PerVo vo = new PerVo();
        vo.setAbout(dto.getAbout());
        vo.setLocation(dto.getTitle());
        vo.setLinkIn(dto.getLinkedIn());
        List<PerVo.SeeExp> exps = new ArrayList<>();
        List<ExpDto> expsDtos = dto.getExperiences();
        for (ExpDto e : expsDtos) {
            // Each experience's from/to pair becomes one range string through getDuration.
            PerVo.SeeExp exp = new PerVo.SeeExp(e.getExperienceName(),
                    getDuration(e.getFrom(), e.getTo()),
                    e.getEmploymentTypeName(),
                    e.getIntroduction(), e.getTitle());
            exps.add(exp);
        }
        List<PerVo.SeeEdu> edus = new ArrayList<>();
        List<EduDto> eduDtos = dto.getEducations();
        for (EduDto edu : eduDtos) {
            PerVo.SeeEdu seeEdu = new PerVo.SeeEdu(edu.getSchoolName(),
                    getDuration(edu.getFrom(), edu.getTo()),
                    edu.getMajor(), edu.getDegreeName());
            edus.add(seeEdu);
        }
        List<String> publications = new ArrayList<>();
        List<PublicationDto> publicationDtos = dto.getPublications();
        for (PublicationDto publication : publicationDtos) {
            publications.add(publication.getPublication());
        }

        List<String> awards = new ArrayList<>();
        List<AwardDto> awardDtos = dto.getAwards();
        for (AwardDto award : awardDtos) {
            awards.add(award.getAwardName());
        }
        vo.setExps(exps);
        vo.setEdus(edus);
        vo.setPublications(publications);
        vo.setAwards(awards);
        return vo;
    }

    private OrgVo dto2Vo(OrgDto dto) {
        OrgVo vo = new OrgVo();
        vo.setAbout(dto.getAbout());
        // For organisations the location comes from the address, and the contact is the phone
        // number.
        vo.setLocation(dto.getAddress());
        vo.setLinkIn(dto.getLinkedIn());
        vo.setWebsite(dto.getWebsite());
        vo.setContact(dto.getContactPhoneNumber());
        return vo;
    }

    /**
     * Parses two date strings with SDF_YYYY_MM, reformats them and joins them as "start-end". When
     * the end formats to null or empty, "present" is used, so an open entry with formatted start S
     * reads "S-present".
     */
    private String getDuration(String from, String to) {
        StringBuilder duration = new StringBuilder();
        duration.append(DateUtils.FORMAT_YYYY_MM(DateUtils.UTC_PARSE(from, DateUtils.SDF_YYYY_MM)));
        duration.append("-");

        String date = DateUtils.FORMAT_YYYY_MM(DateUtils.UTC_PARSE(to, DateUtils.SDF_YYYY_MM));
        duration.append((date == null || date.length() == 0) ? "present" : date);
        return duration.toString();
    }
}
