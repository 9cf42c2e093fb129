/*
 * Robolectric tests of the state layer. StateHandler hands out one shared instance per model, and
 * loading a new source resets the video and the history. A SettingsList survives a parcel, and
 * HistoryState undoes and redoes settings. VideoCompositionSettings and VideoState turn parts and
 * seeks into times, and TransformSettings keeps rotation and crop consistent. Some reactions to
 * events run on the main looper, so tests idle its shadow before checking them.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.geometry.MultiRect;
import asset.CropRatioAsset;
import composition.VideoPart;
import composition.VideoPartData;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import settings.VideoSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@SuppressWarnings("deprecation")
public class StateHandlerTest {
    /**
     * StateHandler.fromContext with this context must return the handler just built on it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void handsOutEachModelOnceAndSendsItsEventsToTheCallsTables() {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        // getSettings, get and getStateModel must all return the same instance for one class.
        assertSame(adjustments, stateHandler.getSettings(ColorAdjustmentSettings.class));
        assertSame(history, stateHandler.get(HistoryState.class));
        assertSame(stateHandler, StateHandler.fromContext(context));

        adjustments.setSaturation(0.5f);
        history.pushHistoryStep(0, ColorAdjustmentSettings.class);
        // These values make the resets visible later: a duration other than -1 and an undoable
        // step.
        videoState.setDurationInNano(5_000L);

        // A new source: VideoStateCalls clears the video at once (sync), HistoryCalls clears the
        // history on the main looper.
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.parse("file:///photo.jpg"));
        // The duration reads -1 right away, while the history stays undoable until the queued work
        // runs.
        assertEquals(-1L, videoState.getDurationInNano());
        assertTrue(history.canUndo(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.canUndo(0));
    }

    @Test
    public void settingsListKeepsItsValuesThroughAParcel() {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(ColorAdjustmentSettings.class).setContrast(0.4f);

        // The parcel is written, rewound to position 0 and read back, as between processes;
        // recycle returns it to the pool.
        Parcel parcel = Parcel.obtain();
        settingsList.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SettingsList restored = SettingsList.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(0.4f, restored.getSettings(ColorAdjustmentSettings.class).getContrast(), 0f);
    }

    @Test
    public void historyUndoesAndRedoesASettingsChange() {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);

        adjustments.setSaturation(0.5f);
        history.pushHistoryStep(0, ColorAdjustmentSettings.class);

        // Undo must bring saturation back to its default 0, and redo back to the pushed 0.5. The 0
        // argument is the same history level that push, undo and redo all use.
        history.undo(0);
        assertEquals(0f, adjustments.getSaturation(), 0f);
        history.redo(0);
        assertEquals(0.5f, adjustments.getSaturation(), 0f);
    }

    @Test
    public void afterANewSourceUndoStillGoesBackToTheDefaults() {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        // Loading a source and idling first clears the history; a step pushed after that must
        // still undo to the default 0.
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.parse("file:///photo.jpg"));
        shadowOf(Looper.getMainLooper()).idle();

        adjustments.setSaturation(0.5f);
        history.pushHistoryStep(0, ColorAdjustmentSettings.class);
        history.undo(0);
        assertEquals(0f, adjustments.getSaturation(), 0f);
    }

    @Test
    public void aLoopingCompositionWithoutPartsHasNoPart() {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        // With no parts added, getPart at 5_000 ns returns null for these flags.
        assertNull(composition.getPart(5_000L, 0, true, false));
    }

    @Test
    public void aVideoPartSetTwiceStillHandsItsRangeToThePlayback() {
        StateHandler stateHandler = new StateHandler(context, new VideoSettings());
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        // Two 1 s parts starting at source time 0. The second part follows the first in the
        // composition, so it begins at 1 s.
        composition.addVideoPart(new VideoPartData(VideoSource.create(Uri.parse("file:///first.mp4")), 0, 1_000_000_000L));
        composition.addVideoPart(new VideoPartData(VideoSource.create(Uri.parse("file:///second.mp4")), 0, 1_000_000_000L));
        VideoPart part = composition.getPartList().get(1);
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        videoState.setVideo(part);
        // Setting the same part twice must not lose the link that passes its range changes on to
        // playback.
        videoState.setVideo(part);

        // The playback range is the part's: trimmed to half, it ends at 1.5 s.
        part.setSourceEnd(500_000_000L);
        // A seek to 5 s lies past the end, so the time stops at the part's end: 1 s for the first
        // part plus the trimmed 0.5 s gives 1.5 s.
        videoState.setSeekTimeInNano(5_000_000_000L);
        assertEquals(1_500_000_000L, videoState.getTime());
    }

    @Test
    public void cropFollowsRotationsAndTurns() throws Exception {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        TransformSettings transform = stateHandler.getStateModel(TransformSettings.class);
        // A negative angle keeps an orientation of 0 to 270 and an offset of under 45 degrees.
        transform.setRotation(-100f);
        // -100 normalises to 260, which is orientation 270 plus an offset of -10.
        assertEquals(270, transform.getOrientationRotation());
        assertEquals(260f, transform.getRotation(), 0.001f);
        transform.setRotation(0f);

        // A 3:1 crop of a 200 x 100 image has no 1:3 asset to turn into; turned by 90 degrees it is
        // fitted again, at most 100 wide.
        File image = new File(context.getCacheDir(), "wide.png");
        // try-with-resources closes the stream, so the PNG is complete before it is loaded.
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(image));
        LoadState loadState = stateHandler.getStateModel(LoadState.class);
        // loadSource reads the image size, and updateFromLoadState hands it to the transform
        // before a crop aspect is fitted.
        loadState.loadSource();
        transform.updateFromLoadState(loadState);
        // A 3:1 crop of the 200 x 100 image is 200 wide and about 67 high.
        transform.applyAspect(new CropRatioAsset("wide", 3, 1, false));
        MultiRect crop = transform.getCropRect();
        assertEquals(200f, crop.width(), 0.5f);
        // Each rect from getCropRect is recycled once it has been read.
        crop.recycle();
        transform.setOrientation(90);
        crop = transform.getCropRect();
        assertEquals(100f, crop.width(), 0.5f);
        crop.recycle();
    }
}
