/*
 * Binds ListPack's element type to DraftListDto, adding no members of its own.
 */
package com.welranex.nques.common.datamodel.http.dto.event.draft;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class DraftListWrapDto extends ListPack<DraftListDto> {
}
