package app.property;

import java.util.Comparator;

/**
 * Orders ValuationEstimate objects by estimate date, ascending. Both dates must be non-null,
 * because Date.compareTo throws on null.
 */
class ValueComparator implements Comparator {


    /**
     * Creates a new instance of ValueComparator.
     *
     * @param outerClass
     *         the outer class instance.
     */
    ValueComparator(PropertyValuation outerClass) {
        super();

        owner = outerClass;
    }

    public int compareValues(ValuationEstimate valuation1, ValuationEstimate valuation2) {
        return valuation1.getEstimateDate().compareTo(valuation2.getEstimateDate());
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareValues((ValuationEstimate) object1, (ValuationEstimate) object2);
    }

    /**
     * the outer class instance.
     */
    final PropertyValuation owner;
}
