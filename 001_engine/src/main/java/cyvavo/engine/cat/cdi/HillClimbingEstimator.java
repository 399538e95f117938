package cyvavo.engine.cat.cdi;

import cyvavo.engine.utils.Matrix;

import java.util.ArrayList;

public class HillClimbingEstimator {
    Matrix items;
    Integer[] administered_items;
    ArrayList<Boolean> responses;
    double estTheta;
    boolean useDodd = false;
    int precision = 6;
    int evaluations;
    int calls = 0;

    public HillClimbingEstimator(Matrix item_params,
                                 Integer[] administered_items,
                                 ArrayList<Boolean> responses,
                                 double estTheta) {
        this.items = item_params;
        this.administered_items = administered_items;
        this.responses = responses;
        this.estTheta = estTheta;
    }

    public double estimate() throws Exception {
        calls++;
        evaluations = 0;

        Boolean[] responseArray = responses.toArray(new Boolean[0]);

        if (Matrix.all(responseArray)) { // correct for all administered items
            return Double.POSITIVE_INFINITY;
        } else if (!Matrix.any(responseArray)) { // incorrect for all administered items
            return Double.NEGATIVE_INFINITY;
        }

        // define bounds for optimizer to stay within possible values:
        // the range between minimum and maximum difficulty of the administered items.
        double lower_bound;
        double upper_bound;
        if (administered_items.length > 0){
            lower_bound = Matrix.min(items, administered_items, 1);
            upper_bound = Matrix.max(items, administered_items, 1);
        } else {
            lower_bound = Matrix.min(items, null, 1);
            upper_bound = Matrix.max(items, null, 1);
        }

        // Hill climbing optimization
        double best_theta = Double.NEGATIVE_INFINITY;
        double max_ll = Double.NEGATIVE_INFINITY;
        double interval_size = 0;

        IRT irt = new IRT();
        for (int i = 0; i < 10; i++) {
            // Generate 10 equally spaced candidates between lower and upper bounds
            double[] candidates = Matrix.linspace(lower_bound, upper_bound, 10);

            interval_size = candidates[1] - candidates[0];

            double previous_ll = Double.NEGATIVE_INFINITY;

            // Evaluate log-likelihood at each candidate theta
            for (var candidate_theta : candidates) {
                evaluations++;
                double current_ll = irt.log_likelihood(candidate_theta,
                    responses,
                    items.getRowsWithIndex(administered_items));

                if (current_ll < previous_ll) { // detect decreasing likelihood and stop the search
                    break;
                }

                previous_ll = current_ll;

                // if the searched value of theta improves the maximum likelihood,
                // it is stored as the new best estimate. If it hardly differs
                // from the best estimate, the search has converged.
                if (current_ll <= max_ll) {
                } else if (Math.abs(best_theta - candidate_theta) < Math.pow(10, -precision)) {
                    return candidate_theta;
                } else {
                    max_ll = current_ll;
                    best_theta = candidate_theta;
                }
            }

            lower_bound = best_theta - interval_size;
            upper_bound = best_theta + interval_size;
        }

        return best_theta;
    }
}
