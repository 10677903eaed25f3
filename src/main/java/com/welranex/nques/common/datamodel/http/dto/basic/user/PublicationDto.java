package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.nques.user.dto.PersonBasicParamsDto;

/**
 * One publication on the profile page, the same record the profile editor works on.
 */
public class PublicationDto extends PersonBasicParamsDto.PublicationItemsBean {
}
