package com.welranex.nques.user.dto.response;

/**
 * Body of the organization-about request and answer. No caller reads or sets a field of it.
 */
public class OrganizationAboutParamsDto {

}
