/*
 * Snapshots and restores a settings object's annotated fields by reflection. At construction, and
 * again when attached to a handler, the class scans its own declared fields for RevertibleField
 * and caches them. A SavedState copies each cached field by its RevertStrategy, and for
 * ImglySettings also records the indexed value and change-marker dumps. revertTo writes a snapshot
 * back; if anything differed, it replays every prefixed event key this instance has emitted and
 * then fires STATE_REVERTED. saveToHistory registers a snapshot with HistoryState as the class
 * default, and frozen copies ignore reverts.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;

import app.geometry.RelativeRect;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ClampUtils;

import api.Revertible;

import errors.UnmatchedCaseException;

/**
 * Base class for settings with revertible fields. Fields that are annotated with
 * {@link ly.img.android.pesdk.backend.model.state.manager.Settings.RevertibleField} are saved into a
 * {@link ly.img.android.pesdk.backend.model.state.manager.Settings.SavedState} and can be restored from it.
 * Be aware that {@link ly.img.android.pesdk.backend.model.state.manager.Settings.SavedState} extends {@link HashMap}.
 */

public abstract class Settings<EventEnum extends Enum<?>> extends StateModel<EventEnum> implements Cloneable, Parcelable {

    /**
     * The prefix of all event keys of this class
     */
    private String prefix = getClass().getSimpleName();
    /**
     * For a subclass named FooSettings the key is "FooSettings.STATE_REVERTED"; notifyStateChange
     * excludes it from revertKeys so a revert never replays it.
     */
    private String stateRevertedKey = prefix + ".STATE_REVERTED";

    /**
     * Field initializers run in declaration order, so this map must exist before
     * scanRevertibleFields runs at the revertible initializer; lock and revertKeys below are still
     * null at that point, and the scan does not touch them.
     */
    protected Map<Field, RevertibleField> revertibleFields = new ConcurrentHashMap<Field, RevertibleField>();
    /**
     * Last snapshot that saveToHistory registered as this class's default.
     */
    SavedState savedState = null;
    /**
     * Set only on clones made by frozenCopy; it turns revertTo into a no-op.
     */
    private boolean frozen = false;
    private boolean revertible = scanRevertibleFields();
    /**
     * Fair lock guarding revertKeys, which notifyStateChange writes and dispatchRevertedKeys
     * reads.
     */
    private Lock lock = new ReentrantLock(true);
    /**
     * Every prefixed event key this instance has emitted since creation; it only grows, and all of
     * it is re-announced after each effective revert.
     */
    private HashSet<String> revertKeys = new HashSet<String>();

    public Settings() {
        super();
    }

    /**
     * Copies the key set under the lock, so listeners run without the lock held and keys added
     * during dispatch do not disturb the loop. Each key goes out as a restore event, then
     * STATE_REVERTED goes out as a normal one.
     */
    private void dispatchRevertedKeys() {
        lock.lock();
        HashSet<String> cloneKeys = new HashSet<String>(revertKeys);
        lock.unlock();

        for (String key : cloneKeys) {
            notifyStateChange(key, true);
        }
        notifyChanged(stateRevertedKey);
    }

    /**
     * getDeclaredFields covers only fields declared by the runtime class itself, not inherited
     * ones. A field that fails setAccessible is logged and skipped. Because the map is keyed by
     * Field, rescanning re-puts the same entries instead of duplicating them. The result is true
     * if at least one annotated field was found, or if an ImglySettings reports isRevertible3.
     */
    private boolean scanRevertibleFields() {
        Field[] fields = getClass().getDeclaredFields();
        boolean fieldFound = false;

        for (Field field : fields) {
            try {
                RevertibleField field1 = null;
                boolean isRevertibleFiels = false;

                for (Annotation annotation : field.getDeclaredAnnotations()) {
                    if (annotation.annotationType() == RevertibleField.class) {
                        isRevertibleFiels = true;
                        field1 = (RevertibleField) annotation;
                        break;
                    }
                }
                if (isRevertibleFiels) {
                    field.setAccessible(true);
                    revertibleFields.put(field, field1);
                }
            } catch (Exception e) {
                Log.w("Settings", "ValueField \"" + field.getName() + "\" is not revertible.", e);
            }
        }
        fieldFound = revertibleFields.size() > 0;
        // ImglySettings snapshots also carry indexed value dumps (see SavedState), so its own flag
        // can make a class revertible even with no annotated fields.
        if (this instanceof ImglySettings) {
            fieldFound = fieldFound || ((ImglySettings) this).isRevertible3();
        }

        return fieldFound;
    }

    /**
     * This fields marks a Settings field to be revertible by {@link SavedState} backups.
     * <p>
     * See {@link #saveState()} and {@link #revertTo(SavedState)}
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @Keep
    public @interface RevertibleField {

        /**
         * Chooses how saveFields copies the value and how restoreFields writes it back.
         */
        RevertStrategy strategy() default RevertStrategy.PRIMITIVE;

        /**
         * If this flag is set this field will not count for {@link #hasChanges()}
         */

        boolean isNonHasChangesMarker() default false;

        /**
         * Such a field is saved and compared by hasChangesFrom, but restoreFields skips it, so a
         * revert never writes it.
         */
        boolean isOnlyHasChangesMarker() default false;
    }

    /**
     * Create a revert Point that can be restored by calling {@link #revertTo(SavedState)}
     * <p>
     * Note this function does NOT check for changes, this will be created these revert point at each call.
     *
     * @return the SavedState object that can be weed to call {@link #revertTo(SavedState)}
     */
    public SavedState saveState() {
        // Returns null when not revertible; revertTo logs and ignores a null snapshot.
        return revertible ? new SavedState(this) : null;
    }

    /**
     * Create a frozen copy of this Settings state.
     *
     * @return the copy of this Settings instance
     */
    @SuppressWarnings("unchecked")
    public <StateClass extends Settings<?>> StateClass frozenCopy() {
        try {
            // If cloning is refused, the live instance is returned, and it is not frozen.
            Settings clone = (Settings) this.clone();
            clone.frozen = true;
            return (StateClass) clone;
        } catch (CloneNotSupportedException e) {
            return (StateClass) this;
        }
    }

    /**
     * Check if these Settings class is revertible
     * If not no {@link #saveState()} will be created nor {@link #revertTo(SavedState)} can be invoked
     *
     * @return is Revertable
     */
    public boolean isRevertible2() {
        return revertible;
    }

    /**
     * Reverts this Settings to a state that was created by {@link #saveState()}.
     * <p>
     * Nothing is done if the Settings is frozen, see {@link #isFrozen()}.
     * Throws if {@link #isRevertible2()} is false.
     *
     * @param savedState a Object witch was created by {@link #saveState()}
     */
    @SuppressWarnings("unchecked")
    public void revertTo(SavedState savedState) {
        // Frozen comes first, so a frozen copy returns quietly even when the class is not
        // revertible.
        if (frozen) {
            return;
        }
        if (!revertible) {
            throw new RuntimeException("\n The Settings class \"" + this.getClass() + "\" is not revertible please check #isRevertible()");
        }
        if (savedState == null) {
            Log.w("Settings", "A revert without a saveState are ignored.");
        } else {
            // Events go out only when at least one value was actually written back; a revert to an
            // identical state stays silent.
            if (savedState.revertSettings(this)) {
                dispatchRevertedKeys();
            }
        }
    }

    /**
     * Writes the current state to the history as the default state of this class.
     */
    @SuppressWarnings("unused")
    public void saveToHistory() {
        // Standalone instances and non-revertible classes register nothing with HistoryState.
        if (!standalone && revertible) {
            savedState = new SavedState(this);
            getState(HistoryState.class).registerDefaultState(getClass(), savedState);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void notifyChanged(String key) {
        notifyStateChange(key, false);
    }

    @Override
    protected void notifyStateChange(String key, boolean restoreEvent) {
        // With prefix "FooSettings", "FooSettings.COLOR" and "FooSettings_X" are recorded, but
        // "FooSettings" and "FooSettingsX" are not, because the character right after the prefix
        // must be '.' or '_'.
        if (key.startsWith(prefix) && key.length() > prefix.length() && !key.equals(stateRevertedKey)) {
            char specialChar = key.charAt(prefix.length());
            if (specialChar == '.' || specialChar == '_') {
                lock.lock();
                revertKeys.add(key);
                lock.unlock();
            }
        }
        super.notifyStateChange(key, restoreEvent);
    }

    @Override
    public boolean isFrozen() {
        return frozen;
    }

    @Override
    protected void attachToHandler(StateHandler stateHandler) {
        super.attachToHandler(stateHandler);
        // Rescans after attachment so the revertible flag reflects isRevertible3 as answered now.
        revertible = scanRevertibleFields();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @SuppressWarnings("unchecked")
    public <StateClass extends Settings> StateClass getSettings2(Class<StateClass> StateClass) {
        return super.getState(StateClass);
    }

    @Deprecated
    public Settings(Class<? extends Enum> eventEnumClass) {
        super(eventEnumClass);
    }

    protected Settings(Parcel parcel) {
        super(parcel);
    }

    /**
     * @return if these Settings object have changes against the default state.
     */
    public abstract boolean hasChanges();

    /**
     * A snapshot of the revertible field values of a Settings object, mapped by field name.
     */
    public static class SavedState extends HashMap<String, Object> {
        /**
         * Names of fields marked isNonHasChangesMarker; hasChangesFrom skips them, but
         * restoreFields still restores them.
         */
        private HashSet<String> noChangeKeys = new HashSet<String>();
        /**
         * Parallel arrays from an ImglySettings dump; index i is compared by hasChangesFrom only
         * when indexedMarkers[i] is true.
         */
        private Object indexedValues[] = null;
        private Boolean indexedMarkers[] = null;
        private String className = null;

        SavedState(Settings<?> settings) {
            this.className = settings.getClass().toString();
            saveFields(settings);
            if (settings instanceof ImglySettings) {
                indexedValues = ((ImglySettings) settings).dumpValues();
                indexedMarkers = ((ImglySettings) settings).dumpChangeMarkers();
            }
        }

        /**
         * Deep copy by a Parcel round trip: writeValue, rewind, then readValue with the value's
         * class loader. Only types that Parcel.writeValue accepts can be copied.
         */
        public static Object copyValue(Object value) {
            if (value != null) {
                Parcel dest = Parcel.obtain();
                dest.writeValue(value);
                dest.setDataPosition(0);
                Object obj = dest.readValue(value.getClass().getClassLoader());
                dest.recycle();
                return obj;
            }
            return null;
        }

        /**
         * Wraps each element, which must be an AbsLayerSettings, in a SettingsListHistoryItem that
         * keeps the layer reference plus its own snapshot. Any non-list value throws.
         */
        public static Object copyList(Object value) {
            if (value == null) {
                return null;
            }
            if (value instanceof List) {
                List list = (List) value;
                List<SettingsListHistoryItem> newList = new ArrayList<SettingsListHistoryItem>(list.size());
                for (Object o_readyListItem : list) {
                    AbsLayerSettings absLayerSettings = (AbsLayerSettings) o_readyListItem;
                    newList.add(new SettingsListHistoryItem(absLayerSettings));
                }
                return newList;

            } else {
                throw new RuntimeException("SETTINGS_LIST_REVERT Strategy for type " + value.getClass() + " is not possible");
            }
        }

        /**
         * NONE yields null, which saveFields treats as nothing to store, so that field's key is
         * absent from the snapshot. PRIMITIVE stores the reference itself, and
         * REVERTIBLE_INTERFACE stores whatever saveRevertState returns.
         */
        protected static Object copyByStrategy(Object value, RevertStrategy revertStrategy) {
            if (value == null) {
                return null;
            }

            switch (revertStrategy) {
                case NONE:
                    return null;
                case PRIMITIVE:
                    return value; //Primitive Copy
                case CLONE_REVERT:
                    return copyValue(value); //Copy by Parcelable
                case SETTINGS_LIST_REVERT:
                    return copyList(value);
                case REVERTIBLE_INTERFACE:
                    return ((Revertible) value).saveRevertState();
                default:
                    throw new UnmatchedCaseException("Strategy: " + revertStrategy.name());
            }
        }

        private void saveFields(Settings<?> settings) {
            for (Map.Entry<Field, RevertibleField> fieldRevertibleFieldEntry : settings.revertibleFields.entrySet()) {
                Field field = fieldRevertibleFieldEntry.getKey();
                RevertibleField revertibleField = fieldRevertibleFieldEntry.getValue();
                try {
                    // A null copy leaves the key out, so at restore get(key) yields null for that
                    // field.
                    Object value = copyByStrategy(field.get(settings), revertibleField.strategy());
                    if (value != null) {
                        if (revertibleField.isNonHasChangesMarker()) {
                            noChangeKeys.add(field.getName());
                        }
                        put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings", "Value \"" + field.getName() + "\" is not readable.", e);
                }
            }
        }

        @SuppressWarnings("unchecked") // Warnings removed because we check for types
        private boolean restoreFields(Settings<?> settings) {
            boolean hasChanges = false;
            for (Map.Entry<Field, RevertibleField> fieldRevertibleFieldEntry : settings.revertibleFields.entrySet()) {
                Field field = fieldRevertibleFieldEntry.getKey();
                RevertibleField revertibleField = fieldRevertibleFieldEntry.getValue();
                if (revertibleField.isOnlyHasChangesMarker()) {
                    continue;
                }
                try {
                    String key = field.getName();
                    Object oldVal = get(key);
                    Object newVal = field.get(settings);
                    // The current value is compared with the stored one; equal fields are not
                    // written, so hasChanges counts only real writes.
                    if (!valuesDiffer(newVal, oldVal, key)) {
                        continue;
                    }
                    hasChanges = true;

                    if (revertibleField.strategy() == RevertStrategy.CLONE_REVERT) {
                        // The stored copy is copied again so the field never shares an object with
                        // the snapshot; later edits then cannot alter it, and the snapshot stays
                        // reusable for further reverts.
                        field.set(settings, copyValue(oldVal));
                    } else if (revertibleField.strategy() == RevertStrategy.REVERTIBLE_INTERFACE) {
                        Revertible revertible = (Revertible) newVal;
                        // Restores in place on the current object; a field that is currently null
                        // stays null.
                        if (newVal != null) {
                            revertible.restoreRevertState(oldVal);
                        }
                    } else if (revertibleField.strategy() == RevertStrategy.SETTINGS_LIST_REVERT) {
                        List settingsList;
                        // Keeps the existing list object: it is cleared and refilled with the same
                        // layer instances, each first reverted to its own snapshot. A null field
                        // list is left as is.
                        if ((oldVal instanceof List)) {
                            settingsList = (List) field.get(settings);
                            if (settingsList != null) {
                                settingsList.clear();
                                List<SettingsListHistoryItem> list = (List<SettingsListHistoryItem>) oldVal;
                                for (Object o_readyListItem : list) {
                                    if (o_readyListItem instanceof SettingsListHistoryItem) {
                                        SettingsListHistoryItem item = (SettingsListHistoryItem) o_readyListItem;
                                        item.revertLayer();
                                        settingsList.add(item.layerSettings);
                                    }
                                }
                            }
                        }
                    } else if (!field.getType().isPrimitive() || oldVal != null) {
                        field.set(settings, oldVal);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings", "Value \"" + field.getName() + "\" is not revertible.", e);
                }
            }

            return hasChanges;
        }

        protected static Object copyIfCloneStrategy(Object obj, RevertStrategy revertStrategy) {
            if (revertStrategy == RevertStrategy.CLONE_REVERT) {
                obj = copyValue(obj);
            }
            return obj;
        }

        /**
         * Checks run in this order: nulls differ unless both are null; lists compare by size and
         * then element by element, recursively; maps compare by size and then each key of newVal;
         * sets compare by size and containment. Then come same-class layer settings, nested
         * Settings via fresh snapshots, identity, equals, ClampUtils approximate equality and
         * RelativeRect approximate equality. For example, [1,2] against [1,3] has equal sizes but
         * differs at index 1, so the result is true.
         */
        private boolean valuesDiffer(Object newVal, Object oldVal, String fieldName) {

            if (newVal == null || oldVal == null) {
                return newVal != oldVal;
            }

            if (newVal instanceof List && oldVal instanceof List) {
                List a = (List) newVal;
                List b = (List) oldVal;
                if (a.size() != b.size()) {
                    return true;
                }
                for (int i = 0, count = a.size(); i < count; i++) {
                    if (valuesDiffer(a.get(i), b.get(i), fieldName)) {
                        return true;
                    }
                }
                return false;
            }
            if (newVal instanceof Map && oldVal instanceof Map) {
                Map a = (Map) newVal;
                Map b = (Map) oldVal;
                if (a.size() != b.size()) {
                    return true;
                }
                for (Object key : a.keySet()) {
                    if (valuesDiffer(a.get(key), b.get(key), fieldName)) {
                        return true;
                    }
                }
                return false;
            }

            if (newVal instanceof Set && oldVal instanceof Set) {
                Set a = (Set) newVal;
                Set b = (Set) oldVal;
                if (a.size() != b.size()) {
                    return true;
                }
                for (Object key : a) {
                    if (!b.contains(key)) {
                        return true;
                    }
                }
                return false;
            }

            // Two layer settings of the same class count as unchanged here, whatever their
            // content.
            if (newVal instanceof AbsLayerSettings &&
                newVal.getClass() == oldVal.getClass() &&
                oldVal instanceof AbsLayerSettings) {
                return false;
            }

            if (newVal instanceof Settings &&
                oldVal instanceof Settings) {
                // Nested settings differ if their classes differ; otherwise each gets a fresh
                // snapshot and the two are compared field by field.
                return newVal.getClass() != oldVal.getClass() ||
                    new SavedState((Settings) newVal).hasChangesFrom(new SavedState((Settings) oldVal));
            }

            if (newVal == oldVal) {
                return false;
            }

            if (newVal.equals(oldVal)) {
                return false;
            }
            if (ClampUtils.equalsApproximately(newVal, oldVal)) {
                return false;
            }

            if (newVal instanceof RelativeRect && oldVal instanceof RelativeRect) {
                if (((RelativeRect) newVal).isApproximatelyEqual(oldVal)) {
                    return false;
                }
            }


            return true;
        }

        /**
         * A null snapshot always counts as changed. The entry counts come from entrySet, the real
         * map size, not the overridden size(). Indexed values are compared only where this
         * snapshot's marker is set, which needs oVal to carry indexed arrays at least as long.
         */
        public boolean hasChangesFrom(SavedState oVal) {
            if (oVal == null) {
                return true;
            }

            if (entrySet().size() != oVal.entrySet().size()) {
                return true;
            }

            for (Map.Entry<String, Object> fieldNameObjectEntry : entrySet()) {
                String key = fieldNameObjectEntry.getKey();
                if (noChangeKeys.contains(key)) {
                    continue;
                }
                if (valuesDiffer(fieldNameObjectEntry.getValue(), oVal.get(key), fieldNameObjectEntry.getKey())) {
                    return true;
                }
            }

            for (int i = 0; indexedValues != null && i < indexedValues.length; i++) {
                if (!indexedMarkers[i]) {
                    continue;
                }

                if (valuesDiffer(indexedValues[i], oVal.indexedValues[i], "Value at index:" + i)) {
                    return true;
                }
            }

            return false;
        }


        /**
         * applyDump stands on the left of the || so it always runs, even when restoreFields
         * already reported changes.
         */
        public boolean revertSettings(Settings<?> settings) {
            boolean hasChanges = restoreFields(settings);
            if (settings instanceof ImglySettings) {
                hasChanges = ((ImglySettings) settings).applyDump(indexedValues) || hasChanges;
            }
            return hasChanges;
        }

        @Override
        public int size() {
            // Reports the indexed dump length for ImglySettings snapshots and the field-entry
            // count otherwise; hasChangesFrom uses entrySet().size() instead.
            return indexedValues != null ? indexedValues.length : super.size();
        }

        @SuppressWarnings("unused")
        protected static final class SettingsListHistoryItem {
            protected final AbsLayerSettings layerSettings;
            private final SavedState saveState;

            public SettingsListHistoryItem(AbsLayerSettings layerSettings) {
                this.layerSettings = layerSettings;
                this.saveState = (!layerSettings.isUiVisible() && !layerSettings.isUiLayer()) ? layerSettings.saveState() : null;
            }

            public void revertLayer() {
                if (saveState != null) {
                    layerSettings.revertTo(saveState);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                SettingsListHistoryItem that = (SettingsListHistoryItem) o;

                if (layerSettings.getClass() != that.layerSettings.getClass()) {
                    return false;
                }

                // Equal when the layer classes match and either both snapshots are null or this
                // one shows no changes from the other.
                return saveState != null ? !saveState.hasChangesFrom(that.saveState) : that.saveState == null;

            }

            @Override
            public int hashCode() {
                int result = layerSettings.hashCode();
                result = 31 * result + (saveState != null ? saveState.hashCode() : 0);
                return result;
            }

            @Override
            public String toString() {
                return "SettingsListHistoryItem{" +
                    "layerSettings=" + layerSettings.getClass() +
                    ", saveState=" + saveState +
                    '}';
            }
        }
    }
}
