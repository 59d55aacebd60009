package app.network.scan;

import android.view.View;

public class SaveClickListener implements View.OnClickListener
{
    public final ItemEditDialog owner;

    public SaveClickListener(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        // Any exception from saveItem, such as a non-numeric port, is discarded and the dialog
        // stays open.
        try
        {
            owner.saveItem(owner);
        }
        catch (Exception e){}
    }
};
