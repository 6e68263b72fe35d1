// Stand-in for Processing for Android's PImage (processing.core). Not the real library; an image is its ARGB
// pixels array, written to and read from real PNG files through android.graphics.Bitmap.
package processing.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PImage {

    public int width, height;
    public int[] pixels;
    // the sketch that made this image; a relative name given to save() lands in its folder
    PApplet parent;

    public PImage(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    // pixels is always the image itself, so there is nothing to load or update
    public void loadPixels() {
    }

    public void updatePixels() {
    }

    // copies img's pixels into this image with its top left corner at (x, y); parts falling outside are left off
    public void set(int x, int y, PImage img) {
        for (int iy = Math.max(0, -y); iy < img.height && y + iy < height; iy++) {
            int from = Math.max(0, -x), to = Math.min(img.width, width - x);
            if (to > from) {
                System.arraycopy(img.pixels, iy * img.width + from, pixels, (y + iy) * width + x + from, to - from);
            }
        }
    }

    public boolean save(String filename) {
        File file = parent != null ? new File(parent.savePath(filename)) : new File(filename);
        write(file);
        return true;
    }

    void write(File file) {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG encoding failed");
        } catch (IOException e) {
            throw new RuntimeException("could not save " + file, e);
        } finally {
            bitmap.recycle();
        }
    }

    // the image in a PNG (or other Bitmap-readable) file, or null when there is none
    static PImage read(File file) {
        if (!file.isFile()) return null;
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(file)) {
            // read whole, then decode from memory: decoding straight from a file stream needs its descriptor
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) return null;
        PImage img = new PImage(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(img.pixels, 0, img.width, 0, 0, img.width, img.height);
        bitmap.recycle();
        return img;
    }
}
