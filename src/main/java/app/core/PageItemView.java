package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One page of the PagerView: draws the lines of page number page (one-based) from the shared
 * ViewerState, the same way PageView draws its scrolled lines.
 */
public class PageItemView extends View {
	public ViewerState textManager = null;
	public int page = 1;

	public PageItemView(Context context) {
		super(context);
	}

	public void setTextManager(ViewerState textManager) {
		this.textManager = textManager;
	}

	public void setPage(int page) {
		this.page = page;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ViewerState layout = textManager;
		if (layout == null || !layout.layoutReady) return;
		int firstEntry = (page - 1) * layout.linesPerPage;
		if (firstEntry < 0) return;
		if (layout.searchActive) layout.drawHighlights(canvas, firstEntry);
		layout.paint.setTextSize(layout.textSize);
		layout.paint.setTextAlign(Paint.Align.LEFT);
		layout.paint.setColor(layout.theme.textColor);
		char[] charAt = new char[1024];
		for (int i = 0; i < layout.linesPerPage; i++) {
			if (layout.lineOffsets.size() < firstEntry + i + 1) break;
			int currentOffset = layout.lineOffsets.get(firstEntry + i);
			int nextOffset = (layout.lineOffsets.size() == firstEntry + i + 1)
					? layout.textLength : layout.lineOffsets.get(firstEntry + i + 1);
			int numRead = nextOffset - currentOffset;
			if (numRead > charAt.length) charAt = new char[numRead];
			System.arraycopy(layout.text, currentOffset, charAt, 0, numRead);
			int firstRead = -1;
			for (int s = 0; s < numRead; s++) {
				// Line breaks draw as spaces; leading backspaces are skipped.
				if (charAt[s] == '\r' || charAt[s] == '\n') {
					charAt[s] = ' ';
				} else if (firstRead == -1 && charAt[s] != '\b') {
					firstRead = s;
				}
			}
			firstRead = firstRead < 0 ? 0 : firstRead;
			canvas.drawText(new String(charAt, firstRead, numRead - firstRead),
					layout.padding[2],
					5 + layout.padding[0] + (layout.lineHeight * (i + 1)),
					layout.paint);
		}
	}
}
