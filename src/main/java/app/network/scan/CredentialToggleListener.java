/*
 * Disables the user and password fields while the anonymous box is checked and enables them again
 * when it is cleared; the text in them is kept.
 */
package app.network.scan;

import android.widget.CompoundButton;

public class CredentialToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final ItemEditDialog owner;

    public CredentialToggleListener(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean on)
    {
        owner.userEdit.setEnabled(!on);
        owner.passwordEdit.setEnabled(!on);
    }
}
