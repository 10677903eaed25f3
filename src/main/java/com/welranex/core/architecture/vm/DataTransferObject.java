/*
 * Adds no members to DataObject; it serves only as a type to implement.
 */
package com.welranex.core.architecture.vm;

import com.welranex.core.architecture.vm.protocol.DataObject;

public interface DataTransferObject extends DataObject {
}
