package com.welranex.nques.common.datamodel.http.dto.rt;

/**
 * Answer of the channel lookup, with the server's current time to measure the live against.
 */
public class ChannelBoxDto {
    private Channel channel;
    private String currentTime;

    public Channel getChannel() {
        return channel;
    }

    public String getCurrentTime() {
        return currentTime;
    }
}
