/*
 * Draws the view, filled red at 144 by 200 pixels, into a bitmap and checks which pixels were
 * painted. Native graphics mode makes Robolectric paint real pixels.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.elvalio.itelmobiledialer.customview.CircularImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularImageViewTest {

    @Test
    public void theImageIsClippedToARoundedRectangle() {
        CircularImageView view = new CircularImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 144, 200);
        Bitmap bitmap = Bitmap.createBitmap(144, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel (2,2) lies in the top-left corner, outside the rounded outline, so it stays
        // transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(72, 100));
        // Red at (72,2) shows the shape reaches the top edge; a circle of diameter 144 centred at
        // (72,100) would start only at y = 28.
        assertEquals(Color.RED, bitmap.getPixel(72, 2));
    }
}
