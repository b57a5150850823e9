/*
 * sequence is the N(S), 0 to 7, that acknowledgements are matched against. bytes is the whole
 * escaped frame, sent again unchanged on resend.
 */
package hdlc;

import java.util.Date;

/**
 * A sent data frame kept until the device acknowledges it; timestamp is when it was last sent.
 */
public final class HdlcFrame {
    public final int sequence;
    public final byte[] bytes;
    public Date timestamp = new Date();

    public HdlcFrame(int sequence, byte[] bytes) {
        this.sequence = sequence;
        this.bytes = bytes;
    }
}
