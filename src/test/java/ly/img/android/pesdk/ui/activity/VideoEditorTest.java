/*
 * Robolectric end-to-end tests of the video editor, driven through EditorDriver. Each editor test
 * opens a generated clip with a configuration map, taps and drags the editor's views, accepts, and
 * then checks the promise's result or its serialized settings. The last two tests check
 * AudioSource parcelling and AudioSourcePlayer seeking directly. Shadows replace device media: a
 * codec that hands out an input surface, pass-through encoders and decoders registered before each
 * test, and a muxer that records the last sample time, so a test can see how far an export ran.
 */
package ly.img.android.pesdk.ui.activity;

import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.facebook.react.bridge.Promise;
import com.ralnoto.veve.EditorDriver;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

import composition.VideoPart;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.StickerToolTest;
import ly.img.android.pesdk.ui.widgets.GridListView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.ui.widgets.VideoComposerView;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.PCMDataSource;
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = {VideoEditorTest.ShadowSurfaceCodec.class, VideoEditorTest.RecordingMuxer.class})
public class VideoEditorTest {
  /** A device's encoder gives the surface it reads its frames from; Robolectric's codec gives none. */
  @Implements(MediaCodec.class)
  public static class ShadowSurfaceCodec extends ShadowMediaCodec {
    @Implementation
    protected Surface createInputSurface() {
      // A surface over a new SurfaceTexture gives the encoder a target to draw its frames into.
      return new Surface(new SurfaceTexture(0));
    }
  }

  /** The device's muxer, which also keeps the time of the last sample it wrote. */
  @Implements(MediaMuxer.class)
  public static class RecordingMuxer extends ShadowMediaMuxer {
    /**
     * Static because the native write it records is static. It holds microseconds, is read after
     * an export, and keeps its value across tests in the same process.
     */
    static long lastSampleUs;

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
      lastSampleUs = timeUs;
      // Passes the sample on, so the output file is still written.
      ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buffer, offset, size, timeUs, flags);
    }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final EditorDriver driver = new EditorDriver(folder);

  /** The device's codecs: each passes its input through as its output. */
  @Before
  public void registerCodecs() {
    // Uses 64 KiB input and output buffers, and each codec copies its input unchanged into its
    // output.
    ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
      (in, out) -> out.put(in));
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
    ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
    ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void acceptWritesTheConfiguredMp4AndResolvesWithItsUri() throws Exception {
    File output = new File(folder.getRoot(), "out.mp4");
    // Opens a 64 x 48, 1 s clip with an export config that names the output file, sets force, and
    // asks for H.264 in MP4.
    Promise promise = driver.open(driver.video("clip.mp4", 64, 48, 1_000_000), map("export", map(
      "filename", Uri.fromFile(output).toString(), "force", true, "video", map("codec", "h264", "format", "video/mp4"))));
    driver.start();
    driver.finish(AcceptButton.class);

    Map<String, Object> result = (Map<String, Object>) promise.getValue();
    // The result's image key carries the uri of the written video, and the file must be non-empty.
    assertEquals(Uri.fromFile(output).toString(), result.get("image"));
    assertTrue(output.length() > 0);
  }

  /** Taps the list item (its first clickable view). */
  private boolean tap(View view) {
    // Clicks the view itself if it is clickable, otherwise the first clickable descendant found
    // depth first. Returns whether any click happened.
    if (view.isClickable()) return view.performClick();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (tap(((ViewGroup) view).getChildAt(i))) return true;
    }
    return false;
  }

  /** Drags on the view from x to x. */
  private void drag(View view, float from, float to) {
    long down = SystemClock.uptimeMillis();
    float y = view.getHeight() / 2f;
    // Down, move and up share one down time and are 100 ms apart at half the view's height, so the
    // view reads them as one gesture.
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, to, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, to, y, 0));
    driver.idle();
  }

  /** Presses the view long, moves to the other view and lets go, as a drag over the list. */
  private void drag(ViewGroup list, View from, View to) {
    long down = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getX() + 1, from.getY() + 1, 0));
    // Holding the press for 1 s on the main looper's clock passes the long-press timeout, which a
    // drag over the list needs to start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    long now = SystemClock.uptimeMillis();
    // The move and the up both land 1 px inside the target view.
    list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, to.getX() + 1, to.getY() + 1, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, to.getX() + 1, to.getY() + 1, 0));
    driver.idle();
  }

  @Test
  public void compositionOfTwoClipsFromTheLibraryCanBeReorderedAndAClipTrimmed() throws Exception {
    // Clips of 1 s and 2 s. Only the 1 s clip is opened; the 2 s clip is offered in the library's
    // category.
    File first = driver.video("first.mp4", 64, 48, 1_000_000);
    File second = driver.video("second.mp4", 64, 48, 2_000_000);
    Promise promise = driver.open(first, map(
      "composition", map("categories", new ArrayList<>(List.of(map("identifier", "clips", "name", "Clips",
        "items", new ArrayList<>(List.of(map("identifier", "second", "videoURI", Uri.fromFile(second).toString()))))))),
      "export", map("filename", Uri.fromFile(new File(folder.getRoot(), "out.mp4")).toString(),
        "serialization", map("enabled", true))));
    driver.start();
    driver.tap("Composition");

    // The clip list ends with its add button, which opens the library; a category opens into its clips.
    VideoComposerView clips = driver.find(VideoComposerView.class);
    // The last child of the clip list is its add button.
    tap(clips.getChildAt(clips.getChildCount() - 1));
    driver.idle();
    driver.tap("Clips");
    View library = driver.label("Clips");
    while (!(library instanceof HorizontalListView)) library = (View) library.getParent();
    tap(((ViewGroup) library).getChildAt(((ViewGroup) library).getChildCount() - 1));
    driver.idle();

    clips = driver.find(VideoComposerView.class);
    // Three children are the two clips and the add button, and the duration is 1 s + 2 s = 3 s.
    assertEquals(3, clips.getChildCount());
    assertEquals(3_000_000_000L, driver.state().getStateModel(VideoState.class).getDurationInNano(), 1);
    // Dragging the first clip onto the second swaps them, so the 2 s clip comes first.
    drag(clips, clips.getChildAt(0), clips.getChildAt(1));
    // A tapped clip opens its trim: its end is dragged to three quarters of its 2 s.
    tap(clips.getChildAt(0));
    driver.idle();
    TrimSlider trim = driver.find(TrimSlider.class);
    // 12 dp in pixels. The trim track lies one thumb width in from each side, so its start plus
    // 3/4 of its length marks 1.5 s of the 2 s clip.
    float thumb = 12 * trim.getResources().getDisplayMetrics().density;
    drag(trim, trim.getWidth() - thumb, thumb + (trim.getWidth() - 2 * thumb) * 3 / 4);
    // Each Accept leaves a tool (trim, composition), the last the editor.
    driver.find(AcceptButton.class).performClick();
    driver.idle();
    driver.find(AcceptButton.class).performClick();
    driver.idle();
    driver.finish(AcceptButton.class);

    // The serialized composition must keep the two parts in their new order, with the second clip
    // trimmed to about 1.5 s.
    List<VideoPart> parts = EditorDriver.serialization(promise).getSettingsModel(VideoCompositionSettings.class).getPartList();
    assertEquals(2, parts.size());
    assertEquals(Uri.fromFile(second), parts.get(0).getSource().getSourceAsUri());
    assertEquals(Uri.fromFile(first), parts.get(1).getSource().getSourceAsUri());
    assertEquals(1_500_000_000L, parts.get(0).getSourceEnd(), 50_000_000L);
    // The export runs to the composition's end, 1.5 s + 1 s.
    assertEquals(2_500_000, RecordingMuxer.lastSampleUs, 100_000);
  }

  @Test
  public void aStickersReplaceAndDurationOptionsActOnItsLayer() throws Exception {
    // Limits the sticker tool to three options, and exports with serialization so the layer can be
    // read back.
    Promise promise = driver.open(driver.video("clip.mp4", 64, 48, 2_000_000), map(
      "sticker", map("actions", new ArrayList<>(List.of("replace", "duration", "opacity"))),
      "export", map("filename", Uri.fromFile(new File(folder.getRoot(), "out.mp4")).toString(),
        "serialization", map("enabled", true))));
    driver.start();
    driver.tap("Sticker");
    // Taps the first sticker of the grid, which adds it as a layer.
    tap(driver.find(GridListView.class).getChildAt(0));
    driver.idle();
    // Replace opens the grid (over the first one) on the selected sticker: the sticker tapped next takes its place.
    driver.tap("Mode 14");
    List<GridListView> grids = driver.findAll(GridListView.class);
    // The last grid found is the one replace opened, and its second item takes the sticker's
    // place.
    tap(grids.get(grids.size() - 1).getChildAt(1));
    driver.idle();
    driver.accept();
    driver.tap("Mode 16");
    // The sticker's end is dragged to the middle of the 2 s video.
    TrimSlider trim = driver.find(TrimSpriteSlider.class);
    float thumb = 12 * trim.getResources().getDisplayMetrics().density;
    // Half the width marks about 1 s of the 2 s video.
    drag(trim, trim.getWidth() - thumb, trim.getWidth() / 2f);
    driver.find(AcceptButton.class).performClick();
    driver.idle();
    driver.finish(AcceptButton.class);

    List<ImageStickerLayerSettings> stickers = StickerToolTest.stickers(EditorDriver.serialization(promise).getSettingsModel(LayerListSettings.class));
    assertEquals(1, stickers.size());
    ImageStickerLayerSettings sticker = stickers.get(0);
    // The layer must carry the replacement's id and end at about 1 s.
    assertEquals("imgly_sticker_emoticons_laugh", sticker.getStickerConfig().getItemId());
    assertEquals(1_000_000_000L, sticker.getEndTimeOrMax(), 100_000_000L);
  }

  @Test
  public void aSongPickedFromTheGalleryIsTheAudioOverlayAtTheLevelItsSliderSets() throws Exception {
    File song = new File(folder.getRoot(), "song.m4a");
    // The extractor shadow below supplies the song's track, matched to this file's uri.
    Files.write(song.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
    // A 3 s stereo AAC track at 44.1 kHz with 1 KiB of sample data.
    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
    format.setLong(MediaFormat.KEY_DURATION, 3_000_000);
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song), null), format, new byte[1024]);
    Promise promise = driver.open(driver.video("clip.mp4", 64, 48, 1_000_000), map(
      "audio", map("categories", new ArrayList<>(List.of(map("identifier", "songs", "name", "Songs",
        "items", new ArrayList<>(List.of(map("identifier", "song", "title", "Song", "artist", "Band",
          "audioURI", Uri.fromFile(song).toString()))))))),
      "export", map("filename", Uri.fromFile(new File(folder.getRoot(), "out.mp4")).toString(),
        "serialization", map("enabled", true))));
    driver.start();
    driver.tap("Audio");
    driver.tap("Song");
    // Accepting the gallery sets the overlay (after its audio is cached) and shows its options.
    driver.find(AcceptButton.class).performClick();
    // Polls up to 20 times, 50 ms apart, for the option slider to appear. It sleeps between idles
    // so that work outside the main looper can finish.
    for (int i = 0; i < 20 && driver.find(SeekSlider.class) == null; i++) {
      Thread.sleep(50);
      driver.idle();
    }
    SeekSlider slider = driver.find(SeekSlider.class);
    // Dragging the thumb from the middle to the right end sets the level to 1.
    drag(slider, slider.getWidth() / 2f, slider.getWidth());
    driver.find(AcceptButton.class).performClick();
    driver.idle();
    driver.finish(AcceptButton.class);

    AudioOverlaySettings audio = EditorDriver.serialization(promise).getSettingsModel(AudioOverlaySettings.class);
    assertEquals("song", audio.getAudioOverlay().getItemId());
    assertEquals(1f, audio.getAudioLevel(), 0f);
  }

  @Test
  public void aSilentTrackKeepsItsFormatThroughAParcel() {
    Parcel parcel = Parcel.obtain();
    // 48 kHz mono AAC with no duration key, so the read duration falls back to 0.
    new AudioSource(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1)).writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    // The restored source has no uri, so fetchFormatInfo answers from the parcelled values without
    // opening a file.
    AudioSource.FormatInfo info = AudioSource.CREATOR.createFromParcel(parcel).fetchFormatInfo();
    parcel.recycle();
    assertEquals(48000, info.getSampleRate());
    assertEquals(1, info.getChannelCount());
  }

  @Test
  public void aVideoSeekDuringAnAudioReadMovesThePlayback() throws Exception {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList());
    VideoState videoState = stateHandler.getStateModel(VideoState.class);
    List<Long> starts = new CopyOnWriteArrayList<>();
    // A one-element array lets the anonymous source reach the player that is created after it.
    AudioSourcePlayer[] player = new AudioSourcePlayer[1];
    // The seek lands while the first buffer is read: the next read starts at the seek's time.
    PCMDataSource source = new PCMDataSource() {
      @Override
      public long readData(short[] buffer, long startIndex, int sampleRate, int channelCount) {
        starts.add(startIndex);
        // Only the first read seeks, to 1 s, while the play loop is still inside readData;
        // onVideoSeek then sets the frame index under the seek lock.
        if (starts.size() == 1) {
          videoState.setSeekTimeInNano(1_000_000_000L);
          player[0].onVideoSeek();
        }
        // Returns the index after the frames the buffer holds: its length divided by the channel
        // count.
        return startIndex + buffer.length / channelCount;
      }

      @Override
      public void release() {
      }
    };
    // The player follows video time and does not release the source.
    player[0] = new AudioSourcePlayer(stateHandler, source, true, false);
    player[0].play();
    // Waits up to about 5 s for a second read to start.
    for (int i = 0; i < 500 && starts.size() < 2; i++) Thread.sleep(10);
    player[0].release();
    // 1 s at 44100 Hz is frame 44100. The second read must start there, not at the end of the
    // first read.
    assertEquals(AudioSourcePlayer.SAMPLE_RATE, (long) starts.get(1));
  }
}
