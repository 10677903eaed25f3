/*
 * Binds ListPack to AnswerDto elements and adds no members of its own.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.answer;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class AnswerListDto extends ListPack<AnswerDto> {
}
