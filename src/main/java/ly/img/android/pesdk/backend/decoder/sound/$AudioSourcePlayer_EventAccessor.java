/*
 * Gives AudioSourcePlayer a single handler, for a video seek request. It sits in the synchrony map
 * rather than among the worker-thread calls used by AudioCompositionPCMData, and there is no init
 * work.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.ActionRegistry;

/**
 * Event calls of {@link AudioSourcePlayer}: a video seek moves the position of a player that
 * follows the video.
 */
public class $AudioSourcePlayer_EventAccessor implements ActionRegistry {

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    static {
        // onVideoSeek reads the seek time from VideoState itself and does nothing unless the
        // player follows video time.
        synchronyCalls.put("VideoState.REQUEST_SEEK", (dispatcher, impl, isRevert) -> ((AudioSourcePlayer) impl).onVideoSeek());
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
        return synchronyCalls;
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return Collections.emptyMap();
    }
}
