/*
 * Identifies a channel by an integer code, either CHANNEL_SELF (1) or CHANNEL_OK (2), with a
 * lookup from the raw value.
 */
package unnamed;

public enum ChannelType {
    CHANNEL_SELF(1),
    CHANNEL_OK(2);

    ChannelType(int type) {
        mTypeValue = type;
    }

    /**
     * Only 1 maps to CHANNEL_SELF; every other value, including unknown ones, falls through to
     * CHANNEL_OK. For example, of(7) returns CHANNEL_OK.
     */
    public static ChannelType of(int type) {
        if (type == CHANNEL_SELF.getVal()) {
            return CHANNEL_SELF;
        }
        return CHANNEL_OK;
    }

    @Override
    public String toString() {
        return "ChannelType{"
                + "Type=" + mTypeValue
                + '}';
    }

    public int getVal() {
        return mTypeValue;
    }

    int mTypeValue;
}
