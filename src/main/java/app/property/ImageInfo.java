/*
 * Gson model of one image, read from capitalised JSON keys: its URI, its pixel width and height,
 * and an expiry date.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ImageInfo implements Serializable {

    @SerializedName(value = "Expires")
    private Date expires;

    @SerializedName(value = "Height")
    private int height;

    @SerializedName(value = "Width")
    private int width;

    @SerializedName(value = "Uri")
    private String uri;
}
