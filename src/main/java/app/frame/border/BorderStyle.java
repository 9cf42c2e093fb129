/*
 * Groups the four BorderParts and the layout mode that BorderDrawer uses, and sends them through a
 * Parcel.
 */
package app.frame.border;

import android.os.Parcel;
import android.os.Parcelable;

public class BorderStyle implements Parcelable {
  BorderPart rightPart;
  BorderPart leftPart;
  BorderPart topPart;
  BorderPart bottomPart;
  LayoutMode layoutMode;

  /**
   * Null arguments become an empty BorderPart or HorizontalInside, so a style built this way has
   * no null part or mode.
   */
  public BorderStyle(LayoutMode layoutMode, BorderPart leftPart, BorderPart topPart, BorderPart rightPart, BorderPart bottomPart) {
    this.layoutMode = layoutMode == null ? LayoutMode.HorizontalInside : layoutMode;
    this.leftPart = leftPart == null ? new BorderPart() : leftPart;
    this.topPart = topPart == null ? new BorderPart() : topPart;
    this.bottomPart = bottomPart == null ? new BorderPart() : bottomPart;
    this.rightPart = rightPart == null ? new BorderPart() : rightPart;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parts are written left, top, bottom, right, unlike the field order; the Parcel constructor
    // must read them in this same order.
    dest.writeInt(this.layoutMode == null ? -1 : this.layoutMode.ordinal());
    dest.writeParcelable(this.leftPart, flags);
    dest.writeParcelable(this.topPart, flags);
    dest.writeParcelable(this.bottomPart, flags);
    dest.writeParcelable(this.rightPart, flags);
  }

  /**
   * Applies none of the public constructor's defaults: a −1 mode reads back as null, which
   * BorderDrawer.draw cannot switch on.
   */
  protected BorderStyle(Parcel in) {
    int tmpLayoutMode = in.readInt();
    this.layoutMode = tmpLayoutMode == -1 ? null : LayoutMode.values()[tmpLayoutMode];
    this.leftPart = in.readParcelable(BorderPart.class.getClassLoader());
    this.topPart = in.readParcelable(BorderPart.class.getClassLoader());
    this.bottomPart = in.readParcelable(BorderPart.class.getClassLoader());
    this.rightPart = in.readParcelable(BorderPart.class.getClassLoader());
  }

  public static final Parcelable.Creator<BorderStyle> CREATOR = new Parcelable.Creator<BorderStyle>() {
    @Override
    public BorderStyle createFromParcel(Parcel source) {
      return new BorderStyle(source);
    }

    @Override
    public BorderStyle[] newArray(int size) {
      return new BorderStyle[size];
    }
  };
}
