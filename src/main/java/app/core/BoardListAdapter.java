/*
 * Adapts a vector of posts to list rows in one of two layouts chosen by mode. Mode 2 draws full
 * rows from ReplyItemInfo entries with up, down, reply and delete controls; any other mode draws
 * plain post rows. getView inflates a row once, keeps its views in a holder stored as the view
 * tag, and reuses that holder on later calls. initHolder fills the shared views and bindItem
 * writes the fields common to both layouts before getView adds the mode-specific ones.
 */
package app.core;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderio.valrato.R;

import java.util.Vector;

public class BoardListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public View.OnClickListener clickListener;
    public Vector<PostItem> items;
    /**
     * Any value other than 2 picks the plain layout. Mode 2 requires every item to be a
     * ReplyItemInfo, or the cast in getView fails.
     */
    public int mode = 1;
    /**
     * Compared against PostItem.postNo, not against the row position.
     */
    public int selectedIndex = 0;
    public int highlightTextColor;
    public int normalTextColor;

    public BoardListAdapter(Context T, int mode, Vector<PostItem> items, View.OnClickListener cb) {
        this.inflater = LayoutInflater.from(T);
        this.items = items;
        normalTextColor = androidx.core.content.ContextCompat.getColor(T, R.color.colorAccent);
        highlightTextColor = androidx.core.content.ContextCompat.getColor(T, R.color.primaryTextLight);
        this.mode = mode;
        this.clickListener = cb;
    }

    public class BoardViewHolder {
        public TextView indexView;
        public TextView titleView;
        public TextView bodyView;
        public TextView viewCountView;
        public TextView newBadgeView;

        public BoardViewHolder(){}
    }
    public class FullBoardViewHolder extends BoardViewHolder {
        public TextView replyButton, upButton, downButton, lockIcon;
        public TextView deleteButton;
    }

    /**
     * Rewraps the view's current text in a SpannableString underlined over its whole length. It
     * runs only when a row is inflated, and binding never resets these button texts, so the
     * underline survives recycling.
     */
    public final void underlineText(TextView textView) {
        SpannableString span = new SpannableString(textView.getText().toString());
        span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
        textView.setText(span);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PostItem, so callers index items on their own.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        BoardViewHolder holder;
        PostItem pi;
        if( mode != 2 ){
            // A recycled convertView keeps the holder type of the layout it was inflated with, so
            // mode must stay fixed while rows are shown.
            if (convertView == null) {
                v = inflater.inflate(R.layout.board_list_item, null);
                holder = new BoardViewHolder();
                initHolder(v, holder);
                v.setTag(holder);
            }
            else {
                v = convertView;
                holder = (BoardViewHolder)v.getTag();
            }
            pi = items.get(position);
            bindItem(holder, pi);
            // %,d groups digits, so 12345 reads as 12,345 under a locale that groups by thousands.
            // The leading spaces are part of the shown text.
            holder.viewCountView.setText("        조회 " + String.format("%,d", pi.readCount) + "        댓글 " + String.format("%,d", pi.replyCount));
            if( selectedIndex == pi.postNo ){
                holder.titleView.setTextColor(highlightTextColor);
            }
            else {
                holder.titleView.setTextColor(normalTextColor);
            }
        }
        else {
            ReplyItemInfo ri;
            FullBoardViewHolder holder2;
            if (convertView == null) {
                v = inflater.inflate(R.layout.board_list_item_full, null);
                holder2 = new FullBoardViewHolder();
                initHolder(v, holder2);
                // These ids exist only in the full layout. The buttons get the shared listener and
                // their underline once here, not on each bind.
                holder2.lockIcon = (TextView) v.findViewById(R.id.zz);
                holder2.upButton = (TextView) v.findViewById(R.id.action_two);
                holder2.downButton = (TextView) v.findViewById(R.id.action_three);
                holder2.replyButton = (TextView) v.findViewById(R.id.reply_button);
                holder2.deleteButton = (TextView) v.findViewById(R.id.warning_icon);
                holder2.upButton.setOnClickListener(clickListener);
                holder2.downButton.setOnClickListener(clickListener);
                holder2.replyButton.setOnClickListener(clickListener);
                underlineText(holder2.upButton);
                underlineText(holder2.downButton);
                underlineText(holder2.replyButton);
                v.setTag(holder2);
            } else {
                v = convertView;
                holder2 = (FullBoardViewHolder) v.getTag();
            }
            ri = (ReplyItemInfo) items.get(position);
            bindItem(holder2, ri);
            if( ri.confirm == 0 ){
                holder2.deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                holder2.deleteButton.setVisibility(View.GONE);
            }
            holder2.viewCountView.setText("        조회 " + String.format("%,d", ri.readCount) + "        글자 " + String.format("%,d", ri.textCount) + "        댓글 " + String.format("%,d", ri.replyCount));
            holder2.lockIcon.setVisibility( (ri.newItemReply) ? View.VISIBLE : View.GONE );
            // Tags are rewritten on every bind because a recycled row may now show a different
            // position. The shared click listener reads them to find the item.
            holder2.upButton.setTag( position );
            holder2.downButton.setTag( position );
            holder2.replyButton.setTag( position );
            // For contentType 0 only row 0 shows the reply button. INVISIBLE on the other rows
            // keeps their layout unchanged, and rows with a non-zero contentType always show it.
            if( ri.contentType == 0 ){
                holder2.replyButton.setVisibility( (position == 0) ? View.VISIBLE : View.INVISIBLE );
            }
            else {
                holder2.replyButton.setVisibility( View.VISIBLE );
            }
        }
        return v;
    }

    public final void initHolder(View v, BoardViewHolder holder){
        holder.indexView = (TextView)v.findViewById(R.id.number_hint);
        holder.titleView = (TextView)v.findViewById(R.id.content_title);
        holder.bodyView = (TextView)v.findViewById(R.id.body);
        holder.viewCountView = (TextView)v.findViewById(R.id.additional_info);
        holder.newBadgeView = (TextView)v.findViewById(R.id.issue_page_number);
    }

    public final void bindItem(BoardViewHolder holder, PostItem pi) {
        // A contentType of 0 shows showNo, so 7 gives "7. "; any other value shows the fixed
        // bracketed label instead.
        if( pi.contentType == 0 ) {
            holder.indexView.setText(pi.showNo + ". ");
        }
        else {
            holder.indexView.setText("[공지] ");
        }
        holder.titleView.setText(pi.title);
        holder.bodyView.setText(pi.uploadTime);
        holder.newBadgeView.setVisibility( (pi.newItem) ? View.VISIBLE : View.GONE );
    }
}
