/*
 * resolve ignores its description and always returns null.
 */
package app.rtp;

public abstract class RtspHelper {

    public static com.google.android.exoplayer2.source.rtsp.a_2.a_3 resolve(com.google.android.exoplayer2.source.rtsp.a_2.a_3 description) {
        return null;
    }
}
