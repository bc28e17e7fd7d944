// Stand-in for the General library's IllegalDataFieldException: a data field holds a value it may not.
package General;

public class IllegalDataFieldException extends Exception {
  public IllegalDataFieldException(String msg) { super(msg); }
}
