/*
 * Sends the files named in the launching intent to a Bluetooth device the user picks from a
 * discovery list. onCreate reads the file names and base path and fills two lists. It registers a
 * receiver that adds each device found, then either asks to enable Bluetooth or starts a scan.
 * startScan arms two delayed handler messages: one retries discovery every ten seconds while
 * nothing is found, the other stops scanning after thirty. Tapping a device starts a SendThread,
 * which writes a header and the file contents over an RFCOMM socket and reports progress and its
 * result to the UI thread only through handler messages, while the active and running flags keep
 * those messages from reaching a destroyed activity.
 */
package com.welderio.valrato;

import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppUtils;
import app.core.BluetoothSendCancelListener;
import app.core.BluetoothSendDialogListener;
import app.core.CancelFinishListener;
import app.core.FinishClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

public class BluetoothSendActivity extends BaseActivity
{
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 256;
	/**
	 * Handler message codes: progress, complete and fail come from SendThread, while
	 * MSG_DIALOG_CANCEL and MSG_START_DISCOVERY are posted with a delay by startScan to stop or
	 * repeat discovery.
	 */
	private static final int MSG_PROGRESS_FILE_ITEM = 0x1001;
	private static final int MSG_TRANSFER_COMPLETE = 0x1002;
	private static final int MSG_TRANSFER_FAIL = 0x1003;
	private static final int MSG_DIALOG_CANCEL = 0x1000;
	private static final int MSG_START_DISCOVERY = 0x1004;
	public BluetoothAdapter bluetoothAdapter = null;
	public boolean receiverRegistered = false;
	/**
	 * Kept index-aligned with deviceAdapter: the receiver appends to both and startScan clears
	 * both, so a list position picks the matching device.
	 */
	public ArrayList<BluetoothDevice> devices = null;
	public ArrayAdapter<String> deviceAdapter = null;
	public FileAdapter fileAdapter = null;
	public String[] files;
	/**
	 * Each file name is appended directly to this string, so it has to end with a separator for
	 * new File(path + name) to resolve.
	 */
	public String path;
	/**
	 * Cleared in onDestroy; the handler drops every message once it is false, and
	 * showTransferResult checks it as well.
	 */
	public boolean active = true;
	public AlertDialog dialog = null;
	/**
	 * One entry per file in the same order as files, so SendThread indexes both with the same i;
	 * the sender thread writes sent while the adapter reads it on the UI thread.
	 */
	public Vector<FileItem> fileItems = new Vector<FileItem>();
	public SendThread sendThread = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bluetooth_send);
		
		Intent intent = getIntent();
		files = intent.getStringArrayExtra("FILES");
		path = intent.getStringExtra("PATH");
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter the activity closes at once, since every later step uses it.
		if(bluetoothAdapter == null)
		{
			finish();
			return;
		}
		devices = new ArrayList<BluetoothDevice>();
		deviceAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,new ArrayList<String>());
		ListView deviceList = (ListView)findViewById(R.id.deviceList);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// Ignores a position that has no matching device.
				if(devices.size() > position)
				{
					BluetoothDevice bd = devices.get(position);
					// Hides the selection panel and shows progress before the transfer thread
					// starts.
					findViewById(R.id.progressPanel).setVisibility(View.VISIBLE);
					findViewById(R.id.panel).setVisibility(View.GONE);
					sendThread = new SendThread(bd);
					sendThread.start();
				}
			}
		});

		for(int i = 0; i < files.length; i++)
		{
			FileItem item = new FileItem();
			item.name = files[i];
			// The size is read here for the size column; a missing file has length 0 and shows as
			// 0B.
			File srcFile = new File(path + item.name);
			item.size = srcFile.length();
			item.sent = 0;
			fileItems.add(item);
		}
		fileAdapter = new FileAdapter(this);
		ListView fileList = (ListView)findViewById(R.id.fileList);
		fileList.setAdapter(fileAdapter);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// receiverRegistered lets onDestroy unregister only when this registration happened.
		registerReceiver(discoveryReceiver,filter);
		receiverRegistered = true;

		// When Bluetooth is off, the scan waits for the enable request: onActivityResult starts it
		// on RESULT_OK and finishes the activity otherwise.
		if(bluetoothAdapter.isEnabled() == false)
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent,REQUEST_ENABLE_BT);
		}
		else
		{
			startScan();
		}
		
		Button scanButton = (Button)findViewById(R.id.scanButton);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startScan();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		switch(requestCode)
		{
		case REQUEST_ENABLE_BT:
			if(resultCode == RESULT_OK)
				startScan();
			else
				finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back shows a confirmation instead of finishing; the dialog is kept in a field so
		// showTransferResult can cancel it if a result arrives while it is open.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_title);
		builder.setMessage(R.string.confirm_cancel);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.cancel,new BluetoothSendCancelListener(this));
		builder.setNegativeButton(R.string.no,new BluetoothSendDialogListener(this));
		dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onDestroy()
	{
		if(receiverRegistered)
		{
			unregisterReceiver(discoveryReceiver);
			receiverRegistered = false;
		}
		if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
		{
			bluetoothAdapter.cancelDiscovery();
		}
		// Clearing running stops the thread from posting progress or result messages, and active =
		// false makes the handler drop any that are already queued.
		if(sendThread != null)
		{
			sendThread.running = false;
		}
		active = false;
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		// 8194 is the request code startScan passes for the location permission; a grant retries
		// the scan, while a denial or an empty result closes the activity.
		if(requestCode == 8194)
		{
			cancelToast();
			if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				startScan();
			else
				finish();
		}
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	public final void startScan()
	{
		// Discovery needs the fine location permission; when it is missing a toast is shown, and
		// the scan is retried from onRequestPermissionsResult once request 8194 is granted.
		if(!AppUtils.requestMissingPermissions(this, new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION},8194))
		{
			showResToastFor(R.string.error_permission,Toast.LENGTH_LONG);
			return;
		}
		devices.clear();
		deviceAdapter.clear();
		findViewById(R.id.scanProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.scanButton).setVisibility(View.GONE);
		bluetoothAdapter.startDiscovery();
		// At 10 s discovery restarts if nothing has been found; at 30 s scanning stops and the
		// scan button comes back.
		handler.sendEmptyMessageDelayed(MSG_START_DISCOVERY,10000);
		handler.sendEmptyMessageDelayed(MSG_DIALOG_CANCEL,30000);
	}
	
	/**
	 * sent counts bytes written so far: 0 means not started, and 1 is set as a started marker
	 * before the first read.
	 */
	public class FileItem {
		public String name;
		public long size;
		public long sent;
	}

	/**
	 * getItem and getItemId return placeholders, so rows are identified only by position in
	 * fileItems.
	 */
	public class FileAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;

		public FileAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			public TextView nameView;
			public TextView sizeView;
			public TextView progressView;
		}

		@Override
		public int getCount() {
			return fileItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.file_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.size);
				holder.progressView = (TextView) convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// A position past the list returns the row view unchanged.
			if (fileItems.size() <= position)
				return convertView;
			FileItem item = fileItems.get(position);
			holder.nameView.setText(item.name);
			long size = item.size;
			String sizeStr = "0";
			// Example: 1536 bytes is at least 1024 but below 1048576, so 1536 / 1024 = 1.5 gives
			// 1.50KB; 2097152 bytes gives 2.00MB.
			if (size < 1024)
				sizeStr = String.format("%dB", size);
			else if (size < 1024 * 1024)
				sizeStr = String.format("%4.2fKB", (1.0f * size) / 1024);
			else
				sizeStr = String.format("%4.2fMB", (1.0f * size) / (1024 * 1024));
			holder.sizeView.setText("(" + sizeStr + ")");
			// sent 0 shows nothing; sent equal to size, or an empty file, shows 100%; otherwise
			// 250 of 1000 bytes gives 25, capped at 100.
			if (item.sent == 0)
				holder.progressView.setText("");
			else if (item.size == item.sent || item.size == 0)
				holder.progressView.setText("100%");
			else {
				int progress = (int) ((item.sent * 100) / item.size);
				if (progress >= 100)
					progress = 100;
				holder.progressView.setText("" + progress + "%");
			}
			return convertView;
		}
	}
	
	public class SendThread extends Thread {
		public final BluetoothSocket socket;
		/**
		 * running false stops every handler post from this thread; cancelled true ends the read
		 * loop in sendFile, leaving the file short so it counts as failed.
		 */
		public boolean running = true;
		public boolean cancelled = false;

		public SendThread(BluetoothDevice device) {
			// If socket creation throws, socket stays null and run reports a failure instead.
			BluetoothSocket tmp = null;
			UUID uuid = UUID.fromString("80801101-0000-1000-8000-00805F9B34FB");
			try
			{
				tmp = device.createRfcommSocketToServiceRecord(uuid);
			}
			catch(IOException e)
			{
			}
			socket = tmp;
		}

		@Override
		public void run() {
			// Discovery is stopped before connecting.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			boolean success = true;
			if (socket == null) {
				if(running)
					handler.sendEmptyMessage(MSG_TRANSFER_FAIL);
				return;
			}
			try {
				// connect blocks until it connects or fails; on failure the socket is closed and
				// one fail message is posted.
				socket.connect();
			} catch (IOException connectException) {
				try {
					socket.close();
				} catch (IOException closeException) {
				}
				if(running)
					handler.sendEmptyMessage(MSG_TRANSFER_FAIL);
				return;
			}
			try
			{
				OutputStream outputStream = socket.getOutputStream();
				BufferedOutputStream bous = new BufferedOutputStream(outputStream);
				// 파일 개수, 각 파일 이름의 길이와 이름을 보낸 뒤 파일 내용을 차례로 보낸다.
				int count = files.length;
				// intToBytes writes each int as 4 big-endian bytes, so with two files the stream
				// begins 00 00 00 02.
				bous.write(intToBytes(count));
				for (int i = 0; i < count; i++) {
					String name = files[i];
					// getBytes uses the platform default charset, so the length prefix counts
					// encoded bytes, not characters.
					byte[] nameBytes = name.getBytes();
					bous.write(intToBytes(nameBytes.length));
					bous.write(nameBytes);
				}
				int sdkVersion = Build.VERSION.SDK_INT;
				// One 500 KB buffer is shared by every sendFile call.
				byte[] buffer = new byte[1024 * 500];
				for (int i = 0; i < count; i++) {
					String name = path + files[i];
					// Stops at the first file that fails, so the files after it are not sent.
					if (sendFile(bous,name,buffer,fileItems.get(i)) == false) {
						success = false;
						break;
					}
				}
				bous.close();
				outputStream.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				try {
					socket.close();
				} catch (IOException closeException) {
				}
			}
			// Exactly one result message is posted, and none if onDestroy already cleared running.
			if (running) {
				if (success)
					handler.sendEmptyMessage(MSG_TRANSFER_COMPLETE);
				else
					handler.sendEmptyMessage(MSG_TRANSFER_FAIL);
			}
		}

		/**
		 * Writes the 8-byte size and then the content, and returns true only when the bytes read
		 * equal the size taken at the start; a missing file, an I/O error, a cancel or a file that
		 * changed size all give false.
		 */
		public final boolean sendFile(BufferedOutputStream bous,String path,byte[] buffer,FileItem item) {
			File file = new File(path);
			if (file.exists() == false)
				return false;
			long fileSize = file.length();
			long sentSize = 0;
			int lastProgress = -1;
			if(running)
			{
				// Marks the row as started so getView shows a percentage instead of a blank, e.g.
				// 0% for a 1000-byte file.
				item.sent = 1;
				handler.sendEmptyMessage(MSG_PROGRESS_FILE_ITEM);
			}
			FileInputStream fis = null;
			try
			{
				bous.write(toBytes(fileSize));
				fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				for (;;)
				{
					int length = bis.read(buffer);
					// Cancel is checked after each read, so the chunk just read is not written.
					if(cancelled)
						break;
					if (length < 0)
						break;
					sentSize += length;
					bous.write(buffer,0,length);
					bous.flush();
					if(running)
					{
						// Example: a 1,000,000-byte file read as 512,000 then 488,000 bytes gives
						// 51 and then 100, two posts; an empty file never gets here because read
						// returns -1 first.
						int progress = (int)((100 * sentSize) / fileSize);
						if(progress > lastProgress)
						{
							item.sent = sentSize;
							handler.sendEmptyMessage(MSG_PROGRESS_FILE_ITEM);
							lastProgress = progress;
						}
					}
				}
				bis.close();
				fis.close();
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch(IOException e)
					{
					}
				}
			}
			return fileSize == sentSize ? true : false;
		}
	}
	/**
	 * Big-endian, e.g. 300 gives 00 00 01 2C.
	 */
	public final byte[] intToBytes(int value) {
		byte b0 = (byte) ((value >>> 24) & 0xff);
		byte b1 = (byte) ((value >>> 16) & 0xff);
		byte b2 = (byte) ((value >>> 8) & 0xff);
		byte b3 = (byte) ((value & 0xff));
		byte[] bytes = new byte[] { b0, b1, b2, b3 };
		return bytes;
	}

	/**
	 * Fills from the last byte backwards, which gives big-endian order: 300 gives six zero bytes
	 * followed by 01 2C.
	 */
	public final byte[] toBytes(long value) {
		byte[] bytes = new byte[8];
		for ( int i = 0 ; i < 8 ; i++ ) {
			bytes[ 7 - i ] = 0;
			bytes[ 7 - i ] = ( byte ) ( value % 256 );
			value >>= 8;
		}
		return bytes;
	}
	
	public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				deviceAdapter.add("" + device.getName());
				devices.add(device);
				deviceAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Cancels the back confirmation if it is open, then shows the result dialog, whose confirm
	 * button and cancel both go to listeners given the activity.
	 */
	public static void showTransferResult(BluetoothSendActivity activity,boolean success)
	{
		if(activity.active)
		{
			if(activity.dialog != null)
			{
				activity.dialog.cancel();
				activity.dialog = null;
			}
			int resId = success ? R.string.transfer_success : R.string.transfer_fail;
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_title);
			builder.setMessage(resId);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.confirm, new FinishClickListener(activity));
			builder.setOnCancelListener(new CancelFinishListener(activity));
			builder.create().show();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and the sender thread never touches views directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (active == false)
				return;
			switch (msg.what) {
			case MSG_PROGRESS_FILE_ITEM:
				fileAdapter.notifyDataSetChanged();
				break;
			case MSG_TRANSFER_COMPLETE:
				showTransferResult(BluetoothSendActivity.this,true);
				break;
			case MSG_TRANSFER_FAIL:
				showTransferResult(BluetoothSendActivity.this,false);
				break;
			case MSG_START_DISCOVERY:
				// Retries only while nothing has been found, so the chain ends once a device
				// appears.
				if(devices.size() <= 0 && bluetoothAdapter != null)
				{
					if(bluetoothAdapter.isDiscovering())
						bluetoothAdapter.cancelDiscovery();
					bluetoothAdapter.startDiscovery();
					// 발견된 장치가 없으면 검색을 다시 시작하고 10초 후에 다시 확인한다.
					sendEmptyMessageDelayed(MSG_START_DISCOVERY,10000); 
				}
				break;
			case MSG_DIALOG_CANCEL:
				{
					// This is the 30 s stop: it removes any pending retry, ends discovery and
					// brings back the scan button.
					removeMessages(MSG_START_DISCOVERY);
					if(bluetoothAdapter.isDiscovering())
					{
						bluetoothAdapter.cancelDiscovery();
					}
					findViewById(R.id.scanProgress).setVisibility(View.GONE);
					findViewById(R.id.scanButton).setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}
