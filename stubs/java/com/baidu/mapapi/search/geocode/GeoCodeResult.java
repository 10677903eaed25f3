// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): the answer to a geocode (address to point) search, which the app never asks.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
