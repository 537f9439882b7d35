/*
 * Smooths values with an exponential average taken in log space, so it acts as a weighted
 * geometric mean.
 */
package unnamed;

class MovingAverage {

    private final int windowSize;
    private final double weight;
    /**
     * -1 marks that no value has been added yet.
     */
    private double average = -1.0d;
    private int count;

    public MovingAverage(double d) {
        this.weight = d;
        // With weight 0.05 the warm-up window is ceil(1 / 0.05) = 20 samples; a weight of 0 makes
        // it unbounded.
        this.windowSize = d == 0.0d ? Integer.MAX_VALUE : (int) Math.ceil(1.0d / d);
    }

    public double getAverage() {
        return this.average;
    }

    /**
     * The first value is taken as is. Up to the window, the old average gets weight count * (1 -
     * w) / (count + 1), which is 0.475 after one sample with w = 0.05. Beyond the window it gets 1
     * - w and the new value gets w. Values must be positive for the logarithms.
     */
    public void addValue(double d) {
        double d2 = 1.0d - this.weight;
        if (this.count > this.windowSize) {
            this.average = Math.exp((d2 * Math.log(this.average)) + (this.weight * Math.log(d)));
        } else if (this.count > 0) {
            double d3 = (((double) this.count) * d2) / (((double) this.count) + 1.0d);
            this.average = Math.exp((d3 * Math.log(this.average)) + ((1.0d - d3) * Math.log(d)));
        } else {
            this.average = d;
        }
        this.count++;
    }
}
