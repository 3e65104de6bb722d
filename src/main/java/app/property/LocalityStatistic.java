package app.property;

/**
 * Only category and suburb value have getters.
 */
public class LocalityStatistic {

    @JsonName(value = "Category")
    private String category;

    @JsonName(value = "SuburbName")
    private String suburbName;

    @JsonName(value = "SuburbValue")
    private int suburbValue;

    @JsonName(value = "NationalName")
    private String nationalName;

    @JsonName(value = "NationalValue")
    private int nationalValue;

    @JsonName(value = "TAName")
    private String taName;

    @JsonName(value = "TAValue")
    private int taValue;

    public String getCategory() {
        return category;
    }

    public int getSuburbValue() {
        return suburbValue;
    }
}
