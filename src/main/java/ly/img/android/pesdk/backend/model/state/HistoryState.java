package ly.img.android.pesdk.backend.model.state;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * This will hold the current Edit history events for states.
 * This allows the undo and redo function to work properly.
 * At start the state is equal to {@link HistoryState}.{@link #defaultStep}
 */
public class HistoryState extends ImglyState {

    /**
     * The current step index per history level
     */
    private final SparseIntArray indexes = new SparseIntArray();
    /**
     * Levels are created on first access, so any level ID is valid.
     */
    private final HistoryLevelList levels = new HistoryLevelList();
    private final HistoryStep defaultStep = new HistoryStep();

    protected HistoryStep getUndoStep(int levelID) {
        return getStepAt(levelID, -1);
    }

    /**
     * Clamps the stored index to 0 through size() - 1. size() includes the base step, so an empty
     * level always yields 0.
     */
    public int getCurrentIndex(int levelID) {
        return Math.min(Math.max(indexes.get(levelID, 0), 0), levels.get(levelID).size() - 1);
    }

    protected HistoryStep getRedoStep(int levelID) {
        return getStepAt(levelID, 1);
    }

    /**
     * Indexes are 1-based against the stored steps. Index 0 resolves to the base step.
     */
    protected HistoryStep getStepAt(int levelID, int offset) {
        HistoryLevel level = levels.get(levelID);
        int index = getCurrentIndex(levelID);
        return level.get(index + offset);
    }

    public boolean canRedo(int levelID) {
        return (levels.get(levelID).size() - 1) > getCurrentIndex(levelID);
    }

    public boolean canUndo(int levelID) {
        return (getCurrentIndex(levelID)) > 0;
    }

    /**
     * Only level 0 is cleared. Other levels keep their steps.
     */
    public void clearHistory() {
        levels.get(0).clear();
        indexes.put(0, 0);

        notifyChanged("HistoryState.HISTORY_CREATED");
    }

    /**
     * Undo lowers the stored index by one and applies the step at index - 1. A null step changes
     * the index but sends no event.
     */
    public void undo(int levelID) {
        HistoryStep step = getUndoStep(levelID);
        // SparseIntArray.append replaces an existing key, so it acts as put here.
        indexes.append(levelID, getCurrentIndex(levelID) - 1);


        if (step != null) {
            step.apply();
            notifyChanged("HistoryState.UNDO");
        }
    }

    public void clearLevel(int levelID) {
        levels.get(levelID).clear();
        notifyChanged("HistoryState.HISTORY_LEVEL_LIST_CREATED");
    }

    /**
     * Index 0 is the base step: defaultStep on level 0, or the parent level's current step on
     * higher levels.
     */
    public void resetToOrigin(int levelID) {
        ArrayList<HistoryStep> historyLevel = levels.get(levelID);
        HistoryStep step = historyLevel.get(0);

        indexes.append(levelID, 0);

        if (step != null) {
            step.apply();
            notifyChanged("HistoryState.REDO");
        }
    }

    /**
     * Save managed states to a new history step at a specific history level. This new step will
     * be the current step.
     * Note: All settings in need, should have their {@link Settings#saveState()} already called.
     *
     * @param level  the level to push new history step to
     * @param states Settings types that were managed on by the current state tool.
     */
    @SafeVarargs
    public final void pushHistoryStep(int level, Class<? extends Settings>... states) {
        // pushStates returns -1 when nothing changed, and then neither the index nor any event is
        // touched.
        int index = levels.get(level).pushStates(states);

        if (index >= 0) {
            indexes.append(level, index);
            notifyChanged("HistoryState.HISTORY_CREATED");
        }
    }

    /**
     * This let you set the default state, it represent the settings at creating a new history lvl 0.
     *
     * @param stateModelClass {@link Settings} class
     * @param savedState      SavedState instance to be replaced with the existing defaultStep state from given stateModelClass.
     */
    public void registerDefaultState(Class<? extends Settings> stateModelClass, Settings.SavedState savedState) {
        // Replaces any earlier default for the same class.
        defaultStep.putState(stateModelClass, savedState);
    }

    /**
     * Redo raises the stored index by one and applies the step at index + 1.
     */
    public void redo(int levelID) {
        HistoryStep step = getRedoStep(levelID);
        indexes.append(levelID, getCurrentIndex(levelID) + 1);

        if (step != null) {
            step.apply();
            notifyChanged("HistoryState.REDO");
        }
    }

    /**
     * Update the current step with new settings that were managed by current state tool.
     *
     * @param level  the level of the current step
     * @param states Settings types that will be updates on the current selected step.
     */
    @SafeVarargs
    public final void updateCurrentStep(int level, Class<? extends Settings>... states) {
        levels.get(level).updateStates(states);
        notifyChanged("HistoryState.HISTORY_CREATED");
    }

    /**
     * Fill missing settings that are not registered to the current selected history step.
     * Note: In case if the settings is already in the current history step, this step will do nothing for it.
     *
     * @param level  the level of the current step
     * @param states Settings types that will be filled into the current selected step.
     */
    @SafeVarargs
    public final void fillMissingStates(int level, Class<? extends Settings>... states) {
        levels.get(level).fillStates(states);
        notifyChanged("HistoryState.HISTORY_CREATED");
    }

    /**
     * A step represented by a {@link HashMap} that keys the settings class with the saved data.
     *
     * @see Settings.SavedState#hasChangesFrom(Settings.SavedState)
     * @see HistoryState#indexes
     */
    public class HistoryStep {

        private HashMap<Class<? extends Settings>, Settings.SavedState> states = new HashMap<Class<? extends Settings>, Settings.SavedState>();

        /**
         * Check if the specific settings is inside the current history step or not.
         *
         * @param stateModel the class type of the settings to be check
         *
         * @return true if the step contains the stateModel state and otherwise false.
         */
        protected boolean hasState(Class<? extends Settings> stateModel) {
            return states.containsKey(stateModel);
        }

        /**
         * Checks only the keys in another. Keys present only in this step do not count as
         * differences.
         */
        protected boolean differsFrom(HistoryStep another) {
            Set<Map.Entry<Class<? extends Settings>, Settings.SavedState>> entrySet = another.states.entrySet();
            for (Map.Entry<Class<? extends Settings>, Settings.SavedState> entry : entrySet) {
                Settings.SavedState state = this.states.get(entry.getKey());

                if (state == null || state.hasChangesFrom(entry.getValue())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Stores the saved state of the given settings class in this step
         *
         * @param stateModelClass the class of the state
         * @param data            the data to push to the history
         */
        public void putState(Class<? extends Settings> stateModelClass, Settings.SavedState data) {
            states.put(stateModelClass, data);
        }

        /**
         * Apply the whole {@link HashMap} of {@link #states} to the revertible settings
         */
        protected void apply() {
            Set<Map.Entry<Class<? extends Settings>, Settings.SavedState>> entrySet = states.entrySet();
            for (Map.Entry<Class<? extends Settings>, Settings.SavedState> entry : entrySet) {
                Settings state = getState(entry.getKey());
                // Settings that are not revertible are skipped, even when the step holds a saved
                // state for them.
                if (state.isRevertible2()) {
                    state.revertTo(entry.getValue());
                }
            }
        }

    }

    /**
     * This represents the history level
     */
    protected class HistoryLevel extends ArrayList<HistoryStep> {

        private final int levelId;

        public HistoryLevel(int levelId) {
            super();
            this.levelId = levelId;
        }

        /**
         * This will remove all values from an specific index
         * This is used to make the current index the latest index
         *
         * @param index the index where to remove the values
         */
        public void truncate(int index) {
            // Keeps the steps at indexes 0 through index. The steps after them are dropped.
            int size = size();
            if (size > 0 && size >= index + 1) {
                removeRange(index + 1, size);
            }
        }

        @Override
        public HistoryStep get(int index) {
            // Shifts to 0-based storage. Index 0 or below falls through to the base step, and an
            // index past the end returns null.
            index--;
            if (index >= 0) {
                if (index < super.size()) {
                    return super.get(index);
                } else {
                    return null;
                }
            }
            if (levelId <= 0) {
                return defaultStep;
            }
            // A higher level's base step is the current step of the level below it, which chains
            // down to defaultStep.
            return HistoryState.this.levels.get(levelId - 1).currentStep();
        }

        public HistoryStep currentStep() {
            return get(getCurrentIndex(levelId));
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            // Shifted by one to match the 1-based indexes used by get and truncate.
            super.removeRange(fromIndex - 1, toIndex - 1);
        }

        /**
         * Add a new step to this {@link HistoryLevel} if it differs from the current step.
         * The steps after the current one are truncated first.
         *
         * @param states the states to push
         */
        @SafeVarargs
        final public int pushStates(Class<? extends Settings>... states) {
            HistoryStep newState = new HistoryStep();
            for (Class<? extends Settings> name : states) {
                Settings state = getState(name);
                Settings.SavedState savedState = state.saveState();
                newState.putState(name, savedState);
            }
            HistoryStep currentStep = currentStep();
            // A step is pushed only when it differs from the current one, so repeated pushes of
            // identical states add nothing.
            if (currentStep.differsFrom(newState)) {
                truncate(getCurrentIndex(levelId));
                add(newState);
                // The returned value is size() after the add, and size() counts the base step.
                return size();
            }
            return -1;
        }

        @Override
        public int size() {
            // Index 0 is the base step, which is not stored in the list.
            return super.size() + 1;// index 0 is the base step
        }

        /**
         * This can be used if the current state is the known valid state.
         * WARNING: It could potentially replace importent states
         *
         * @param states the states to update
         */
        @SafeVarargs
        final public void updateStates(Class<? extends Settings>... states) {
            // Overwrites the saved states in the current step. On index 0 of level 0, that step is
            // defaultStep.
            HistoryStep currentStep = currentStep();
            for (Class<? extends Settings> name : states) {
                Settings state = getState(name);
                Settings.SavedState savedState = state.saveState();
                currentStep.putState(name, savedState);
            }
        }

        @SafeVarargs
        final public void fillStates(Class<? extends Settings>... states) {
            HistoryStep currentStep = currentStep();
            for (Class<? extends Settings> name : states) {
                if (!currentStep.hasState(name)) {
                    Settings state = getState(name);
                    Settings.SavedState savedState = state.saveState();
                    // Null saved states are skipped, so the class stays missing and is retried on
                    // the next fill.
                    if (savedState != null) {
                        currentStep.putState(name, savedState);
                    }
                }
            }
        }
    }

    /**
     * A sparse array of history levels, creating missing levels on access.
     */
    private class HistoryLevelList extends SparseArray<HistoryLevel> {

        @Override
        public HistoryLevel get(int key) {
            HistoryLevel historyLevel = super.get(key);
            // Creates and stores an empty level on first access, so get never returns null.
            if (historyLevel == null) {
                historyLevel = new HistoryLevel(key);
                put(key, historyLevel);
            }
            return historyLevel;
        }
    }
}
