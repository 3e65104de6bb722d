/*
 * Gson model holding the large, main and thumbnail versions of one image; any size missing from
 * the JSON stays null.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageSet implements Serializable {

    @SerializedName(value = "Large")
    private ImageInfo large;

    @SerializedName(value = "Main")
    private ImageInfo main;

    @SerializedName(value = "Thumbnail")
    private ImageInfo thumbnail;
}
