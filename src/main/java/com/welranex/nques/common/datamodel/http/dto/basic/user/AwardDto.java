package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.nques.user.dto.PersonBasicParamsDto;

/**
 * One award on the profile page, the same record the profile editor works on.
 */
public class AwardDto extends PersonBasicParamsDto.AwardItemsBean {
}
