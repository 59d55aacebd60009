package app.core.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.network.scan.SwipeAdapter;
import com.welderio.valrato.R;

import java.io.File;

/**
 * The recent-reading list of tab 2: one row per entry of ReaderSettings' recent list. A long
 * press starts check mode, in which rows are ticked for removal; checkModeListener hears each
 * change of mode. Where swiping is locked, each row has a remove button instead, which goes to
 * removeListener.
 */
public class BoardView extends SwipeAdapter {
    public final Context context;
    public final CompoundButton.OnCheckedChangeListener checkModeListener;
    public final AdapterView.OnItemClickListener removeListener;
    public boolean swipeLocked = false;
    public boolean checkMode = false;

    public BoardView(Context context, CompoundButton.OnCheckedChangeListener checkModeListener,
            AdapterView.OnItemClickListener removeListener) {
        this.context = context;
        this.checkModeListener = checkModeListener;
        this.removeListener = removeListener;
    }

    @Override
    public boolean isSwipeEnabled() {
        return !swipeLocked && !checkMode;
    }

    @Override
    public int getItemCount() {
        return ReaderSettings.recentCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecentViewHolder holder = (RecentViewHolder) viewHolder;
        RecentEntry entry = ReaderSettings.getRecentEntryAt(position);
        if (entry == null) {
            return;
        }
        // Web novels (type 5) keep their title in path; other paths show their file name.
        String path = entry.path == null ? "" : entry.path;
        holder.titleView.setText(entry.type == 5 ? path : new File(path).getName());
        String info = entry.type == 5 ? "" : path;
        if (entry.pageCount > 0) {
            info = entry.index + " / " + entry.pageCount + "   " + info;
        }
        holder.infoView.setText(info);
        holder.checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(entry.selected);
        holder.removeButton.setVisibility(swipeLocked && !checkMode ? View.VISIBLE : View.GONE);
    }

    public void checkAll(boolean checked) {
        for (int i = 0; i < ReaderSettings.recentCount; i++) {
            RecentEntry entry = ReaderSettings.getRecentEntryAt(i);
            if (entry != null) {
                entry.selected = checked;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving check mode clears every tick.
     */
    public void setCheckMode(boolean enabled, boolean notify) {
        if (checkMode == enabled) {
            return;
        }
        checkMode = enabled;
        for (int i = 0; i < ReaderSettings.recentCount; i++) {
            RecentEntry entry = ReaderSettings.getRecentEntryAt(i);
            if (entry != null) {
                entry.selected = false;
            }
        }
        if (checkModeListener != null) {
            checkModeListener.onCheckedChanged(null, enabled);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Called when the screen closes: leaves check mode and drops the listeners.
     */
    public void release() {
        checkMode = false;
        itemClickListener = null;
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView infoView;
        public CheckBox checkBox;
        public View removeButton;

        public RecentViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.recent_title);
            infoView = (TextView) view.findViewById(R.id.recent_info);
            checkBox = (CheckBox) view.findViewById(R.id.recent_check);
            removeButton = view.findViewById(R.id.recent_remove);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    if (checkMode) {
                        RecentEntry entry = ReaderSettings.getRecentEntryAt(position);
                        if (entry != null) {
                            entry.selected = !entry.selected;
                            checkBox.setChecked(entry.selected);
                        }
                    } else if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setCheckMode(true, true);
                    return true;
                }
            });
            // the box follows the row's tick; taps go to the row
            checkBox.setClickable(false);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position >= 0 && removeListener != null) {
                        removeListener.onItemClick(null, v, position, position);
                    }
                }
            });
        }
    }
}
