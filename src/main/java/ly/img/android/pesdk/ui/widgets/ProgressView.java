package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.abstracts.BackendView;
import ly.img.android.pesdk.ui.activity.BaseUiActivity;

import itemids.ColorPickerIds;
import uiresources.ColorPickerLayouts;
import ou.Strings;

/**
 * This overlay is a loading screen which shows while loading and saving.
 */
public class ProgressView extends BackendView {

  private TextView label;
  private Resources resources = getResources();

  public ProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Inflater comes from the hosting activity so layout styling matches it.
    LayoutInflater inflater = BaseUiActivity.inflaterFor(getContext());
    View rootView = inflater.inflate(ColorPickerLayouts.l, this);
    label = rootView.findViewById(ColorPickerIds.r);
    attachToState();

  }

  protected void attachToState() {
    try {
      // Not registered in the layout editor preview, where no StateHandler exists; otherwise a
      // missing handler crashes.
      if (!isInEditMode()) {
        StateHandler.fromContext(getContext()).register(this);
      }
    } catch (StateHandler.StateHandlerException e) {
      throw new RuntimeException(e);
    }
  }

  protected void updateProgressText(ProgressState progress) {
    if (progress.isExporting()) {
      // Truncates to one decimal place: 0.4567 becomes 456, then 45.6%.
      String percent = (((int) (1000 * progress.getProgress())) / 10f) + "%";
      String text = resources.getString(Strings.D, percent);
      label.setText(text);
    }
  }

  protected void updateVisibility(ProgressState progress) {
    boolean isProcessing = progress.isExporting();
    boolean isLoading = progress.isLoading();
    // Exporting takes precedence over loading when both are set; the overlay hides only when
    // neither is.
    if(isProcessing) {
      label.setText(Strings.E);
      setVisibility(VISIBLE);
    } else if (isLoading) {
      label.setText(Strings.F);
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }

}
