/*
 * Checks that picking a ratio and pressing Done on CropActivity returns a cropped bitmap and
 * finishes with RESULT_OK. A 400×200 PNG is written under external storage first, and its path is
 * passed in the Constants.INT_imgPath extra. The result comes back in the static
 * Constants.cropBitmap rather than in the result intent.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Native graphics, as on a phone: BitmapFactory.decodeFile needs java.io opened (pom's argLine). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void doneReturnsTheImageCroppedToTheChosenRatio() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "wide.png");
        file.getParentFile().mkdirs();
        // A wide test image: 400 wide and 200 high.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra(Constants.INT_imgPath, file.getAbsolutePath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

        LinearLayout ratios = activity.findViewById(R.id.llCropRatio);
        // Finds the ratio button by its label rather than by its position in the row.
        for (int i = 0; i < ratios.getChildCount(); i++) {
            Button button = (Button) ratios.getChildAt(i);
            if (button.getText().toString().equals("3:4")) button.performClick();
        }
        activity.findViewById(R.id.btnCropDone).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // At 3:4 the full height of 200 is kept and the width becomes 200 × 3 / 4 = 150.
        assertEquals(150, Constants.cropBitmap.getWidth());
        assertEquals(200, Constants.cropBitmap.getHeight());
    }
}
