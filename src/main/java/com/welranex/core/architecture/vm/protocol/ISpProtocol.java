/*
 * Protocol that loads a value of type T and clears it, reporting success.
 */
package com.welranex.core.architecture.vm.protocol;

public interface ISpProtocol<T> extends IProtocol{
    T load();
    boolean clear();
}
