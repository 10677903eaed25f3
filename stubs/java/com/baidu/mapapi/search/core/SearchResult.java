// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR
    }

    /** the stand-in's searches always answer, with an empty list when nothing matches */
    public ERRORNO error = ERRORNO.NO_ERROR;
    /** 0: answered */
    public int status = 0;
}
