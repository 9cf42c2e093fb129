/*
 * Holds a major.minor.patch version that orders, tests equality and hashes by those three parts,
 * and prints as dotted text.
 */
package asset

import androidx.annotation.NonNull
import kotlin.text.Regex as RegexPattern

class SemVersion(
    /**
     * major version
     */
    val major: Int = 0,
    /**
     * minor version
     */
    val minor: Int = 0,
    /**
     * patch id
     */
    val patch: Int = 0
) : Comparable<SemVersion> {

    /**
     * Compares major, then minor, then patch, returning at the first part that differs; for
     * example 1.2.9 against 1.3.0 returns -1 at minor without looking at patch.
     */
    override fun compareTo(@NonNull other: SemVersion): Int {
        if (major < other.major) return -1
        if (major > other.major) return 1
        if (minor < other.minor) return -1
        if (minor > other.minor) return 1
        if (patch < other.patch) return -1
        return if (patch > other.patch) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass)  return false
        val that = other as SemVersion
        if (major != that.major) return false
        if (minor != that.minor) return false
        return patch == that.patch
    }

    override fun hashCode(): Int {
        // Combines the parts like a base-31 number, so versions that equals treats as equal hash
        // alike; for example 1.2.3 gives 31*(31+2)+3 = 1026.
        return 31 * (31 * major + minor) + patch
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        private val versionRegex = RegexPattern("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)")
    }
}
