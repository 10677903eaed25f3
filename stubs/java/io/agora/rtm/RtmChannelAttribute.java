// Stand-in for the Agora RTM 1.x SDK (io.agora.rtm), which no registry serves: a channel attribute (no caller sets one).
package io.agora.rtm;

public class RtmChannelAttribute {
}
