/*
 * Enum that declares no constants.
 */
package com.welranex.nques.common.web.h5protocol;

public enum Up {


}
