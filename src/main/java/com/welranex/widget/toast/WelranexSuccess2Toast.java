/*
 * Shows a centered, short success toast with a custom layout, and keeps at most one such toast on
 * screen through a static reference. Each call cancels the previous toast, then builds a new one
 * from the application context, so the static field never holds an activity context.
 */
package com.welranex.widget.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welranex.core.ProxyApplication;
import com.welranex.widget.R;

public class WelranexSuccess2Toast {

    private static Toast toast = null;

    public static void show(Context context, String tip) {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            toast = new Toast(context.getApplicationContext());
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.ui_component_layout_toast_success2, null);
            TextView tvTip = view.findViewById(R.id.tv_tip_text);
            // A null or empty tip leaves whatever text the inflated layout already holds.
            if (!TextUtils.isEmpty(tip)) {
                tvTip.setText(tip);
            }
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception ignore) {
        }
    }

    public static void show(Context context) {
        show(context, ProxyApplication.get().getString(R.string.succeed));
    }
}
