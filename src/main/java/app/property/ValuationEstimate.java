/*
 * Gson model of a property value estimate. The three values arrive as strings and are parsed to
 * Double on each read, and the confidence level is turned into a label.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ValuationEstimate implements Serializable {

    @SerializedName(value = "ConfidenceLevel")
    private double confidenceLevel;

    @SerializedName(value = "EstimateDate")
    private Date estimateDate;

    @SerializedName(value = "EstimatedValue")
    private String estimatedValue;

    @SerializedName(value = "IsLatest")
    private boolean latest;

    @SerializedName(value = "LowerEstimatedValue")
    private String lowerEstimatedValue;

    @SerializedName(value = "UpperEstimatedValue")
    private String upperEstimatedValue;

    public Date getEstimateDate() {
        return estimateDate;
    }

    public Double getEstimatedValue() {
        // Returns null for text that FavouriteUtils.isValidString rejects; accepted text that is
        // not a number makes parseDouble throw NumberFormatException, here and in the two getters
        // below.
        return FavouriteUtils.isValidString(estimatedValue) ? Double.valueOf(Double.parseDouble(estimatedValue)) : null;
    }

    public Double getLowerEstimatedValue() {
        return FavouriteUtils.isValidString(lowerEstimatedValue) ? Double.valueOf(Double.parseDouble(lowerEstimatedValue)) : null;
    }

    public Double getUpperEstimatedValue() {
        return FavouriteUtils.isValidString(upperEstimatedValue) ? Double.valueOf(Double.parseDouble(upperEstimatedValue)) : null;
    }

    public boolean isLatest() {
        return latest;
    }

    public String getConfidenceLabel() {
        // A lower level means higher confidence. The limits are exclusive: 8.9 gives High, 9 gives
        // Medium/High, 16 gives Medium/Low, and 17 or more gives Low; a level absent from the JSON
        // stays 0 and gives High.
        String label;
        if (confidenceLevel < 9) {
            label = "High";
        } else if (confidenceLevel < 11) {
            label = "Medium/High";
        } else if (confidenceLevel < 15) {
            label = "Medium";
        } else if (confidenceLevel < 17) {
            label = "Medium/Low";
        } else {
            label = "Low";
        }
        return label;
    }
}
