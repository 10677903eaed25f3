package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.nques.user.dto.PersonBasicParamsDto;

/**
 * One education on the profile page: the edited item plus the server's display name of its
 * degree.
 */
public class EduDto extends PersonBasicParamsDto.EducationItemsBean {
    private String degreeName;

    public String getDegreeName() {
        return degreeName;
    }
}
