package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.nques.user.dto.OrganizationBasicParamsDto;

/**
 * The organization part of a UserDto. It carries the same fields as the organization profile
 * that MakeOrgActivity edits, so it only names that type here.
 */
public class OrgDto extends OrganizationBasicParamsDto {
}
