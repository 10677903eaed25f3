package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.nques.user.dto.PersonBasicParamsDto;

import java.util.List;

/**
 * The personal part of a UserDto: the same profile the editors load as PersonBasicParamsDto
 * (title, linkedIn, about), plus the display name and the lists shown on the profile page.
 */
public class PersonalDto extends PersonBasicParamsDto {
    private String displayName;
    private List<ExpDto> experiences;
    private List<EduDto> educations;
    private List<PublicationDto> publications;
    private List<AwardDto> awards;

    public String getDisplayName() {
        return displayName;
    }

    public List<ExpDto> getExperiences() {
        return experiences;
    }

    public List<EduDto> getEducations() {
        return educations;
    }

    public List<PublicationDto> getPublications() {
        return publications;
    }

    public List<AwardDto> getAwards() {
        return awards;
    }
}
