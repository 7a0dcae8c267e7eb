/*
 * Channel kinds with numeric codes. fromCode maps 10 to UC, 20 to PHONE, and any other code to
 * INVALID.
 */
package app.state;

public enum ChannelType {

    INVALID(0),
    UC(10),
    PHONE(20);

    private int code;

    ChannelType(int code) {
        this.code = code;
    }

    public static ChannelType fromCode(int code) {
        switch (code) {
            case 10:
                return UC;
            case 20:
                return PHONE;
        }
        return INVALID;
    }
}
