/*
 * Evaluates a table of values by linear interpolation between ascending nodes, with optional
 * straight-line extrapolation past the ends. nodes holds the abscissas and values holds one row
 * per node with one entry per column. coefficientAt returns one column, and the two copy methods
 * fill a caller buffer with every column as double or float. For extrapolation they use
 * end-segment slopes from derivativeAt or fillDerivatives, which clamp their argument into the
 * node range and return the slope of the segment containing it.
 */
package unnamed;

public class PiecewiseLinearInterpolator extends Interpolator2 {

    public double tolerance = Double.NaN;
    /**
     * When true, queries outside the node range follow the end segment's slope; when false, they
     * return the end row unchanged.
     */
    public boolean extrapolate = true;
    /**
     * Scratch array sized to the column count, overwritten by each extrapolating call of the copy
     * methods, so it holds only the most recent end slopes.
     */
    public double[] derivatives;
    public double[] nodes;
    public double[][] values;

    public PiecewiseLinearInterpolator(double[] nodes, double[][] values) {
        // The column count comes from the first row, so values needs at least one row and every
        // row is read as if it had that length.
        derivatives = new double[values[0].length];
        this.nodes = nodes;
        this.values = values;
        if (values[0].length > 2) {
            double x_0 = 0;
            double x_1 = 0;
            for (int i = 0; i < nodes.length; i++) {
                x_0 = x_1;
                x_1 = values[i][0];
                if (i > 0) {
                    Math.hypot(x_1 - x_0, x_1 - x_0);
                }
            }
            tolerance = 0;
        }
    }

    @Override
    public double coefficientAt(double x, int row) {
        int len = nodes.length;
        if (extrapolate) {
            if (x <= nodes[0]) {
                // Linear extension before the first node. Example: nodes {0, 2} with column values
                // 1 and 5 give slope 2, so x = -1 yields 1 + (-1)(2) = -1.
                return values[0][row] + (x - nodes[0]) * derivativeAt(nodes[0], row);
            } else if (x >= nodes[len - 1]) {
                return values[len - 1][row] + (x - nodes[len - 1]) * derivativeAt(nodes[len - 1], row);
            }
        } else {
            if (x <= nodes[0]) {
                return values[0][row];
            } else if (x >= nodes[len - 1]) {
                return values[len - 1][row];
            }
        }
        // Here x lies strictly between the first and last node, so the first node above x ends the
        // scan. Example: for nodes {0, 2, 4} and x = 3, the scan stops at i = 1 with w = 0.5 and
        // averages rows 1 and 2.
        for (int i = 0; i < len - 1; i++) {
            if (x == nodes[i]) {
                return values[i][row];
            }
            if (x < nodes[i + 1]) {
                // w is the fraction of the way from nodes[i] to nodes[i + 1], in the range [0, 1).
                double w = (x - nodes[i]) / (nodes[i + 1] - nodes[i]);
                return (1 - w) * values[i][row] + w * values[i + 1][row];
            }
        }
        return 0.0;
    }

    @Override
    public void copyCoefficients(double x, double[] buffer) {
        int len = nodes.length;
        int cols = values[0].length;
        if (extrapolate) {
            if (x <= nodes[0]) {
                fillDerivatives(nodes[0], derivatives);
                for (int i = 0; i < cols; i++) {
                    buffer[i] = values[0][i] + (x - nodes[0]) * derivatives[i];
                }
                return;
            } else if (x >= nodes[len - 1]) {
                fillDerivatives(nodes[len - 1], derivatives);
                for (int i = 0; i < cols; i++) {
                    buffer[i] = values[len - 1][i] + (x - nodes[len - 1]) * derivatives[i];
                }
                return;
            }
        } else {
            if (x <= nodes[0]) {
                for (int i = 0; i < cols; i++) {
                    buffer[i] = values[0][i];
                }
                return;
            } else if (x >= nodes[len - 1]) {
                for (int i = 0; i < cols; i++) {
                    buffer[i] = values[len - 1][i];
                }
                return;
            }
        }
        // One weight serves every column, so a single pass fills the whole row; break stops after
        // the first segment whose right node exceeds x.
        for (int i = 0; i < len - 1; i++) {
            if (x == nodes[i]) {
                for (int j = 0; j < cols; j++) {
                    buffer[j] = values[i][j];
                }
            }
            if (x < nodes[i + 1]) {
                double w = (x - nodes[i]) / (nodes[i + 1] - nodes[i]);
                double _w = 1 - w;
                for (int j = 0; j < cols; j++) {
                    buffer[j] = _w * values[i][j] + w * values[i + 1][j];
                }
                break;
            }
        }
    }

    @Override
    public void copyCoefficientsAsFloat(double x, float[] buffer) {
        int len = nodes.length;
        int cols = values[0].length;
        if (extrapolate) {
            if (x <= nodes[0]) {
                fillDerivatives(nodes[0], derivatives);
                for (int i = 0; i < cols; i++) {
                    buffer[i] = (float) (values[0][i] + (x - nodes[0]) * derivatives[i]);
                }
                return;
            } else if (x >= nodes[len - 1]) {
                fillDerivatives(nodes[len - 1], derivatives);
                for (int i = 0; i < cols; i++) {
                    buffer[i] = (float) (values[len - 1][i] + (x - nodes[len - 1]) * derivatives[i]);
                }
                return;
            }
        } else {
            if (x <= nodes[0]) {
                for (int i = 0; i < cols; i++) {
                    buffer[i] = (float) values[0][i];
                }
                return;
            } else if (x >= nodes[len - 1]) {
                for (int i = 0; i < cols; i++) {
                    buffer[i] = (float) values[len - 1][i];
                }
                return;
            }
        }
        for (int i = 0; i < len - 1; i++) {
            if (x == nodes[i]) {
                for (int j = 0; j < cols; j++) {
                    buffer[j] = (float) values[i][j];
                }
            }
            if (x < nodes[i + 1]) {
                double w = (x - nodes[i]) / (nodes[i + 1] - nodes[i]);
                double _w = 1 - w;
                for (int j = 0; j < cols; j++) {
                    buffer[j] = (float) (_w * values[i][j] + w * values[i + 1][j]);
                }
                break;
            }
        }
    }

    @Override
    public double derivativeAt(double x, int col) {
        int len = nodes.length;
        // Clamps x into the node range so out-of-range queries get the first or last segment's
        // slope. Because the scan tests x <= nodes[i + 1], a query exactly on an interior node
        // gets the slope of the segment to its left.
        if (x < nodes[0]) {
            x = nodes[0];
        } else if (x >= nodes[len - 1]) {
            x = nodes[len - 1];
        }
        for (int i = 0; i < len - 1; i++) {
            if (x <= nodes[i + 1]) {
                // Adjacent nodes must differ, since equal ones make dx zero and the slope infinite
                // or NaN.
                double dx = nodes[i + 1] - nodes[i];
                return (values[i + 1][col] - values[i][col]) / dx;
            }
        }
        return 0.0;
    }

    @Override
    public void fillDerivatives(double x, double[] buffer) {
        int len = nodes.length;
        int cols = values[0].length;
        if (x <= nodes[0]) {
            x = nodes[0];
        } else if (x >= nodes[len - 1]) {
            x = nodes[len - 1];
        }
        // Writes every column's slope for the same segment. With fewer than two nodes the loop
        // never runs and buffer is left as it was.
        for (int i = 0; i < len - 1; i++) {
            if (x <= nodes[i + 1]) {
                double dx = nodes[i + 1] - nodes[i];
                for (int j = 0; j < cols; j++) {
                    buffer[j] = (values[i + 1][j] - values[i][j]) / dx;
                }
                break;
            }
        }
    }

    @Override
    public double[] getNodes() {
        // Hands out the internal array itself, so changes made through it alter later evaluations.
        return nodes;
    }
}
