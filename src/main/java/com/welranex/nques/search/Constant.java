/*
 * Holds the page size shared by both search screens' result handling.
 */
package com.welranex.nques.search;

public class Constant {

    // 搜索结果每页数量
    public static final int PAGE_SIZE = 15;

}
