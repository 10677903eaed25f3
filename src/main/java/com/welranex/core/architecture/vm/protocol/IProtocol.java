/*
 * Empty root marker that IHttpProtocol and ISpProtocol both extend.
 */
package com.welranex.core.architecture.vm.protocol;

public interface IProtocol {
}
