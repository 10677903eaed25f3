package com.welranex.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class WelranexSuccessToast {

    private static Toast toast = null;

    /**
     * Forwards to WelranexSuccess2Toast, which shows the default success string.
     */
    @Deprecated
    public static void show(Context context) {
        WelranexSuccess2Toast.show(context);
    }
}
