/*
 * Parses and holds one RTP packet. parse takes the fixed header fields, the CSRC list and the
 * remaining payload from a buffer and returns null for input it rejects, and Builder assembles the
 * immutable packet. Version is always 2, extension always false, and csrcCount is derived from the
 * CSRC byte length. Equality and hashing use only payload type, sequence number, marker, timestamp
 * and SSRC, so packets that differ only in payload or CSRCs compare equal.
 */
package app.rtp;

import com.google.android.exoplayer2.util.E_2;
import com.google.android.exoplayer2.util.V_2;

public final class RtpPacket {
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Passes seq + 1 and 65536 to d_2.g; 65536 is one more than the largest sequence number the
     * Builder accepts.
     */
    public static int nextSequenceNumber(int seq) {
        return com.google.common.math.d_2.g(seq + 1, 65536);
    }

    public static int previousSequenceNumber(int seq) {
        return com.google.common.math.d_2.g(seq - 1, 65536);
    }

    /**
     * Returns null when buffer.a() is below 12, when the version bits are not 2, or when
     * buffer.a() after the fixed fields is less than four times the CSRC count.
     */
    public static RtpPacket parse(E_2 buffer) {
        if (buffer.a() < 12) {
            return null;
        }

        int b = buffer.H();
        // From the first byte value b, bit 5 is the padding flag and the low four bits are the
        // CSRC count; for example b = 0x91 gives padding false, count 1 and version 2.
        boolean padding = ((b >> 5) & 0x01) == 1;
        byte csrcCount = (byte) (b & 0x0f);

        // When b fits in eight bits, b >> 6 keeps only the top two bits, so only version 2 gets
        // through.
        if ((byte) (b >> 6) != 2) {
            return null;
        }

        b = buffer.H();
        // The second byte value holds the marker in bit 7 and the payload type in the low seven
        // bits; for example 0xE0 gives marker true and type 96.
        boolean marker = ((b >> 7) & 0x01) == 1;
        byte payload = (byte) (b & 0x7f);
        int sequenceNumber = buffer.N();
        long timestamp = buffer.J();
        int ssrc = buffer.q();

        byte[] csrc;

        if (csrcCount > 0) {
            if (buffer.a() < csrcCount * 4) {
                return null;
            }
            csrc = new byte[csrcCount * 4];

            for (int i = 0; i < csrcCount; i++) {
                buffer.l(csrc, i << 2, (1 << 2));
            }
        } else {
            csrc = EMPTY_BYTES;
        }

        // The payload is sized by buffer.a() after the header; the padding flag is only recorded
        // and is not used to trim it.
        byte[] payloadData = new byte[buffer.a()];
        buffer.l(payloadData, 0, buffer.a());

        return new RtpPacket.Builder()
                .setPadding(padding)
                .setMarker(marker)
                .setPayloadType(payload)
                .setSequenceNumber(sequenceNumber)
                .setTimestamp(timestamp)
                .setSsrc(ssrc)
                .setCsrc(csrc)
                .setPayloadData(payloadData)
                .build();
    }

    public final byte version;
    public final boolean padding;
    public final boolean extension;
    public final byte csrcCount;
    public final boolean marker;
    public final byte payloadType;
    public final int sequenceNumber;
    public final long timestamp;
    public final int ssrc;
    public final byte[] csrc;
    public final byte[] payload;

    private RtpPacket(RtpPacket.Builder builder) {
        this.version = 2;
        this.padding = builder.padding;
        this.extension = false;
        this.marker = builder.marker;
        this.payloadType = builder.payloadType;
        this.sequenceNumber = builder.sequenceNumber;
        this.timestamp = builder.timestamp;
        this.ssrc = builder.ssrc;
        this.csrc = builder.csrc;
        // csrcCount comes from the array length, so 8 bytes give 2, and it always matches csrc.
        this.csrcCount = (byte) (builder.csrc.length / 4);
        this.payload = builder.payloadData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || RtpPacket.class != obj.getClass()) {
            return false;
        }

        RtpPacket other = (RtpPacket) obj;

        return (this.payloadType == other.payloadType
                && this.sequenceNumber == other.sequenceNumber
                && this.marker == other.marker
                && this.timestamp == other.timestamp
                && this.ssrc == other.ssrc);
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + this.payloadType;
        result = 31 * result + this.sequenceNumber;
        result = 31 * result + (this.marker ? 1 : 0);
        // The long timestamp is folded into an int by XORing its high and low halves.
        result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = 31 * result + this.ssrc;

        return result;
    }

    @Override
    public String toString() {
        return V_2.D("RtpPacket(payloadType=%d, seq=%d, timestamp=%d, ssrc=%x, marker=%b)",
                this.payloadType, this.sequenceNumber, this.timestamp, this.ssrc, this.marker);
    }

    public static final class Builder {
        private byte[] csrc;
        private boolean padding;
        private boolean marker;
        private byte[] payloadData;
        private byte payloadType;
        private int sequenceNumber;
        private long timestamp;
        private int ssrc;

        /**
         * CSRC and payload default to the shared empty array, so a packet built without them has
         * zero CSRCs and an empty payload.
         */
        public Builder() {
            this.csrc = EMPTY_BYTES;
            this.payloadData = EMPTY_BYTES;
        }

        public RtpPacket.Builder setCsrc(byte[] csrc) {
            com.google.android.exoplayer2.util.a_2.e(csrc);
            this.csrc = csrc;
            return this;
        }

        public RtpPacket.Builder setPadding(boolean padding) {
            this.padding = padding;
            return this;
        }

        public RtpPacket.Builder setMarker(boolean marker) {
            this.marker = marker;
            return this;
        }

        public RtpPacket.Builder setPayloadData(byte[] payloadData) {
            com.google.android.exoplayer2.util.a_2.e(payloadData);
            this.payloadData = payloadData;
            return this;
        }

        public RtpPacket.Builder setPayloadType(byte payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public RtpPacket.Builder setSequenceNumber(int sequenceNumber) {
            // The range test goes to a_2.a. The & 0xFFFF then leaves any value from 0 to 65535
            // unchanged.
            com.google.android.exoplayer2.util.a_2.a(sequenceNumber >= 0 && sequenceNumber <= 65535);
            this.sequenceNumber = sequenceNumber & 0xFFFF;
            return this;
        }

        public RtpPacket.Builder setSsrc(int ssrc) {
            this.ssrc = ssrc;
            return this;
        }

        public RtpPacket.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public RtpPacket build() {
            return new RtpPacket(this);
        }
    }
}
