// Stand-in for androidx FragmentManager (not on Maven Central): keeps an activity's fragments by tag
// and runs the transactions that add, attach, detach and remove them.
package androidx.fragment.app;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final AppCompatActivity host;
    /** The fragments added and not removed, detached ones included. */
    final List<Fragment> active = new ArrayList<>();

    public FragmentManager(AppCompatActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragments that are added and attached. */
    public List<Fragment> getFragments() {
        List<Fragment> added = new ArrayList<>();
        for (Fragment f : active) if (!f.detached) added.add(f);
        return added;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = active.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(active.get(i).tag)) return active.get(i);
        }
        return null;
    }

    void add(Fragment f, int containerId, String tag) {
        if (active.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        f.host = host;
        f.containerId = containerId;
        f.tag = tag;
        f.detached = false;
        active.add(f);
        f.createView();
    }

    void attach(Fragment f) {
        if (active.contains(f) && f.detached) {
            f.detached = false;
            f.createView();
        }
    }

    void detach(Fragment f) {
        if (active.contains(f) && !f.detached) {
            f.detached = true;
            f.destroyView();
        }
    }

    void remove(Fragment f) {
        if (active.remove(f)) f.destroy();
    }

    /** Ends every fragment, as the activity is destroyed. */
    public void dispatchDestroy() {
        for (Fragment f : new ArrayList<>(active)) remove(f);
    }
}
