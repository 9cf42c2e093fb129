/*
 * Maps event names to handlers for AudioCompositionPCMData, all run as worker-thread calls. A
 * changed video list calls clearUnusedPcmCache, and a seek request passes VideoState's seek time
 * in nanoseconds to seek. Neither handler uses the isRevert flag, there are no main-thread or
 * synchrony calls, and the init call does nothing.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.model.state.VideoState;

/**
 * Event calls of {@link AudioCompositionPCMData}: a changed part list drops the cached part
 * sources, and a video seek moves the part and overlay decoders to the new time.
 */
public class $AudioCompositionPCMData_EventAccessor implements ActionRegistry {

    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    static {
        workerThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (dispatcher, impl, isRevert) ->
                ((AudioCompositionPCMData) impl).clearUnusedPcmCache());
        workerThreadCalls.put("VideoState.REQUEST_SEEK", (dispatcher, impl, isRevert) ->
                ((AudioCompositionPCMData) impl).seek(dispatcher.getStateByClass(VideoState.class).getSeekTimeInNano()));
    }

    private static final EventHandler initCall = (dispatcher, impl, isRevert) -> { };

    @Override
    public EventHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, EventHandler> getMainThreadCalls() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, EventHandler> getSynchronyCalls() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
