// Stand-in for the Agora RTM 1.x SDK (io.agora.rtm), which no registry serves: an image message (this stand-in carries none).
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
}
