/*
 * Runs on AsyncTask's threads. onPreExecute, on the UI thread, reads the Wi-Fi address and works
 * out the subnet prefix. doInBackground tries a short TCP connect to each address in turn.
 * onProgressUpdate adds reachable addresses to the dialog's shared host list and moves the
 * progress bar forward. The dialog's scanCancelled flag stops the loop early; it is cleared when
 * the task starts and set by setScanning(false). If nothing is found, onPostExecute returns to the
 * form and shows a message.
 */
package app.network.scan;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.View;

import com.welderio.valrato.R;

import java.net.InetSocketAddress;
import java.net.Socket;

// Probes every host of the local /24 Wi-Fi subnet for an open SMB port (445).
public class SubnetScanTask extends AsyncTask
{
    public final ItemEditDialog owner;
    public int localIp;
    public String subnetPrefix;
    public int lastOctet;

    public SubnetScanTask(ItemEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public Object doInBackground(Object[] params)
    {
        for(int i = 1; i <= 255 && !owner.scanCancelled; ++i)
        {
            if(i == lastOctet)
                continue;

            String host = subnetPrefix + i;
            boolean isReachable = false;

            try
            {
                Socket socket = new Socket();
                // The connect timeout is 100 ms per address, so if no address answers, a full
                // sweep of 254 addresses takes about 25 seconds. Any failure, such as a timeout or
                // a refused connection, leaves isReachable false.
                socket.connect(new InetSocketAddress(host, 445), 100);
                isReachable = socket.isConnected();
                socket.close();
            }
            catch (Exception e) {
            }

            // The progress values are packed as [reachable, octet, address], and onProgressUpdate
            // reads them by index.
            publishProgress(isReachable, i, host);
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        owner.scanStatus.setVisibility(View.GONE);
        owner.scanProgress.setVisibility(View.GONE);

        // If any hosts were found, the scan panel stays open so one can be picked.
        if (owner.foundHosts.size() <= 0)
        {
            if (localIp == 0)
            {
                ItemEditDialog.setScanning(owner, false);
                owner.activity.showResToast(R.string.error_wifi_not_connected);
            }
            else
            {
                ItemEditDialog.setScanning(owner, false);
                owner.scanStatus.setText("can not found.");
            }
        }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();

        owner.scanCancelled = false;

        WifiManager wifiManager = (WifiManager) owner.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        localIp = wifiInfo.getIpAddress();
        // the address is stored with the first octet in the lowest byte
        subnetPrefix = String.format("%d.%d.%d.",
                localIp & 0xff,
                (localIp >> 8) & 0xff,
                (localIp >> 16) & 0xff
        );

        lastOctet = localIp >> 24 & 0xff;
        // A zero address means Wi-Fi reports no address. The cancel flag is set so doInBackground
        // probes nothing, and onPostExecute shows the not-connected message.
        if(localIp == 0)
            owner.scanCancelled = true;
    }

    @Override
    public void onProgressUpdate(Object[] progress)
    {
        super.onProgressUpdate(progress);

        if(((Boolean) progress[0]).booleanValue())
        {
            owner.foundHosts.add((String) progress[2]);
            owner.hostAdapter.notifyItemInserted(owner.foundHosts.size()-1);
        }

        owner.scanProgress.setProgress(((Integer) progress[1]).intValue());
    }
}
