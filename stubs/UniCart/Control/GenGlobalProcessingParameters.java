// Stand-in for UniCart's GenGlobalProcessingParameters: processing settings for UMS data; echoes
// weaker than minAmplitude_dB are dropped when ionogram records are read.
package UniCart.Control;

public class GenGlobalProcessingParameters implements Cloneable {
  public int minAmplitude_dB;

  public GenGlobalProcessingParameters(int minAmplitude_dB) { this.minAmplitude_dB = minAmplitude_dB; }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
