/*
 * Holds size, count and age limits for stored batches, plus one shared default set of limits.
 */
package batch

data class StorageConfiguration(
    val maxItemSize: Long,
    val maxItemsPerBatch: Int,
    val maxBatchSize: Long,
    val oldBatchThreshold: Long
) {
    override fun toString(): String {
        return "FeatureStorageConfiguration(" +
                "maxItemSize=$maxItemSize, " +
                "maxItemsPerBatch=$maxItemsPerBatch, " +
                "maxBatchSize=$maxBatchSize, " +
                "oldBatchThreshold=$oldBatchThreshold)"
    }

    companion object {
        /**
         * The products are maxItemSize 524,288, maxItemsPerBatch 500, maxBatchSize 4,194,304 and
         * oldBatchThreshold 64,800,000.
         */
        private val DEFAULT_CONFIG = StorageConfiguration(
            maxItemSize = 512L * 1024,
            maxItemsPerBatch = 500,
            maxBatchSize = 4096L * 1024,
            oldBatchThreshold = 18L * 60 * 60 * 1000
        )

        /**
         * Every call returns the same instance.
         */
        fun getDefault(): StorageConfiguration {
            return DEFAULT_CONFIG
        }
    }
}
