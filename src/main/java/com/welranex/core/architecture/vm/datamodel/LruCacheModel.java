/*
 * Empty class with no fields or methods, implementing no interface.
 */
package com.welranex.core.architecture.vm.datamodel;

public class LruCacheModel {
}
