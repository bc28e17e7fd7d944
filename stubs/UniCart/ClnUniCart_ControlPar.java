// Stand-in for UniCart's ClnUniCart_ControlPar: the client's offline processing parameters and its
// window layout.
package UniCart;

import UniCart.Control.GenGlobalProcessingParameters;

public class ClnUniCart_ControlPar<S> {
  private final GenGlobalProcessingParameters offline;
  private final GeneralOptions options;

  public ClnUniCart_ControlPar(GenGlobalProcessingParameters offline, Object layout) {
    this.offline = offline;
    options = new GeneralOptions(layout);
  }

  public GenGlobalProcessingParameters getOfflineGlobalProcessingParameters() { return offline; }

  public GeneralOptions getClnGeneralOptions() { return options; }

  public record GeneralOptions(Object layout) {
    public Object getLayout() { return layout; }
  }
}
