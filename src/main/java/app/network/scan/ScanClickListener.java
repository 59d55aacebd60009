/*
 * Starts a subnet scan for SMB hosts when the scan button is tapped, and switches the dialog to
 * its scan panel.
 */
package app.network.scan;

import android.view.View;

public class ScanClickListener implements View.OnClickListener
{
    public final ItemEditDialog owner;

    public ScanClickListener(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ItemEditDialog.setScanning(owner, true);
    }
};
