package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

// Cancel button of the chapter editor: leaves it as the back key does.
public class ChapterCancelClickListener implements View.OnClickListener {
    public final WebUserActivity.ChapterEditor editor;

    public ChapterCancelClickListener(WebUserActivity.ChapterEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.activity.onBackPressed();
    }
}
