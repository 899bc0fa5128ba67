// Stand-in for the support library's DefaultItemAnimator: the stand-in RecyclerView animates
// its rows through its layout animation only, so this carries nothing.
package android.support.v7.widget;

public class DefaultItemAnimator {
}
