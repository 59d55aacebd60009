/*
 * Builds and runs a reusable modal dialog that creates or edits a home entry of one of three
 * kinds: local folder, FTP or SMB. The first call to show inflates the views and wires listener
 * objects that each hold this instance; every call then fills the fields and shows or hides rows
 * for the requested kind. saveItem checks and normalises the form. Local folders and edits that
 * change only the name are written to the database at once. Other network edits go into
 * pendingItem and are checked with an asynchronous listing, and the result of that listing decides
 * whether item is overwritten and saved. The state field records whether a save or a subnet scan
 * is running, which controls the back key. setScanning switches between the form and the scan
 * panel.
 */
package app.network.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DbManager;
import app.valrato.file.FtpSource;
import app.valrato.file.SmbSource;

import com.welderio.valrato.BaseActivity;
import com.welderio.valrato.R;
import com.welderio.valrato.home.HomeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemEditDialog
{
    /**
     * These are the three values of state: idle, waiting for the connection test that saveItem
     * starts, and running a subnet scan.
     */
    final static int STATE_NONE = 0;
    final static int STATE_SAVING = 1;
    final static int STATE_SCANNING = 2;

    /**
     * changed is true only when an entry was written, created repeats isNew, and item is the saved
     * entry, or null when the dialog is cancelled.
     */
    public interface EditCallback
    {
        public void onEditFinished(boolean changed, boolean created, HomeItem item);
    }

    /**
     * The dialog is created on the first call to show and reused afterwards, so every view field
     * below stays null until show has run once.
     */
    public AlertDialog dialog = null;
    public BaseActivity activity;
    /**
     * This is the entry being edited. The local-folder save assigns its fields directly, and
     * network saves copy from it, so a new entry needs a fresh HomeItem here.
     */
    public HomeItem item;
    public boolean isNew;
    /**
     * The kind of entry: 0 is local folder, 1 is FTP and 2 is SMB, the same as the type passed to
     * show.
     */
    public int mode;
    /**
     * Charset names from a resource array. Spinner positions index into this array, and the first
     * entry is the fallback.
     */
    public String[] encodings;

    public int state = STATE_NONE;
    /**
     * A copy of item that holds the values under test. SaveResultListener copies it into item only
     * after the connection succeeds.
     */
    public HomeItem pendingItem;

    public ItemEditDialog(BaseActivity app)
    {
        activity = app;
        encodings = app.getResources().getStringArray(R.array.network_item_sub_item_charset);
    }

    public View scanLayout;
    public View formLayout;
    public View savingLayout;
    public View nameRow;
    public View hostRow;
    public View authRow;
    public View optionsRow;
    public View folderRow;
    public View shareRow;
    public View autoRow;
    public View pathRow;
    public EditText nameEdit;
    public EditText hostEdit;
    public EditText portEdit;
    public EditText userEdit;
    public EditText passwordEdit;
    public EditText pathEdit;
    public CheckBox autoMountCheck;
    public CheckBox anonymousCheck;
    public Spinner encodingSpinner;
    public TextView titleText;
    public TextView saveButton;
    public TextView cancelButton;

    public View scanButton;
    public RecyclerView hostList;
    public ProgressBar scanProgress;
    public TextView scanStatus;
    /**
     * This list is shared by reference with hostAdapter. The scan task appends to it, and
     * HostClickListener reads from it by the tapped position.
     */
    public ArrayList<String> foundHosts;
    public HostAdapter hostAdapter;
    /**
     * The scan loop checks this flag before each probe. setScanning(false) sets it, and the scan
     * task clears it when it starts.
     */
    public boolean scanCancelled;

    public EditCallback callback;

    /**
     * Each call resets state to STATE_NONE and fills the fields that the chosen type uses. Fields
     * a branch does not touch keep the values from an earlier session.
     */
    public void show(boolean newItem, int type, HomeItem target, EditCallback listener)
    {
        isNew = newItem;
        mode = type;
        item = target;
        callback = listener;

        state = STATE_NONE;

        // The view tree and listeners are built only once. Later calls reuse the same views, so
        // every listener keeps pointing at this instance.
        if (null == dialog)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.layout_item_dialog, null);
            titleText = (TextView)dialogView.findViewById(R.id.title);
            cancelButton = dialogView.findViewById(R.id.cancel);
            saveButton = dialogView.findViewById(R.id.save);
            formLayout = dialogView.findViewById(R.id.base_holder);
            savingLayout = dialogView.findViewById(R.id.waiting_window);
            scanLayout = dialogView.findViewById(R.id.scan_holder);
            nameRow = dialogView.findViewById(R.id.name_row);
            hostRow = dialogView.findViewById(R.id.host_row);
            authRow = dialogView.findViewById(R.id.auth_row);
            optionsRow = dialogView.findViewById(R.id.options_row);
            folderRow = dialogView.findViewById(R.id.folder_row);
            shareRow = dialogView.findViewById(R.id.share_row);
            autoRow = dialogView.findViewById(R.id.auto_mount_row);
            pathRow = dialogView.findViewById(R.id.path_row);
            nameEdit = (EditText)dialogView.findViewById(R.id.name);
            hostEdit = (EditText)dialogView.findViewById(R.id.host);
            portEdit = (EditText)dialogView.findViewById(R.id.port);
            userEdit = (EditText)dialogView.findViewById(R.id.user);
            passwordEdit = (EditText)dialogView.findViewById(R.id.password);
            pathEdit = (EditText)dialogView.findViewById(R.id.path);
            autoMountCheck = (CheckBox)dialogView.findViewById(R.id.auto_mount_check);
            anonymousCheck = (CheckBox)dialogView.findViewById(R.id.anonymous);
            encodingSpinner = (Spinner)dialogView.findViewById(R.id.encoding_spinner);
            scanButton = dialogView.findViewById(R.id.scan);
            scanProgress = (ProgressBar)dialogView.findViewById(R.id.scan_progress);
            scanStatus = (TextView)dialogView.findViewById(R.id.scan_status);
            hostList = (RecyclerView)dialogView.findViewById(R.id.host_list);

            foundHosts = new ArrayList<String>();
            hostAdapter = new HostAdapter(foundHosts);
            hostList.setLayoutManager(new GridLayoutManager(activity, 3));
            hostList.setAdapter(hostAdapter);
            hostAdapter.itemClickListener = new HostClickListener(this);

            cancelButton.setOnClickListener(new CancelClickListener(this));

            saveButton.setOnClickListener(new SaveClickListener(this));

            anonymousCheck.setOnCheckedChangeListener(new CredentialToggleListener(this));

            scanButton.setOnClickListener(new ScanClickListener(this));

            // setCancelable(false) stops the system from closing the dialog on back or an outside
            // touch. The back key is then handled only by the key listener below, so the callback
            // still runs.
            dialog = new AlertDialog.Builder(activity).setView(dialogView).setCancelable(false).create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key release is handled, so one back press acts once and not on both
                    // down and up.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // During a scan, back only leaves the scan panel and goes back to the
                        // form; the dialog stays open.
                        if (state == STATE_SCANNING)
                        {
                            setScanning(ItemEditDialog.this, false);

                            return false;
                        }

                        // While a connection test runs, back is ignored until SaveResultListener
                        // resets state.
                        if (state != STATE_NONE)
                        {
                            return false;
                        }

                        ItemEditDialog.this.dialog.dismiss();
                        if (null != callback)
                        {
                            callback.onEditFinished(false, isNew, null);
                        }
                    }

                    // Returning false lets default handling continue, and that does not close the
                    // dialog because it is not cancelable.
                    return false;
                }
            });
        }

        // Each call starts on the form and hides the saving overlay and the scan panel, which an
        // earlier session may have left visible.
        formLayout.setVisibility(View.VISIBLE);
        savingLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.GONE);

        switch (type)
        {
            case 0: // local folder
            {
                titleText.setText(R.string.network_edit_title_local);

                pathRow.setVisibility(View.GONE);
                hostRow.setVisibility(View.GONE);
                authRow.setVisibility(View.GONE);
                optionsRow.setVisibility(View.GONE);
                folderRow.setVisibility(View.GONE);
                shareRow.setVisibility(View.GONE);
                autoRow.setVisibility(View.VISIBLE);
                nameRow.setVisibility(View.VISIBLE);

                // When editing, the name and path come from the target; a new entry starts with
                // both blank.
                if (false == newItem)
                {
                    nameEdit.setText(target.title);
                    pathEdit.setText(target.path);
                }
                else
                {
                    nameEdit.setText("");
                    pathEdit.setText("");
                }
                break;
            }

            case 1: // FTP
            {
                titleText.setText(R.string.network_edit_title_ftp);

                pathRow.setVisibility(View.VISIBLE);
                hostRow.setVisibility(View.VISIBLE);
                authRow.setVisibility(View.VISIBLE);
                optionsRow.setVisibility(View.VISIBLE);
                // autoMountCheck is used as the passive-mode box. It is shown for FTP and hidden
                // for SMB, because only the FTP save reads it as passive.
                autoMountCheck.setVisibility(View.VISIBLE);

                folderRow.setVisibility(View.VISIBLE);
                shareRow.setVisibility(View.VISIBLE);
                autoRow.setVisibility(View.VISIBLE);

                nameRow.setVisibility(View.VISIBLE);
                // The scan button is hidden for FTP because the subnet scan only probes the SMB
                // port.
                scanButton.setVisibility(View.GONE);

                if (false == newItem)
                {
                    nameEdit.setText(target.title);
                    hostEdit.setText(target.ip);
                    // The port is shown as text, for example 2121 becomes "2121", and saveItem
                    // parses it back.
                    portEdit.setText(""+target.port);
                    autoMountCheck.setChecked(target.passive);
                    anonymousCheck.setChecked(target.anonymous);
                    if(!target.anonymous)
                    {
                        userEdit.setText(target.id);
                        passwordEdit.setText(target.pw);
                    }
                    pathEdit.setText(target.path);

                    // This finds the position of the stored charset in encodings. A name that is
                    // not in the list falls back to position 0.
                    String charset = target.charset;
                    int index = 0;
                    for(int i=0;i<encodings.length;i++)
                    {
                        if(charset.equals(encodings[i]))
                        {
                            index = i;
                            break;
                        }
                    }

                    encodingSpinner.setSelection(index);
                }
                else
                {
                    nameEdit.setText("");
                    hostEdit.setText("");
                    // A new FTP entry defaults to port 21, the standard FTP control port.
                    portEdit.setText("21");
                    anonymousCheck.setChecked(false);
                    autoMountCheck.setChecked(false);
                    userEdit.setText("");
                    passwordEdit.setText("");
                    pathEdit.setText("");
                    encodingSpinner.setSelection(0);
                }
                break;
            }

            case 2: // SMB
            {
                titleText.setText(R.string.network_edit_title_smb);

                // SMB hides the path and auth rows, but an edit still loads the stored user,
                // password and path into the hidden fields. saveItem reads and compares these like
                // visible fields.
                pathRow.setVisibility(View.GONE);
                hostRow.setVisibility(View.VISIBLE);
                authRow.setVisibility(View.GONE);
                optionsRow.setVisibility(View.VISIBLE);
                autoMountCheck.setVisibility(View.GONE);

                folderRow.setVisibility(View.VISIBLE);
                shareRow.setVisibility(View.VISIBLE);
                autoRow.setVisibility(View.VISIBLE);

                nameRow.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.VISIBLE);

                if (false == newItem)
                {
                    nameEdit.setText(target.title);
                    hostEdit.setText(target.ip);
                    anonymousCheck.setChecked(target.anonymous);
                    if(!target.anonymous)
                    {
                        userEdit.setText(target.id);
                        passwordEdit.setText(target.pw);
                    }
                    pathEdit.setText(target.path);
                }
                else
                {
                    nameEdit.setText("");
                    hostEdit.setText("");
                    anonymousCheck.setChecked(false);
                    userEdit.setText("");
                    passwordEdit.setText("");
                    pathEdit.setText("");
                }
                break;
            }
        }

        dialog.show();
    }

    /**
     * Each failed check focuses the field at fault, shows a toast and returns early, and the
     * dialog stays open. For FTP, a port that is not a number makes Integer.parseInt throw out of
     * this method, and SaveClickListener catches it.
     */
    public static void saveItem(final ItemEditDialog dialog)
    {
        String name = dialog.nameEdit.getText().toString();
        if(name.isEmpty())
        {
            dialog.nameEdit.requestFocus();
            dialog.activity.showResToast(R.string.error_name_required);
            return;
        }

        // The path is normalised to begin and end with a separator: "" becomes "/", "docs" becomes
        // "/docs/", and "/docs/" stays the same.
        String path = dialog.pathEdit.getText().toString();
        if(path.isEmpty())
        {
            path = File.separator;
        }
        else if(!path.startsWith(File.separator))
        {
            path = File.separator + path;
        }

        if(!path.endsWith(File.separator))
        {
            path = new StringBuilder(path).append(File.separator).toString();
        }

        switch (dialog.mode)
        {
            case 0: // local folder
            {
                File file = new File(path);
                // A path that is missing or names a regular file is rejected with a long toast:
                // the normalised path, such as "/docs/", then the not-found message on a new line.
                if(!file.exists() || !file.isDirectory())
                {
                    String fullPath = new StringBuilder(path).append("\n")
                            .append(dialog.activity.getResources().getString(R.string.error_directory_not_found))
                            .toString();

                    dialog.activity.showTextToastFor(fullPath, Toast.LENGTH_LONG);

                    dialog.pathEdit.requestFocus();

                    return;
                }

                // Local folders need no connection test, so item is changed and stored
                // synchronously, and the callback runs before the dialog is dismissed.
                HomeItem item = dialog.item;
                item.title = name;
                item.path = path;

                DbManager db = new DbManager(dialog.activity);
                db.open();

                if(dialog.isNew)
                    item.insert(db);
                else
                    item.update(db);

                db.close();

                if(null != dialog.callback)
                    dialog.callback.onEditFinished(true, dialog.isNew, dialog.item);
                dialog.dialog.dismiss();
                break;
            }

            case 1: // FTP
            case 2: // SMB
            {
                String host = dialog.hostEdit.getText().toString();
                if (host.isEmpty()) {
                    dialog.hostEdit.requestFocus();
                    dialog.activity.showResToast(R.string.error_host_required);
                    return;
                } else {
                    try {
                        if (host.endsWith(File.separator)) {
                            host = host.substring(0, host.length() - 1);
                        }

                        // strip any scheme prefix such as "smb://"
                        int index = host.indexOf("://");
                        if (index >= 0) {
                            host = host.substring(index + 3);
                        }
                    } catch (Exception ex) {
                        dialog.hostEdit.requestFocus();
                        dialog.activity.showResToast(R.string.error_host_not_valid);
                        return;
                    }
                }

                // Anonymous entries store an empty user and password. Otherwise both must be
                // filled in, and the user is checked first.
                boolean anonymous = dialog.anonymousCheck.isChecked();
                String username = "";
                String password = "";

                if(!anonymous)
                {
                    username = dialog.userEdit.getText().toString();
                    password = dialog.passwordEdit.getText().toString();
                    if(username.isEmpty())
                    {
                        dialog.userEdit.requestFocus();
                        dialog.activity.showResToast(R.string.error_user_required);
                        return;
                    }
                    else if(password.isEmpty())
                    {
                        dialog.passwordEdit.requestFocus();
                        dialog.activity.showResToast(R.string.error_password_required);
                        return;
                    }
                }

                // The FTP branch overwrites these values and writes them to the new entry. For SMB
                // they are not used, and the entry keeps the charset, passive setting and port
                // copied from item.
                String charset = "utf8";
                boolean passive = false;
                int port = 0;

                if(dialog.mode == 2)
                {
                    // only the name changed: save without testing the connection
                    if(!dialog.isNew &&
                            dialog.item.path.equals(path) &&
                            dialog.item.ip.equals(host) &&
                            dialog.item.id.equals(username) &&
                            dialog.item.pw.equals(password) &&
                            dialog.item.anonymous==anonymous)
                    {
                        HomeItem item = dialog.item;
                        item.title = name;

                        DbManager db = new DbManager(dialog.activity);
                        db.open();
                        item.update(db);
                        db.close();

                        if(null!=dialog.callback)
                            dialog.callback.onEditFinished(true, dialog.isNew, dialog.item);
                        dialog.dialog.dismiss();

                        return;
                    }
                }
                else if(dialog.mode == 1)
                {
                    // A spinner position outside encodings, such as -1 when nothing is selected,
                    // falls back to the first charset.
                    int select = dialog.encodingSpinner.getSelectedItemPosition();
                    if(select<0 || select>=dialog.encodings.length)
                        charset = dialog.encodings[0];
                    else
                        charset = dialog.encodings[select];

                    passive = dialog.autoMountCheck.isChecked();

                    // An empty port field means 21. Any other text goes through Integer.parseInt,
                    // so "abc" throws NumberFormatException.
                    Editable text = dialog.portEdit.getEditableText();
                    String portText = text.toString();
                    if(null == portText || portText.isEmpty())
                        port = 21;
                    else
                        port = Integer.parseInt(portText);

                    // only the name changed: save without testing the connection
                    if(!dialog.isNew &&
                            dialog.item.path.equals(path) &&
                            dialog.item.ip.equals(host) &&
                            dialog.item.id.equals(username) &&
                            dialog.item.pw.equals(password) &&
                            dialog.item.charset.equals(charset) &&
                            dialog.item.anonymous == anonymous &&
                            dialog.item.passive == passive &&
                            dialog.item.port == port)
                    {
                        // For FTP, the name-only save also needs the charset, passive setting and
                        // port to match. For example, changing only the port from 21 to 2121
                        // starts a connection test.
                        HomeItem targetItem=dialog.item;
                        targetItem.title = name;

                        DbManager db = new DbManager(dialog.activity);
                        db.open();
                        targetItem.update(db);
                        db.close();

                        if(null!=dialog.callback)
                            dialog.callback.onEditFinished(true, dialog.isNew, dialog.item);
                        dialog.dialog.dismiss();

                        return;
                    }
                }

                // The values under test go into a copy, so item stays unchanged if the test fails.
                dialog.pendingItem = new HomeItem(0);
                dialog.pendingItem.copyFrom(dialog.item);

                HomeItem newItem = dialog.pendingItem;
                newItem.title = name;
                newItem.path = path;
                newItem.ip = host;
                newItem.id = username;
                newItem.pw = password;
                newItem.anonymous = anonymous;

                if(dialog.mode == 1)
                {
                    newItem.port = port;
                    newItem.passive = passive;
                    newItem.charset = charset;
                }

                // STATE_SAVING makes the back key do nothing, and the saving overlay stays visible
                // until SaveResultListener resets state and hides it.
                dialog.state = STATE_SAVING;

                dialog.savingLayout.setVisibility(View.VISIBLE);

                // test the connection before saving
                if(dialog.mode == 2)
                {
                    // The listing runs asynchronously and this method returns at once; the outcome
                    // arrives in SaveResultListener.onResult.
                    SmbSource source = new SmbSource(newItem);
                    source.listAsync(new SaveResultListener(dialog));
                }
                else
                {
                    FtpSource source = new FtpSource(newItem, false);
                    source.listAsync(new SaveResultListener(dialog));
                }

                break;
            }
        }
    }

    /**
     * With on true, this resets progress to 0 out of 255, clears the found hosts and starts a new
     * SubnetScanTask. With on false, it only sets the cancel flag and restores the form, so the
     * running task stops at its next loop check, not at once.
     */
    public static void setScanning(final ItemEditDialog dialog, boolean on)
    {
        if(on)
        {
            dialog.state = STATE_SCANNING;

            dialog.formLayout.setVisibility(View.INVISIBLE);
            dialog.scanLayout.setVisibility(View.VISIBLE);
            dialog.scanStatus.setVisibility(View.VISIBLE);
            dialog.scanProgress.setVisibility(View.VISIBLE);
            dialog.scanStatus.setText("scanning...");
            dialog.scanProgress.setProgress(0);
            // The maximum of 255 matches the highest last octet the scan probes, so the progress
            // value is the octet just tried.
            dialog.scanProgress.setMax(255);
            dialog.foundHosts.clear();
            dialog.hostAdapter.notifyDataSetChanged();

            SubnetScanTask scanner = new SubnetScanTask(dialog);
            scanner.execute();
        }
        else
        {
            dialog.scanCancelled = true;
            dialog.state = STATE_NONE;

            dialog.formLayout.setVisibility(View.VISIBLE);
            dialog.scanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to foundHosts by reference, with one address per row. Taps go as item clicks to the
     * inherited itemClickListener, which show sets to a HostClickListener.
     */
    public class HostAdapter extends SwipeAdapter
    {
        public List<String> hosts = null;

        public HostAdapter(List<String> hosts)
        {
            this.hosts = hosts;
        }

        @Override
        public int getItemCount() {
            return hosts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            String host = hosts.get(position);
            ((HostViewHolder) holder).hostText.setText(host);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_host_item, parent, false);
            return new HostViewHolder(itemView);
        }

        public class HostViewHolder extends RecyclerView.ViewHolder
        {
            public View clickTarget;
            public TextView hostText;

            public HostViewHolder(View view)
            {
                super(view);

                clickTarget = view.findViewById(R.id.background);
                hostText = (TextView)view.findViewById(R.id.address);

                clickTarget.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        HostAdapter outer = HostAdapter.this;
                        AdapterView.OnItemClickListener listener = outer.itemClickListener;
                        HostViewHolder holder = HostViewHolder.this;
                        // The parent is passed as null and the id as 0; HostClickListener uses
                        // only the position, to index into foundHosts.
                        if (null != listener)
                        {
                            listener.onItemClick(null,
                                    view,
                                    holder.getAdapterPosition(),
                                    0);
                        }
                    }
                });
            }
        }
    }
}
