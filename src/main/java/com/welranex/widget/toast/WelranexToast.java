/*
 * Shows a centered short toast with a custom message layout. Each shown toast replaces the
 * previous one, and calls that come too soon after the last shown toast are dropped.
 */
package com.welranex.widget.toast;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welranex.widget.R;

@Deprecated
public class WelranexToast {

    private static Toast toast = null;
    private static long lastTime = -1;

    public static void show(Context context, int messageRes) {
        show(context, context.getString(messageRes));
    }

    public static void show(Context context, String message) {
        // Only shown calls update lastTime. Calls every 500 ms, at 0, 500 and 1000, show at 0 and
        // 1000; the call at 500 is dropped, not queued.
        if (SystemClock.elapsedRealtime() - lastTime <= 800) {
            return;
        }
        lastTime = SystemClock.elapsedRealtime();

        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(context.getApplicationContext());
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.ui_component_layout_toast_normal, null);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
