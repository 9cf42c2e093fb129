/*
 * Carries export options and writes them into the editor's save settings. applyOn checks the
 * settings holder. For the photo editor it sets output mode, path, JPEG quality and image format.
 * For the video editor it sets output mode, path, bit rate and export format. Formats the platform
 * lacks are mapped to a fallback and a warning is logged. setExportPath picks user, gallery or
 * temporary output from the path's scheme.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import license.SettingsHolder
import kotlin.math.roundToInt
import constant.ImageExportFormat
import constant.OutputMode
import constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class Export {

    fun applyOn(settingsList: SettingsList) {
        // Each editor block has its own try, so a NoClassDefFoundError from one editor's classes
        // is swallowed and the other block still runs.
        try {
            if(settingsList.settingsHolder == SettingsHolder.PESDK) {

                val config = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)

                // The mode is always written: force selects EXPORT_ALWAYS, and false overwrites
                // any earlier mode with EXPORT_IF_NECESSARY.
                if(force) {
                    config.outputMode = OutputMode.EXPORT_ALWAYS
                } else {
                    config.outputMode = OutputMode.EXPORT_IF_NECESSARY
                }
                // A null filename leaves the save path untouched, so setExportPath's null branch
                // is never reached from here.
                filename?.let {
                    setExportPath(it, config)
                }
                image?.let { image ->
                    image.quality?.let {
                        // Quality is scaled by 100 and rounded, e.g. 0.853 gives 85.
                        config.jpegQuality = (it.toFloat() * 100f).roundToInt()
                    }
                    image.format?.let {
                        // TIFF falls back to PNG and HEIF falls back to JPEG, each with a logged
                        // warning.
                        config.setImageExportFormat(
                            when (it) {
                                ImageFormat.IMAGE_PNG -> {
                                    ImageExportFormat.PNG
                                }
                                ImageFormat.IMAGE_TIFF -> {
                                    Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                                    ImageExportFormat.PNG
                                }

                                ImageFormat.IMAGE_HEIF -> {
                                    Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                                    ImageExportFormat.JPEG
                                }

                                ImageFormat.IMAGE_JPEG -> {
                                    ImageExportFormat.JPEG
                                }
                            }
                        )
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }


        try {
            if(settingsList.settingsHolder == SettingsHolder.VESDK) {

                val config = settingsList.getSettingsModel(VideoEditorSaveSettings::class.java)

                if(force) {
                    config.outputMode = OutputMode.EXPORT_ALWAYS
                } else {
                    config.outputMode = OutputMode.EXPORT_IF_NECESSARY
                }
                filename?.let {
                    setExportPath(it, config)
                }
                video?.let { video ->
                    video.bitRate?.let {
                        config.bitRate = it.toInt()
                    }
                    video.codec?.let {
                        // HEVC is exported as MP4 like H264, with a warning, while VP8 maps to its
                        // own format.
                        config.setExportFormat(
                            when (it) {
                                VideoCodec.H264 -> {
                                    ExportFormat.VIDEO_MP4
                                }
                                VideoCodec.HEVC -> {
                                    Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
                                    ExportFormat.VIDEO_MP4
                                }

                                VideoCodec.VP8 -> {
                                    ExportFormat.VIDEO_VP8
                                }
                            }
                            )
                    }
                    // The container format only causes a warning for QuickTime; no setting is
                    // changed for any format.
                    video.format?.let {
                        when (it) {
                            VideoFormat.VIDEO_QUICKTIME -> {
                                Log.w("ConfigLoader", "video.format quicktime container not supported on Android fallback to MP4.")
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }


    var filename: String? = null

    var image: Image? = null

    var serialization: Serialization? = null

    var force: Boolean = false

    var video: Video? = null

    companion object {
        fun setExportPath(path: String?, config: SaveSettings) {
            if (path != null) {
                if(path.startsWith("content://")) {
                    val uri = Uri.parse(path)
                    config.useUserOutput(uri)
                } else if(path.startsWith("file://")) {
                    val uri = Uri.parse(path)
                    config.useUserOutput(uri)
                } else {
                    val fullPath = path.substringAfter("://")
                    config.useGalleryOutput(fullPath.substringBeforeLast("/"), fullPath.substringAfterLast("/"))
                }
            } else {
                config.useTempOutput()
            }
        }
    }
}
