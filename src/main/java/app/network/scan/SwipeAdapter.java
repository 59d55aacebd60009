/*
 * Base adapter that shares a click listener and the selected row (-1 for none) with the swipe
 * handling; swiping stays enabled unless a subclass overrides isSwipeEnabled.
 */
package app.network.scan;

import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeAdapter extends RecyclerView.Adapter {

    public AdapterView.OnItemClickListener itemClickListener = null;
    public int selectedPosition = -1;

    public boolean isSwipeEnabled() {
        return true;
    }
}
