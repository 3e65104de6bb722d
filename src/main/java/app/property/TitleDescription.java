package app.property;

import java.io.Serializable;
import java.util.Date;

/**
 * The issue date stays as raw text and is parsed on each read.
 */
public class TitleDescription implements Serializable {

    @JsonName(value = "DateIssued")
    private String dateIssued;

    @JsonName(value = "PriorTitleReference")
    private String priorTitleReference;

    @JsonName(value = "RegisterType")
    private String registerType;

    @JsonName(value = "TitleNumber")
    private String titleNumber;

    @JsonName(value = "TitleType")
    private String titleType;

    public String getTitleNumber() {
        return titleNumber;
    }

    public String getTitleType() {
        return titleType;
    }

    public Date getDateIssued() {
        // Uses the API date format. Null when the text is absent or invalid.
        return StringChecks.isValidString(dateIssued) ? DateFormats.API.parseDate((CharSequence) dateIssued) : null;
    }

    public String getRegisterType() {
        return registerType;
    }

    public String getPriorTitleReference() {
        return priorTitleReference;
    }
}
