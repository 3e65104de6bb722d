package app.property;

import java.util.List;

/**
 * Returns the Available list as held, not a copy.
 */
public class LocalityStatistics {

    @JsonName(value = "Available")
    private List<LocalityStatistic> available;

    public List<LocalityStatistic> getAvailable() {
        return available;
    }
}
