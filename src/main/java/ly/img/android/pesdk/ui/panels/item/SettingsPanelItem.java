/*
 * A single setter that receives the name the entry should display.
 */
package ly.img.android.pesdk.ui.panels.item;

/** A crop entry whose shown name is written back from the aspect the settings resolve. */
public interface SettingsPanelItem {
    void setDisplayName(String displayName);
}
