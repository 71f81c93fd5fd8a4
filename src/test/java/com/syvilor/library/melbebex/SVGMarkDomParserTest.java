package com.syvilor.library.melbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.element.SVGMarkPathElement;
import com.syvilor.library.photoEdit.PhotoEditor;
import com.syvilor.library.photoEdit.view.MoveLayout;
import com.syvilor.library.photoEdit.view.PhotoEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w900dp-h700dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGMarkDomParserTest {

    private CellGroup parseTemplate() throws Exception {
        File svg = new File(getClass().getResource("/svg/shop_mark.svg").toURI());
        // as the watermark screens do: "File:" + path, then the cells of the mark
        return new SVGMarkDomParser().parse("File:" + svg.getPath()).toCellGroup();
    }

    @Test
    public void templateParsesIntoCellsPlacedByTheirTransforms() throws Exception {
        CellGroup group = parseTemplate();
        assertEquals(600, group.getWidth());
        assertEquals(400, group.getHeight());
        assertEquals(3, group.getChildrenCell().size());

        CellImg logo = (CellImg) group.getChildrenCell().get(0);
        assertEquals(100, logo.getWidth());
        assertEquals(50, logo.getHeight());
        assertEquals(90f, logo.getDeltaAngle(), 0.01f);
        // centre (40,30) + rotate90(50,25) = (15,80), relative to the mark centre (300,200)
        assertEquals(-285f, logo.getDeltaX(), 0.01f);
        assertEquals(-120f, logo.getDeltaY(), 0.01f);
        assertEquals(10, logo.getPngBitmap().getWidth());

        CellText name = (CellText) group.getChildrenCell().get(1);
        assertEquals("店铺名称", name.getHint());
        assertEquals(0, name.getType());
        assertEquals(40f, name.getFontSize(), 0f);
        assertEquals(Color.RED, name.getFontColor());
        assertEquals(200f, name.getOriginPoint().x, 0f);
        assertEquals(300f, name.getOriginPoint().y, 0f);

        CellText date = (CellText) group.getChildrenCell().get(2);
        assertEquals("2020-01-01", date.getHint());
        assertEquals(3, date.getType());
        assertEquals(Color.WHITE, date.getFontColor());
        assertEquals(100f, date.getOriginPoint().x, 0f);

        // the duplicate of a watermark gets its own cells
        CellGroup copy = group.clone();
        ((CellText) copy.getChildrenCell().get(1)).setContent("我的小店");
        assertEquals(null, name.getContent());
        assertEquals(200f, copy.getChildrenCell().get(1).getOriginPoint().x, 0f);
    }

    @Test
    public void templateDrawsThroughPhotoEditorView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditorView editorView = new PhotoEditorView(activity);
        activity.setContentView(editorView, new ViewGroup.LayoutParams(800, 600));
        PhotoEditor photoEditor = new PhotoEditor(activity, editorView);

        CellGroup group = parseTemplate();
        ((CellText) group.getChildrenCell().get(1)).setContent("我的小店");
        photoEditor.addWater(group);

        assertEquals(1, editorView.getChildCount());
        MoveLayout moveLayout = (MoveLayout) editorView.getChildAt(0);
        ViewGroup content = (ViewGroup) moveLayout.getChildAt(0);
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertEquals("我的小店", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals("2020-01-01", ((TextView) content.getChildAt(2)).getText().toString());
        assertEquals(90f, content.getChildAt(0).getRotation(), 0.01f);

        editorView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        editorView.layout(0, 0, 800, 600);
        // the drawing cache is limited to the screen size, which the qualifiers set above the view size
        Bitmap bitmap = photoEditor.getBitmapFromEditView();
        assertNotNull(bitmap);
        assertEquals(800, bitmap.getWidth());
        int red = 0, blue = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) > 200 && Color.blue(p) < 80) red++;
                if (Color.alpha(p) > 200 && Color.blue(p) > 200 && Color.red(p) < 80) blue++;
            }
        }
        assertTrue("text drawn", red > 0);
        assertTrue("logo drawn", blue > 0);
    }

    @Test
    public void transformRulesOfTheToolKit() throws Exception {
        // a path cell's centre is moved by its transform once: a 20x10 rect translated by (100 50)
        SVGMarkPathElement rect = new SVGMarkPathElement();
        rect.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<rect x=\"0\" y=\"0\" width=\"20\" height=\"10\" transform=\"translate(100 50)\"/>"))).getDocumentElement());
        assertEquals(110f, rect.getTranslateCenter().x, 0.01f);
        assertEquals(55f, rect.getTranslateCenter().y, 0.01f);

        float[] p = {10, 0};
        SVGAttributeToolKit.transformToMatrix("translate(100 50) rotate(90)").mapPoints(p);
        assertEquals(100f, p[0], 0.01f);
        assertEquals(60f, p[1], 0.01f);

        // rotate about a centre, with a trailing separator before ')'
        p = new float[]{20, 20};
        SVGAttributeToolKit.transformToMatrix("rotate(90 10 20 )").mapPoints(p);
        assertEquals(10f, p[0], 0.01f);
        assertEquals(30f, p[1], 0.01f);

        // skewX shears x only: (0,10) -> (10,10); skewY shears y only
        float[] v = new float[9];
        SVGAttributeToolKit.transformToMatrix("skewX(45)").getValues(v);
        assertEquals(1f, v[Matrix.MSKEW_X], 0.001f);
        assertEquals(0f, v[Matrix.MSKEW_Y], 0.001f);
        SVGAttributeToolKit.transformToMatrix("skewY(45)").getValues(v);
        assertEquals(0f, v[Matrix.MSKEW_X], 0.001f);
        assertEquals(1f, v[Matrix.MSKEW_Y], 0.001f);
        assertEquals(1f, v[Matrix.MSCALE_X], 0.001f);
    }
}
