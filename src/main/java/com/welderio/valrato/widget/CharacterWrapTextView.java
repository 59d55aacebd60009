/*
 * A TextView that swaps every ordinary space for a no-break space before showing text, so lines
 * break between characters instead of at spaces.
 */
package com.welderio.valrato.widget;

import androidx.appcompat.widget.AppCompatTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CharacterWrapTextView extends AppCompatTextView {
    public CharacterWrapTextView(Context context) {
        super(context);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 공백을 줄바꿈 없는 공백으로 바꿔 단어가 아닌 글자 단위로 줄이 넘어가도록 함
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only U+0020 is replaced; newlines still break lines. text must be non-null here.
        String str = text.toString().replace(" ", "\u00A0");
        super.setText(str, type);
    }
}
