package CyvaVo;

/** A record preface that the reading cannot use. */
public class BadPrefaceException extends RuntimeException {
    public BadPrefaceException(String msg) {
        super(msg);
    }
}
