package rensavio.TapWidgets;

import android.content.Context;
import android.widget.ImageView;

// TAP IMAGE VIEW
public class TapImageView extends ImageView {

    // view modes
    public static final int TPIMAGEVIEW_MODE_NONE = 0;
    /**
     * Values 0 to 3 for imageMode.
     */
    public static final int TPIMAGEVIEW_MODE_SCALE_TO_FILL = 1;
    public static final int TPIMAGEVIEW_MODE_SCALE_ASPECT_FIT = 2;
    public static final int TPIMAGEVIEW_MODE_SCALE_ASPECT_FILL = 3;

    // the view mode
    private int imageMode;


    // constructor
    public TapImageView(Context context) {
        super(context);
    }

}
