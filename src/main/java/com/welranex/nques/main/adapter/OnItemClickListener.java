/*
 * Callback that passes the position of a clicked item.
 */
package com.welranex.nques.main.adapter;

public interface OnItemClickListener {

    void onClick(int position);

}
