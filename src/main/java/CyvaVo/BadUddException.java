package CyvaVo;

/** Bad data in a record's frequency data. */
public class BadUddException extends RuntimeException {
    public BadUddException(String msg) {
        super(msg);
    }
}
