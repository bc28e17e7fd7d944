package CyvaVo;

/** A Digisonde file that cannot be read; the cause tells why. */
public class BadDigisondeFileException extends Exception {
    public BadDigisondeFileException(Throwable cause) {
        super(cause);
    }
}
