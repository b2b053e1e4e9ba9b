// Stand-in for the structure model library: a 4x4 affine transformation matrix (row-major).
package beldetia.struc;

import java.io.Serializable;

public class CTransform3D implements Serializable {
    private final double[] m = new double[16];

    public CTransform3D() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1 : 0;
        }
    }

    /** Sets the translation part, keeping rotation and scale. */
    public void setTranslation(DPoint3 p) {
        setTranslation(p.x, p.y, p.z);
    }

    public void setTranslation(double x, double y, double z) {
        m[3] = x;
        m[7] = y;
        m[11] = z;
    }

    /** Sets the scale, keeping the rotation; it applies after a translation set before (which it scales too). */
    public void setScale(double s) {
        double f = s / Math.sqrt(m[0] * m[0] + m[4] * m[4] + m[8] * m[8]);
        for (int i = 0; i < 12; i++) {
            m[i] *= f;
        }
    }

    /** Sets the linear part to a rotation by angle (radians) about the axis (ax,ay,az), keeping the translation. */
    public void setRotation(double ax, double ay, double az, double angle) {
        double n = Math.sqrt(ax * ax + ay * ay + az * az);
        double x = ax / n, y = ay / n, z = az / n;
        double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
        m[0] = t * x * x + c;     m[1] = t * x * y - s * z; m[2] = t * x * z + s * y;
        m[4] = t * x * y + s * z; m[5] = t * y * y + c;     m[6] = t * y * z - s * x;
        m[8] = t * x * z - s * y; m[9] = t * y * z + s * x; m[10] = t * z * z + c;
    }

    /** this = this * t, so t is applied first. */
    public void mul(CTransform3D t) {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    r[4 * i + j] += m[4 * i + k] * t.m[4 * k + j];
                }
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void transform(DPoint3 p) {
        double x = m[0] * p.x + m[1] * p.y + m[2] * p.z + m[3];
        double y = m[4] * p.x + m[5] * p.y + m[6] * p.z + m[7];
        double z = m[8] * p.x + m[9] * p.y + m[10] * p.z + m[11];
        p.x = x;
        p.y = y;
        p.z = z;
    }
}
