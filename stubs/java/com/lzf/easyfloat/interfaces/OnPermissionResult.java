// Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: the answer to an overlay permission request.
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
