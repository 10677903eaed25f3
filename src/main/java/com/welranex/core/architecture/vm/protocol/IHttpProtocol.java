/*
 * Protocol variant that adds a single destroy hook to the marker IProtocol.
 */
package com.welranex.core.architecture.vm.protocol;

public interface IHttpProtocol extends IProtocol {

    void destroy();
}
