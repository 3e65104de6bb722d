/*
 * Fixed ascending value ladders for prices, floor areas and land areas, with lookups that map a
 * value back to its position.
 */
package app.property;

public class PriceSteps {

   /**
    * Steps of 200,000 up to 2,000,000, then steps of 500,000 up to 5,000,000: 17 entries, so valid
    * indexes run from 0 to 16.
    */
   public final static NumericOption[] priceSteps = {
           new NumericOption(0),
           new NumericOption(200000),
           new NumericOption(400000),
           new NumericOption(600000),
           new NumericOption(800000),
           new NumericOption(1000000),
           new NumericOption(1200000),
           new NumericOption(1400000),
           new NumericOption(1600000),
           new NumericOption(1800000),
           new NumericOption(2000000),
           new NumericOption(2500000),
           new NumericOption(3000000),
           new NumericOption(3500000),
           new NumericOption(4000000),
           new NumericOption(4500000),
           new NumericOption(5000000)
   };


    /**
     * Steps of 50 up to 500, then steps of 100 up to 1000: 16 entries.
     */
    public final static Integer[] floorAreaSteps = {
            0, 50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000
    };

    /**
     * Steps of 100 up to 1000, then steps of 250 up to 4000: 23 entries.
     */
    public final static Integer[] landAreaSteps = {
            0, 100, 200, 300, 400, 500, 600, 700, 800, 900,
            1000, 1250, 1500, 1750, 2000, 2250, 2500, 2750,
            3000, 3250, 3500, 3750, 4000
    };

    /**
     * Returns the index of the matching price step, or -1 if not found
     */
    public static int indexOfPrice(int pricePoint) {
        // Matches exact values only: 400000 gives index 2, while 250000 gives -1.
        for (int i = 0; i < priceSteps.length; i++) {
            if (pricePoint == priceSteps[i].getValue()) {
                return i;
            }
        }
        return -1;
    }
    public static int indexOfValue(Integer[] array, int pricePoint) {
        for (int i = 0; i < array.length; i++) {
            // Each Integer is unboxed for the comparison, so a null element would throw a
            // NullPointerException; the first match wins.
            if (pricePoint == array[i]) {
                return i;
            }
        }
        return -1;
    }

}
