// Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: when a float window shows.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    /** Shown over every screen, this app's and others', until dismissed. */
    ALL_TIME
}
