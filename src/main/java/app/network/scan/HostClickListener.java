/*
 * Handles a tap on a scanned host. It ends scan mode, which tells the background scan to stop and
 * shows the form again, then copies the tapped address into the dialog's host field.
 */
package app.network.scan;

import android.view.View;
import android.widget.AdapterView;

public class HostClickListener implements AdapterView.OnItemClickListener
{
    public final ItemEditDialog owner;

    public HostClickListener(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        ItemEditDialog.setScanning(owner, false);

        try
        {
            owner.hostEdit.setText(owner.foundHosts.get(position));
        }
        catch (Exception e){}
    }
}
