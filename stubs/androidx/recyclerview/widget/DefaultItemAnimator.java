// Stand-in for androidx RecyclerView's DefaultItemAnimator (not on Maven Central): the item animator
// a RecyclerView starts with; this stand-in shows item changes at once.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
