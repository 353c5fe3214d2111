package J1;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Shrunk holder of the Glide cache strategy that every result image is loaded with. */
public class m_2 {
    public static final DiskCacheStrategy b = DiskCacheStrategy.NONE;
}
