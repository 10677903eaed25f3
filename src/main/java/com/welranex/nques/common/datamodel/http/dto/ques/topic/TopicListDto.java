/*
 * Gives the ListPack container a concrete element type, TopicDto, and adds no members of its own.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.topic;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class TopicListDto extends ListPack<TopicDto> {

}
