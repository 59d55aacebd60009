/*
 * A font list preference whose dialog shows a preview line above the font list, and whose summary
 * is drawn in the chosen font. resolveTypeface turns a font name into a Typeface and is also used
 * by FontSizePreference. onShowDialog adds the preview as a list header, which shifts every list
 * position by one, so both the checked position and onClick account for that offset.
 */
package com.welderio.valrato.widget;

import com.welderio.valrato.R;

import C.o;

import I.k_2;

import listener.ItemClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

import c0.s_2;

import e.i_2;

public class CustomFontListPreference extends CustomListPreference {
	public TextView mPreviewView = null;
	public int mSelectedIndex = 0;
	public CharSequence[] entries;
	public String mFontName;

	public CustomFontListPreference( Context context, AttributeSet attrs, int layout, int widget) {
		super(context, attrs, layout, widget);
	}

	public CustomFontListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomFontListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontListPreference( Context context) {
		super( context );
	}


	/**
	 * Matches the name against the bundled and system font names. A name that matches none ends
	 * with Typeface.DEFAULT. A null name throws at the first equals, so callers substitute "serif"
	 * beforehand.
	 */
	public static Typeface resolveTypeface(Context context, String fontName) {
		Typeface typeface = null;

		if (fontName.equals("bunpil")) {
			typeface = o.c(context, R.font.bunpil);
		} else if (fontName.equals("byuljali")) {
			typeface = o.c(context, R.font.byuljali);
		} else if (fontName.equals("dunggeunmiso")) {
			typeface = o.c(context, R.font.dunggeunmiso);
		} else if (fontName.equals("eunhasu")) {
			typeface = o.c(context, R.font.eunhasu);
		} else if (fontName.equals("malgeunnal")) {
			typeface = o.c(context, R.font.malgeunnal);
		} else if (fontName.equals("namu")) {
			typeface = o.c(context, R.font.namu);
		} else if (fontName.equals("wooju")) {
			typeface = o.c(context, R.font.wooju);
		} else if (fontName.equals("default")) {
			typeface = Typeface.DEFAULT;
		} else if (fontName.equals("monospace")) {
			typeface = Typeface.MONOSPACE;
		} else if (fontName.equals("serif")) {
			typeface = Typeface.SERIF;
		} else if (fontName.equals("sans_serif")) {
			typeface = Typeface.SANS_SERIF;
		}

		if (typeface == null) {
			if (typeface == null) {
				typeface = Typeface.DEFAULT;
			}
			if (typeface == null) {
				typeface = Typeface.SANS_SERIF;
			}
			if (typeface == null) {
				typeface = Typeface.SERIF;
			}
		}
		return typeface;
	}
	@Override
	public final void onShowDialog(i_2 dialog) {
		AlertController$RecycleListView lv = dialog.f.f;

		LayoutInflater li = LayoutInflater.from(a_4);

		View headerView = li.inflate( R.layout.preview_view, null, false);
		mPreviewView = headerView.findViewById( R.id.textview_preview );

		// A null value falls back to "serif". selectFont must run after mPreviewView is assigned,
		// because it sets that view's typeface.
		mFontName = L0;
		if ( mFontName == null ) mFontName = "serif";

		selectFont( mFontName);

		lv.addHeaderView(headerView, null, false);

		// The header occupies position 0, so the entry at index 2 is checked at list position 3.
		lv.setItemChecked(mSelectedIndex+1, true);
	}

	@Override
	public final void onPrepareDialogBuilder(k_2 builder) {
		// onClick bounds-checks against this array, so it is captured here, before any click can
		// arrive.
		entries = K0;
		builder.h(R.string.font_select, new ItemClickListener(11, this));
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.i("PREFERENCE", "onListItemClick(" + which);
		// the list has a preview header at position 0
		int selection = which - 1;

		// Clicking the header gives -1, and any out-of-range position is ignored, so only real
		// entries change the font.
		if (selection >= 0 && selection < entries.length) {
			String fontName = entries[selection].toString();
			selectFont(fontName);
		}
	}

	/**
	 * Sets the preview typeface and records the index of the first entry equal to fontName. If
	 * nothing matches, mSelectedIndex keeps its previous value.
	 */
	public final void selectFont(String fontName) {
		Typeface typeface = resolveTypeface(a_4, fontName);

		mPreviewView.setTypeface(typeface);

		for (int i=0; i < K0.length; i++) {
			if ( K0[i].toString().equals(fontName)) {
				mSelectedIndex = i;
				break;
			}
		}
	}

	@Override
	public final void l(s_2 holder) {
		super.l(holder);

		final TextView summaryTextView = (TextView) holder.s(android.R.id.summary);
		if (summaryTextView != null) {
			String fontName = L0;
			if ( fontName == null ) fontName = "serif";
			Typeface typeface = resolveTypeface(a_4, fontName);

			summaryTextView.setTypeface(typeface);
		}
	}
}
