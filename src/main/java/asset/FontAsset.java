/*
 * Holds where a font comes from, either an asset path or a file uri, with the other left null.
 * getTypeface loads the Typeface on its first call and keeps it. Only the source travels through a
 * Parcel, so an unparcelled asset loads its typeface again.
 */
package asset;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import license.AppContext;

/**
 * A font: a file in the app's assets or at a file uri. The typeface is loaded once, on first use.
 */
public class FontAsset extends MediaItem {

    /** The text the font previews show. */
    public static String lastTag = "Text";

    private final String assetPath;
    private final Uri uri;
    /**
     * Null until getTypeface first runs; isCached reports whether it has.
     */
    private Typeface typeface;

    public FontAsset(String id, String assetPath) {
        super(id);
        this.assetPath = assetPath;
        this.uri = null;
    }

    public FontAsset(String id, Uri uri) {
        super(id);
        this.assetPath = null;
        this.uri = uri;
    }

    protected FontAsset(Parcel in) {
        super(in);
        assetPath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(assetPath);
        dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator<FontAsset> CREATOR = new Parcelable.Creator<FontAsset>() {
        @Override
        public FontAsset createFromParcel(Parcel source) {
            return new FontAsset(source);
        }

        @Override
        public FontAsset[] newArray(int size) {
            return new FontAsset[size];
        }
    };

    @Override
    public Class<? extends MediaItem> getItemClass() {
        return FontAsset.class;
    }

    public boolean isCached() {
        return typeface != null;
    }

    /**
     * Synchronized, so two threads reading first at once build only one Typeface. An asset font
     * needs the context from AppContext to be available.
     */
    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = assetPath != null
                    ? Typeface.createFromAsset(AppContext.getContext().getAssets(), assetPath)
                    : Typeface.createFromFile(new File(uri.getPath()));
        }
        return typeface;
    }
}
