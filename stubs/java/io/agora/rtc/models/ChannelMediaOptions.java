// Stand-in for the Agora RTC 3.x SDK (io.agora.rtc), which no registry serves: what joinChannel publishes at once.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean publishLocalAudio = true;
    public boolean publishLocalVideo = true;

    public ChannelMediaOptions() {
    }
}
