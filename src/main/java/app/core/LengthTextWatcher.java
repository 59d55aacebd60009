/*
 * Keeps the chapter editor's character counter current while content is typed. It shows the count
 * in parentheses, white inside the allowed range and red outside it.
 */
package app.core;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.welderio.valrato.WebUserActivity;

    public class LengthTextWatcher implements TextWatcher {
        public final WebUserActivity.ChapterEditor holder;

        public LengthTextWatcher(WebUserActivity.ChapterEditor outer) {
            holder = outer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            int minSize = (holder.isFirstChapter ? 300 : 2000);
            // The range runs from minSize to 20000 inclusive, where minSize is 300 for a first
            // chapter and 2000 otherwise. For example, in a later chapter 2500 characters show
            // white and 1999 show red.
            if (length >= minSize && length <= 20000) {
                // pageCount holds the label's current color: -1 is Color.WHITE and -65536 is
                // 0xFFFF0000, opaque red. setTextColor therefore runs only when the color actually
                // changes.
                if (holder.pageCount != -1) {
                    holder.pageCount = Color.WHITE;
                    holder.countLabel.setTextColor(holder.pageCount);
                }
            } else if (holder.pageCount != -65536) {
                holder.pageCount = -65536;
                holder.countLabel.setTextColor(holder.pageCount);
            }
            holder.countLabel.setText("(" + length + ")");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
