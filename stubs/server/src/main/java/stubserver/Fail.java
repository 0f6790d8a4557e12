package stubserver;

/** Stand-in server: a refused call, answered with its code and message as the gateway's error bean. */
public final class Fail extends RuntimeException {

    public final int code;

    public Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
