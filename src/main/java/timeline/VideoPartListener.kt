package timeline

/**
 * Instances are registered with VideoPart.addListener and removed with removeListener.
 */
interface VideoPartListener {
    /**
     * Called when the given source has changed.
     */
    fun onSourceChanged(source: VideoPart)
}
