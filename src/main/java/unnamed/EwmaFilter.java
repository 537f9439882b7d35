/*
 * Smooths samples with an exponential average taken in log space, a weighted geometric mean, so
 * every sample must be positive; value stays -1 until the first update.
 */
package unnamed;

class EwmaFilter {
  private final double alpha;
  private final int window;
  private double value = -1;
  private int sampleCount;

  public EwmaFilter(double alpha)
  {
    this.alpha = alpha;
    this.window = (alpha==0 ? Integer.MAX_VALUE : (int)Math.ceil(1 / alpha));
  }

  public void update(double v)
  {
    double belta = 1 - alpha;
    if (sampleCount > window) {
      value = Math.exp(belta * Math.log(value) + alpha * Math.log(v));
    } else if (sampleCount > 0) {
      // Warm-up weight: after n samples the old value keeps 0.95·n/(n+1) for alpha 0.05, so the
      // second sample weighs 0.525 against 0.475.
      belta = belta * sampleCount / (1.0 + sampleCount);
      value = Math.exp(belta * Math.log(value) + (1-belta) * Math.log(v));
    } else {
      value = v;
    }
    ++sampleCount;
  }
  
  public double getValue() {
    return value;
  }
}
