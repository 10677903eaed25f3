/*
 * An empty request type with no fields, constructors or accessors.
 */
package com.welranex.nques.user.dto.request;

public class PutOrganizationAboutBasicRequestParamsDto {
	
}
