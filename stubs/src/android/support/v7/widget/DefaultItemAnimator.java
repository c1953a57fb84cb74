/*
 * Stand-in for recyclerview-v7's DefaultItemAnimator, which no reachable registry serves: the
 * RecyclerView stand-in shows its rows without animating them.
 */
package android.support.v7.widget;

public class DefaultItemAnimator {
}
