package com.welranex.nques.common.datamodel.http.dto.notify;

/**
 * 通知组; an entry of NotifyGroupListDto. No caller reads a field of it.
 */
public class NotifyGroupDto {
}
