/*
 * Builds one android.graphics.Path from an SVG shape node: parse reads the node name, turns path
 * data, rect, polygon or polyline points, circle or ellipse into Path calls, then records the id,
 * the transform and the integer bounds before the matrix is applied to the path. Path data and
 * point lists share one regex tokenizer. parsePathData walks those tokens as a small state
 * machine. It tracks the current point, the subpath start and the last control point, so that
 * relative, close and smooth commands can be resolved. getPath returns null until parse has run.
 */
package com.syvilor.library.melbebex.element;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syvilor.library.melbebex.SVGAttributeToolKit;
import com.syvilor.library.melbebex.SVGMarkDomParser;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * svg mark path 元素(拼图格子)：path/rect/polygon/polyline/circle/ellipse 转成已按 transform 摆放的 Path
 */
public class SVGMarkPathElement extends SVGMarkElement {

    /**
     * Each match is either one command letter or one number with an optional sign, fraction and
     * exponent. Commas and spaces are never matched and only separate tokens. For example, "10-5"
     * splits into 10 and -5, and ".5.5" splits into .5 and .5.
     */
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    /**
     * Holds coordinates after the element's matrix has been applied, not the raw SVG values.
     */
    private Path path;

    public SVGMarkPathElement() {
        super();
    }

    public Path getPath() {
        return path;
    }

    @Override
    public void parse(Node node) {
        if (null == node) {
            throw new NullPointerException();
        }
        String name = node.getNodeName();
        // Every shape branch writes into this one Path. An unknown node name throws before the id,
        // transform or bound are set.
        Path p = new Path();
        if (name.equals("path")) {
            parsePathData(p, SVGMarkDomParser.getStringAttr(node, "d"));
        } else if (name.equals("rect")) {
            float x = num(node, "x"), y = num(node, "y");
            p.addRect(x, y, x + num(node, "width"), y + num(node, "height"), Path.Direction.CW);
        } else if (name.equals("polygon") || name.equals("polyline")) {
            // Numbers are taken in pairs, and the i + 1 < size test drops a lone last value. For
            // example, "0,0 10,0 10,10 5" gives moveTo(0,0), lineTo(10,0) and lineTo(10,10).
            List<Float> n = numbers(SVGMarkDomParser.getStringAttr(node, "points"));
            for (int i = 0; i + 1 < n.size(); i += 2) {
                if (i == 0) {
                    p.moveTo(n.get(i), n.get(i + 1));
                } else {
                    p.lineTo(n.get(i), n.get(i + 1));
                }
            }
            // Only a polygon closes back to its first point; a polyline stays open.
            if (name.equals("polygon")) {
                p.close();
            }
        } else if (name.equals("circle")) {
            p.addCircle(num(node, "cx"), num(node, "cy"), num(node, "r"), Path.Direction.CW);
        } else if (name.equals("ellipse")) {
            float cx = num(node, "cx"), cy = num(node, "cy"), rx = num(node, "rx"), ry = num(node, "ry");
            // The oval's box is the centre plus and minus each radius. For example, cx 50, cy 40,
            // rx 20 and ry 10 give left 30, top 30, right 70 and bottom 50.
            p.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else {
            throw new IllegalArgumentException("Not a path element: " + name);
        }
        setIdOrContent(SVGMarkDomParser.getStringAttr(node, "id"));
        setTransform(SVGMarkDomParser.getStringAttr(node, "transform"));
        // The bound is the element's own size, taken before the transform, as getTranslateCenter
        // places it by the transform itself.
        RectF bounds = new RectF();
        p.computeBounds(bounds, true);
        Rect bound = new Rect();
        // round takes each edge to the nearest integer for the Rect passed to setBound.
        bounds.round(bound);
        setBound(bound);
        // The matrix is applied only after the bound is captured. Applying it earlier would store
        // the transformed box as the bound.
        p.transform(getMatrix());
        path = p;
    }

    private static float num(Node node, String attr) {
        return (float) SVGAttributeToolKit.getPixelledNumber(SVGMarkDomParser.getStringAttr(node, attr));
    }

    private static List<Float> numbers(String s) {
        List<Float> list = new ArrayList<>();
        Matcher m = TOKEN.matcher(s);
        while (m.find()) {
            // Letters found by the shared tokenizer are skipped, so a point list keeps only its
            // numbers.
            if (!Character.isLetter(m.group().charAt(0))) {
                list.add(Float.parseFloat(m.group()));
            }
        }
        return list;
    }

    //解析 path 的 d 属性：M L H V C S Q T Z(大小写)，A 按直线连到终点
    static void parsePathData(Path p, String d) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        // x,y is the current point, startX,startY is where the current subpath began (used by Z),
        // and ctrlX,ctrlY is the last control point, reflected by S and T.
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        // cmd starts as 'M', so data that begins with numbers is read as an absolute move. last
        // holds the previous command for the smooth rules.
        char cmd = 'M', last = ' ';
        int i = 0;
        while (i < tokens.size()) {
            // When the token is a number, the previous command repeats with the next set of
            // arguments.
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                cmd = tokens.get(i++).charAt(0);
                // Z has no arguments, so it resets the current point to the subpath start and
                // skips the argument read.
                if (cmd == 'Z' || cmd == 'z') {
                    p.close();
                    x = startX;
                    y = startY;
                    last = cmd;
                    continue;
                }
            }
            boolean rel = Character.isLowerCase(cmd);
            // Relative commands use the current point as the offset and absolute ones use zero, so
            // every case below can add ox and oy the same way.
            float ox = rel ? x : 0, oy = rel ? y : 0;
            float[] a = new float[7];
            // Arguments per command: 2 for M, L and T; 1 for H and V; 4 for S and Q; 6 for C; 7
            // for A.
            int count = "MLTmlt".indexOf(cmd) >= 0 ? 2 : "HVhv".indexOf(cmd) >= 0 ? 1 : "SQsq".indexOf(cmd) >= 0 ? 4 : "Cc".indexOf(cmd) >= 0 ? 6 : "Aa".indexOf(cmd) >= 0 ? 7 : 0;
            // An unknown letter, or too few tokens left for a full argument set, ends parsing and
            // keeps what was already drawn.
            if (count == 0 || i + count > tokens.size()) {
                break;
            }
            for (int k = 0; k < count; k++) {
                a[k] = Float.parseFloat(tokens.get(i++));
            }
            // Used only by T, together with a check that the previous command was Q or T. After
            // any other command, the control point falls back to the current point.
            boolean smooth = "CcSs".indexOf(last) >= 0 || "QqTt".indexOf(last) >= 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    p.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // 后续的坐标对按 L 处理
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    p.lineTo(x, y);
                    break;
                case 'H':
                    x = a[0] + ox;
                    p.lineTo(x, y);
                    break;
                case 'V':
                    y = a[0] + oy;
                    p.lineTo(x, y);
                    break;
                case 'C':
                    p.cubicTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy, a[4] + ox, a[5] + oy);
                    ctrlX = a[2] + ox;
                    ctrlY = a[3] + oy;
                    x = a[4] + ox;
                    y = a[5] + oy;
                    break;
                case 'S': {
                    // The previous cubic's second control point is reflected about the current
                    // point. For example, after a C ending at (10,10) with control (8,6), the
                    // first control becomes (12,14).
                    float c1x = "CcSs".indexOf(last) >= 0 ? 2 * x - ctrlX : x;
                    float c1y = "CcSs".indexOf(last) >= 0 ? 2 * y - ctrlY : y;
                    p.cubicTo(c1x, c1y, a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    ctrlX = a[0] + ox;
                    ctrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                }
                case 'Q':
                    p.quadTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    ctrlX = a[0] + ox;
                    ctrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                case 'T': {
                    // Reflection as for S. For example, after a Q ending at (10,10) with control
                    // (5,5), the control becomes (15,15).
                    float cx = smooth && "QqTt".indexOf(last) >= 0 ? 2 * x - ctrlX : x;
                    float cy = smooth && "QqTt".indexOf(last) >= 0 ? 2 * y - ctrlY : y;
                    p.quadTo(cx, cy, a[0] + ox, a[1] + oy);
                    // The computed control is stored so that a following T can chain the
                    // reflection.
                    ctrlX = cx;
                    ctrlY = cy;
                    x = a[0] + ox;
                    y = a[1] + oy;
                    break;
                }
                case 'A':
                    // a[5] and a[6] are the arc's endpoint. The five values before them only move
                    // the token index forward.
                    x = a[5] + ox;
                    y = a[6] + oy;
                    p.lineTo(x, y);
                    break;
            }
            // After an M, this stores L or l, because the M case has rewritten cmd.
            last = cmd;
        }
    }
}
