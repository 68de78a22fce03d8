/*
 * Family of interpolators over node positions and per-node coefficient arrays, built through the
 * create and createIndexed factories. Callers read coefficients and derivatives at a parameter w.
 * create picks the variant from a type code and the node count, and ConstantInterpolator is the
 * variant that ignores w entirely.
 */
package unnamed;

public abstract class Interpolator2 {

    /**
     * Holds one node and its coefficient row; every query returns that row or zeros whatever w is.
     */
    public static class ConstantInterpolator extends Interpolator2 {

        public double value;
        public double[] values;

        public ConstantInterpolator(double value, double[] values) {
            super();
            this.value = value;
            this.values = values;
        }

        @Override
        public void copyCoefficients(double w, double[] coeffs) {
            double[] d = this.values;
            // Copies values.length entries, so coeffs must be at least that long or arraycopy
            // throws.
            System.arraycopy(d, 0, coeffs, 0, d.length);
        }

        @Override
        public void copyCoefficientsAsFloat(double w, float[] dst) {
            int i = 0;
            while (true) {
                double[] d = this.values;
                if (i >= d.length) {
                    return;
                }
                dst[i] = (float) d[i];
                i++;
            }
        }

        @Override
        public double[] getNodes() {
            // Builds a new one-element array on each call, holding the single node.
            return new double[]{this.value};
        }

        @Override
        public double coefficientAt(double w, int index) {
            double[] d = this.values;
            return d[index];
        }

        /**
         * The derivative of a constant is zero; only the first values.length slots of dst are
         * overwritten.
         */
        @Override
        public void fillDerivatives(double w, double[] dst) {
            int i = 0;
            while (true) {
                double[] d = this.values;
                if (i < d.length) {
                    dst[i] = 0.0d;
                    i++;
                } else {
                    return;
                }
            }
        }

        @Override
        public double derivativeAt(double w, int index) {
            return 0.0d;
        }
    }

    /**
     * Example: type 1 with three nodes gives PiecewiseLinearInterpolator, as does any code other
     * than 0 or 2; type 0 with one node is forced to 2 and becomes a ConstantInterpolator built
     * from nodes[0] and values[0].
     */
    public static Interpolator2 create(int type, double[] nodes, double[][] values) {
        // A single node always yields a constant interpolator.
        if (nodes.length == 1) {
            type = 2;
        }
        if (type == 0) {
            return new ArrayInterpolator(nodes, values);
        }
        if (type != 2) {
            return new PiecewiseLinearInterpolator(nodes, values);
        }
        return new ConstantInterpolator(nodes[0], values[0]);
    }

    public static Interpolator2 createIndexed(int[] indices, double[] nodes, double[][] values) {
        return new IndexedInterpolator(indices, nodes, values);
    }

    public abstract void copyCoefficients(double w, double[] coeffs);
    public abstract void copyCoefficientsAsFloat(double w, float[] dst);
    public abstract double[] getNodes();
    public abstract double coefficientAt(double w, int index);
    public abstract void fillDerivatives(double w, double[] dst);
    public abstract double derivativeAt(double w, int index);
}
