package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.AutoRotateImageSource;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import resources.ButtonIcons;

/**
 * Button that accepts the current tool. While the root tool is shown it shows the done icon,
 * inside any other tool the check icon.
 */
public class AcceptButton extends AutoRotateImageSource implements View.OnClickListener {
    /**
     * Null until the view is attached and again after it is detached; every use checks for that
     * first.
     */
    private UiStateMenu stateMenu;
    private final ImageSource checkIcon = ImageSource.create(ButtonIcons.check);
    private final ImageSource doneIcon = ImageSource.create(ButtonIcons.done);


    /**
     * Default constructor used to inflate the Button.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public AcceptButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        this.setImageSource(doneIcon);
        this.setOnClickListener(this);
    }

    /**
     * This method called when the main image source was changed.
     *
     * @param loadState the load state that wraps the current image source.
     */
    protected void updateForLoadState(LoadState loadState) {
        // INVISIBLE rather than GONE keeps the button's space in the layout while the source is
        // broken.
        setVisibility(loadState.isBroken() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the button only if the current panel is acceptable and shows the done icon while the
     * root tool is active, the check icon otherwise.
     */
    protected void updateFromMenuState() {
        // Before attachment or after detachment there is no menu state, and the current visibility
        // and icon are kept.
        AbstractToolPanel toolPanel = stateMenu != null ? stateMenu.getCurrentPanel() : null;

        if (toolPanel != null && toolPanel.isAttached()) {
            setVisibility(toolPanel.isAcceptable() ? View.VISIBLE : View.GONE);

            // Root tool and sub-tool are told apart by comparing ids, the same test used in
            // onClick.
            if (stateMenu.getCurrentToolId().equals(stateMenu.getRootTool().getId())) {
                setImageSource(doneIcon);
            } else {
                setImageSource(checkIcon);
            }
        }
    }

    /**
     * When the view is attached to an activity, register it to the {@link StateHandler State Model}
     * and set the {@link UiStateMenu menu state} for later use.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A failing lookup only logs, leaving stateMenu null so clicks and menu updates do
        // nothing.
        try {
            StateHandler stateHandler = StateHandler.fromContext(getContext());
            stateHandler.register(this);
            stateMenu = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerException e) {
            e.printStackTrace();
        }
    }

    /**
     * While the root tool is active the accept click is passed to the menu state, inside any
     * other tool the tool is accepted and left.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (stateMenu != null) {
            // Root tool: the click is only reported to the menu state. Any other tool: its changes
            // are accepted and the tool is left.
            if (stateMenu.getCurrentToolId().equals(stateMenu.getRootTool().getId())) {
                stateMenu.notifyAcceptClicked();
            } else {
                stateMenu.acceptAndLeave();
            }
        }
    }

    /**
     * Called when the view is detached from a window. Unregisters it from the state handler and
     * drops the menu state.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            StateHandler.fromContext(getContext()).unregister(this);
        } catch (StateHandler.StateHandlerException e) {
            e.printStackTrace();
        }
        // Cleared after unregistering so a late click or scheduled update finds no menu state and
        // does nothing.
        stateMenu = null;
    }
}
