package com.welranex.nques.common.datamodel.http.dto.notify;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

/**
 * 通知组列表
 */

public class NotifyGroupListDto extends ListPack<NotifyGroupDto> {
}
