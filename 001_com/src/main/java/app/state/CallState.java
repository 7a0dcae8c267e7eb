package app.state;

/**
 * States a call passes through, each with a numeric code: 100 to 130 for setup and active phases,
 * 200 to 240 for endings.
 */
public enum CallState {
    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240);

    private int code;

    CallState(int code) {
        this.code = code;
    }

    /**
     * Each listed code maps back to its constant. Any other code, including 0, gives INVALID, for
     * example fromCode(999).
     */
    public static CallState fromCode(int code) {
        switch (code) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }

    /**
     * Only CANCELED, NO_ANSWER, DECLINED, ENDED and FAILED are terminal. RINGING (110), for
     * example, is not.
     */
    public boolean isTerminal() {
        switch (code) {
            case 200:
            case 210:
            case 220:
            case 230:
            case 240:
                return true;
        }
        return false;
    }

    public int getCode() {
        return code;
    }
}
