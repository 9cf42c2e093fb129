/*
 * Shows one audio track in a panel list: title, artist, duration, cover, and a play/pause icon
 * that is enabled only while the row is selected. The one-argument bindData fills title and artist
 * straight from the AudioItem asset and sets the item's own thumbnail. createAsyncData builds an
 * ArtistInfo from the same asset, and the two-argument bindData shows its resolved title, artist,
 * formatted duration and any cover. A tap on the content holder dispatches the item click first
 * and the selection second.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import asset.AudioItem
import kotlin.math.floor
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import app.resources.AudioDrawables
import app.resources.AudioStrings
import app.resources.AudioTrackIds

/**
 * The [PanelItemAdapter.StatefulItemViewHolder] of the [ly.img.android.pesdk.ui.panels.item.AudioTrackItem]
 */
@Keep
class AudioTrackViewHolder @Keep constructor(view: View) :
    PanelItemAdapter.StatefulItemViewHolder<AudioTrackItem, AudioTrackViewHolder.ArtistInfo>(view),
    View.OnClickListener {

    /**
     * Immutable value passed from createAsyncData to the two-argument bindData. equals and
     * hashCode cover all four fields, and a null cover hashes to 0.
     */
    class ArtistInfo(
        private val title: String,
        private val artist: String,
        private val durationInSeconds: Int,
        private val cover: Bitmap?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ArtistInfo) return false

            if (title != other.title) return false
            if (artist != other.artist) return false
            if (durationInSeconds != other.durationInSeconds) return false
            if (cover != other.cover) return false

            return true
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + artist.hashCode()
            result = 31 * result + durationInSeconds.hashCode()
            result = 31 * result + (cover?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ArtistInfo(title=$title, artist=$artist, durationInSeconds=$durationInSeconds, cover=$cover)"

        fun getArtist() = artist

        fun getCover() = cover

        fun getTitle() = title

        fun getDurationInSeconds() = durationInSeconds
    }

    /**
     * Built only on first use, as a bitmap of 64 dp per side (for example 192 px at density 3),
     * and then kept for this holder.
     */
    private val defaultCover by lazy {
        ImageSource.create(AudioDrawables.defaultCover)
            .getBitmap(
                (64f * uiDensity).roundToInt(),
                (64f * uiDensity).roundToInt(),
                true
            )
    }

    private val assetConfig: AssetConfig =
        stateHandler.getSettings(AssetConfig::class.java)
    private val imageView: ImageSourceView? = view.findViewById(AudioTrackIds.imageView)
    private val labelView: TextView? = view.findViewById(AudioTrackIds.labelView)
    private val artistView: TextView? = view.findViewById(AudioTrackIds.artistView)
    private val durationView: TextView? = view.findViewById(AudioTrackIds.durationView)
    private val playPauseIconView: View? = view.findViewById(AudioTrackIds.playPauseIcon)

    private val contentHolder: View? = view.findViewById(AudioTrackIds.contentHolder)

    init {
        contentHolder?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        dispatchOnItemClick()
        dispatchSelection()
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder?.isSelected = selected
        playPauseIconView?.isEnabled = selected
    }

    /**
     * Returns null when the item has no matching asset. A cover is produced only when the item has
     * no thumbnail of its own and the layout has an image view, falling back to defaultCover.
     * Otherwise the cover is null, so the thumbnail set by the one-argument bindData stays in
     * place.
     */
    override fun createAsyncData(data: AudioTrackItem): ArtistInfo? {
        return data.getAsset(assetConfig.getAssetList(AudioItem::class.java))?.let { audio ->
            ArtistInfo(
                title = audio.resolveTitle,
                artist = audio.resolveArtist,
                durationInSeconds = audio.resolveDurationInSeconds,
                cover =
                if (!data.hasThumbnail() && imageView != null)
                    audio.cover ?: defaultCover
                else
                    null
            )
        }
    }

    override fun bindData(data: AudioTrackItem) {
        val audio = data.getAsset(assetConfig.getAssetList(AudioItem::class.java))
        // A missing asset gives empty labels instead of leaving text from a previously bound item.
        labelView?.text = audio?.title ?: ""
        artistView?.text = audio?.artist ?: ""

        if (data.hasThumbnail()) {
            data.thumbnailSource?.let { imageView?.setImageSource(it) }
        }
    }

    override fun bindData(data: AudioTrackItem, artistInfo: ArtistInfo) {
        super.bindData(data, artistInfo)
        labelView?.text = artistInfo.getTitle()
        artistView?.text = artistInfo.getArtist()

        durationView?.apply {
            // Splits seconds into whole minutes and a remainder: 125 s gives floor(125 / 60) = 2
            // and 125 − 120 = 5, and both are passed as Long to the format string.
            val timeInSeconds = artistInfo.getDurationInSeconds().toFloat()
            val minutes = floor(timeInSeconds / 60f).toLong()
            text = resources.getString(
                AudioStrings.durationFormat,
                minutes,
                (timeInSeconds - minutes * 60f).toLong()
            )
        }
        // A null cover leaves the image view as it is.
        artistInfo.getCover()?.let { imageView?.setImageBitmap(it) }

    }
}
