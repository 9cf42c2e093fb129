/*
 * Holds one StateModel per key class, created lazily by reflection on first lookup, and carries
 * them across a Parcel through a temp dump file. writeToParcel marshals every Settings entry into
 * a separate Parcel and writes those bytes to a temp file. The destination then gets only the
 * product, the file, the tracking flag and the tracked temp file names. The Parcel constructor
 * reads the file back, attaches every instance, then saves each one's history. A reference count
 * behind release and close deletes the tracked temp files and the dump file, and finalize releases
 * a list that was never released.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import license.SettingsHolder;
import license.Feature;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.reflect.KClass;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.utils.DebugUtils;
import ly.img.android.pesdk.utils.TempFileUtils;

import app.state.events.SettingsProvider;

/**
 * Container for the settings of several different types, mapped by their class.
 * This class can be written to a parcel.
 */
public class SettingsList implements Parcelable, SettingsProvider, Closeable {
    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };
    /**
     * Static fair lock held while writing, reading and releasing, so these steps never overlap
     * across any two lists.
     */
    protected static final Lock sharedLock = new ReentrantLock(true);
    public static boolean debugCreatorStack = false;
    /**
     * Temp file names received through the parcel; release deletes them.
     */
    protected final HashSet<String> tempFileNames = new HashSet<String>();
    /**
     * Keyed by StateHandler.getKeyClass of the requested class; the value is an instance of the
     * implementation class chosen for the product.
     */
    protected Map<Class<? extends StateModel<?>>, StateModel<?>> settingsByClass;
    private boolean trackingEnabled = false;
    /**
     * Starts at 1, so a single release call drops it to zero and cleans up.
     */
    private final AtomicInteger refCount = new AtomicInteger(1);
    private boolean released = false;
    /**
     * Set only by the Parcel constructor and deleted on release; writeToParcel uses a local
     * variable of the same name, not this field.
     */
    private File dumpFile = null;
    private final SettingsHolder product;
    /**
     * Replaced by a real stack trace when debugCreatorStack is true at construction; finalize logs
     * it for lists that were never released.
     */
    public String creatorTrace = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true, to get a creator StackTrace.";

    @Deprecated
    public SettingsList() {
        this(SettingsHolder.PESDK);
    }

    @Override
    public synchronized <StateClass extends StateModel<?>> StateClass getState(KClass<StateClass> stateClassRef) {
        return getSettingsInstance(JvmClassMappingKt.getJavaClass(stateClassRef));
    }

    public AssetConfig getAssetConfig() {
        return getSettings(AssetConfig.class);
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Releases this settings list, see {@link #release()}.
     */
    @Override
    public void close() {
        release();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public <StateClass extends StateModel<?>> StateClass getSettingsModel(Class<StateClass> stateClass) {
        return getSettingsInstance(stateClass);
    }

    /**
     * Synchronized, so two callers cannot both miss and create two instances. On a miss, the
     * no-arg constructor of the product's implementation class builds the instance. It is put into
     * the map before attachToState and saveToHistory, so lookups of the same class made during
     * those calls find it instead of creating another. Any failure, including a missing
     * constructor, comes out wrapped in a RuntimeException.
     */
    public synchronized <StateClass extends StateModel<?>> StateClass getSettingsInstance(
        Class<StateClass> StateClass) {
        Class<StateClass> parcelableInstance = StateHandler.getImplementationClass(product, StateClass);
        Class<StateClass> keyClass = StateHandler.getKeyClass(StateClass);
        StateClass stateInstance = (StateClass) settingsByClass.get(keyClass);
        if (stateInstance == null) {
            try {
                Constructor<StateClass> constructor;
                try {
                    constructor = parcelableInstance.getConstructor();
                } catch (Exception e) {
                    throw new RuntimeException("StateClass: \"" + parcelableInstance + "\" has " +
                        "no default constructor");
                }
                StateClass settings = constructor.newInstance();
                settingsByClass.put(keyClass, settings);
                settings.attachToState(this);
                if (settings instanceof Settings) {
                    ((Settings) settings).saveToHistory();
                }

                return settings;
            } catch (Exception e) {
                throw new RuntimeException("Error while instance settings class", e);
            }
        }
        return stateInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            Log.e("IMGLY", "Unreleased SettingsList detected. You need to call SettingsList.release()" +
                " to release the junk files.\n" + creatorTrace);
            release();
        }
        super.finalize();
    }

    public boolean isFeatureEnabled(Feature feature) {
        return product.hasFeature(feature);
    }

    /**
     * This function enables and disable tracking for the settings list.
     */
    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    @Override
    public SettingsHolder getSettingsHolder() {
        return product;
    }

    /**
     * Decrements the reference count; when it reaches zero the tracked files and the dump file are deleted.
     */
    public void release() {
        // After the first cleanup, the released flag makes later calls return without touching the
        // count.
        if (released || refCount.decrementAndGet() > 0) {
            return;
        }

        released = true;
        sharedLock.lock();
        try {
            // Deleted under the shared lock so deletion cannot overlap another list writing or
            // reading a parcel.
            TempFileUtils.deleteFiles(tempFileNames);
            tempFileNames.clear();
        } finally {
            sharedLock.unlock();
        }

        try {
            if (dumpFile != null) {
                dumpFile.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // While tracking is on, TempFileUtils collects into trackedTempFile the temp files created
        // during parceling; the finally block unsets it. The destination layout is: product, dump
        // file or null, tracking flag, name count, names. The Parcel constructor reads it back in
        // exactly this order.
        sharedLock.lock();
        Parcel internalParcel = Parcel.obtain();
        HashSet<String> trackedTempFile = new HashSet<String>();
        if (trackingEnabled) {
            TempFileUtils.setTrackingSet(trackedTempFile);
        }

        try {
            dest.writeSerializable(product);

            // Count and entries come from one copy, as the UI thread may add settings to the map
            // while a worker writes it (the export's result dump).
            Map<Class<? extends StateModel<?>>, StateModel<?>> settingsCopy
                = new HashMap<Class<? extends StateModel<?>>, StateModel<?>>(settingsByClass);
            // The count and the entries both come from the same copy, so they cannot drift apart
            // when another thread adds to the live map.
            internalParcel.writeInt(settingsCopy.size());
            for (Map.Entry<Class<? extends StateModel<?>>, StateModel<?>> Class__Settings : settingsCopy.entrySet()) {
                StateModel<?> settings = Class__Settings.getValue();
                if (settings instanceof Settings && Class__Settings.getKey() != null) {
                    internalParcel.writeSerializable(Class__Settings.getKey());
                    internalParcel.writeParcelable((Settings<?>) settings, flags);
                }
            }
            byte[] bytes = internalParcel.marshall();
            // A dump that could not be written goes out as a null file, in the same layout.
            File dumpFile = null;
            try {
                // deleteOnExit is a fallback; the receiving list deletes the file in release.
                File tmpDump = File.createTempFile("settingsFile", "dump");
                tmpDump.deleteOnExit();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpDump));
                out.write(bytes);
                out.close();
                // Assigned only after a complete write, so a failed write sends null instead of a
                // partial file.
                dumpFile = tmpDump;
            } catch (IOException e) {
                e.printStackTrace();
            }

            dest.writeSerializable(dumpFile);
            dest.writeInt(trackingEnabled ? 1 : 0);

            // Passing the tracked names hands deletion of those files to the receiving list.
            dest.writeInt(trackedTempFile.size());
            for (String string : trackedTempFile) {
                dest.writeString(string);
            }
        } finally {
            TempFileUtils.setTrackingSet(null);
            sharedLock.unlock();
            internalParcel.recycle();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <StateClass extends Settings<?>> StateClass getSettings(Class<StateClass> stateClass) {
        return getSettingsInstance(stateClass);
    }

    /**
     * The primary constructor starts with an empty concurrent map and registers the list with
     * ImglyEventDispatcher; the map-taking variant stores the given map as is and does not
     * register.
     */
    protected SettingsList(SettingsHolder settingsHolder) {
        if (debugCreatorStack) {
            creatorTrace = DebugUtils.getStackTraceString();
        }
        product = settingsHolder;
        settingsByClass = new ConcurrentHashMap<Class<? extends StateModel<?>>, StateModel<?>>();
        ImglyEventDispatcher.register(this);
    }

    protected SettingsList(SettingsHolder settingsHolder, Map<Class<? extends StateModel<?>>, StateModel<?>> settingsByClass) {
        if (debugCreatorStack) {
            creatorTrace = DebugUtils.getStackTraceString();
        }
        product = settingsHolder;
        this.settingsByClass = settingsByClass;
    }

    /**
     * Reads in writeToParcel's order. A null dump file or any IOException ends in an empty
     * concurrent map, while dumpFile and tempFileNames stay set, so release still deletes them.
     */
    protected SettingsList(Parcel src) {
        if (debugCreatorStack) {
            creatorTrace = DebugUtils.getStackTraceString();
        }
        product = (SettingsHolder) src.readSerializable();
        FileInputStream dataStream = null;
        Parcel parcel = Parcel.obtain();
        sharedLock.lock();
        try {
            dumpFile = (File) src.readSerializable();
            trackingEnabled = src.readInt() == 1;

            int tmpFilesLength = src.readInt();
            for (int i = 0; i < tmpFilesLength; i++) {
                tempFileNames.add(src.readString());
            }

            if (dumpFile == null) {
                throw new IOException("No settings dump file");
            }
            dataStream = new FileInputStream(dumpFile);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];
            // Reads the dump in 16384-byte chunks until read returns -1.
            while ((nRead = dataStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
            byte[] byteFile = buffer.toByteArray();

            parcel.unmarshall(byteFile, 0, byteFile.length);
            // unmarshall leaves the position at the end, so it must be rewound before reading.
            parcel.setDataPosition(0);
            int mapSize = parcel.readInt();
            Map<Class<? extends StateModel<?>>, StateModel<?>> settingsByClass2
                = new HashMap<Class<? extends StateModel<?>>, StateModel<?>>(mapSize);

            for (int i = 0; i < mapSize; i++) {
                @SuppressWarnings("unchecked")
                Class<? extends StateModel<?>> A_class = (Class<? extends StateModel<?>>) parcel.readSerializable();
                // Entries with a null class are skipped, so the rebuilt map can hold fewer than
                // mapSize entries.
                if (A_class != null) {
                    Settings settings = parcel.readParcelable(A_class.getClassLoader());
                    settingsByClass2.put(A_class, settings);
                }
            }
            // The constructor replaces the map with a concurrent copy of the read settings. All instances are
            // attached before any history is saved, so saveToHistory can look up sibling states.
            settingsByClass
                = new ConcurrentHashMap<Class<? extends StateModel<?>>, StateModel<?>>(settingsByClass2);
            // Every instance is attached first, so saveToHistory below can reach sibling states
            // through this list.
            for (StateModel<?> settings : settingsByClass2.values()) {
                settings.attachToState(this);
            }
            for (StateModel<?> settings : settingsByClass2.values()) {
                if (settings instanceof Settings) {
                    ((Settings) settings).saveToHistory();
                }
            }

            dataStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ignored) {
                }
            }
            settingsByClass = new ConcurrentHashMap<Class<? extends StateModel<?>>, StateModel<?>>();
            parcel.recycle();
        } finally {
            sharedLock.unlock();
        }
    }

}
