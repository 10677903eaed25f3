/*
 * Adds no members to DataObject; SpModel requires its type argument to implement it.
 */
package com.welranex.core.architecture.vm;

import com.welranex.core.architecture.vm.protocol.DataObject;

public interface DataPersistentObject extends DataObject {
}
