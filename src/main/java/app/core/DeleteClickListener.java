package app.core;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

/**
 * Delete button of the file tool bar: asks before deleting the selected items. The check box sets
 * ignoreFolders, which the delete task takes as forceDelete.
 */
public class DeleteClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public DeleteClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.requireSelection(R.string.msg_delete) <= 0) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog_textview_checkbox, null);
        ((TextView) view.findViewById(R.id.textView)).setText(R.string.delete_default_question);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setText(R.string.delete_ignore_folders);
        activity.ignoreFolders = false;
        checkBox.setOnCheckedChangeListener(new FileListCheckListener(activity));
        new AlertDialog.Builder(activity).setTitle(R.string.delete).setView(view)
                .setPositiveButton(R.string.ok, new DeleteConfirmListener(activity))
                .setNegativeButton(R.string.no, new EmptyClickListener(activity)).show();
    }
}
