package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.nques.user.dto.PersonBasicParamsDto;

/**
 * One work experience on the profile page: the edited item plus the server's display name of
 * its employment type.
 */
public class ExpDto extends PersonBasicParamsDto.ExperienceItemsBean {
    private String employmentTypeName;

    public String getEmploymentTypeName() {
        return employmentTypeName;
    }
}
