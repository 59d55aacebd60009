/*
 * Closes the edit dialog without saving and, if a callback is set, reports an unchanged result
 * that carries the dialog's new-item flag.
 */
package app.network.scan;

import android.view.View;

public class CancelClickListener implements View.OnClickListener
{
    public final ItemEditDialog owner;

    public CancelClickListener(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        owner.dialog.dismiss();
        if(null != owner.callback)
        {
            owner.callback.onEditFinished(false, owner.isNew, null);
        }
    }
}
