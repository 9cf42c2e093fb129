package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import licensing.LicenseChecker;

import license.Feature;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorBaseActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import helper.ActivityHelper;

/**
 * This is the base class for every tool panel. It handles the UI part.
 * <p>
 * This class handles the history with {@link #saveLocalState()}, {@link #undoLocalState()},
 * {@link #redoLocalState()}
 */

@SuppressWarnings("unused")
public abstract class AbstractToolPanel {

    /**
     * The tool uses the history level of its parent tool.
     */
    protected static final int USE_PARENT_HISTORY = -1;
    /**
     * The tool uses the history level above the level of its parent tool.
     */
    protected static final int HIGHER_THEN_CHILD_HISTORY = -2;
    protected static final int ANIMATION_DURATION = 300;
    /**
     * Never null: the constructor swaps a null from getHistorySettings() for an empty array, so
     * history calls can pass it on without a check.
     */
    protected final Class<? extends Settings>[] historySettings;
    protected int toolHistoryLevel;
    protected ViewGroup parentView;
    /**
     * The uiDensity is calculated in {@link #attach(ViewGroup)}
     */
    protected float uiDensity;
    protected PanelLayoutView toolView;
    /**
     * Is set to true when {@code this} panel should be open.
     * So it is true even if the {@code this} is not fully added to the layout.
     */
    private boolean isActivated = false;
    /**
     * Is set to true when the layout of {@code this} panel has been inflated and {@link #onAttached(Context, View)} was called.
     */
    private boolean isInitiated = false;
    private EditorShowState showState;
    private Animator currentAnimator;
    private final StateHandler stateHandler;

    @Keep
    public AbstractToolPanel(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        // getHistoryLevel() is an overridable method called from the base constructor, so a
        // subclass override runs before the subclass's own fields are assigned and must not depend
        // on them.
        this.toolHistoryLevel = getHistoryLevel();
        this.showState = stateHandler.getStateModel(EditorShowState.class);
        Class<? extends Settings>[] historySettings = getHistorySettings();
        if (historySettings != null) {
            this.historySettings = historySettings;
        } else {
            this.historySettings = new Class[0];
        }
    }

    /**
     * Resolves {@link #getHistoryLevel()} against the history level of the parent tool.
     */
    private int calculatedHistoryLevel() {
        int historyLevel = getHistoryLevel();
        if (historyLevel != USE_PARENT_HISTORY) {
            if (historyLevel == HIGHER_THEN_CHILD_HISTORY) {
                // HIGHER_THEN_CHILD_HISTORY puts the tool one level above its parent: a parent on
                // level 1 gives level 2. Its end state is then saved to level 1, one below the
                // tool's own.
                return parentHistoryLevel() + 1;
            } else {
                return historyLevel;
            }
        } else {
            return parentHistoryLevel();
        }
    }

    /**
     * Walks up the menu entries recursively. A panel with no entry resolves to level 0, so a
     * default top-level panel works on level 1.
     */
    private int parentHistoryLevel() {
        UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
        UiStateMenu.ToolStackItem found = menuState.findEntry(this);
        if (found != null) {
            return found.tool.calculatedHistoryLevel();
        } else {
            return 0;
        }
    }

    /**
     * @return Override to set another settings
     * @see #saveLocalState()
     * @see #undoLocalState()
     * @see #redoLocalState()
     */
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[0];
    }

    /**
     * This method is called after the layout was inflated, before the show animation starts.
     * Override this method to wake up every view and reset them to there last state.
     *
     * @see #refresh()
     * @see #isInitiated
     * @see #isActivated
     */
    protected void onAttached(Context context, View view) {

    }

    public final boolean allowedByLicense() {
        // With no feature every panel is allowed. feature() is called twice, so an override should
        // return the same value each time.
        return feature() == null ? true : stateHandler.isFeatureAllowed(feature());
    }

    @Nullable
    public Feature feature() {
        // Override this method to use feature, leave it default for always allowed
        return null;
    }

    /**
     * Override this method to set you layout resource. It will be shown when {@code this} is open.
     */
    protected abstract int getLayoutResource();

    /**
     * This creates the animator to slide the panel into the sight.
     *
     * @param mainView The view to animate
     */
    protected abstract Animator createShowAnimator(View mainView);

    /**
     * This creates the animator to slide the panel out of the sight.
     *
     * @param mainView The view to animate
     */
    protected abstract Animator createExitAnimator(View mainView);

    /**
     * This is called when the panel view is detached from the window.
     * So the panel should clean up the views.
     */
    protected abstract void onDetached();

    @NonNull
    public final View attach(ViewGroup parentView) {

        // The license check runs before any state changes, so a panel that is not allowed never
        // becomes activated or added to the parent.
        if (!allowedByLicense()) {
            LicenseChecker.check(feature());
        }

        uiDensity = parentView.getResources().getDisplayMetrics().density;
        this.isActivated = true;
        this.parentView = parentView;
        View newToolView;

        // The view is inflated only once and reused while the panel keeps it. toolView is cleared
        // after the exit animation or when the view leaves the window, and the next attach
        // inflates it again.
        if (toolView == null) {
            Context context = parentView.getContext();
            PanelLayoutView panelLayoutView = new PanelLayoutView(this, context, getLayoutResource());
            toolView = panelLayoutView;
            // Full width and wrapped height, pinned to the bottom of a RelativeLayout parent.
            // These params assume the parent is a RelativeLayout.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            panelLayoutView.setLayoutParams(param);
            newToolView = panelLayoutView;
        } else {
            newToolView = toolView;
        }

        // The new view could be added to a other layer. In this case it get remove.
        if (newToolView.getParent() instanceof ViewGroup) {
            ViewGroup oldParentViewGroup = (ViewGroup) newToolView.getParent();
            oldParentViewGroup.removeView(newToolView);
            toolView = (PanelLayoutView) newToolView;
            this.parentView = parentView;
        }

        parentView.addView(newToolView);
        // The view stays invisible until callAttached shows it with the show animator, so it does
        // not flash in its final position first.
        newToolView.setVisibility(View.INVISIBLE);

        return newToolView;
    }

    /**
     * This is called after the layout was inflated, before it is added to the panel view.
     * <p>
     * Use it if you need to find views in the layout or prepare something.
     */

    protected void preAttach(Context context, View view) {

    }

    /**
     * Hides the view, calls {@link #onAttached(Context, View)}, saves the initial state and then starts the show animation.
     */
    protected final void callAttached(final Context context, final View view) {
        // The first post lets the inflated layout be added and laid out before onAttached reads
        // view sizes. The second post lets refresh() settle before the show animation starts.
        view.post(new Runnable() {
            @Override
            public void run() {
                // GONE while onAttached and refresh() rebuild the content, so no half-updated
                // state is visible.
                view.setVisibility(View.GONE);
                AbstractToolPanel.this.onAttached(context, view);
                saveInitialState();
                AbstractToolPanel.this.isInitiated = true;
                refresh();

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // A show that follows a quick detach cancels the still-running exit
                        // animator, so the two cannot fight over alpha and translation.
                        if (currentAnimator != null) {
                            currentAnimator.cancel();
                        }
                        view.setVisibility(View.VISIBLE);
                        Animator currentAnimator = AbstractToolPanel.this.createShowAnimator(view);
                        currentAnimator.start();
                        AbstractToolPanel.this.currentAnimator = currentAnimator;

                        final StateHandler stateHandler = AbstractToolPanel.this.stateHandler;
                        // The panel is registered for state events only after it is fully shown,
                        // so handlers never run against views that are not ready.
                        if (stateHandler != null) stateHandler.register(AbstractToolPanel.this);
                    }
                });
            }
        });
    }

    /**
     * This update the view ang logic to match the new setting set
     */
    public void refresh() {
    }

    /**
     * @return {@code true} if the panel may be detached
     */
    public boolean canDetach() {
        return true;
    }

    /**
     * Detaches the panel and removes its view after the exit animation.
     *
     * @param revert {@code true} to revert the changes, {@code false} to save them
     * @see #onBeforeDetach(View, boolean)
     */
    public final void detach(final boolean revert) {
        if (this.isAttached()) {
            final StateHandler stateHandler = AbstractToolPanel.this.stateHandler;
            if (stateHandler != null) stateHandler.unregister(this);
            // isActivated is cleared before the delayed removal. If attach() runs again during the
            // exit animation, the flag is true again and the Runnable leaves the view in place.
            this.isActivated = false;
            if (parentView != null) {

                // The delay equals the exit animation length returned by onBeforeDetach, so the
                // view is removed only after it has animated out. A delay of 0 removes it on the
                // next loop pass.
                toolView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivated) {
                            if (parentView != null) {
                                parentView.removeView(toolView);
                            }
                            // The references are cleared only when no re-attach kept the view.
                            parentView = null;
                            toolView = null;
                        }
                    }
                }, onBeforeDetach(toolView, revert));
            }

            this.onDetach();
        }
    }

    /**
     * This will be called when the panel is detached
     */
    public void onDetach() {

    }

    /**
     * Saves or reverts the changes and starts the animator that hides the panel
     *
     * @param toolView the panel view
     * @param revert   {@code true} to revert the changes, {@code false} to save them
     * @return the duration of the exit animation
     * @see #createExitAnimator(View)
     */
    protected int onBeforeDetach(View toolView, boolean revert) {
        if (!revert) {
            // Save or revert must happen before resetLevelHistory(), which clears this tool's
            // level. The end state is written one level below, so it survives the clear.
            saveEndState();
        } else {
            revertChanges();
        }
        resetLevelHistory();
        updateStageOverlapping(-1);
        Animator currentAnimator = this.currentAnimator;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // The exit animator is started only when onAttached has run. Before that, subclass views
        // such as toolListView may not exist yet.
        if (isInitiated) {
            try {
                currentAnimator = this.createExitAnimator(toolView);
                currentAnimator.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.currentAnimator = currentAnimator;
        this.isInitiated = false;
        return currentAnimator != null ? (int) currentAnimator.getDuration() : 0;

    }

    public void onDetachPrevented(Boolean acceptChanges) {

    }

    /**
     * @param stageOverlap
     */
    public void updateStageOverlapping(int stageOverlap) {
        if (showState != null) {
            showState.setStageOverlap(stageOverlap);
        }
    }

    /**
     * @return the {@link EditorBaseActivity} of the panel view
     */
    @NonNull
    public EditorBaseActivity getActivity() {
        // Assumes the panel view was created from an EditorBaseActivity context. This fails with a
        // NullPointerException when no view is attached.
        return (EditorBaseActivity) toolView.getContext();
    }

    /**
     * @return the current {@link FragmentManager} to work with sub-fragments.
     * @see #getActivity()
     */
    @NonNull
    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Fetch the asset config
     *
     * @return the current asset config
     */
    public AssetConfig getConfig() {
        return stateHandler.getStateModel(AssetConfig.class);
    }

    /**
     * @return false if there are some changed that cant be accept
     */
    public boolean isAcceptable() {
        return true;
    }

    /**
     * @return false if the panel can not be canceled
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * @return if this tool/ view has been attached
     * @see #attach(ViewGroup)
     * @see #isReady()
     */
    public boolean isAttached() {
        return this.toolView != null && this.isActivated;
    }

    /**
     * @return the same as {@link #isInitiated()}
     */
    @Deprecated
    public boolean isInited() {
        return isInitiated();
    }

    /**
     * @return true if this tool has a view and has been initiated
     * @see #isAttached()
     * @see #isInitiated
     */
    public boolean isInitiated() {
        return this.toolView != null && this.isInitiated;
    }

    /**
     * return {@code true} if this panel is attached and has been initiated.
     *
     * @see #isAttached()
     * @see #isInitiated()
     */
    public boolean isReady() {
        return this.isAttached() && this.isInitiated();
    }

    /**
     * use it to get the main panel according to {@link #getLayoutResource()}
     *
     * @return {@link #toolView}
     */
    public View getPanelView() {
        return this.toolView;
    }

    @Override
    public String toString() {
        // the class name shows which tool is running
        return this.getClass().getName();
    }

    /**
     * @param o
     * @return if the param has the same java class
     * @see #hashCode()
     */
    @Override
    public boolean equals(Object o) {
        // Every instance of the same panel class is equal, whatever its state.
        // UiStateMenu.findEntry and hash-based lookups rely on this.
        return o != null && this.getClass() == o.getClass();
    }

    /**
     * @return a hash code that is depending on the java classes
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }

    /**
     * This method clears the history of the tools level
     */

    protected final void resetLevelHistory() {
        // A tool that uses its parent's level shares that history. Clearing it would wipe the
        // parent's steps.
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = calculatedHistoryLevel();
            getHistoryState().clearLevel(level);
        }
    }

    /**
     * This method is used to undo a local change
     *
     * @see #saveLocalState()
     * @see #redoLocalState()
     */
    public void undoLocalState() {
        int level = calculatedHistoryLevel();
        HistoryState historyState = getHistoryState();
        // The current settings are recorded into the active step first, so an undo after unsaved
        // edits comes back to them on redo.
        historyState.updateCurrentStep(level, historySettings);
        historyState.undo(level);
    }

    /**
     * This method is used to redo a local change
     *
     * @see #saveLocalState()
     * @see #undoLocalState()
     */
    public void redoLocalState() {
        int level = calculatedHistoryLevel();
        HistoryState historyState = getHistoryState();
        historyState.redo(level);
    }

    /**
     * Save the {@link #historySettings} to the tools local history level.
     */
    public void saveLocalState() {
        int level = calculatedHistoryLevel();
        getHistoryState().pushHistoryStep(level, historySettings);
    }

    /**
     * Fills the missing states of the {@link #historySettings} in the level below the tools level.
     */
    protected void saveInitialState() {
        if (toolHistoryLevel == USE_PARENT_HISTORY) {
            return;
        }
        int level = calculatedHistoryLevel();
        // Level 0 has no level below it to fill. Missing states are filled one level down so that
        // the parent history holds a base the tool can return to.
        if (level >= 1) {
            getHistoryState().fillMissingStates(level - 1, historySettings);
        }
    }

    /**
     * Saves the current {@link #historySettings} to level - 1.
     */
    protected void saveEndState() {
        if (historySettings == null) {
            return;
        }
        if (toolHistoryLevel == USE_PARENT_HISTORY) {
            return;
        }
        int level = calculatedHistoryLevel();
        if (level >= 1) {
            getHistoryState().pushHistoryStep(level - 1, historySettings);
        }
    }

    /**
     * Reset the history of the tools level to its origin
     */
    protected void revertToInitialState() {
        if (historySettings == null) {
            return;
        }
        if (toolHistoryLevel == USE_PARENT_HISTORY) {
            return;
        }
        int level = calculatedHistoryLevel();
        getHistoryState().resetToOrigin(level);
    }

    /**
     * Reverts the changes made in this panel.
     */
    public void revertChanges() {
        revertToInitialState();
    }

    /**
     * @return the history level, {@link #USE_PARENT_HISTORY} or {@link #HIGHER_THEN_CHILD_HISTORY}
     * @see #saveLocalState()
     * @see #undoLocalState()
     * @see #redoLocalState()
     */
    protected int getHistoryLevel() {
        return HIGHER_THEN_CHILD_HISTORY;
    }

    protected HistoryState getHistoryState() {
        return stateHandler.getStateModel(HistoryState.class);
    }

    @NonNull
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @SuppressLint("ViewConstructor")
    public static class PanelLayoutView extends RelativeLayout implements ActivityHelper.InflateListener {

        private final AbstractToolPanel panel;

        public PanelLayoutView(AbstractToolPanel panel, Context context, @LayoutRes int layoutResource) {
            super(context);
            this.panel = panel;
            // The themed context applies the editor theme to the inflated layout. Inflation
            // reports back through onInflated, which may run synchronously or later.
            new ActivityHelper(EditorBaseActivity.themedContextOf(getContext()))
                    .inflate(layoutResource, this, this);
        }

        @Override
        public void onInflated(View view, int layoutRessourceID, ViewGroup rootView) {
            // Order: preAttach sees the views before they are added, addView makes them part of
            // the panel, and callAttached posts the setup and the show animation.
            panel.preAttach(getContext(), view);
            rootView.addView(view);
            panel.callAttached(getContext(), this);
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            panel.onDetached();
            // The view was taken out of the window by something other than detach(). The panel
            // drops its references so the next attach() inflates a fresh view.
            panel.toolView = null;
            panel.parentView = null;
        }
    }
}
