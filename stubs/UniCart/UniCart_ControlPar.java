// Stand-in for UniCart's UniCart_ControlPar: makes the application's stations (type S) from URSI
// codes and holds the client part.
package UniCart;

import java.util.function.Function;

public class UniCart_ControlPar<S> {
  public final Function<String, S> newStation;
  private final ClnUniCart_ControlPar<S> clnCP;

  public UniCart_ControlPar(Function<String, S> newStation, ClnUniCart_ControlPar<S> clnCP) {
    this.newStation = newStation;
    this.clnCP = clnCP;
  }

  public ClnUniCart_ControlPar<S> getClnCP() { return clnCP; }
}
