/*
 * Declares five state calls: hide, show, two load variants and error.
 */
package com.welranex.widget.layout;

@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public interface Controller {

    void hide();

    void show();

    void load();

    void load(boolean transparent);

    void error();
}
