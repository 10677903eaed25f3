// Stand-in for the Agora RTM 1.x SDK (io.agora.rtm), which no registry serves: the progress of an upload or download (this stand-in makes none).
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
