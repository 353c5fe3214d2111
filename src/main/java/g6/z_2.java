package g6;

import okhttp3.MediaType;

/** Shrunk holder of the media type of every multipart part sent to the image server. */
public class z_2 {
    public static final MediaType f = MediaType.parse("multipart/form-data");
}
