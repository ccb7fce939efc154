// Stand-in for the GeometricProgressView library, which is not served here: a plain View, shown and
// hidden by its caller with setVisibility while a request runs.
package net.bohush.geometricprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GeometricProgressView extends View {

    public GeometricProgressView(Context context) {
        super(context);
    }

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
