// Stand-in for androidx FragmentTransaction (not on Maven Central): collects add, attach, detach and
// remove steps and runs them in order on commit.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> steps = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        steps.add(() -> manager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        steps.add(() -> manager.attach(fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        steps.add(() -> manager.detach(fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        steps.add(() -> manager.remove(fragment));
        return this;
    }

    /** Runs the steps now. */
    public void commit() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
        for (Runnable step : steps) step.run();
    }
}
