package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;

import kotlin.jvm.JvmClassMappingKt;

import license.Feature;
import license.SettingsHolder;

import ly.img.android.pesdk.utils.WeakCallSet;

import parceling.ParcelClassHelper;

import app.state.events.SettingsProvider;
import events.StateChangeListener;

import kotlin.reflect.KClass;

/**
 * This class is the base class for all statable
 *
 */
@SuppressWarnings("WeakerAccess")
public abstract class StateModel<EventEnum extends Enum<?>> {
    /**
     * The attached flag and the handler reference are separate. switchHandler sets a handler while
     * clearing attached, and the lookups below check them in different orders.
     */
    private boolean attached = false;
    protected boolean standalone = false;
    /**
     * The handler is held weakly so this model does not keep it alive. get() returns null before
     * attachment or after the handler is collected.
     */
    private WeakReference<SettingsProvider> handlerRef = new WeakReference<>(null);
    private StateCallSet callbacks = new StateCallSet();
    /**
     * UNKNOWN means getConfigType asks the bound state. Once a real type is set, the attach
     * methods reject binding to a different one.
     */
    private SettingsHolder configType = SettingsHolder.UNKNOWN;

    public StateModel() {
    }

    /**
     * Add an callback for state changes in this stateClass model.
     */
    public synchronized void addChangeListener(StateChangeListener callback) {
        // A frozen model drops new listeners with a warning instead of failing.
        if (isFrozen()) {
            Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
            return;
        }
        callbacks.add(callback);
    }

    /**
     * Remove an callback for state changes in this stateClass model.
     */
    public synchronized void removeChangeListener(StateChangeListener callback) {
        // Unlike adding, removing a listener from a frozen model throws.
        if (isFrozen()) {
            throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
        }
        callbacks.remove(callback);
    }

    /**
     * Notify all listener that the stateClass has been changed.
     *
     * @param eventType the name of the event
     */
    protected void notifyChanged(String eventType) {
        notifyStateChange(eventType, false);
    }

    /**
     * Notify all listener that the stateClass has been changed.
     *
     * @param eventType the name of the event
     * @param isTemporary This is only for internal use. So do not adjust this flag.
     */
    protected void notifyStateChange(String eventType, boolean isTemporary) {
        // Frozen models emit no events, neither to the handler nor to local listeners.
        if (isFrozen()) {
            return;
        }

        StateHandler stateHandler = getStateHandler();
        // Events go out only when bound to a StateHandler. For a standalone provider or an
        // unattached model they are dropped, local listeners included. The handler is notified
        // before the local listeners.
        if (stateHandler != null) {
            stateHandler.notifyStateChange(eventType, isTemporary);
            callbacks.dispatchStateChange(eventType);
        }
    }

    /**
     * Returns the bound stateClass handler, or null if the bound state is no {@link StateHandler}.
     */
    public StateHandler getStateHandler() {
        SettingsProvider bound = getBoundState();
        if (bound instanceof StateHandler) {
            return (StateHandler) bound;
        }
        return null;
    }

    /**
     * This will disable callbacks and possible modifications.
     *
     * @return true to stop all callbacks and modifications
     */
    public boolean isFrozen() {
        // The base class is never frozen; subclasses override this to lock themselves.
        return false;
    }

    /**
     * Returns the handler witch is bound to this stateClass model or as holder of the stateClass
     * model
     */
    protected SettingsProvider getBoundState() {
        return handlerRef.get();
    }

    /**
     * Returns the stateClass model of the given stateClassType.
     * Throws an {@link UnattachedStateException} if this model has not been attached yet.
     *
     */
    public <StateClass extends StateModel<?>> StateClass getState(Class<StateClass> stateType) {
        // Lookup order: a StateHandler answers first, then the provider for Settings types, then a
        // SettingsList, and finally a fresh reflective instance.
        SettingsProvider stateHandler = handlerRef.get();

        // This throws only when there is neither a handler nor the attached flag. A model given a
        // handler through switchHandler still resolves states.
        if (stateHandler == null && !attached) {
            throw new UnattachedStateException();
        }

        if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).getStateByClass(stateType);
        }

        if (Settings.class.isAssignableFrom(stateType)) {
            return (StateClass) stateHandler.getSettings((Class) stateType);
        } else if (stateHandler instanceof SettingsList) {
            return ((SettingsList) stateHandler).getSettingsInstance(stateType);
        }
        // The fallback builds a new, unregistered object on every call and needs an accessible
        // no-arg constructor. Reflection failures are rethrown unchecked.
        try {
            return stateType.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    public <StateClass extends StateModel<?>> StateClass getStateModel(Class<StateClass> stateType) {
        return getState(stateType);
    }

    public <StateClass extends StateModel<?>> StateClass getSettingsModel(Class<StateClass> stateType) {
        return getState(stateType);
    }

    public StateModel<?> findStateByName(String key) {
        SettingsProvider stateHandler = handlerRef.get();

        // The handler is checked before the attached flag, so a switched but unattached model
        // still resolves names.
        if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).findStateByName(key);
        }

        if (!attached) {
            throw new UnattachedStateException();
        }
        try {
            // The key must be a fully qualified class name of a StateModel subclass with a no-arg
            // constructor.
            return (StateModel<?>) Class.forName(key).newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the stateClass model referenced by the given {@link KClass}.
     *
     */
    public <StateClass extends StateModel<?>> StateClass getStateByKey(KClass<StateClass> stateRef) {
        return getState(JvmClassMappingKt.getJavaClass(stateRef));
    }

    /**
     * Checks if a feature is enabled in the config type
     */
    @SuppressWarnings("SameParameterValue")
    protected final boolean isConfigEnabled(Feature feature) {
        return getConfigType().isEnabled(feature);
    }

    /**
     * Checks if a stateClass is enabled in the current configuration
     */
    protected boolean hasSettings(Class<? extends Settings<?>> stateClass) {
        SettingsProvider stateHandler = handlerRef.get();

        if (stateHandler == null && !attached) {
            throw new UnattachedStateException();
        }
        if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).hasSettings(stateClass);
        }
        // Without a StateHandler this reports false, even for a bound provider.
        return false;
    }

    /**
     * Checks if a stateClass with the given name is available in the current configuration
     */
    @SuppressWarnings("SameParameterValue")
    protected boolean hasStateNamed(String key) {
        SettingsProvider stateHandler = handlerRef.get();

        if (stateHandler == null && !attached) {
            throw new UnattachedStateException();
        }

        if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).hasStateNamed(key);
        }

        return false;
    }

    /**
     * Returns the config type of this model or, if unknown, the one of the bound state
     */
    public final SettingsHolder getConfigType() {
        // A locally known type wins. Otherwise the bound state must be present to answer.
        if (configType != SettingsHolder.UNKNOWN) {
            return configType;
        } else {
            return getBoundState().getSettingsHolder();
        }
    }

    /**
     * Returns if the stateClass model is connected an {@link StateHandler}
     */
    protected boolean isHandlerAttached() {
        return getBoundState() instanceof StateHandler;
    }

    /**
     * This will attach a {@link StateHandler} to this stateClass model.
     * This called to make the handler know used stateClass models.
     */
    protected void attachToHandler(StateHandler handler) {
        // configType is overwritten before the mismatch check. On failure the model keeps the new
        // type but stays unbound.
        SettingsHolder oldType = configType;
        configType = handler.getConfigType();

        if (oldType != SettingsHolder.UNKNOWN &&
                configType != oldType) {
            throw new IllegalArgumentException(
                    "Mixed Settings, found " + oldType + " Settings in "
                            + configType + " config");
        }

        handlerRef = new WeakReference<SettingsProvider>(handler);
        attached = true;
        // A model taken over from a settings list is no longer standalone once a handler holds it.
        standalone = false;
        // The hooks run after the reference and flag are set, so they can already call getState.
        // Registration with the handler comes last.
        onPrepare();
        onAttached2();
        handler.registerState(this);
    }

    protected void attachToState(SettingsProvider provider) {
        SettingsHolder oldType = configType;
        configType = provider.getSettingsHolder();

        if (oldType != SettingsHolder.UNKNOWN &&
                configType != oldType) {
            throw new IllegalArgumentException(
                    "Mixed Settings, found " + oldType + " Settings in "
                            + configType + " config");
        }
        // Provider-bound models are marked standalone and are never registered with a handler.
        standalone = true;
        handlerRef = new WeakReference<SettingsProvider>(provider);
        attached = true;
        onPrepare();
        onAttached2();
    }

    /**
     * Writes the class and the config type into the parcel
     */
    public void writeToParcel(Parcel out, int flags) {
        // The write order, class then config type, must match the Parcel constructor's read order.
        ParcelClassHelper.write(getClass(), out);
        out.writeSerializable(configType);
    }

    protected void onAttached2() {

    }

    protected void onPrepare() {
    }

    /**
     * Replace the handler of this stateClass model and unregister it from the previous handler
     */
    protected void switchHandler(StateHandler handler) {
        SettingsProvider preHandler = handlerRef.get();
        // Only a different previous StateHandler is unregistered; switching to the same handler
        // keeps the registration.
        if (preHandler instanceof StateHandler && preHandler != handler) {
            ((StateHandler) preHandler).unregisterState(this);
        }
        // attached is cleared while a handler is still set. Lookups that check the handler first
        // keep working.
        attached = false;
        handlerRef = new WeakReference<SettingsProvider>(handler);
    }

    /**
     * The argument is ignored.
     */
    @Deprecated
    public StateModel(Class<? extends Enum> dummy) {

    }


    /**
     * Standard Constructor for the Statable stateClass model interface
     *
     * @param in A <code>Parcel</code> witch can be null
     */
    protected StateModel(Parcel in) {
        // A null parcel is allowed and leaves configType UNKNOWN.
        if (in != null) {
            ParcelClassHelper.read(getClass(), in);
            configType = (SettingsHolder) in.readSerializable();
        }
    }

    /**
     * Listeners are held weakly, so a caller must keep its own reference or the listener may stop
     * receiving events.
     */
    private static final class StateCallSet extends WeakCallSet<StateChangeListener> {
        public void dispatchStateChange(String eventType) {
            for (StateChangeListener item : this) {
                item.onStateChangeEvent(eventType);
            }
        }
    }

    /**
     * @deprecated use {@link UnattachedStateException} instead
     */
    @Deprecated
    public static class StateNotAttachedException extends RuntimeException {
        StateNotAttachedException() {
            super("This stateClass model must be attached to a StateHandler before you can call this action");
        }
    }

    /**
     * Extends the deprecated type so existing catch blocks for it still match.
     */
    public static class UnattachedStateException extends StateNotAttachedException { }

}
