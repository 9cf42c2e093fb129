/*
 * Builds the central lookup from core editor classes to their ActionRegistry instances. The keys
 * cover the GL render surface, the layer base types, the state models, the Rox operations that
 * load, crop-mask, combine, screen and watermark, and the editor view types. Any code holding one
 * of these Class objects can fetch its registry with get, which returns null for a class not
 * listed. Entries are added in the static block when the class first initializes.
 */
package app.factory.registry;

import java.util.HashMap;

import app.state.calls.EditorStateCalls;
import app.state.calls.HistoryCalls;
import app.state.calls.TransformSourceCalls;

import events.ActionRegistry;

import ly.img.android.pesdk.backend.layer.OverlayLayer2;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation;
import ly.img.android.pesdk.backend.operator.rox.ScreenOperationHooks;
import ly.img.android.pesdk.backend.operator.rox.LayerCombineOperationHooks;
import ly.img.android.pesdk.backend.operator.rox.WatermarkOperationHooks;
import ly.img.android.pesdk.backend.operator.rox.LoadOperationHooks;

public class CoreStateFactories {
    /**
     * HashMap compares Class keys by identity, so a layer subclass finds no entry through its base
     * types here; each class that needs a registry must be a key itself.
     */
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(ly.img.android.opengl.egl.GlRenderSurfaceView.class, new ly.img.android.opengl.egl.GlRenderSurfaceViewCalls());
        // The watermark layer's events are those of every GL layer.
        factories.put(OverlayLayer2.class, new ly.img.android.pesdk.backend.layer.base.WorldTransformationMainThreadCalls());
        // GlLayerBase gets its own WorldTransformationMainThreadCalls object rather than the one
        // put under OverlayLayer2, so the two keys map to distinct objects.
        factories.put(ly.img.android.pesdk.backend.layer.base.GlLayerBase.class, new ly.img.android.pesdk.backend.layer.base.WorldTransformationMainThreadCalls());
        // TransformAwareLayer is bound to the sync variant, not the main-thread variant used for
        // the two layer keys above.
        factories.put(ly.img.android.pesdk.backend.layer.base.TransformAwareLayer.class, new ly.img.android.pesdk.backend.layer.base.WorldTransformationSyncCalls());
        // The editor show, history and transform settings states use registries from
        // app.state.calls, while the layer list, load and video states use calls classes from the
        // library's state package.
        factories.put(EditorShowState.class, new EditorStateCalls());
        factories.put(HistoryState.class, new HistoryCalls());
        factories.put(LayerListSettings.class, new ly.img.android.pesdk.backend.model.state.LayerListSettingsCalls());
        factories.put(LoadState.class, new ly.img.android.pesdk.backend.model.state.LoadStateCalls());
        factories.put(TransformSettings.class, new TransformSourceCalls());
        factories.put(VideoState.class, new ly.img.android.pesdk.backend.model.state.VideoStateCalls());
        factories.put(RoxCropMaskOperation.class, new ly.img.android.pesdk.backend.operator.rox.CropMaskOperationHooks());
        factories.put(RoxLayerCombineOperation.class, new LayerCombineOperationHooks());
        factories.put(RoxLoadOperation.class, new LoadOperationHooks());
        factories.put(RoxScreenOperation.class, new ScreenOperationHooks());
        factories.put(RoxWatermarkOperation.class,new WatermarkOperationHooks());
        //VIEW
        factories.put(ly.img.android.pesdk.backend.views.EditorViewBase.class,new ly.img.android.pesdk.backend.views.EditorViewBaseCalls());
        // put overwrites on a repeated key, so the seventeen keys in this block are all distinct
        // and none replaces an earlier entry.
        factories.put(ly.img.android.pesdk.backend.views.abstracts.SurfaceUiView.class, new ly.img.android.pesdk.backend.views.abstracts.SurfaceUiViewCalls());
    }
}
