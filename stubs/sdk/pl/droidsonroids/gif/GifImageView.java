// Stand-in for android-gif-drawable's GifImageView: the real one decodes GIFs in Android-only
// native code that cannot load on this JVM, so this is a plain ImageView (first frame only).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        // Reads no GIF attributes, unlike the real view.
        super(context, attrs);
    }
}
