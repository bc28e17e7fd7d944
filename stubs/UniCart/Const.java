// Stand-in for UniCart's Const: the application's control parameters and its share resources folder.
package UniCart;

public class Const {
  private static UniCart_ControlPar<?> cp;
  static String shareResourcesDir;

  public static void setCP(UniCart_ControlPar<?> controlPar) { cp = controlPar; }

  @SuppressWarnings("unchecked")
  public static <S> UniCart_ControlPar<S> getCP() { return (UniCart_ControlPar<S>) cp; }

  public static void setShareResourcesDir(String dir) { shareResourcesDir = dir; }
}
