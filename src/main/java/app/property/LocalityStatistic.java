/*
 * Gson model of one statistic category, with names and values at suburb, national and TA levels;
 * only the category and the suburb value have getters.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

public class LocalityStatistic {

    @SerializedName(value = "Category")
    private String category;

    @SerializedName(value = "SuburbName")
    private String suburbName;

    /**
     * A value absent from the JSON stays 0.
     */
    @SerializedName(value = "SuburbValue")
    private int suburbValue;

    @SerializedName(value = "NationalName")
    private String nationalName;

    @SerializedName(value = "NationalValue")
    private int nationalValue;

    @SerializedName(value = "TAName")
    private String taName;

    @SerializedName(value = "TAValue")
    private int taValue;

    public String getCategory() {
        return category;
    }

    public int getSuburbValue() {
        return suburbValue;
    }
}
