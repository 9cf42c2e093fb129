/*
 * Maps audio and video composition classes to their ActionRegistry instances. The two audio
 * decoder classes get their $-prefixed event accessors, and the video composition settings and Rox
 * operation get their calls and hooks classes. The static block runs once, on class
 * initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.decoder.sound.$AudioCompositionPCMData_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.$AudioSourcePlayer_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;
import ly.img.android.pesdk.backend.operator.rox.VideoCompositionOperationHooks;

public class BackendModelFactories {

    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        // Each put creates a fresh instance, so no two keys share a registry object.
        factories.put(AudioCompositionPCMData.class, new $AudioCompositionPCMData_EventAccessor());
        factories.put(AudioSourcePlayer.class, new $AudioSourcePlayer_EventAccessor());
        factories.put(VideoCompositionSettings.class, new VideoCompositionCalls());
        factories.put(RoxVideoCompositionOperation.class, new VideoCompositionOperationHooks());
    }

}
