/*
 * Connects the generic color panel to the brush: the current color is read from and written to
 * BrushSettings, and the color list comes from the brush UI config. Writing here changes the same
 * setting that BrushToolPanel's color option displays.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;

public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {

  private BrushSettings brushSettings;
  private UiConfigBrush brushConfig;

  @Keep
  public ColorOptionBrushToolPanel(StateHandler stateHandler) {
    super(stateHandler);

    brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
    brushConfig = stateHandler.getSettingsModel(UiConfigBrush.class);
  }

  @Override
  public int getColor() {
    return brushSettings.getBrushColor();
  }

  @Override
  public ArrayList<ColorItem2> getColorList() {
    return brushConfig.getColorItemList();
  }

  @Override
  protected int getHistoryLevel() {
    // Fixed at -1 for this panel, in place of a level taken from the superclass.
    return -1;
  }

  @Override
  public void setColor(int color) {
    brushSettings.setBrushColor(color);
  }
}
