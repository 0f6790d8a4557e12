/*
 * Maps numeric call-state codes to enum constants and back, and tells which states end a call.
 */
package com.belrazo.sdk.call.model;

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

    private int value;

    private CallState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Reverse lookup by code: any code not listed, including 0, falls to INVALID, so valueOf(125)
     * returns INVALID.
     */
    public static CallState valueOf(int value) {
        switch (value) {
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
     * Whether a call state is a final state
     *
     * @return True means the call has ended
     */
    public boolean isFinished() {
        // Only codes 200 to 240 count as final; INVALID (0) and the setup states 100 to 130 return
        // false.
        switch (value) {
            case 200:
            case 210:
            case 220:
            case 230:
            case 240:
                return true;
            default:
                return false;
        }
    }
}
