// Stand-in for Processing for Android's core (Activity era): PApplet as the Activity. Not the real library; a
// plain renderer that keeps the screen as a pixel buffer (background, image and get change or read it; shapes,
// strokes and text only keep their settings), runs setup() then draw() about 60 times a second on the main
// looper, and routes touches and keys to surfaceTouchEvent / surfaceKeyDown / surfaceKeyUp.
package processing.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import processing.data.Table;

public class PApplet extends Activity {

    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (2 * Math.PI);

    // colour modes (RGB is only the default, the sketch switches to HSB)
    private static final int RGB = 1;
    public static final int HSB = 3;
    // rectMode / textAlign / strokeCap / orientation values
    public static final int CORNER = 0;
    public static final int CORNERS = 1;
    public static final int CENTER = 3;
    public static final int RIGHT = 39;
    public static final int TOP = 101;
    public static final int BOTTOM = 102;
    public static final int SQUARE = 1;
    public static final int ROUND = 2;
    public static final int LANDSCAPE = 2;

    private static final long FRAME_MS = 16;
    private static final Random RANDOM = new Random();

    public int width, height;
    public int displayWidth, displayHeight;
    public int mouseX, mouseY;

    // millis() counts from here: set while the sketch object is built, so field initialisers may use it
    private final long start = SystemClock.uptimeMillis();

    private Handler handler;
    private boolean setupDone, scheduled, destroyed;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (destroyed) return;
            schedule(FRAME_MS);
            matrix = new float[]{1, 1, 0, 0};
            matrixStack.clear();
            if (!setupDone) {
                setupDone = true;
                setup();
            } else {
                draw();
            }
        }
    };

    // the screen: width x height opaque ARGB pixels
    private int[] screen = new int[0];
    // drawing state; shapes and text change no pixels, they only keep these settings
    private int colorMode = RGB;
    private final float rangeX = 255, rangeY = 255, rangeZ = 255, rangeA = 255;
    private int fillColor = 0xFFFFFFFF, strokeColor = 0xFF000000;
    private boolean fillOn = true, strokeOn = true;
    private float strokeWeight = 1, textSize = 12;
    private int strokeCap = ROUND, rectMode = CORNER, textAlignX, textAlignY;
    // current transform as {scaleX, scaleY, translateX, translateY}; only translate and scale are used
    private float[] matrix = {1, 1, 0, 0};
    private final List<float[]> matrixStack = new ArrayList<>();

    // ---------------------------------------------------------------- life cycle and loop

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        width = displayWidth;
        height = displayHeight;
        screen = new int[width * height];
        Arrays.fill(screen, 0xFFCCCCCC);
        handler = new Handler(Looper.getMainLooper());
        schedule(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!destroyed && handler != null && !scheduled) schedule(FRAME_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        unschedule();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        unschedule();
        super.onDestroy();
    }

    private void schedule(long delay) {
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, delay);
        scheduled = true;
    }

    private void unschedule() {
        if (handler != null) handler.removeCallbacks(frame);
        scheduled = false;
    }

    public void setup() {
    }

    public void draw() {
    }

    // nothing to stop here: the loop follows onPause, onResume and onDestroy
    public void stop() {
    }

    public void orientation(int which) {
        setRequestedOrientation(which == LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public int millis() {
        return (int) (SystemClock.uptimeMillis() - start);
    }

    public static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int month() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int day() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int minute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int second() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return surfaceTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    // the first finger is the mouse: it moves mouseX/mouseY, and its going down is a mousePressed()
    public boolean surfaceTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            mouseX = (int) event.getX();
            mouseY = (int) event.getY();
        }
        if (action == MotionEvent.ACTION_DOWN) mousePressed();
        return true;
    }

    public void mousePressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return surfaceKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return surfaceKeyUp(keyCode, event);
    }

    public boolean surfaceKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean surfaceKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    // ---------------------------------------------------------------- colour

    public void colorMode(int mode) {
        colorMode = mode;
    }

    // an int with no alpha bits that fits the grey range is a grey, any other int is an ARGB colour
    public int color(int c) {
        if ((c & 0xFF000000) == 0 && c <= (colorMode == HSB ? rangeZ : rangeX)) return color((float) c);
        return c;
    }

    public int color(float gray) {
        int g = unit(gray / (colorMode == HSB ? rangeZ : rangeX));
        return 0xFF000000 | g << 16 | g << 8 | g;
    }

    public int color(float v1, float v2, float v3) {
        return color(v1, v2, v3, rangeA);
    }

    private int color(float v1, float v2, float v3, float alpha) {
        float a = clamp01(alpha / rangeA);
        float x = clamp01(v1 / rangeX), y = clamp01(v2 / rangeY), z = clamp01(v3 / rangeZ);
        float r, g, b;
        if (colorMode != HSB) {
            r = x;
            g = y;
            b = z;
        } else if (y == 0) {
            r = g = b = z;
        } else {
            float h = (x == 1 ? 0 : x) * 6;
            int sector = (int) h;
            float f = h - sector, p = z * (1 - y), q = z * (1 - y * f), t = z * (1 - y * (1 - f));
            switch (sector) {
                case 0: r = z; g = t; b = p; break;
                case 1: r = q; g = z; b = p; break;
                case 2: r = p; g = z; b = t; break;
                case 3: r = p; g = q; b = z; break;
                case 4: r = t; g = p; b = z; break;
                default: r = z; g = p; b = q; break;
            }
        }
        return unit(a) << 24 | unit(r) << 16 | unit(g) << 8 | unit(b);
    }

    // HSB brightness of a colour, in the brightness range
    public float brightness(int c) {
        int max = Math.max((c >> 16) & 0xFF, Math.max((c >> 8) & 0xFF, c & 0xFF));
        return max / 255f * rangeZ;
    }

    private int withAlpha(int c, float alpha) {
        int col = color(c);
        return unit(clamp01(alpha / rangeA)) << 24 | (col & 0xFFFFFF);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }

    private static int unit(float v) {
        return Math.round(clamp01(v) * 255);
    }

    public void fill(int c) {
        fillColor = color(c);
        fillOn = true;
    }

    public void fill(int c, float alpha) {
        fillColor = withAlpha(c, alpha);
        fillOn = true;
    }

    public void noFill() {
        fillOn = false;
    }

    public void stroke(int c) {
        strokeColor = color(c);
        strokeOn = true;
    }

    public void stroke(float v1, float v2, float v3) {
        strokeColor = color(v1, v2, v3);
        strokeOn = true;
    }

    public void noStroke() {
        strokeOn = false;
    }

    public void strokeWeight(float weight) {
        strokeWeight = weight;
    }

    public void strokeCap(int cap) {
        strokeCap = cap;
    }

    /**
     * Does nothing in this stub, while Processing turns on anti-aliasing.
     */
    public void smooth() {
    }

    // ---------------------------------------------------------------- shapes and text: no pixels change

    public void rectMode(int mode) {
        rectMode = mode;
    }

    /**
     * Draws nothing in this stub, unlike Processing, which fills and strokes the rectangle
     * according to rectMode, fill and stroke.
     */
    public void rect(float a, float b, float c, float d) {
    }

    /**
     * Leaves the screen unchanged, unlike Processing, which draws the line with the current stroke
     * colour, weight and cap.
     */
    public void line(float x1, float y1, float x2, float y2) {
    }

    /**
     * Sets no pixel here, unlike Processing, which draws the point with the current stroke.
     */
    public void point(float x, float y) {
    }

    public void textSize(float size) {
        textSize = size;
    }

    public void textAlign(int alignX, int alignY) {
        textAlignX = alignX;
        textAlignY = alignY;
    }

    /**
     * Draws no text, unlike Processing, which renders str at (x, y) with the current fill, text
     * size and alignment.
     */
    public void text(String str, float x, float y) {
    }

    // a plain estimate: about half the text size per character of the longest line
    public float textWidth(String str) {
        // Processing instead measures the glyphs of the current font, so widths here only
        // approximate it.
        float widest = 0;
        for (String line : str.split("\n", -1)) widest = Math.max(widest, line.length() * textSize * 0.55f);
        return widest;
    }

    // ---------------------------------------------------------------- transform

    public void pushMatrix() {
        matrixStack.add(matrix.clone());
    }

    public void popMatrix() {
        if (matrixStack.isEmpty()) throw new RuntimeException("popMatrix() without a matching pushMatrix()");
        matrix = matrixStack.remove(matrixStack.size() - 1);
    }

    public void translate(float x, float y) {
        matrix[2] += matrix[0] * x;
        matrix[3] += matrix[1] * y;
    }

    public void scale(float s) {
        matrix[0] *= s;
        matrix[1] *= s;
    }

    // ---------------------------------------------------------------- pixels

    public void background(int c) {
        Arrays.fill(screen, color(c) | 0xFF000000);
    }

    /**
     * Empty here, and the sketch has no pixels array, unlike Processing, where loadPixels fills
     * pixels[] from the screen; get() is the way to read the screen in this stub.
     */
    public void loadPixels() {
    }

    // draws img with its top left corner at (x, y) under the current translate/scale, blending by its alpha
    public void image(PImage img, float x, float y) {
        float sx = matrix[0], sy = matrix[1];
        float left = matrix[2] + sx * x, top = matrix[3] + sy * y;
        int x0 = Math.max(0, Math.round(left)), x1 = Math.min(width, Math.round(left + img.width * sx));
        int y0 = Math.max(0, Math.round(top)), y1 = Math.min(height, Math.round(top + img.height * sy));
        for (int py = y0; py < y1; py++) {
            int iy = Math.min(img.height - 1, (int) ((py + 0.5f - top) / sy));
            if (iy < 0) continue;
            for (int px = x0; px < x1; px++) {
                int ix = Math.min(img.width - 1, (int) ((px + 0.5f - left) / sx));
                if (ix < 0) continue;
                int src = img.pixels[iy * img.width + ix];
                int a = src >>> 24;
                if (a == 255) {
                    screen[py * width + px] = src;
                } else if (a != 0) {
                    screen[py * width + px] = blend(screen[py * width + px], src, a);
                }
            }
        }
    }

    private static int blend(int dst, int src, int a) {
        int r = (((src >> 16) & 0xFF) * a + ((dst >> 16) & 0xFF) * (255 - a)) / 255;
        int g = (((src >> 8) & 0xFF) * a + ((dst >> 8) & 0xFF) * (255 - a)) / 255;
        int b = ((src & 0xFF) * a + (dst & 0xFF) * (255 - a)) / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public PImage get() {
        return get(0, 0, width, height);
    }

    // a copy of the region; the parts outside the screen stay transparent
    public PImage get(int x, int y, int w, int h) {
        PImage img = createImage(Math.max(0, w), Math.max(0, h), 0);
        for (int iy = Math.max(0, -y); iy < img.height && y + iy < height; iy++) {
            int from = Math.max(0, -x), to = Math.min(img.width, width - x);
            if (to > from) {
                System.arraycopy(screen, (y + iy) * width + x + from, img.pixels, iy * img.width + from, to - from);
            }
        }
        return img;
    }

    public PImage createImage(int w, int h, int format) {
        // The format argument is ignored: every image is ARGB and starts fully transparent (all
        // zeros), whereas Processing honours RGB, ARGB and ALPHA.
        PImage img = new PImage(w, h);
        img.parent = this;
        return img;
    }

    public PImage loadImage(String filename) {
        PImage img = PImage.read(new File(dataPath(filename)));
        if (img != null) img.parent = this;
        return img;
    }

    public void saveFrame(String filename) {
        // The name is used exactly as given, unlike Processing, which replaces a run of # signs
        // with the current frame number.
        PImage shot = get();
        shot.write(new File(savePath(filename)));
    }

    // ---------------------------------------------------------------- files: the sketch's folder is getFilesDir()

    public String savePath(String where) {
        File file = inSketch(where);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return file.getAbsolutePath();
    }

    public String dataPath(String where) {
        return inSketch(where).getAbsolutePath();
    }

    private File inSketch(String where) {
        File file = new File(where);
        return file.isAbsolute() ? file : new File(getFilesDir(), where);
    }

    public void saveStrings(String filename, String[] lines) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(savePath(filename)), StandardCharsets.UTF_8)) {
            for (String line : lines) out.write(line + "\n");
        } catch (IOException e) {
            throw new RuntimeException("could not save " + filename, e);
        }
    }

    public String[] loadStrings(String filename) {
        File file = new File(dataPath(filename));
        if (!file.isFile()) return null;
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
        } catch (IOException e) {
            return null;
        }
        return lines.toArray(new String[0]);
    }

    public Table loadTable(String filename) {
        return loadTable(filename, "");
    }

    // "header" takes the first line as the column titles; a missing file gives null
    public Table loadTable(String filename, String options) {
        File file = new File(dataPath(filename));
        if (!file.isFile()) {
            System.err.println("loadTable: no file " + file);
            return null;
        }
        try {
            return Table.read(file, options != null && options.contains("header"));
        } catch (IOException e) {
            throw new RuntimeException("could not read " + filename, e);
        }
    }

    public boolean saveTable(Table table, String filename) {
        try {
            table.write(new File(savePath(filename)));
            return true;
        } catch (IOException e) {
            throw new RuntimeException("could not save " + filename, e);
        }
    }

    // ---------------------------------------------------------------- numbers and text

    public static String str(int value) {
        return String.valueOf(value);
    }

    // the number padded with zeros to at least the given count of digits
    public static String nf(int num, int digits) {
        String s = String.valueOf(Math.abs((long) num));
        StringBuilder b = new StringBuilder(num < 0 ? "-" : "");
        for (int i = s.length(); i < digits; i++) b.append('0');
        return b.append(s).toString();
    }

    public static float abs(float n) {
        return Math.abs(n);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float sqrt(float n) {
        return (float) Math.sqrt(n);
    }

    public static float pow(float n, float e) {
        return (float) Math.pow(n, e);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public static int floor(float n) {
        return (int) Math.floor(n);
    }

    public static int ceil(float n) {
        return (int) Math.ceil(n);
    }

    public static float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public static float map(float value, float start1, float stop1, float start2, float stop2) {
        return start2 + (stop2 - start2) * ((value - start1) / (stop1 - start1));
    }

    public static int constrain(int n, int low, int high) {
        return n < low ? low : n > high ? high : n;
    }

    public static float constrain(float n, float low, float high) {
        return n < low ? low : n > high ? high : n;
    }

    // from 0 up to (not including) high
    public static float random(float high) {
        return random(0, high);
    }

    public static float random(float low, float high) {
        if (low >= high) return low;
        float r = low + RANDOM.nextFloat() * (high - low);
        return r < high ? r : low;
    }
}
