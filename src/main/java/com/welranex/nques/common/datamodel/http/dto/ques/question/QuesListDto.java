/*
 * Binds ListPack to QuesDto elements and adds no members of its own.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.question;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class QuesListDto extends ListPack<QuesDto> {
}
