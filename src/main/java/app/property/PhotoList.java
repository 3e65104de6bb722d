package app.property;

import java.util.List;

public class PhotoList {

    @JsonKey(name = "Photographs")
    private List<Photograph> photographs;

    public List<Photograph> getPhotographs() {
        return photographs;
    }

    /**
     * An inner, non-static class, so each photograph keeps a reference to its PhotoList. Only url
     * has an accessor.
     */
    public class Photograph {

        @JsonKey(name = "Url")
        private String url;

        @JsonKey(name = "Height")
        private int height;

        @JsonKey(name = "Width")
        private int width;

        @JsonKey(name = "PhotographyType")
        private String type;

        @JsonKey(name = "IsPrimary")
        private boolean primary;

        public String getUrl() {
            return url;
        }
    }

}
