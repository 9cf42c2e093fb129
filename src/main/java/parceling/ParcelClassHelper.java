/*
 * A writer calls write before its fields and the reader calls read first with the same class, so a
 * mismatched parcel fails at once.
 */
package parceling;

import android.os.Parcel;

/**
 * Writes the class of a parcelled object ahead of its data and checks it on reading.
 */
public final class ParcelClassHelper {
    private ParcelClassHelper() {
    }

    public static void write(Class<?> clazz, Parcel out) {
        out.writeString(clazz.getName());
    }

    /**
     * A null name read back also fails, with null in the message.
     */
    public static void read(Class<?> clazz, Parcel in) {
        String name = in.readString();
        if (!clazz.getName().equals(name)) {
            throw new IllegalStateException("Parcel holds " + name + ", not " + clazz.getName());
        }
    }
}
