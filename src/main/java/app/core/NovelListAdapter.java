/*
 * Adapts a vector of web novel items to list rows in two layouts chosen by mode. Mode 2 draws
 * WebNovelFullItem rows with five action buttons, a warning icon and a penalty line; any other
 * mode draws a short row with the synopsis. getView inflates a row once and keeps its views in a
 * holder stored as the view tag. bindItem writes the title, cover, badges, author line and stats
 * common to both layouts, then getView adds the mode-specific text. Cover backgrounds and genre
 * names come from the CoverInfoProvider, and cover images load through the Volley ImageLoader.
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

import com.android.volley.toolbox.NetworkImageView;
import com.welderio.valrato.R;
import com.welderio.valrato.WebNovelFullItem;
import com.welderio.valrato.WebNovelItem;

import java.util.Vector;

public class NovelListAdapter extends BaseAdapter {
    /**
     * Any value other than 2 picks the short layout. Mode 2 requires every item to be a
     * WebNovelFullItem, or the cast in getView fails.
     */
    public int mode = 1;
    public LayoutInflater inflater;
    public Vector<WebNovelItem> items;
    public CoverInfoProvider coverInfo;
    public com.android.volley.toolbox.ImageLoader imageLoader;
    public View.OnClickListener clickListener;

    public NovelListAdapter(Context T, int mode, Vector<WebNovelItem> items, CoverInfoProvider ci, com.android.volley.toolbox.ImageLoader img, View.OnClickListener cb) {
        this.mode = mode;
        this.inflater = LayoutInflater.from(T);
        this.items = items;
        this.coverInfo = ci;
        this.imageLoader = img;
        this.clickListener = cb;
    }

    public class NovelViewHolder {
        public TextView categoryView, titleView, detailView, infoView, statsView, finishedBadge, newBadge, subTitleView, newReplyBadge;
        public NetworkImageView coverView;
    }
    public class FullNovelViewHolder extends NovelViewHolder {
        public TextView buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive;
        public TextView warningIcon;
        public TextView penaltyView;
    }

    public final void underlineText(TextView textView) {
        SpannableString span = new SpannableString(textView.getText().toString());
        span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
        textView.setText(span);
    }

    @Override
    public int getCount() {
        // A null vector counts as an empty list instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        NovelViewHolder holder;
        WebNovelItem wni;
        if( mode != 2 ){
            // A recycled row keeps the holder type it was inflated with, so mode must stay fixed
            // while rows are shown.
            if (convertView == null) {
                v = inflater.inflate(R.layout.novel_list_item, null);
                holder = new NovelViewHolder();
                initHolder(v, holder);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (NovelViewHolder) v.getTag();
            }
            wni = items.get(position);
            bindItem(holder, wni);
            // Short rows use detailView for the synopsis, while the full layout puts the level and
            // privacy text there.
            holder.detailView.setText(wni.synopsis);
        }
        else {
            FullNovelViewHolder holder2;
            WebNovelFullItem wnfi;
            if (convertView == null) {
                v = inflater.inflate(R.layout.novel_list_item_full, null);
                holder2 = new FullNovelViewHolder();
                initHolder(v, holder2);
                // Field names and view ids do not follow the same order: buttonFour is
                // reply_button and buttonThree is action_button2. Each button gets the shared
                // listener and an underline once, at inflate time.
                holder2.newReplyBadge = (TextView)v.findViewById(R.id.zz);
                holder2.buttonOne = (TextView) v.findViewById(R.id.action_two);
                holder2.buttonTwo = (TextView) v.findViewById(R.id.action_three);
                holder2.buttonFour = (TextView) v.findViewById(R.id.reply_button);
                holder2.buttonThree = (TextView) v.findViewById(R.id.action_button2);
                holder2.buttonFive = (TextView) v.findViewById(R.id.action_button1);
                holder2.penaltyView = (TextView) v.findViewById(R.id.section_detail);
                holder2.warningIcon = (TextView) v.findViewById(R.id.warning_icon);
                holder2.buttonOne.setOnClickListener(clickListener);
                holder2.buttonTwo.setOnClickListener(clickListener);
                holder2.buttonFour.setOnClickListener(clickListener);
                holder2.buttonThree.setOnClickListener(clickListener);
                holder2.buttonFive.setOnClickListener(clickListener);
                underlineText(holder2.buttonOne);
                underlineText(holder2.buttonTwo);
                underlineText(holder2.buttonFour);
                underlineText(holder2.buttonThree);
                underlineText(holder2.buttonFive);
                v.setTag(holder2);
            } else {
                v = convertView;
                holder2 = (FullNovelViewHolder) v.getTag();
            }
            wnfi = (WebNovelFullItem) items.get(position);
            bindItem(holder2, wnfi);
            // The warning shows only when minConfirm is 0 or less and the two counts sum above 0.
            // For example, minConfirm 0 with counts 3 and 0 shows it, while minConfirm 1 never
            // does.
            if( (wnfi.minConfirm <= 0) && ((wnfi.newCount + wnfi.commentCount) > 0) ){
                holder2.warningIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder2.warningIcon.setVisibility(View.GONE);
            }
            // This appends to the stats text that bindItem has just written. The order matters:
            // bindItem resets the text on each bind, which keeps the suffix from piling up on
            // recycled rows.
            holder2.statsView.setText(holder2.statsView.getText().toString() + "    댓글 " + String.format("%,d", wnfi.replyCount));
            holder2.newReplyBadge.setVisibility( (wnfi.newItemReply) ? View.VISIBLE : View.GONE );
            String bookLevelInfo = "";
            String bookTypeInfo = "";
            // bookLevel 0, 1 and 2 each pick a grade label with trailing spaces. Any other value
            // leaves it empty, so the line starts with the privacy text.
            switch( wnfi.bookLevel ){
                case 0:
                    bookLevelInfo = "일반등급        ";
                    break;
                case 1:
                    bookLevelInfo = "실버등급        ";
                    break;
                case 2:
                    bookLevelInfo = "골드등급        ";
                    break;
            }
            if( wnfi.bookPrivate ){
                bookTypeInfo += "비공개";
            }
            else {
                bookTypeInfo += "공개";
            }
            // For example, level 1, public and notifications on give the level-1 label, then the
            // public label, then the notification label followed by ON.
            String str = (new StringBuilder(bookLevelInfo + bookTypeInfo + "        댓글알림 ")).append( (wnfi.replyNoti) ? "ON" : "OFF").toString();
            holder2.detailView.setText( str );
            // An empty penaltyContent hides the line. penaltyContent must not be null, or isEmpty
            // throws.
            if( wnfi.penaltyContent.isEmpty() ){
                holder2.penaltyView.setVisibility( View.GONE );
            }
            else {
                holder2.penaltyView.setText(wnfi.penaltyContent);
                holder2.penaltyView.setVisibility( View.VISIBLE );
            }
            // Tags carry the row position for the shared click listener and are reset on every
            // bind because the row may be recycled.
            holder2.buttonOne.setTag( position );
            holder2.buttonTwo.setTag( position );
            holder2.buttonFour.setTag( position );
            holder2.buttonThree.setTag( position );
            holder2.buttonFive.setTag( position );
        }
        return v;
    }

    public final void initHolder(View v, NovelViewHolder holder){
        holder.categoryView = (TextView)v.findViewById(R.id.condition);
        holder.titleView = (TextView)v.findViewById(R.id.content_title);
        holder.infoView = (TextView)v.findViewById(R.id.advance_info);
        holder.statsView = (TextView)v.findViewById(R.id.additional_info);
        holder.detailView = (TextView)v.findViewById(R.id.section_title);
        holder.finishedBadge = (TextView)v.findViewById(R.id.fixed_item);
        holder.newBadge = (TextView)v.findViewById(R.id.issue_page_number);
        holder.coverView = (NetworkImageView)v.findViewById(R.id.thumbnail);
    }

    public final void bindItem(NovelViewHolder holder, WebNovelItem wni){
        // One resource id looked up by boardType colors both the cover background and the genre
        // label.
        int imgResId = coverInfo.getCoverBackground( wni.boardType );
        holder.titleView.setText( wni.title );
        holder.coverView.setBackgroundResource( imgResId );
        // setImageUrl runs on every bind, so a recycled cover view switches to this item's image.
        holder.coverView.setImageUrl(wni.coverPath, imageLoader);
        holder.finishedBadge.setVisibility( (wni.finished) ? View.VISIBLE : View.GONE );
        holder.newBadge.setVisibility( (wni.newItem) ? View.VISIBLE : View.GONE );
        holder.categoryView.setText( coverInfo.getGenreName( wni.boardType ) );
        holder.categoryView.setBackgroundResource(imgResId);
        // The total is commentCount minus newCount (notices), so 120 and 20 show as 100. The
        // warning check above adds the same two fields.
        holder.infoView.setText( wni.authorName + "  [ 총 " + String.format("%,d", (wni.commentCount - wni.newCount)) + "회 ,  최근 연재 : " + wni.uploadTime + " ]");
        holder.statsView.setText( "조회 " + String.format("%,d", wni.readCount) + "    추천 " + String.format("%,d", wni.recomCount) + "    선작 " + String.format("%,d", wni.bookmarkCount) + "");
    }
}
