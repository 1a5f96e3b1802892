/*
 * Both methods take a listener and an exception and do nothing, so no failure reaches the
 * listener.
 */
package app.rtp;

import com.google.android.exoplayer2.source.rtsp.q_2;

import java.util.List;

public abstract class RtspEvents {

    public static void reportFailure(q_2.d_2 listener, Exception ignored) {
        // no-op
    }

    public static void reportTracksFailure(q_2.d_2 listener, List tracks, Exception ignored) {
        // no-op
    }
}
