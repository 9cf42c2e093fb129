/*
 * A BackendView that attaches the tools of a UiStateMenu tool stack to itself and hands its touch
 * events to its last child.
 */
package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.backend.views.abstracts.BackendView;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class ToolContainer extends BackendView {


    public ToolContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ToolContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from ToolContainerHandler with the dispatcher's current UiStateMenu each time
     * TOOL_STACK_CHANGED is handled; tools are visited in the order getToolStack() yields them.
     */
    protected void attachTools(UiStateMenu uiStateMenu) {
        // Attach every tool of the stack that is not attached yet
        for (UiStateMenu.ToolStackItem toolEntry : uiStateMenu.getToolStack()) {
            if (!toolEntry.tool.isAttached()) {
                toolEntry.tool.attach(this);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forward touch events to the topmost child
        View child = getChildAt(getChildCount() - 1);
        // The result is the child's own onTouchEvent return value, or false when the lookup of the
        // last index gives null.
        return child != null && child.onTouchEvent(event);
    }
}
