/*
 * Gson model of a title's descriptive fields, all kept as strings; only the issue date is
 * converted when read.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TitleDescription implements Serializable {

    @SerializedName(value = "DateIssued")
    private String dateIssued;

    @SerializedName(value = "PriorTitleReference")
    private String priorTitleReference;

    @SerializedName(value = "RegisterType")
    private String registerType;

    @SerializedName(value = "TitleNumber")
    private String titleNumber;

    @SerializedName(value = "TitleType")
    private String titleType;

    public String getTitleNumber() {
        return titleNumber;
    }

    public String getTitleType() {
        return titleType;
    }

    public Date getDateIssued() {
        // Parsed with DateFormats.API on each call, or null when FavouriteUtils.isValidString
        // rejects the text; Title orders titles by this date and places null last.
        return FavouriteUtils.isValidString(dateIssued) ? DateFormats.API.parseDate(dateIssued) : null;
    }

    public String getRegisterType() {
        return registerType;
    }

    public String getPriorTitleReference() {
        return priorTitleReference;
    }
}
