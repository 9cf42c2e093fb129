/*
 * Stores a rectangle as fractions of a reference area and converts it to and from pixel
 * coordinates. Each conversion first loads an offset and a scale with mapFromRect, mapFromRectF or
 * setMapping. The private toScreen and toRelative helpers then apply that stored mapping, so the
 * mapping fields are shared state left over from the last conversion. fitRect builds instances for
 * centered placement that keeps the aspect ratio, and the whole state, mapping included, travels
 * through a Parcel.
 */
package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class RelativeRect implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<RelativeRect> CREATOR = new Creator<RelativeRect>() {
        @Override
        public RelativeRect createFromParcel(Parcel in) {
            return new RelativeRect(in);
        }

        @Override
        public RelativeRect[] newArray(int size) {
            return new RelativeRect[size];
        }
    };
    /**
     * Edges in relative units, where 0 and 1 are the start and end of the mapped area along each
     * axis.
     */
    protected double left;
    protected double top;
    protected double right;
    protected double bottom;

    /**
     * Mapping from relative to screen space, where screen = relative * scale + offset; each
     * mapFrom or setMapping call sets it and later conversions reuse it.
     */
    protected double offsetX = 0;
    protected double offsetY = 0;
    protected double scaleX = 1;
    protected double scaleY = 1;
    protected double aspectRatio = 1;

    public RelativeRect() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public RelativeRect(double left, double top, double right, double bottom, double aspectRatio) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Reads the nine boxed doubles in exactly the order writeToParcel wrote them: four edges, then
     * offsets, scales and aspect ratio.
     */
    protected RelativeRect(Parcel in) {
        left = (Double) in.readSerializable();
        top = (Double) in.readSerializable();
        right = (Double) in.readSerializable();
        bottom = (Double) in.readSerializable();

        offsetX = (Double) in.readSerializable();
        offsetY = (Double) in.readSerializable();
        scaleX = (Double) in.readSerializable();
        scaleY = (Double) in.readSerializable();
        aspectRatio = (Double) in.readSerializable();
    }

    /**
     * Inverse of toScreenX; with offsetX 10 and scaleX 200, screen x 110 gives (110 - 10) / 200 =
     * 0.5.
     */
    private double toRelativeX(float sx) {
        return (sx - offsetX) / scaleX;
    }

    private float toScreenX(double rx) {
        return (float) (rx * scaleX + offsetX);
    }

    private double toRelativeY(float sy) {
        return (sy - offsetY) / scaleY;
    }

    private float toScreenY(double ry) {
        return (float) (ry * scaleY + offsetY);
    }

    /**
     * Mirrors value around center as 2 * center - value, so reflect(0.2, 0.5) is 0.8.
     */
    private double reflect(double value, double center) {
        return ((-value) + (center * 2));
    }

    /**
     * Fits a source of size sx x sy centered into a destination of size dx x dy, keeping the aspect ratio.
     * The result is relative to the destination size.
     */
    public static RelativeRect fitRect(float sx, float sy, float dx, float dy) {
        // A zero height makes the ratios undefined, so the full unit rectangle is returned
        // instead.
        if (sy == 0 || dy == 0) {
            return new RelativeRect(0, 0, 1, 1, 1);
        }
        double xRatio = dx / (double) sx;
        double yRatio = dy / (double) sy;

        double fitWidth = sx;
        double fitHeight = sy;

        double moveX = 0;
        double moveY = 0;

        if (sx != 0 || sy != 0) {
            // The smaller ratio marks the limiting side. For a 200x100 source in a 400x400
            // destination, xRatio is 2 and yRatio is 4, so the width fills 400 and the height
            // becomes 100 * 400 / 200 = 200.
            if (xRatio <= yRatio) {
                fitWidth = dx;
                fitHeight = (double) sy * dx / sx;
            } else {
                fitWidth = (double) sx * dy / sy;
                fitHeight = dy;
            }
        }

        // Centers along the axis that did not fill; for the 200x100 into 400x400 case moveY is
        // (400 - 200) / 2 = 100, giving relative edges 0, 0.25, 1, 0.75.
        if (fitWidth == dx) {
            moveY = (dy - fitHeight) / 2d;
        } else if (fitHeight == dy) {
            moveX = (dx - fitWidth) / 2d;
        } else {
            moveX = (dx - fitWidth) / 2d;
            moveY = (dy - fitHeight) / 2d;
        }

        double left = moveX / dx;
        double top = moveY / dy;
        double right = (moveX + fitWidth) / dx;
        double bottom = (moveY + fitHeight) / dy;
        // The stored aspect ratio is that of the destination, not the fitted content.
        return new RelativeRect(left, top, right, bottom, dx / (double) dy);
    }

    public final double getWidth() {
        return right - left;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final double getCenterX() {
        return (left + right) / 2;
    }

    /**
     * Compares only the four edges with Double.compare, so the mapping fields are ignored, NaN
     * equals NaN, and 0.0 and -0.0 differ; hashCode uses the same four fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RelativeRect that = (RelativeRect) obj;

        if (Double.compare(that.left, left) != 0) return false;
        if (Double.compare(that.top, top) != 0) return false;
        if (Double.compare(that.right, right) != 0) return false;
        if (Double.compare(that.bottom, bottom) != 0) return false;

        return true;
    }

    public final double getCenterY() {
        return (top + bottom) / 2;
    }

    /**
     * Mirrors the vertical span around the middle of the unit range and swaps the edges so top
     * stays above bottom: top 0.2 and bottom 0.6 become top 0.4 and bottom 0.8.
     */
    public void flipVertical() {
        double old = top;
        top = reflect(bottom, 0.5);
        bottom = reflect(old, 0.5);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(left);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Loads the mapping from bounds, writes the screen-space edges into the supplied rect and
     * returns that same rect.
     */
    public MultiRect copyToRect(MultiRect rect, Rect bounds) {
        mapFromRect(bounds);
        rect.set(toScreenX(left), toScreenY(top), toScreenX(right), toScreenY(bottom));
        return rect;
    }

    public final double getHeight() {
        return bottom - top;
    }

    /**
     * Maps the relative edges into a width by height area anchored at the origin before
     * converting.
     */
    public MultiRect toRectF(int x, int y, int width, int height) {
        setMapping(0, 0, width, height);
        return MultiRect.obtainFromFloats(
                toScreenX(left),
                toScreenY(top),
                toScreenX(right),
                toScreenY(bottom)
        );
    }

    public MultiRect toRectFit(Rect bounds) {
        mapFromRect(bounds);
        return MultiRect.obtainFromFloats(
                toScreenX(left),
                toScreenY(top),
                toScreenX(right),
                toScreenY(bottom)
        );
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Converts screen coordinates inside bounds into relative edges, replacing the current edges.
     */
    public void setFromScreen(Rect bounds, float left, float top, float right, float bottom) {
        mapFromRect(bounds);
        this.left = toRelativeX(left);
        this.top = toRelativeY(top);
        this.right = toRelativeX(right);
        this.bottom = toRelativeY(bottom);
    }

    public void setFromScreenRect(Rect bounds, RectF dstRect) {
        setFromScreen(bounds, dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
    }

    /**
     * Works like setFromScreen but takes a RectF as the reference area, which also accepts
     * zero-sized references.
     */
    public void setFromRect(RectF dstRect, float left, float top, float right, float bottom) {
        mapFromRectF(dstRect);
        this.left = toRelativeX(left);
        this.top = toRelativeY(top);
        this.right = toRelativeX(right);
        this.bottom = toRelativeY(bottom);
    }

    public void setFromRectF(RectF dstRect, RectF srcRect) {
        setFromRect(dstRect, srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
    }

    @Override
    public String toString() {
        return "RelativeRect" + "(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    /**
     * Non-positive sizes leave the previous mapping untouched, so the following conversions reuse
     * whatever mapping was set last.
     */
    protected void setMapping(double x, double y, double width, double height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        offsetX = x;
        offsetY = y;
        scaleX = width == 0 ? 1 : width;
        scaleY = height == 0 ? 1 : height;

        aspectRatio = width / height;
    }

    /**
     * A null or empty rect keeps the previous mapping.
     */
    protected void mapFromRect(Rect rect) {
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        offsetX = rect.left;
        offsetY = rect.top;
        scaleX = rect.width() == 0 ? 1 : rect.width();
        scaleY = rect.height() == 0 ? 1 : rect.height();

        aspectRatio = rect.width() / (double) rect.height();
    }

    /**
     * Writes boxed Serializable doubles so the Parcel constructor can read them back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);

        dest.writeSerializable(offsetX);
        dest.writeSerializable(offsetY);
        dest.writeSerializable(scaleX);
        dest.writeSerializable(scaleY);
        dest.writeSerializable(aspectRatio);
    }

    /**
     * A zero width or height falls back to a scale of 1 and an aspect ratio of 1 instead of
     * dividing by zero; only null keeps the previous mapping.
     */
    protected void mapFromRectF(RectF dest) {
        if (dest == null) {
            return;
        }
        offsetX = dest.left;
        offsetY = dest.top;
        scaleX = dest.width() == 0 ? 1 : dest.width();
        scaleY = dest.height() == 0 ? 1 : dest.height();

        aspectRatio = dest.height() == 0 ? 1 : (double) dest.width() / dest.height();
    }

    /**
     * Uses the same class check as equals, but each edge may differ by up to 0.001.
     */
    public boolean isApproximatelyEqual(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RelativeRect that = (RelativeRect) obj;

        return Math.abs(that.left - left) <= 0.001f &&
                Math.abs(that.top - top) <= 0.001f &&
                Math.abs(that.right - right) <= 0.001f &&
                Math.abs(that.bottom - bottom) <= 0.001f;
    }

    /**
     * Checks the given edges against this rectangle's edges with the same 0.001 tolerance.
     */
    public boolean isNear(double left, double top, double right, double bottom) {
        return Math.abs(left - this.left) <= 0.001f &&
                Math.abs(top - this.top) <= 0.001f &&
                Math.abs(right - this.right) <= 0.001f &&
                Math.abs(bottom - this.bottom) <= 0.001f;
    }
}
