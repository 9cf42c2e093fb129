/*
 * Layer settings that stand for another settings object by remembering only its runtime class and
 * looking it up again through a settings provider. It shows no UI button, has no name, keeps a
 * scale of 1 and is not persistable. Parceling writes the base fields followed by the stored
 * class, and the Parcel constructor reads them back in that order.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.events.SettingsProvider;
import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class AbsStaticLayerReferance extends AbsLayerSettings {
    private Class<? extends Settings> settingsClass;

    AbsStaticLayerReferance(Settings layerSettings) {
        // Stores getClass() of the given instance, so a subclass instance is later looked up by
        // its subclass.
        settingsClass = layerSettings.getClass();
    }

    @Override
    public String getLayerName() {
        return null;
    }

    @Override
    public boolean isUiVisible() {
        return false;
    }


    public AbsLayerSettings findLayer(SettingsProvider provider) {
        // The provider's result is cast, so it must be an AbsLayerSettings.
        return (AbsLayerSettings) provider.getSettings(settingsClass);
    }

    @Override
    protected LayerBehavior createLayer() {
        return null;
    }

    @Override
    public float getScale() {
        return 1f;
    }

    @Override
    public boolean isPersistable() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.settingsClass);
    }

    protected AbsStaticLayerReferance(Parcel in) {
        super(in);
        this.settingsClass = (Class<? extends Settings>) in.readSerializable();
    }

    public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR = new Parcelable.Creator<AbsStaticLayerReferance>() {
        @Override
        public AbsStaticLayerReferance createFromParcel(Parcel source) {
            return new AbsStaticLayerReferance(source);
        }

        @Override
        public AbsStaticLayerReferance[] newArray(int size) {
            return new AbsStaticLayerReferance[size];
        }
    };
}
