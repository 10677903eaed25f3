package com.welranex.core.blurry;

/**
 * Blur 的辅助方法
 */
class Helper {

    /**
     * True when any of the values is 0, e.g. a size that rounded down to nothing.
     */
    static boolean hasZero(int... args) {
        for (int arg : args) {
            if (arg == 0) {
                return true;
            }
        }
        return false;
    }
}
