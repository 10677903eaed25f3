/*
 * Callback that receives the region name a user picks from the list.
 */
package com.welranex.nques.user.entry.fragment.phone.region;

public interface OnRegionSelectListener {
    void onResult(String region);
}
