/*
 * Always returns a ChinaUpdater bound to the given activity.
 */
package com.welranex.nques.appupdate;

import android.app.Activity;

public class UpdaterFactory {

    public final static Updater create(Activity context) {
        return new ChinaUpdater(context);
    }

}
