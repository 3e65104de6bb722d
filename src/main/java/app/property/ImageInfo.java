package app.property;

import java.io.Serializable;
import java.util.Date;

/**
 * One image's expiry, pixel size and URI, read from the JSON names shown.
 */
public class ImageInfo implements Serializable {

    @JsonName(value = "Expires")
    private Date expires;

    @JsonName(value = "Height")
    private int height;

    @JsonName(value = "Width")
    private int width;

    @JsonName(value = "Uri")
    private String uri;
}
