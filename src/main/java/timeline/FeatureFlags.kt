package timeline

/**
 * Global feature switches. Each flag is enabled by default.
 */
object FeatureFlags {
    /**
     * The setters are private, so code outside this object can only read the flags.
     */
    var primaryFeatureEnabled = true
        private set
    var secondaryFeatureEnabled = true
        private set
}
