/*
 * Receives the outcome of the connection test that saveItem starts and finishes the save to match
 * it. Each result first hides the saving overlay and returns the dialog to idle, then acts on the
 * status ordinal. A successful connection copies pendingItem into item, inserts or updates it,
 * reports it through the callback and closes the dialog. Each of the other handled statuses
 * focuses the field most likely at fault and shows an error toast, and the dialog stays open for
 * another try. Listing results are ignored.
 */
package app.network.scan;

import android.view.View;
import android.widget.Toast;

import app.core.DbManager;
import app.viewer.core.file.common.ConnectionStatus;
import app.viewer.core.file.common.LoadListener;

import com.welderio.valrato.R;

public class SaveResultListener implements LoadListener
{
    public final ItemEditDialog owner;

    public SaveResultListener(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onListResult(ConnectionStatus status, Object[] values, boolean success)
    {
    }

    @Override
    public void onResult(ConnectionStatus officialStatus, boolean success)
    {
        // These two steps run before the switch, so the back key works again and the form is
        // usable whatever the status.
        owner.savingLayout.setVisibility(View.GONE);
        owner.state = ItemEditDialog.STATE_NONE;

        switch (officialStatus.ordinal())
        {
            case 0: // connected
            {
                // A connection that succeeds but returns a failed listing gets the same
                // missing-path message as status 1.
                if(success)
                {
                    owner.item.copyFrom(owner.pendingItem);

                    DbManager db = new DbManager(owner.activity);
                    db.open();

                    if(owner.isNew)
                        owner.item.insert(db);
                    else
                        owner.item.update(db);

                    db.close();

                    if(null != owner.callback)
                        owner.callback.onEditFinished(true, owner.isNew, owner.item);
                    owner.dialog.dismiss();
                }
                else
                {
                    owner.pathEdit.requestFocus();
                    owner.activity.showResToast(R.string.error_path_does_not_exist);
                }
                break;
            }

            case 3: // authentication failed
            {
                // For anonymous entries the user field is disabled by CredentialToggleListener, so
                // focus moves there only when credentials were given.
                if(!owner.pendingItem.anonymous)
                    owner.userEdit.requestFocus();

                owner.activity.showResToast(R.string.error_auth_failed);
                break;
            }

            case 2: // host not reachable
            {
                owner.hostEdit.requestFocus();
                owner.activity.showResToastFor(R.string.error_connect_failed, Toast.LENGTH_LONG);
                break;
            }

            case 1: // path missing
            {
                owner.pathEdit.requestFocus();
                owner.activity.showResToast(R.string.error_path_does_not_exist);
                break;
            }

            case 4: // unknown error
            {
                owner.activity.showResToast(R.string.msg_unknown_error);
                break;
            }
        }
    }
}
