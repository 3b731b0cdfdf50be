/*
 * An ImageView that clips everything it draws to a rounded rectangle covering the whole view, then
 * lets the normal image drawing run inside that clip; the two corner radii come from the view's
 * size on the first draw where that size is nonzero and are kept from then on.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Corner radii for the clip; zero means not yet computed, so onDraw derives each one from the
     * current view size and keeps it afterwards.
     */
    float radiusX = 0;
    float radiusY = 0;

    Path clipPath = new Path();
    RectF bounds = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = this.getWidth();
        bounds.bottom = this.getHeight();
        Log.d("Image height and width",this.getHeight()+" "+this.getWidth());
        // A view 200 pixels high gives radiusX 50, and one 144 pixels wide gives radiusY of about
        // 50; while the size is still zero the radius stays zero and is tried again on the next
        // draw.
        if(radiusX==0)
            radiusX = this.getHeight()*(0.25f);
        if(radiusY==0)
            radiusY = this.getWidth()*(0.3472222f);

        clipPath.addRoundRect(bounds, radiusX, radiusY, Path.Direction.CW);
        // The clip has to be applied before super.onDraw, otherwise the image pixels outside the
        // rounded shape would already be drawn.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
