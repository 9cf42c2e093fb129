/*
 * Describes one side of a border as an optional start cap, tiled center and end cap image plus a
 * tile mode, and sends them through a Parcel.
 */
package app.frame.border;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class BorderPart implements Parcelable {
  /**
   * Stays null when the four-argument constructor receives null; drawTiled then takes its repeat
   * path, since null is not Stretch.
   */
  TileMode tileMode = TileMode.Repeat;
  float scale = 0.2f;

  /**
   * Layouts place the caps only when both firstImage and lastImage are present.
   */
  TiledImagePart firstImage = null;
  TiledImagePart centerImage = null;
  TiledImagePart lastImage = null;

  public BorderPart(ImageSource first, ImageSource border, TileMode tileMode, ImageSource last) {
    this.tileMode = tileMode;
    firstImage = first != null ? new TiledImagePart(first) : null;
    centerImage = border != null ? new TiledImagePart(border) : null;
    lastImage = last != null ? new TiledImagePart(last) : null;
  }

  /**
   * Leaves all three images null, so layouts give this part no cap rects and drawPart draws
   * nothing for it.
   */
  public BorderPart() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order here must match the Parcel constructor. tileMode travels as its ordinal, −1
    // for null, so reordering TileMode changes how stored parcels read back.
    dest.writeInt(this.tileMode == null ? -1 : this.tileMode.ordinal());
    dest.writeParcelable(this.firstImage, flags);
    dest.writeParcelable(this.centerImage, flags);
    dest.writeParcelable(this.lastImage, flags);
    dest.writeFloat(this.scale);
  }

  protected BorderPart(Parcel in) {
    int tmpTileMode = in.readInt();
    this.tileMode = tmpTileMode == -1 ? null : TileMode.values()[tmpTileMode];
    this.firstImage = in.readParcelable(TiledImagePart.class.getClassLoader());
    this.centerImage = in.readParcelable(TiledImagePart.class.getClassLoader());
    this.lastImage = in.readParcelable(TiledImagePart.class.getClassLoader());
    this.scale = in.readFloat();
  }

  public static final Parcelable.Creator<BorderPart> CREATOR = new Parcelable.Creator<BorderPart>() {
    @Override
    public BorderPart createFromParcel(Parcel source) {
      return new BorderPart(source);
    }

    @Override
    public BorderPart[] newArray(int size) {
      return new BorderPart[size];
    }
  };
}
