/*
 * Gson model of a list of photographs; each photograph carries its URL, size, type and a primary
 * flag, but only the URL has a getter.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoList {

    @SerializedName(value = "Photographs")
    private List<Photograph> photographs;

    /**
     * Returns null when the JSON had no Photographs member.
     */
    public List<Photograph> getPhotographs() {
        return photographs;
    }

    public class Photograph {

        @SerializedName(value = "Url")
        private String url;

        @SerializedName(value = "Height")
        private int height;

        @SerializedName(value = "Width")
        private int width;

        @SerializedName(value = "PhotographyType")
        private String type;

        @SerializedName(value = "IsPrimary")
        private boolean primary;

        public String getUrl() {
            return url;
        }
    }

}
