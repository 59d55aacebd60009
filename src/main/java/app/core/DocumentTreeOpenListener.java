/*
 * On a dialog click, opens the system picker for choosing a document tree. The chosen directory
 * comes back to the text viewer's onActivityResult under request code 4242.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.welderio.valrato.TIVTextViewerActivity;

public class DocumentTreeOpenListener
    implements DialogInterface.OnClickListener
{
    public final TIVTextViewerActivity activity;

    public DocumentTreeOpenListener(TIVTextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(
            Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(
            intent, 4242);
    }
}
