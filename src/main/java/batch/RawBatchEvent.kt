/*
 * Holds one batch event as raw data bytes plus metadata bytes. Equality, hashing and text output
 * all use the array contents rather than array identity.
 */
package batch

import java.util.Arrays

/**
 * Contains data part of batch event, containing the data and metadata.
 */
class RawBatchEvent(val data: ByteArray, val metadata: ByteArray = EMPTY_METADATA) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        other as RawBatchEvent
        // Arrays.equals compares contents, so two events built from separate but identical arrays
        // count as equal.
        if (!Arrays.equals(data, other.data)) {
            return false
        }
        if (!Arrays.equals(metadata, other.metadata)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = Arrays.hashCode(data)
        result = 31 * result + Arrays.hashCode(metadata)
        return result
    }

    override fun toString(): String {
        return "RawBatchEvent(" +
                "data=${Arrays.toString(data)}, " +
                "metadata=${Arrays.toString(metadata)})"
    }

    /**
     * One shared empty array serves as metadata for every event built without it.
     */
    private companion object {
        private val EMPTY_METADATA = ByteArray(0)
    }
}
