package app.images;

/**
 * A task value of a photo task holds several image file names joined by this separator.
 */
public class ImageConstants {

    public static final String IMAGE_FILENAMES_SEPARATOR = ";";

    private ImageConstants() {
    }
}
