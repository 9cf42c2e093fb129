/*
 * Cancel control for the editor menu. On attach it registers with the StateHandler and keeps the
 * UiStateMenu. A click in the root tool reports a cancel to the menu state, and in any other tool
 * it reverts and leaves that tool. updateVisibility, run through CancelButtonCallbacks, hides the
 * button for panels that can't be cancelled. stateMenu is null before attach, after detach or when
 * the handler lookup fails, and the click and visibility paths check for that.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.AutoRotateImageSource;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import resources.ButtonIcons;

public class CancelButton extends AutoRotateImageSource implements View.OnClickListener {
    private UiStateMenu stateMenu;

    public CancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setImageSource(ImageSource.create(ButtonIcons.cancel));
        setOnClickListener(this);
    }

    protected void updateVisibility() {
        AbstractToolPanel toolPanel = stateMenu != null ? stateMenu.getCurrentPanel() : null;

        // With no panel, or one not attached, the visibility is left as it was.
        if (toolPanel != null && toolPanel.isAttached()) {
            // hidden for a non-cancelable panel outside the root tool
            boolean hideButton = !toolPanel.isCancelable()
                    && !stateMenu.getRootTool().getId().equals(stateMenu.getCurrentToolId());
            // A non-cancelable panel in the root tool keeps the button visible, because the id
            // check makes hideButton false. GONE also frees the button's space in the layout.
            setVisibility(hideButton ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            StateHandler stateHandler = StateHandler.fromContext(getContext());
            stateHandler.register(this);
            stateMenu = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerException e) {
            // On failure stateMenu stays null, so clicks do nothing and updateVisibility changes
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (stateMenu != null) {
            if (stateMenu.getCurrentToolId().equals(stateMenu.getRootTool().getId())) {
                stateMenu.notifyCancelClicked();
            } else {
                stateMenu.revertAndLeave();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            StateHandler.fromContext(getContext()).unregister(this);
        } catch (StateHandler.StateHandlerException e) {
            e.printStackTrace();
        }
        // Cleared after unregistering, so a click arriving after detach is ignored.
        stateMenu = null;
    }
}
