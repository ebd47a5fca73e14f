package images;

import java.util.UUID;

/**
 * Names of the image files that the tasks take (photos, signatures). The names go to the shared
 * image storage as they are, so each one is unique.
 */
public class ImageNameUtils {

    private ImageNameUtils() {
    }

    /** a new unique JPEG file name */
    public static String generateImageName() {
        return UUID.randomUUID().toString() + ".jpg";
    }
}
