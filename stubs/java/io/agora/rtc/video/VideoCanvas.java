// Stand-in for the Agora RTC 3.x SDK (io.agora.rtc), which no registry serves: the view a user's video is drawn in.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;
    public int mirrorMode;

    public VideoCanvas(View view, int renderMode, int uid) {
        this(view, renderMode, uid, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid, int mirrorMode) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
        this.mirrorMode = mirrorMode;
    }
}
