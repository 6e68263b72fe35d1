// Stand-in for Processing's PVector (processing.core). Not the real library; a plain 2D/3D float vector with the
// arithmetic the sketch uses.
package processing.core;

public class PVector {

    public float x, y, z;

    public PVector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float mag() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public PVector add(PVector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public PVector sub(PVector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    // a new vector a - b
    public static PVector sub(PVector a, PVector b) {
        PVector d = new PVector(a.x - b.x, a.y - b.y);
        d.z = a.z - b.z;
        return d;
    }

    public PVector div(float n) {
        x /= n;
        y /= n;
        z /= n;
        return this;
    }

    // to length 1; a zero vector stays zero
    public PVector normalize() {
        float m = mag();
        if (m != 0 && m != 1) div(m);
        return this;
    }
}
