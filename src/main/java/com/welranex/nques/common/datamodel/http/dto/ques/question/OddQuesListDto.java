package com.welranex.nques.common.datamodel.http.dto.ques.question;

/**
 * Answer of the plain question list. No caller reads a field of it.
 */
public class OddQuesListDto {
}
