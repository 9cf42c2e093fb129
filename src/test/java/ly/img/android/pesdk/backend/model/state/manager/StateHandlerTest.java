/*
 * Tests the state layer. StateHandler hands out one instance per model class through each lookup
 * path, and a new LoadSettings source is passed on to VideoState at once but to HistoryState only
 * through the main looper. It also covers a SettingsList parcel round trip, undo and redo of a
 * settings change, and an empty composition. Robolectric runs main-looper work only when the test
 * idles it, which lets the first test observe the state between the synchronous and the posted
 * handling.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@SuppressWarnings("deprecation")
public class StateHandlerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void handsOutEachModelOnceAndSendsItsEventsToTheCallsTables() {
        // Each test builds its own handler on the application context, and fromContext is expected
        // to return exactly this handler.
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        assertSame(adjustments, stateHandler.getSettings(ColorAdjustmentSettings.class));
        assertSame(history, stateHandler.get(HistoryState.class));
        assertSame(stateHandler, StateHandler.fromContext(context));

        adjustments.setSaturation(0.5f);
        // Records the current adjustments as a step in history 0, so canUndo(0) becomes true.
        history.pushHistoryStep(0, ColorAdjustmentSettings.class);
        // Gives the video a duration so that the reset to -1 after the new source can be seen.
        videoState.setDurationInNano(5_000L);

        // A new source: VideoStateCalls clears the video at once (sync), HistoryCalls clears the
        // history on the main looper.
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.parse("file:///photo.jpg"));
        assertEquals(-1L, videoState.getDurationInNano());
        // Undo is still possible here because the posted HistoryCalls work has not run yet.
        assertTrue(history.canUndo(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.canUndo(0));
    }

    @Test
    public void settingsListKeepsItsValuesThroughAParcel() {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(ColorAdjustmentSettings.class).setContrast(0.4f);

        Parcel parcel = Parcel.obtain();
        settingsList.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start, not from where writing
        // ended.
        parcel.setDataPosition(0);
        SettingsList restored = SettingsList.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // A delta of 0 holds because the float is written and read back unchanged.
        assertEquals(0.4f, restored.getSettings(ColorAdjustmentSettings.class).getContrast(), 0f);
    }

    @Test
    public void historyUndoesAndRedoesASettingsChange() {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);

        adjustments.setSaturation(0.5f);
        history.pushHistoryStep(0, ColorAdjustmentSettings.class);

        history.undo(0);
        // One undo returns saturation to its default of 0, and redo restores 0.5.
        assertEquals(0f, adjustments.getSaturation(), 0f);
        history.redo(0);
        assertEquals(0.5f, adjustments.getSaturation(), 0f);
    }

    @Test
    public void afterANewSourceUndoStillGoesBackToTheDefaults() {
        StateHandler stateHandler = new StateHandler(context, new SettingsList());
        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.parse("file:///photo.jpg"));
        // Idling runs the posted history reset before the change below, so the undo that follows
        // works on a history that has already been cleared.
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
        // The third argument being true is what the test name calls looping; even then an empty
        // part list gives no part at 5_000 ns.
        assertNull(composition.getPart(5_000L, 0, true, false));
    }
}
