package com.welranex.nques.common.datamodel.http.dto.search;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

/**
 * 搜索结果-热门搜索
 */
public class SearchHotKeyWordWrapDto extends ListPack<SearchHotKeyWordDto> {
}
