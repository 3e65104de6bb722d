/*
 * Gson-backed pair of title-entry lists that feeds the ItemList checks; a missing "Available" or
 * "NotPurchased" key leaves that list null, which those checks handle.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TitleGroup extends ItemList<TitleEntry> {

    @SerializedName(value = "Available")
    private List<TitleEntry> available;

    @SerializedName(value = "NotPurchased")
    private List<TitleEntry> notPurchased;

    @Override
    public List<TitleEntry> getAvailableList() {
        return available;
    }

    @Override
    public List<TitleEntry> getNotPurchasedList() {
        return notPurchased;
    }
}
