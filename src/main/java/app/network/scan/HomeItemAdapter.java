/*
 * Binds a list of home entries to RecyclerView rows, showing each entry's title and a location
 * built from its type: the plain path for local folders, or a scheme prefix plus host and path for
 * the two network kinds. A tap on a row goes to the inherited itemClickListener as an
 * AdapterView-style item click, so a caller sets one listener on the adapter instead of one per
 * row. The adapter holds the list by reference, so whoever changes the list must call the
 * adapter's notify methods afterwards.
 */
package app.network.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.welderio.valrato.R;
import com.welderio.valrato.home.HomeItem;

import java.util.List;

public class HomeItemAdapter extends SwipeAdapter
{
    public List<HomeItem> items = null;

    public HomeItemAdapter(List<HomeItem> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        HomeItem item = items.get(position);
        HomeItemViewHolder holder = (HomeItemViewHolder) viewHolder;
        holder.nameView.setText(item.title);

        // A type other than 0, 1 or 2 leaves pathView unchanged, so a recycled row keeps the
        // location text of the entry it showed before.
        switch (item.type)
        {
            case 0: // local folder
                holder.pathView.setText(item.path);
                break;

            case 1: // FTP
                holder.pathView.setText(new StringBuilder("ftp://").append(item.ip).append(item.path).toString());
                break;

            case 2: // SMB
                holder.pathView.setText(new StringBuilder("smb://").append(item.ip).append(item.path).toString());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_home_item, parent, false);
        return new HomeItemViewHolder(itemView);
    }

    public class HomeItemViewHolder extends RecyclerView.ViewHolder
    {
        public View clickTarget;
        public TextView nameView;
        public TextView pathView;

        public HomeItemViewHolder(View view)
        {
            super(view);

            clickTarget = view.findViewById(R.id.background);

            ImageView iconView = (ImageView)view.findViewById(R.id.thumbnail);
            nameView = (TextView)view.findViewById(R.id.title);
            pathView = (TextView)view.findViewById(R.id.location);

            clickTarget.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    HomeItemAdapter outer = HomeItemAdapter.this;
                    AdapterView.OnItemClickListener listener = outer.itemClickListener;
                    HomeItemViewHolder holder = HomeItemViewHolder.this;
                    // With no listener set, taps are ignored. The parent is passed as null and the
                    // id as 0, so a listener can use only the position, which is
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    if (null != listener)
                    {
                        listener.onItemClick(null,
                                view,
                                holder.getAdapterPosition(),
                                0);
                    }
                }
            });
        }
    }
}
