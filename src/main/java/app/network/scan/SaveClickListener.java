package app.network.scan;

import android.view.View;
import android.widget.Toast;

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
        // Any exception from saveItem, such as a non-numeric port, is shown to the user and the
        // dialog stays open.
        try
        {
            owner.saveItem(owner);
        }
        catch (Exception e)
        {
            String message = e.getLocalizedMessage();
            Toast.makeText(view.getContext(), message != null ? message : e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
};
