package cyvavo.engine.cat.cdi;

import cyvavo.engine.utils.Matrix;

import java.util.ArrayList;

public class IRT {
    // Item Response Function (IRF): Logistic function or Item Response Curve (ICC)
    public static double[] icc(double[] theta, double[] a, double[] b, double[] c, double[] d) {
        // Four-parameter logistic: c + (d - c) / (1 + exp(-a(theta - b))). All parameter arrays
        // are indexed per item and must be at least as long as theta.
        double[] vector = new double[theta.length];
        for (var row = 0; row < theta.length; row++)
            vector[row] = c[row] + (d[row] - c[row]) / (1 + Math.exp(-a[row] * (theta[row] - b[row])));

        return vector;
    }
    /**
     * Matrix columns are a, b, c, d. When theta has one value per item it is used row by row; any
     * other length uses theta[0] for every item.
     */
    public static double[] icc_hpc(double[] theta, Matrix m) {
        double[] vector = new double[m.matrix.length];
        if (theta.length == m.matrix.length)
            for (var row = 0; row < m.matrix.length; row++)
                vector[row] = m.matrix[row][2] + (m.matrix[row][3] - m.matrix[row][2]) / (1 + Math.exp(-m.matrix[row][0] * (theta[row] - m.matrix[row][1])));
        else
            for (var row = 0; row < m.matrix.length; row++)
                vector[row] = m.matrix[row][2] + (m.matrix[row][3] - m.matrix[row][2]) / (1 + Math.exp(-m.matrix[row][0] * (theta[0] - m.matrix[row][1])));
        return vector;
    }

    // Item Information Function (IIF)
    public static double[] inf_hpc(double[] theta, Matrix m) {
        // with column order a,b,c,d
        double[] v1 = icc_hpc(theta, m);
        // Example with a=1, b=0, c=0, d=1 at theta 0: P = 0.5 and information = 0.25 * 0.25 / 0.25
        // = 0.25. P equal to 0 or 1 makes the denominator zero.
        double[] vector = new double[m.matrix.length];
        for (var row = 0; row < m.matrix.length; row++)
            vector[row] = (Math.pow(m.matrix[row][0],2) * Math.pow(v1[row] - m.matrix[row][2], 2) * Math.pow(m.matrix[row][3] - v1[row], 2)) / (Math.pow(m.matrix[row][3] - m.matrix[row][2], 2) * v1[row] * (1 - v1[row]));
        return vector;
    }

    // ability at which an item provides the most information
    public static double[] maxInfoHPC(Matrix m) {
        double[] vector = new double[m.matrix.length];
        if (m.allColsEquals(3, 1.0)) { // upper asymptote d == 1 for all items
            if (m.allColsEquals(2, 0.0)) // 1PL or 2PL: maximum at difficulty b
                return m.getVector(1);
            else { // 3PL
                // Example with c = 0.25 and a = 1: ln((1 + sqrt(3)) / 2) is about 0.31, so the
                // peak lies 0.31 above b. With c = 0 the peak is b.
                for (var row = 0; row < m.matrix.length; row++)
                    vector[row] = m.matrix[row][1] + (1 / m.matrix[row][0]) * Math.log((1 + Math.sqrt((1 + 8 * m.matrix[row][2]))) / 2);
                return vector;
            }
        } else { // 4PL
            // The probability at peak information is a root of a cubic, solved in trigonometric
            // form. xStar is that probability, mapped back to ability through the inverse ICC.
            // With c=0 and d=1: u = -0.25, v = 0, xStar = 0.5, and the result is b.
            double[] u = new double[m.matrix.length];
            for (var row = 0; row < m.matrix.length; row++)
                u[row] = -(3d / 4) + (m.matrix[row][2] + m.matrix[row][3] - 2 * m.matrix[row][2] * m.matrix[row][3]) / 2;

            double[] v = new double[m.matrix.length];
            for (var row = 0; row < m.matrix.length; row++)
                v[row] = (m.matrix[row][2] + m.matrix[row][3] - 1) / 4;
            double[] xStar = new double[m.matrix.length];
            for (var row = 0; row < m.matrix.length; row++)
                xStar[row] = 2.0 * Math.sqrt(-u[row] / 3) * Math.cos((1. / 3) * Math.acos(-(v[row] / 2) * Math.sqrt(27. / (-Math.pow(u[row], 3)))) + ((4 * Math.PI) / 3)) + (1. / 2);  // x_star
            for (var row = 0; row < m.matrix.length; row++)
                vector[row] = m.matrix[row][1] + (1 / m.matrix[row][0])
                        *(Math.log((xStar[row] - m.matrix[row][2])
                                / (m.matrix[row][3] - xStar[row])));
            return vector;
        }
    }
    /**
     * Rows of administered_items must follow response order. A probability of 0 or 1 against the
     * answer gives negative infinity.
     */
    double log_likelihood(double estTheta, ArrayList<Boolean> responses, Matrix administered_items) throws Exception {
        if (responses.size() != administered_items.matrix.length)
            throw new Exception("Response vector and administered items must have the same number of items");
        double[] ps = icc_hpc(new double[]{estTheta}, administered_items);
        double sum = 0;
        for (var row = 0; row < responses.size(); row++)
            if (responses.get(row))
                sum += Math.log(ps[row]);
            else
                sum += Math.log(1 - ps[row]);
        return sum;
    }

    /**
     * Checked from the most general model down: any d != 1 means 4PL, then any c != 0 means 3PL. A
     * single item or unequal a means 2PL. All comparisons are exact.
     */
    public static int detect_model(Matrix items) {
        for (var row = 0; row < items.matrix.length; row++) {
            if (items.matrix[row][3] != 1.0)
                return 4; // 4pl
        }
        for (var row = 0; row < items.matrix.length; row++) {
            if (items.matrix[row][2] != 0.0)
                return 3; // 3pl
        }
        if (items.matrix.length == 1)
           return 2; // 2pl
        for (var row = 1; row < items.matrix.length; row++) {
            if (items.matrix[row][0] != items.matrix[0][0])
                return 2; // 2pl
        }
        return 1; // 1pl
    }

    /**
     * Calculates the information for the given subject estimated ability. Also known
     * as the test information function. It is basically the sum of all informations of
     * each item in the given set.
     */
    public static double testInfo(double theta, Matrix items) {
        double d = 0;
        double[] inf = inf_hpc(new double[]{theta}, items);
        for (var row = 0; row < items.matrix.length; row++)
            d += inf[row];
        return d;
    }

    /**
     * Calculates the Test Variance function from the given item parameters
     * and estimated ability parameter.
     */
    public static double var(double theta, Matrix items) {
        try {
            // Floating division does not throw, so zero total information yields positive infinity
            // here.
            return 1.0/testInfo(theta, items);
        } catch (Exception ex) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Calculates the Standard Error of Estimation (SEE), from the given IRT parameters
     * and ability within the IRT scale.
     */
    public static double see(double theta, Matrix items) {
        try {
            // Example: total information 4 gives variance 0.25 and standard error 0.5.
            return Math.sqrt(var(theta, items));
        } catch (Exception ex) {
            return Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Calculates the reliability of the test, which is equal to 1 - var(..).
     */
    public static double reliability(double theta, Matrix items) {
        // With information 4 this is 1 - 0.25 = 0.75.
        return 1.0 - var(theta, items);
    }
}
