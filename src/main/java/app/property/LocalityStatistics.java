/*
 * Gson wrapper for the list of locality statistics under the "Available" key; the list is null
 * when that key is absent.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalityStatistics {

    @SerializedName(value = "Available")
    private List<LocalityStatistic> available;

    public List<LocalityStatistic> getAvailable() {
        return available;
    }
}
