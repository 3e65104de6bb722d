package app.property;

import java.io.Serializable;

/**
 * Large, main and thumbnail versions of the same image.
 */
public class ImageSet implements Serializable {

    @JsonName(value = "Large")
    private ImageInfo large;

    @JsonName(value = "Main")
    private ImageInfo main;

    @JsonName(value = "Thumbnail")
    private ImageInfo thumbnail;
}
