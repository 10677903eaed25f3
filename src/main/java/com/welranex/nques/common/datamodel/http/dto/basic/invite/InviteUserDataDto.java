/*
 * Fixes ListPack's element type to InviteUserDto and declares no members of its own.
 */
package com.welranex.nques.common.datamodel.http.dto.basic.invite;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class InviteUserDataDto extends ListPack<InviteUserDto> {
}
