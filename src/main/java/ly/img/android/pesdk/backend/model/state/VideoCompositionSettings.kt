/*
 * Keeps the ordered list of video parts that form a composition, guarded by one fair read-write
 * lock that the list's setting delegate also uses. Each part is a CompositionPart attached to
 * these settings, and its global start is the previous part's global end, so the parts lie back to
 * back on one timeline. Adding or removing a part, or changing an attached part's bounds, calls
 * updateStartTime, which refreshes VideoState's duration and resets the trim window. findPartIndex
 * maps a timeline time, with trim, offset and optional looping, to a part index. onPrepare and
 * syncWithLoadState seed the list with one whole-source part from LoadState.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import composition.VideoPart
import delegates.referenceDelegate
import composition.VideoPartData
import composition.VideoPartListener
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import license.Feature
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.MathUtils2
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Holds the list of video parts that make up a video composition.
 */
open class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
  // Read at each write: a state read while the settings still belonged to their list is not the
  // editor's.
  private val videoState get() = getState(VideoState::class.java)
  /**
   * Unlike videoState, TrimSettings is looked up once, on first use, and then kept.
   */
  private val trimSettingsLazy = lazy { getState(TrimSettings::class.java) }
  private val trimSettings by trimSettingsLazy

  /**
   * Fair mode, so waiting writers are not starved by a steady stream of readers.
   */
  private val partLock = ReentrantReadWriteLock(true)
  /**
   * The setting delegate is given this class's lock methods, so its own access to the list takes
   * the same partLock as the methods below.
   */
  private var videosValue by setting<DataSourceArrayList<VideoPart>,VideoCompositionSettings>(
      DataSourceArrayList(true),
      RevertStrategy.NONE,
      true,
      lockReadCall = { this.acquirePartListReadLock() },
      unlockReadCall = { this.releasePartListReadLock() },
      lockWriteCall = { this.acquirePartListWriteLock() },
      unlockWriteCall = { this.releasePartListWriteLock() })

  /**
   * An empty list reports no changes. One part counts as a change only if it is not the loaded
   * source or is trimmed, and any second part always counts.
   */
  override fun hasChanges(): Boolean {
    val videoSource = getState(LoadState::class.java).videoSource
    val firstPart = partList.firstOrNull()
    return partList.size > 1 || (firstPart != null
        && (firstPart.source != videoSource || firstPart.isTrimmed))
  }

  final override fun isAllowed(): Boolean = isFeatureAllowed(Feature.COMPOSITION)

  /**
   * The source is seeded even when composition is not allowed; only the add itself and its
   * notifications depend on isAllowed.
   */
  fun addVideoPart(videoPart: VideoPartData) {
    // on first Part set initial video source
    if (videosValue.isEmpty()) {
      val loadState = getStateByKey(LoadSettings::class)
      if(loadState.source == null) {
        loadState.source = videoPart.source.getSourceAsUri()
      }
    }

    if (isAllowed()) {
      partLock.write {
        videosValue.add(CompositionPart(videoPart).also { it.attach(this) })
      }
      updateStartTime()
      notifyChanged("VideoCompositionSettings.VIDEO_ADDED")
      notifyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }
  }

  private var forceCheck = false
  protected fun markNeedsUpdate() {
    forceCheck = true
  }

  /**
   * A part list is only rebuilt when it is empty or after markNeedsUpdate. A null LoadState source
   * returns early and leaves forceCheck set, so the next call checks again.
   */
  protected fun syncWithLoadState() {
    acquirePartListReadLock()
    val tmpList = try {
      partList
      partList.firstOrNull()
    } finally {
      releasePartListReadLock()
    }
    if (forceCheck || tmpList == null) {
      val videoSource: VideoSource = getState(LoadState::class.java).videoSource ?: return
      if (videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
        // Also true for an empty list, since tmpList is then null.
        if (tmpList?.source != videoSource) {

          partLock.write {
            videosValue.clear()
            CompositionPart(
                VideoPartData(
                    videoSource
                )
            ).also { it.attach(this) }.let { videosValue.add(it) }
          }
          notifyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        } else if (tmpList.isTrimmed) {
          // Each of these setters calls notifyChanged on the part, which in turn runs
          // updateStartTime and its listeners.
          tmpList.sourceStart = 0
          // The end is set to the full source duration, so the part is no longer trimmed.
          tmpList.sourceEnd = tmpList.sourceDuration
        }
        updateStartTime()
      }
      forceCheck = false
    }
  }

  override fun onPrepare() {
    super.onPrepare()
    val videoSource = getState(LoadState::class.java).videoSource
    if (videoSource != null && videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
      // The part added here is not attached yet; the loop below attaches it along with the parts
      // restored from the parcel.
      if (videosValue.size == 0) {
        videosValue.add(CompositionPart(VideoPartData(
            videoSource
        )))
      }
    }

    val iterator = videosValue.iterator()
    while (iterator.hasNext()) {
      val part = iterator.next()
      (part as CompositionPart).attach(this)
    }
    // An empty list stores -1, where updateStartTime would store 1.
    videoState.durationInNano = partList.lastOrNull()?.globalEnd ?: -1L
  }

  /**
   * A null part is ignored and sends no notification.
   */
  fun removePart(part: VideoPart?) {
    if (part != null) {
      partLock.write {
        videosValue.remove(part)
      }
      notifyChanged("VideoCompositionSettings.VIDEO_REMOVED")
      notifyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
      updateStartTime()
    }
  }

  /**
   * Example: parts ending at 4 s, 7 s and 12 s, first starting at 0, give 12 s. An empty list
   * gives 0.
   */
  fun getTotalDuration(): Long {
    val durationInGlobal = (partList.lastOrNull()?.globalEnd ?: 0L)
    val startTimeInGlobal = partList.firstOrNull()?.globalStart ?: 0L

    return durationInGlobal - startTimeInGlobal
  }

  fun getPart(
      atTimeInNano: Long,
      offset: Int = 0,
      loop: Boolean = false,
      ignoreTrim: Boolean = false
  ): VideoPart? = partLock.read {
    // An index of -1 makes getOrNull return null.
    partList.getOrNull(findPartIndex(atTimeInNano, offset, loop, ignoreTrim))
  }

  // Returns the index of the part shown at the given time, or -1 if there is none.
  private fun findPartIndex(
      atTimeInNano: Long,
      offset: Int,
      loop: Boolean,
      ignoreTrim: Boolean
  ): Int = partLock.read {
      // An endTime below zero means no trim end was set, so the window then runs to the end of the
      // composition.
      val trimStart = if (ignoreTrim) 0L else trimSettings.startTime
      val endTime = trimSettings.endTime.takeIf { !ignoreTrim && it >= 0 } ?: getTotalDuration()

      val atPartTime = if (loop) {
        val duration = endTime - trimStart
        // With loop, the time is wrapped into the window from trimStart to endTime. Example:
        // trimStart 2 s, endTime 10 s, time 13 s gives 2 + 11 % 8 = 5 s. A window of zero length
        // maps every time to trimStart.
        trimStart + (atTimeInNano - trimStart) % duration.coerceAtLeast(1L)
      } else {
        atTimeInNano.takeIf { it in trimStart..endTime }
      } ?: return -1


      // Part starts are summed from 0 rather than read from globalStart.
      var partTimeStart = 0L
      val end = partList.size - 1
      var activePartIndex = -1
      var lastPart = -1
      var firstPart = -1
      // firstPart is the first part ending at or after trimStart. lastPart is the last part
      // starting at or before endTime. activePartIndex is the last part starting at or before the
      // time. Example: durations 4, 3 and 5 s with time 5 s give starts 0, 4 and 7, so the active
      // part is 1.
      for (i in 0..end) {
        val part = partList[i]
        if (part.globalEnd >= trimStart && firstPart == -1) {
          firstPart = i
        }

        if (partTimeStart <= endTime) lastPart = i
        if (partTimeStart <= atPartTime) activePartIndex = i

        partTimeStart += part.duration
      }

      if (activePartIndex < 0) return -1

      // With loop, the offset wraps within firstPart..lastPart. In the example above, active 1
      // with offset 2 gives (1 + 2 - 0) mod 3 = 0. Without loop, it gives 3, which falls outside
      // 0..2 and so returns -1.
      activePartIndex = if (loop) {
        MathUtils2.positiveModulo(activePartIndex + offset - firstPart, (lastPart - firstPart + 1).coerceAtLeast(1)) + firstPart
      } else {
        activePartIndex + offset
      }

      if (activePartIndex in firstPart..lastPart) activePartIndex else -1
    }

  val partList: List<VideoPart> get() = videosValue

  /**
   * The index applies to the list after the part is removed, so it must lie within 0..size of that
   * shorter list.
   */
  fun movePart(part: VideoPart, index: Int) {
    partLock.write {
      videosValue.remove(part)
      videosValue.add(index, part)
    }
    notifyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
  }

  /**
   * Every list or bound change resets trimming to the full composition, where endTime -1 means the
   * end. Example: a last part ending at 12 s gives a duration one nanosecond short of 12 s; an
   * empty list gives 1.
   */
  private fun updateStartTime() {
    videoState.durationInNano = partList.lastOrNull()?.globalEnd?.minus(1) ?: 1
    trimSettings.startTime = 0
    trimSettings.endTime = -1
    notifyChanged("VideoCompositionSettings.VIDEO_START_TIME")
  }

  /** Runs the block with the part list locked for reading. */
  fun <T> read(block: (VideoCompositionSettings) -> T): T = partLock.read { block(this) }

  /**
   * Public callers must pair each call with releasePartListReadLock, on the same thread.
   */
  fun acquirePartListReadLock() {
    partLock.readLock().lock()
  }

  private fun acquirePartListWriteLock() {
    partLock.writeLock().lock()
  }

  fun releasePartListReadLock() {
    partLock.readLock().unlock()
  }

  private fun releasePartListWriteLock() {
    partLock.writeLock().unlock()
  }


  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }


  /**
   * A part's bounds live in sourceStart and sourceEnd, in source time. Its place on the timeline
   * comes from the chain of previous parts.
   */
  private class CompositionPart(videoPart: VideoPartData) : DataSourceArrayList.DataSourceListener<VideoPart>, Parcelable,
      VideoPart {
    private val listeners = PartListenerSet()
    override val source: VideoSource = videoPart.source
    override val audioSource: AudioSource = AudioSource.create(source)
    override var sourceStart: Long = videoPart.sourceStart
      set(value) {
        field = value
        notifyChanged()
      }
    /**
     * A sourceEnd of zero or less is replaced by the source's full duration, or by 0 if the format
     * info is unavailable.
     */
    override var sourceEnd: Long = videoPart.sourceEnd.takeIf { it > 0 }
      ?: source.fetchFormatInfo()?.durationInNano ?: 0L
      set(value) {
        field = value
        notifyChanged()
      }

    var settings: VideoCompositionSettings? by referenceDelegate<VideoCompositionSettings>(null)
      private set

    /**
     * A part that is not attached reports no neighbours. Otherwise the field is read under the
     * owner's read lock.
     */
    override var previousPart: VideoPart? = null
      get() {
        val owner = settings ?: return null
        return owner.partLock.read { field }
      }

    override var nextPart: VideoPart? = null
      get() {
        val owner = settings ?: return null
        return owner.partLock.read { field }
      }

    /**
     * Detached parts only inform their listeners; they do not reset the owner's trim.
     */
    private fun notifyChanged() {
      settings?.let { it.updateStartTime() }
      listeners.onPartChanged(this)
    }

    fun attach(settings: VideoCompositionSettings) {
      this.settings = settings
    }

    override fun addListener(listener: VideoPartListener) {
      listeners.addCallback(listener)
    }

    override fun removeListener(listener: VideoPartListener) {
      listeners.remove(listener)
    }

    override val sourceDuration: Long get() = source.fetchFormatInfo()?.durationInNano ?: 0

    /**
     * Example: globalStart 4 s and sourceStart 1 s map source time 3 s to 6 s.
     */
    override fun toGlobalTime(internalPresentationTimeInNano: Long): Long =
        internalPresentationTimeInNano + globalStart - sourceStart

    override fun toSourceTime(
      globalPresentationTimeInNano: Long,
      clamp: Boolean
    ): Long {
      // The inverse of toGlobalTime. Example: global 10 s with globalStart 4 s, sourceStart 1 s
      // and sourceEnd 5 s gives 7 s, which clamp turns into 5 s.
      val sourceTime = globalPresentationTimeInNano - globalStart + sourceStart
      return if (clamp) MathUtils2.clamp(sourceTime, sourceStart, sourceEnd) else sourceTime
    }

    override val globalStart: Long get() = previousPart?.globalEnd ?: 0
    override val globalEnd: Long get() = globalStart + duration

    /**
     * If sourceEnd is zero or less, the whole source duration is used.
     */
    override val duration: Long
      get() = if (sourceEnd > 0) sourceEnd - sourceStart else sourceDuration

    /**
     * A part that is not attached also counts as last, because nextPart is then null.
     */
    override val isLast: Boolean
      get() = nextPart == null

    /**
     * Compares against the source's current duration, so a part whose full length is unknown is
     * untrimmed only if sourceEnd is 0.
     */
    override val isTrimmed: Boolean
      get() = sourceStart != 0L || sourceEnd != (source.fetchFormatInfo()?.durationInNano ?: 0L)


    /**
     * Throws if the parcel holds no VideoPartData.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<VideoPartData>(
            VideoPartData::class.java.classLoader
        )!!
    )

    override fun describeContents(): Int {
      return 0
    }

    /**
     * Only the source and its bounds are written. Listeners and the owner are not, so a restored
     * part stays detached until attach is called.
     */
    override fun writeToParcel(
      dest: Parcel,
      flags: Int
    ) {
      dest.writeParcelable(
          VideoPartData(
              source,
              sourceStart,
              sourceEnd
          ), flags
      )
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<CompositionPart> = object :
          Parcelable.Creator<CompositionPart> {
        override fun createFromParcel(source: Parcel): CompositionPart {
          return CompositionPart(source)
        }

        override fun newArray(size: Int): Array<CompositionPart?> {
          return arrayOfNulls(size)
        }
      }
    }

    /**
     * Forwards each change to every registered listener in turn.
     */
    private class PartListenerSet : WeakCallSet<VideoPartListener>(), VideoPartListener {
      override fun onPartChanged(part: VideoPart) {
        for (listener in this) listener.onPartChanged(part)
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VideoCompositionSettings> = object : Parcelable.Creator<VideoCompositionSettings> {
      override fun createFromParcel(source: Parcel): VideoCompositionSettings {
        return VideoCompositionSettings(source)
      }

      override fun newArray(size: Int): Array<VideoCompositionSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
