/*
 * Replaces LocalActivityManager for an ActivityGroup host: each id maps to one ActivityController,
 * built and created on its first startActivity and reused afterwards. Only the current child
 * follows the group's resume and pause; switching ids pauses the old child and resumes the new one
 * only while the parent is resumed, so a child started before the group resumes waits for
 * dispatchResume. Stop and destroy reach no child, and returnResult performs the system's delivery
 * of a result back through the group to a child.
 */
package cn.pelmevia.cardmanager;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of embedded (tab) activities: Robolectric cannot launch an activity inside
 * another through ActivityThread, so this shadow builds the child with an ActivityController,
 * gives it the group as its parent (what Activity.getParent() returns) and runs its lifecycle.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * The group given at construction; every child gets it as parent, and startActivity casts it
     * to ActivityGroup.
     */
    private Activity parent;
    /**
     * One controller per id for the manager's lifetime; starting an id again reuses its activity
     * instead of building another.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
    private ActivityController<? extends Activity> current;
    /**
     * Mirrors the parent's state from dispatchResume and dispatchPause, so children resume only
     * while the group is resumed.
     */
    private boolean parentResumed;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        // singleMode is not kept: every id keeps its own child.
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> child = children.get(id);
        // The outgoing child is paused only when it could be resumed, which needs the parent
        // resumed; restarting the current id pauses nothing.
        if (current != null && current != child && parentResumed) {
            current.pause();
        }
        if (child == null) {
            try {
                // The intent must name an explicit component, since the class is loaded from its
                // class name.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                child = Robolectric.buildActivity(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            Shadows.shadowOf(child.get()).setParent(parent);
            // Sets the private field Activity holds its embedded id in, which returnResult reads
            // to route a result to this child.
            ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
            children.put(id, child);
            // A new child is brought only to started; resume follows below when the parent is
            // resumed.
            child.create().start().postCreate(null);
            // Focus tracking is attached once, when the child is created.
            keepFocus(child.get());
        }
        // Computed before current changes: a new or switched-to child resumes, but restarting the
        // current id does not resume it a second time.
        boolean resume = current != child && parentResumed;
        current = child;
        // Keeps ShadowActivityGroup's current activity equal to this manager's.
        Shadows.shadowOf((android.app.ActivityGroup) parent).setCurrentActivity(child.get());
        if (resume) {
            child.resume();
        }
        return child.get().getWindow();
    }

    /**
     * As on Android, an embedded activity's current focus is the focus inside its own decor, which
     * the group shows; Robolectric's activity keeps only a focus that a test sets, so it is set here
     * at each focus change of the window.
     */
    private static void keepFocus(final Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        // findFocus on the decor gives the focused view in the child's own tree, or null when
        // nothing there has focus.
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener(
                (oldFocus, newFocus) -> Shadows.shadowOf(activity).setCurrentFocus(decor.findFocus()));
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Null until the first startActivity.
        return current == null ? null : current.get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    /**
     * The system's part when an activity that a child started for a result finishes: Android hands the result
     * to the group under the child's id, and ActivityGroup.dispatchActivityResult gives it to the child that
     * getActivity finds by that id. (Robolectric's receiveResult does not reach that method on this SDK.)
     */
    public static void returnResult(Activity child, int requestCode, Activity finished) {
        ShadowActivity result = Shadows.shadowOf(finished);
        // Calls Activity.dispatchActivityResult reflectively on the group, passing the child's
        // embedded id, the request code, the finished activity's result code and intent, and a
        // null caller.
        ReflectionHelpers.callInstanceMethod(Activity.class, child.getParent(), "dispatchActivityResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, result.getResultCode()),
                ClassParameter.from(Intent.class, result.getResultIntent()),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
    }

    @Implementation
    protected void dispatchResume() {
        // Set before resuming, so a startActivity made from the child's onResume already sees the
        // parent resumed.
        parentResumed = true;
        if (current != null) {
            current.resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // Cleared first, so a startActivity during the child's pause neither pauses nor resumes
        // anything further.
        parentResumed = false;
        if (current != null) {
            current.pause();
        }
    }

    /**
     * Children are not stopped with the group and stay in their last state.
     */
    @Implementation
    protected void dispatchStop() {
    }

    /**
     * Children are not destroyed with the group either.
     */
    @Implementation
    protected void dispatchDestroy(boolean finishing) {
    }
}
