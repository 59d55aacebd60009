package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

// Cancel button of the split-upload dialog: closes it, leaving the text in the editor.
public class SplitDialogCancelListener implements View.OnClickListener {
    public final WebUserActivity.ChapterEditor editor;

    public SplitDialogCancelListener(WebUserActivity.ChapterEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        ((WebUserActivity) editor.activity).splitDialog.dismiss();
    }
}
