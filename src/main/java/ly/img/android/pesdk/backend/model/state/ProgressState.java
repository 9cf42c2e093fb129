/*
 * Tracks whether an export or a load is running, each in its own atomic flag, plus the progress
 * held by a ProgressTracker. The start and finish methods flip a flag with compareAndSet, so only
 * the call that actually changes it sends the start or finish event. A repeated start, or a finish
 * without a start, is ignored. Finishing also resets the tracker. Each progress update sends
 * EXPORT_PROGRESS, whether an export or a load is running.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ProgressTracker;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressState extends ImglyState {
    private AtomicBoolean exporting = new AtomicBoolean(false);
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);

    private ProgressTracker progressTracker = new ProgressTracker();

    private ThreadUtils.MainThreadRunnable progressRunnable = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
        }
    };

    public float getProgress() {
        return progressTracker.getValue();
    }

    public boolean isExporting() {
        return exporting.get();
    }

    public boolean isLoading() {
        return loading.get();
    }

    public interface ProgressListener {
    }

    public synchronized void finishExport() {
        if (exporting.compareAndSet(true, false)) {
            notifyChanged("ProgressState.EXPORT_FINISH");
            progressTracker.reset();
        }
    }

    /** Shows the export progress: the export has started. */
    public void showExportProgress() {
        startExport();
    }

    public void startExport() {
        // Only a switch from false to true notifies, so two startExport calls during one export
        // send EXPORT_START once.
        if (exporting.compareAndSet(false, true)) {
            notifyChanged("ProgressState.EXPORT_START");
        }
    }

    public void finishLoading() {
        if (loading.compareAndSet(true, false)) {
            notifyChanged("ProgressState.LOADING_FINISH");
            progressTracker.reset();
        }
    }

    public void startLoading() {
        if (loading.compareAndSet(false, true)) {
            notifyChanged("ProgressState.LOADING_START");
        }
    }

    /**
     * The int arguments widen to long when passed on to setProgress.
     */
    public void updateProgress(int sourceTag, int progress, int max) {
        setProgress(sourceTag, progress, max);
    }

    public void setProgressListener(ProgressListener o) {
    }

    public void setProgress(int tag, long progress, long max) {
        progressTracker.update(tag, progress, max);
        notifyChanged("ProgressState.EXPORT_PROGRESS");
    }
}
