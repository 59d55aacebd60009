/*
 * Paints swipe feedback for RecyclerView rows and reports finished swipes. setup must run before
 * any drawing, because it fills the paint, colors, icons and labels that onChildDraw reads, and
 * clickListener must be assigned before a swipe completes. While a row is swiped, onChildDraw
 * paints a colored background with an icon and label on the uncovered side, then moves and fades
 * the row itself. onSwiped records the row in the shared SwipeAdapter and forwards the swipe to
 * clickListener.
 */
package app.network.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import com.welderio.valrato.R;

public class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    public Context context = null;
    public AdapterView.OnItemClickListener clickListener = null;
    public SwipeAdapter adapter;

    public Paint paint;
    public String leftLabel;
    public Bitmap leftIcon;
    public String rightLabel;
    public Bitmap rightIcon;

    // 왼쪽으로 밀 때의 배경색
    public int leftColor;
    // 오른쪽으로 밀 때의 배경색
    public int rightColor;

    public SwipeActionCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    public void setup(Context context, SwipeAdapter adapter) {
        this.context = context;
        this.adapter = adapter;

        paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(AppUtils.dpToPx(this.context, 16));
        leftColor = ContextCompat.getColor(this.context, R.color.left_color);
        rightColor = ContextCompat.getColor(this.context, R.color.right_color);
        leftIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_delete_white_36dp);
        rightIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_mode_edit_white_36dp);
        leftLabel = this.context.getResources().getString(R.string.delete);
        rightLabel = this.context.getResources().getString(R.string.menu_edit);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                  int actionState, boolean isCurrentlyActive) {
        // When the adapter disables swiping, neither this drawing nor the default drawing from
        // super runs, so this callback gives the row no translation at all.
        if (!adapter.isSwipeEnabled()) {
            return;
        }
        // 스와이프 중이면 배경, 아이콘, 글자를 직접 그린다
        if (actionState == 1 && dX != 0.0F) {
            // Reached only in the swipe state (ItemTouchHelper's ACTION_STATE_SWIPE is 1) with a
            // nonzero offset; drag frames and zero offsets fall through to super.
            View itemView = viewHolder.itemView;
            Rect bounds = new Rect();
            // A positive dX uncovers the row's left edge, so the right-swipe icon and label are
            // anchored there; a negative dX mirrors this against the right edge.
            if (dX > 0.0F) {
                paint.setColor(rightColor);
                c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                float iconLeft = (float) itemView.getLeft() + AppUtils.dpToPx(context, 16);
                float itemTop = itemView.getTop();
                // Centers the icon vertically: a row from y=100 to y=200 with a 40-pixel icon
                // gives (200-100-40)/2+100 = 130.
                float iconTop = ((float) itemView.getBottom() - itemView.getTop() - rightIcon.getHeight()) / 2.0F + itemTop;
                c.drawBitmap(rightIcon, iconLeft, iconTop, paint);
                // -1 is opaque white as an ARGB int, used for the label drawn over the colored
                // background.
                paint.setColor(-1);
                paint.getTextBounds(rightLabel, 0, rightLabel.length(), bounds);
                // The label starts to the right of the icon, a 4dp gap after it, shifted by the
                // measured text bounds' left edge.
                float textX = iconLeft + rightIcon.getWidth() + AppUtils.dpToPx(context, 4) + bounds.left;
                int top = itemView.getTop();
                // (bottom - top) / 2 is integer division done before the float conversion, so an
                // odd row height such as 101 gives 50.
                float centerY = (itemView.getBottom() - itemView.getTop()) / 2 + top;
                // Puts the baseline where the measured text bounds sit centered on centerY: bounds
                // top -30, bottom 6 (height 36) and centerY 150 give textY = 18 + 150 - 6 = 162,
                // so the glyphs span 132 to 168.
                float textY = bounds.height() / 2.0F + centerY - bounds.bottom;
                c.drawText(rightLabel, textX, textY, paint);
            } else if (dX < 0.0F) {
                paint.setColor(leftColor);
                c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                float iconLeft = (float) itemView.getRight() - AppUtils.dpToPx(context, 16) - leftIcon.getWidth();
                float itemTop = itemView.getTop();
                float iconTop = ((float) itemView.getBottom() - itemView.getTop() - leftIcon.getHeight()) / 2.0F + itemTop;
                c.drawBitmap(leftIcon, iconLeft, iconTop, paint);
                paint.setColor(-1);
                paint.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
                // The label ends 8dp left of the icon: its measured width and left inset are
                // subtracted from that point.
                float textX = iconLeft - AppUtils.dpToPx(context, 8) - bounds.width() - bounds.left;
                int top = itemView.getTop();
                float centerY = (itemView.getBottom() - itemView.getTop()) / 2 + top;
                float textY = bounds.height() / 2.0F + centerY - bounds.bottom;
                c.drawText(leftLabel, textX, textY, paint);
            }
            // Fades the row as it travels: dX of 270 on a 1080-pixel-wide row gives alpha 1 - 0.25
            // = 0.75, reaching 0 at a full-width swipe.
            itemView.setAlpha(1.0F - Math.abs(dX) / itemView.getWidth());
            // The translation is applied here because this branch skips super, which would
            // otherwise move the row.
            itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Every drag move is reported as accepted; no adapter items are reordered here.
        return true;
    }

    /**
     * Keeps the swiped row in adapter.selectedPosition and hands the direction (4 left, 8 right)
     * to clickListener in the position argument.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row's position is not
        // known at this moment.
        adapter.selectedPosition = viewHolder.getAdapterPosition();
        // The AdapterView argument is null, so the listener must not rely on it; the id argument
        // repeats the adapter position just stored.
        clickListener.onItemClick(null, viewHolder.itemView, direction, adapter.selectedPosition);
    }
}
