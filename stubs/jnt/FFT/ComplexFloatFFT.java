// Stand-in for the JNT FFT library's ComplexFloatFFT: a complex float FFT of fixed length.
package jnt.FFT;

public abstract class ComplexFloatFFT {
  protected final int n;

  public ComplexFloatFFT(int n) {
    this.n = n;
  }

  /** In-place forward transform, X[k] = sum x[j] exp(-2 pi i j k / n), unnormalised, of the n
   *  complex values whose real part is at data[i0 + j*stride] and imaginary part right after. */
  public abstract void transform(float[] data, int i0, int stride);
}
