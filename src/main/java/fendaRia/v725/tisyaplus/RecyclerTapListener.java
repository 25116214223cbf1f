/*
 * Turns single taps on a RecyclerView's children into callbacks carrying the tapped child view and
 * its adapter position. A GestureDetector reports true only for a single tap-up.
 * onInterceptTouchEvent feeds it every event and fires the callback when it reports a tap.
 * Returning false leaves scrolling and child touches to the RecyclerView.
 */
package fendaRia.v725.tisyaplus;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    // GestureDetector
    GestureDetector gestureDetector;

    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick (View v, int position);
    }

    public RecyclerTapListener (Context context, ItemClickListener listener) {

        this.listener = listener;
        // Only onSingleTapUp returns true, so drags, flings and long presses never reach the
        // callback.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }




    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The touch must land on a child; a tap in empty space between items is ignored.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {

            listener.onItemClick(childView,rv.getChildAdapterPosition(childView));
        }

        // Never intercepts, so the event still flows on to the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
