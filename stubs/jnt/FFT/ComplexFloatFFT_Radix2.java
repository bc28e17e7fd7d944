// Stand-in for the JNT FFT library's ComplexFloatFFT_Radix2: the transform runs through JTransforms.
package jnt.FFT;

import org.jtransforms.fft.FloatFFT_1D;

public class ComplexFloatFFT_Radix2 extends ComplexFloatFFT {
  private final FloatFFT_1D fft;

  /**
   * Any length n is accepted here, as JTransforms allows, unlike JNT's radix-2 class, which
   * requires a power of two.
   */
  public ComplexFloatFFT_Radix2(int n) {
    super(n);
    fft = new FloatFFT_1D(n);
  }

  public void transform(float[] data, int i0, int stride) {
    float[] a = new float[2 * n];
    for (int j = 0; j < n; j++) {
      a[2 * j] = data[i0 + j * stride];
      a[2 * j + 1] = data[i0 + j * stride + 1];
    }
    fft.complexForward(a);
    for (int j = 0; j < n; j++) {
      data[i0 + j * stride] = a[2 * j];
      data[i0 + j * stride + 1] = a[2 * j + 1];
    }
  }
}
