package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Progress dialog shared by the file, backup and web screens. Style 0 shows a spinner beside the
 * message, style 1 a horizontal bar with "progress/max" below it. The views exist only after
 * show(), so callers set message and style first, or write messageView when it is not null.
 */
public class LoadingDialog extends AlertDialog {
    public int style = 0;
    public CharSequence message;
    public CharSequence progressText;
    public int progress = 0;
    public int maxProgress = 100;

    public TextView messageView;
    public TextView progressTextView;
    public ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        texts.addView(messageView);
        progressTextView = new TextView(context);
        texts.addView(progressTextView);

        LinearLayout root = new LinearLayout(context);
        root.setPadding(pad, pad, pad, pad);
        if (style == 1) {
            root.setOrientation(LinearLayout.VERTICAL);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            root.addView(texts);
            root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            root.addView(progressBar);
            texts.setPadding(pad, 0, 0, 0);
            root.addView(texts);
        }
        setView(root);
        super.onCreate(savedInstanceState);

        setMessage(message);
        if (style == 1 && progressText == null) {
            updateProgressText();
        } else {
            setProgressText(progressText);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** Second line of text, e.g. "Copying 2/5" or a percentage. */
    public void setProgressText(CharSequence text) {
        this.progressText = text;
        if (progressTextView != null) {
            progressTextView.setText(text);
            progressTextView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows progress and maxProgress as "progress/max" after the bar was moved. */
    public void updateProgressText() {
        setProgressText(progress + "/" + maxProgress);
    }
}
