package com.welranex.nques.user.dto.response;

/**
 * Answer of /api/base/common/regions. No caller reads a field of it.
 */
public class Regions {

}
