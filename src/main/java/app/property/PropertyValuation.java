/*
 * Gson model of a property's estimated values: an optional current estimate and a list of
 * purchased ones, with getLatest picking the most recent purchased estimate, or null when there is
 * none.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PropertyValuation implements Serializable {

    @SerializedName(value = "EstimatedValue")
    private ValuationData estimatedValue;

    public boolean hasCurrent() {
        return estimatedValue != null && estimatedValue.current != null;
    }

    public boolean hasPurchased() {
        return estimatedValue != null && estimatedValue.purchased != null && !estimatedValue.purchased.isEmpty();
    }

    public ValuationEstimate getLatest() {
        if (hasPurchased()) {
            final List<ValuationEstimate> purchased = estimatedValue.purchased;
            // Sorts the stored list itself by ascending estimate date, so the last element is the
            // latest; every purchased estimate needs a non-null date.
            Collections.sort(purchased, new ValueComparator(this));
            return purchased.get(purchased.size() - 1);
        }
        return null;
    }

    public class ValuationData implements Serializable {

        /**
         * Current valuation.
         */
        @SerializedName(value = "Current")
        private ValuationEstimate current;

        /**
         * All purchased valuations.
         */
        @SerializedName(value = "Purchased")
        private List<ValuationEstimate> purchased;

    }
}
