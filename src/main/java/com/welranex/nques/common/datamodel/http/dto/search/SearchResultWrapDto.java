package com.welranex.nques.common.datamodel.http.dto.search;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

/**
 * 搜索结果-单个项目组-（如提问，答案...）
 */
public class SearchResultWrapDto extends ListPack<SearchResultDto> {
}
