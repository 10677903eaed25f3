package com.welranex.nques.common.datamodel.http.dto.notify;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

/**
 * 通知列表
 */

public class NotifyListDto extends ListPack<NotifyDto> {
}
