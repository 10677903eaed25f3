/*
 * Holds a warning text for a TextView that starts hidden: setWarnHint stores the text, show
 * displays it, and dismiss clears and hides it.
 */
package com.welranex.nques.user.profile;

import android.view.View;
import android.widget.TextView;

public class WarnHint {
    private TextView textView;
    private String warnHint;

    public WarnHint(TextView textView) {
        this.textView = textView;
        textView.setVisibility(View.GONE);
    }

    public void show() {
        textView.setText(warnHint);
        textView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        warnHint = "";
        textView.setText(warnHint);
        textView.setVisibility(View.GONE);
    }

    public void setWarnHint(String warnHint) {
        // The argument must be non-null; a different text hides the view until show is called
        // again, while the same text keeps its visibility.
        if (!warnHint.equals(this.warnHint)) {
            textView.setVisibility(View.GONE);
        }
        this.warnHint = warnHint;
    }
}
