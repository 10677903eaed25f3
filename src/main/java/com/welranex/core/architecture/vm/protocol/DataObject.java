/*
 * Empty marker type, with no methods, for data-carrying objects.
 */
package com.welranex.core.architecture.vm.protocol;

public interface DataObject {
}
