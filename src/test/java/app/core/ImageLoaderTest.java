package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;


import com.teldarix.baselibrary.BaseItemImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    // 100 x 50 units fitted into 200 x 200 px: scale 2, centred 50 px down.
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 50\">"
            + "<g stroke=\"#ff0000\" fill=\"none\"><path stroke-width=\"2\" d=\"M10 10 L90 10\"/>"
            + "<path d=\"m10 40 h80 v-20\"/></g><path d=\"M0 0 H100 V50 Z\"/></svg>";

    @Test
    public void svgPathsLandWhereTheDataPutsThem() throws Exception {
        // The star of the app's data: 400 x 400 units drawn at 200 x 200 px.
        List<ImageLoader.SvgShape> star = ImageLoader.getInstance().readSvg(
                RuntimeEnvironment.getApplication().getAssets().open("svg/star.svg"), 200, 200, 0);
        assertEquals(4, star.size());
        assertBounds(star.get(0), 30, 30, 170, 160);
        assertEquals(3f, star.get(0).getStroke().getStrokeWidth(), 0.01f);
        assertNull(star.get(0).getFill());

        List<ImageLoader.SvgShape> shapes = ImageLoader.getInstance()
                .readSvg(new ByteArrayInputStream(SVG.getBytes("UTF-8")), 200, 200, 3);
        assertEquals(3, shapes.size());

        assertBounds(shapes.get(0), 20, 70, 180, 70);
        assertEquals(Color.RED, shapes.get(0).getStroke().getColor());
        assertEquals(4f, shapes.get(0).getStroke().getStrokeWidth(), 0.01f);
        assertNull(shapes.get(0).getFill());

        // A leading relative move starts from the origin; the stroke without a width gets the 3 px asked.
        assertBounds(shapes.get(1), 20, 90, 180, 130);
        assertEquals(3f, shapes.get(1).getStroke().getStrokeWidth(), 0.01f);

        // Outside the group: SVG's default black fill and no stroke.
        assertBounds(shapes.get(2), 0, 50, 200, 150);
        assertEquals(Color.BLACK, shapes.get(2).getFill().getColor());
        assertNull(shapes.get(2).getStroke());
    }

    @Test
    public void viewGetsOnlyThePictureItStillAsksFor() throws Exception {
        File png = File.createTempFile("work", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageLoader loader = ImageLoader.getInstance();
        BaseItemImageView view = new BaseItemImageView(RuntimeEnvironment.getApplication());

        // A saved work asked for and then replaced by a plain SVG picture is never drawn over it.
        loader.loadSvg("svg/cat.svg", view, 60, 60, 0, 0);
        loader.loadFile(png.getAbsolutePath(), view, 60, 60);
        loader.loadSvg("svg/cat.svg", view, 120, 120, 1, Color.WHITE);
        Bitmap shown = awaitImage(view, 120);
        assertEquals(120, shown.getHeight());
        assertNull(ReflectionHelpers.getField(view, "svgImageBitmap"));

        // Asked for after its SVG, the saved work is drawn over it.
        loader.loadSvg("svg/cat.svg", view, 40, 40, 0, 0);
        loader.loadFile(png.getAbsolutePath(), view, 60, 60);
        awaitImage(view, 40);
        for (int i = 0; i < 1000 && ReflectionHelpers.getField(view, "svgImageBitmap") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ReflectionHelpers.getField(view, "svgImageBitmap"));
    }

    private static Bitmap awaitImage(BaseItemImageView view, int width) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                if (bitmap.getWidth() == width) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                    return ((BitmapDrawable) view.getDrawable()).getBitmap();
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + width + " px picture shown");
    }

    private static void assertBounds(ImageLoader.SvgShape shape, float l, float t, float r, float b) {
        RectF bounds = new RectF();
        shape.getPath().computeBounds(bounds, true);
        assertEquals(new RectF(l, t, r, b), bounds);
    }
}
