/*
 * Receives one or more files over a Bluetooth RFCOMM connection and lists them with progress.
 * onCreate asks for discoverability and starts a ServerThread, which accepts a single connection,
 * closes its listener and hands the socket to a ReceiveThread. That thread parses a header of file
 * count and names, then writes each file's content under savePath, posting messages that the
 * handler turns into view updates on the main thread. The threads and the UI share the files
 * vector, the ReceivedFile records and the active, connected and cancelled flags; onDestroy clears
 * active and closes both sockets to unblock the threads.
 */
package com.welderio.valrato;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.BluetoothCancelListener;
import app.core.BluetoothOkListener;
import app.core.BluetoothRecvCloseListener;
import app.core.BluetoothRecvNoOpListener;
import app.core.model.FileOps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

public class BluetoothRecvActivity extends BaseActivity {
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Cleared in onDestroy; while false the handler drops every message and showResultDialog does
     * nothing, so no view or dialog is touched after destruction.
     */
    public boolean active = true;
    /**
     * Holds the quit confirmation from onBackPressed so showResultDialog can cancel it before
     * showing the result.
     */
    public AlertDialog dialog = null;
    /**
     * Set when the adapter reported a name in onCreate; if not, the name is filled in again once
     * discoverability is granted.
     */
    public boolean hasAdapterName = false;
    public ServerThread serverThread = null;
    public ReceiveThread receiveThread = null;
    /**
     * Set by ServerThread on accept; keeps the activity open when a later discoverability request
     * is refused.
     */
    public boolean connected = false;
    public String savePath;    //파일이 저장될 경로를 담도록 한다
    public FileListAdapter adapter = null;
    /**
     * Entries are appended on the main thread by message 12289, and the list adapter renders them
     * in that order.
     */
    public Vector<ReceivedFile> files = new Vector<ReceivedFile>();
    /**
     * Number of files announced in the header; reset to 0 when the names array cannot be
     * allocated.
     */
    public int fileCount;
    public String[] fileNames;

    /**
     * Progress record for one file, written by ReceiveThread and read by the list adapter while
     * drawing rows.
     */
    public class ReceivedFile {
        public String name;    //파일명
        public long size;      //파일크기
        public long received;  //받은용량
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for request code 256: on OK discoverability is requested next, otherwise the
        // screen closes.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK) {
                requestDiscoverable();  //활성화의 경우 수신대기 요청
            } else { //비활성화의 경우 Activity 종료
                finish();
            }
            return;
        } else if (requestCode == 257) {   //수신대기 요청에 대한 응답처리
            if (resultCode == 60) {  //수신대기 허용, 결과값은 수신대기 시간
                if (!hasAdapterName) {
                    TextView advTv = (TextView)findViewById(R.id.bt_user_name_field);
                    advTv.setText(getResources().getString(R.string.bt_connect_alias) + " : " + bluetoothAdapter.getName());
                }
                findViewById(R.id.bt_rcv_waiting).setVisibility(View.VISIBLE);
                // Posts the timeout after the same 60 seconds asked for in requestDiscoverable;
                // the handler then swaps the waiting text for the restart button.
                handler.sendEmptyMessageDelayed(8193, 60000L);
                setWaitingView(false);
                // A server thread started in onCreate is reused, so repeated grants from the
                // restart button never open a second listener.
                if (serverThread == null) {
                    serverThread = new ServerThread();
                    serverThread.start();   //서버쓰레드 시작
                }
            } else {    //수신대기 거부, 아직 연결되지 않았으면 Activity 종료
                if (!connected) {
                    finish();
                }
            }
            return;
        }
    }
    /**
     * Asks for 60 seconds of discoverability; the answer arrives in onActivityResult as request
     * code 257, and the restart button calls this again after a timeout.
     */
    public final void requestDiscoverable() {    //수신대기기능 활성화 요청
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
        startActivityForResult(discoverableIntent, 257);    //수신대기상태 진입 요청
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation, and the dialog is kept in the
        // field so a result dialog can replace it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullScreenDialogTheme);
        builder.setMessage(R.string.bt_rcv_quit_msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.stop, new BluetoothRecvCloseListener(this));
        builder.setNegativeButton(R.string.resume, new BluetoothRecvNoOpListener(this));
        dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bluetooth_rcv);

        Intent intent = getIntent();
        // Destination prefix, joined to each received name without a separator, so it must end
        // with one for files to land inside that directory.
        savePath = intent.getStringExtra("PATH");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter nothing can be received, so the screen closes at once.
        if (bluetoothAdapter == null) {
            finish();
            return;
        }

        TextView advTv = (TextView)findViewById(R.id.bt_user_name_field);
        if (bluetoothAdapter.getName() == null) {
            advTv.setText(getResources().getString(R.string.bt_connect_alias) + " : ");
        } else {
            hasAdapterName = true;
            advTv.setText(getResources().getString(R.string.bt_connect_alias) + " : " + bluetoothAdapter.getName());
        }
        Button restartBtn = (Button)findViewById(R.id.restart);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDiscoverable();
            }
        });

        adapter = new FileListAdapter(this);
        ListView flv = (ListView)findViewById(R.id.file_list);
        flv.setAdapter(adapter);

        requestDiscoverable();    //기본은 수신대기기능 활성화 요청
        // The listener starts now only if Bluetooth is already on; otherwise onActivityResult
        // starts it once discoverability is granted.
        if (bluetoothAdapter.isEnabled()) {
            serverThread = new ServerThread();
            serverThread.start();   //서버쓰레드 시작
        }
    }

    @Override
    public void onDestroy() {
        active = false;
        // Closing the server socket makes a blocked accept throw, which ends ServerThread through
        // its catch.
        if (serverThread != null) {
            try {
                BluetoothServerSocket serverSock = serverThread.serverSocket;
                if (serverSock != null) {
                    serverSock.close();
                }
            } catch (IOException e) {}
        }

        if (receiveThread != null) {
            // Setting cancelled stops receiveFile at its next check, and closing the socket makes
            // any blocked read fail, so the thread reports failure.
            receiveThread.cancelled = true;
            BluetoothSocket bts = receiveThread.socket;
            if (bts != null) {
                try {
                    bts.close();
                } catch (IOException e) { e.printStackTrace(); }
            }
        }
        // Drops a pending timeout so it is not handled after destruction.
        handler.removeMessages(8193);
        super.onDestroy();
    }

    /***********************************************************************************************
     * 파일을 송신하는 서버측으로부터의 요청을 수신하기 위한 루틴
     */
    public class ServerThread extends Thread {
        public final BluetoothServerSocket serverSocket;    //서버쪽 연결 소켓을 위한 변수

        public ServerThread() {
            BluetoothServerSocket socket = null;
            try {
                UUID uuid = UUID.fromString("80801101-0000-1000-8000-00805F9B34FB");
                // If creating the listener fails, serverSocket stays null and run returns at once,
                // leaving the waiting screen with no connection.
                socket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("File Send", uuid); //서버소켓 생성
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = socket;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) {serverSocket.close();}
            } catch (IOException e) {}
        }

        public void run() {
            if (serverSocket == null) return;
            try {
                while(true) {
                    // Blocks until a sender connects; closing serverSocket elsewhere makes this
                    // throw and the thread ends silently.
                    BluetoothSocket resultSocket = serverSocket.accept();   //접속요청에 대기한다

                    if (resultSocket != null) { //접속 성공
                        serverSocket.close();   //서버측은 이 하나의 접속만 생각하므로, 서버소켓을 닫는다
                        connected = true;
                        handler.sendEmptyMessage(8194);
                        // The receive thread takes over the connected socket and closes it when
                        // done.
                        receiveThread = new ReceiveThread(resultSocket);
                        receiveThread.start();
                        break;
                    }
                }
            } catch (Exception e) {}
        }
    }
    //------------------------------------------------------------------------------------ ServerThread

    public class ReceiveThread extends Thread {
        public final BluetoothSocket socket;    //연결된 소켓
        /**
         * Written by onDestroy on the main thread and polled by receiveFile.
         */
        public boolean cancelled;  //수신작업의 취소 여부

        public ReceiveThread(BluetoothSocket sock) {
            socket = sock;
            cancelled = false;
        }

        public void run() {
            // 읽기 명령은 요청한 크기보다 적은 데이터만 쌓여 있어도 반환하기 때문에,
            // 읽고자 하는 크기의 데이터가 모두 읽혀질 때까지 반복해서 명령을 실행해야 한다
            boolean success = true;
            try {
                InputStream in = socket.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                byte[] data = new byte[102400];   //수신 데이터를 위한 버퍼

                // Expected stream: a 4-byte big-endian file count, then per file a 4-byte name
                // length and that many name bytes, then per file an 8-byte big-endian size
                // followed by its content.
                if (readFully(bis, data, 4)) {
                    fileCount = readIntFrom(data);
                    try {
                        // A negative count throws NegativeArraySizeException and an oversized one
                        // may throw OutOfMemoryError; both mark failure with zero files, so
                        // nothing more is read.
                        fileNames = new String[fileCount];
                    } catch (NegativeArraySizeException | OutOfMemoryError e) {
                        fileCount = 0;
                        success = false;
                    }
                    for (int i=0; i<fileCount; i++) {   //파일수만큼 반복
                        if (!readFully(bis, data, 4)) { //파일명 길이 읽기
                            success = false;
                            break;
                        }
                        int fnameLen = readIntFrom(data);
                        // The name must fit in the receive buffer, so lengths above 102400 are
                        // rejected before reading.
                        if (fnameLen < 0 || fnameLen > data.length) {
                            success = false;
                            break;
                        }
                        if (!readFully(bis, data, fnameLen)) { //파일명 읽기
                            success = false;
                            break;
                        }
                        // Only the last path component is kept, so a sent name like a/b.txt is
                        // stored as b.txt directly under savePath; bytes are decoded with the
                        // platform default charset.
                        String fname = new File(new String(data, 0, fnameLen)).getName();
                        // Names that reduce to nothing, . or .. do not name a file, so they abort
                        // the whole transfer.
                        if (fname.isEmpty() || fname.equals(".") || fname.equals("..")) {
                            success = false;
                            break;
                        }
                        fileNames[i] = fname;
                    }
                    if (success) {
                        // The result is set to OK once every name has parsed, before any content
                        // arrives.
                        setResult(RESULT_OK);
                        for (int i=0; i<fileCount; i++) {   //파일수만큼 반복
                            // Files are received strictly in header order, and the first failure
                            // stops the rest.
                            if (!receiveFile(bis, data, savePath+fileNames[i])) {
                                success = false;
                                break;
                            }
                        }
                    }
                } else {
                    success = false;
                }
                bis.close();
                in.close();
                socket.close();
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            }

            if (success) {
                handler.sendEmptyMessage(8196);
            } else {
                handler.sendEmptyMessage(8197);
            }
        }

        /**
         * Loops because read may return fewer bytes than asked. Returns false on end of stream, an
         * error, or a size of 0, since a zero-length read returns 0. Example: size 4 delivered as
         * 3 then 1 bytes gives readed 3, then 4, then true.
         */
        public final boolean readFully(BufferedInputStream bis, byte[] data, int size) {
            int cnt;
            int readed = 0;
            while (true) {
                try {
                    cnt = bis.read(data , readed, size-readed); //버퍼에 읽기
                    if (cnt <= 0) {//수신오류
                        return false;
                    }
                    readed += cnt;
                    if (readed == size) {
                        break;
                    }
                } catch (IOException e) {
                    return false;
                }
            }
            return true;
        }

        public final boolean receiveFile(BufferedInputStream bis, byte[] data, final String fname) {
            int cnt;
            File file = new File(fname);
            String fileName = fname;
            // When the target exists, numbered names are tried instead: /d/a.txt becomes
            // /d/a(1).txt, then /d/a(2).txt, up to suffix 9999.
            if (file.exists()) {
                int pos = fileName.lastIndexOf(".");
                // A dot before the last separator belongs to a directory, as in /d/my.dir/readme,
                // so the whole path becomes the base name and no extension is split off.
                if (pos < fileName.lastIndexOf(File.separatorChar)) {
                    pos = -1;
                }
                String baseName = pos < 0 ? fileName : fileName.substring(0, pos);
                String extName = pos < 0 ? "" : fileName.substring(pos);

                //덮어쓰지 않도록.
                int seq = 1;
                while (seq < 10000) {
                    fileName = baseName+ "(" + seq + ")" + extName;
                    file = new File(fileName);
                    if (!file.exists()) {
                        break;
                    }
                    seq++;
                }
            }

            if (!readFully(bis, data, 8)) { //파일크기 읽기
                return false;
            }
            // The 8-byte size arrives right before this file's content, after the name has been
            // chosen.
            long fileLen = readLongFrom(data);
            ReceivedFile rf = new ReceivedFile();
            rf.name = file.getName();
            rf.size = fileLen;
            rf.received = 0;

            rf.received = 0;
            // Posting the record lets the main thread add its row before any progress refresh
            // refers to it.
            Message msg = new Message();
            msg.what = 12289;
            msg.obj = rf;
            handler.sendMessage(msg);

            long readed = 0;
            OutputStream output = null;
            BufferedOutputStream bos = null;
            try {
                // When AppUtils.isLollipop and AppUtils.isUnderRootPath hold and
                // FileOps.loadTreeUri succeeds, the file is written through a DocumentFile URI via
                // the content resolver; otherwise through a plain FileOutputStream.
                if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(fileName)
                        && FileOps.loadTreeUri(BluetoothRecvActivity.this)) {
                    androidx.documentfile.provider.DocumentFile documentFile = FileOps.getDocumentFile(BluetoothRecvActivity.this, new File(fileName), false);
                    output = BluetoothRecvActivity.this.getContentResolver().openOutputStream(documentFile.getUri());
                } else {
                    output = new FileOutputStream(fileName);
                }
                bos = new BufferedOutputStream(output);
                // thr is the last reported whole percent; starting at -1 makes the first chunk
                // report even at 0%, and later chunks report only when the percent rises, so at
                // most 101 updates are posted per file.
                int thr = -1;
                // Full-buffer reads run only while at least 102400 bytes remain, so a read can
                // never take bytes of the next file; a short read just loops again.
                while ((fileLen - readed) >= 102400) {    //앞 조건으로 꽉찬 버퍼만큼은 확실히 있다
                    if (cancelled) {   //취소
                        bos.close();
                        output.close();
                        return false;
                    }

                    cnt = bis.read(data); //버퍼에 읽기
                    if (cnt <= 0) {//수신오류
                        bos.close();
                        output.close();
                        return false;
                    }
                    bos.write(data, 0, cnt);
                    readed += cnt;
                    // Example: 51200 of 204800 bytes gives 51200*100/204800 = 25; the product is
                    // computed as long, so large sizes do not overflow int.
                    int progress = (int)(readed*100/fileLen);
                    if (progress > thr) {
                        rf.received = readed;
                        handler.sendEmptyMessage(8195);
                        thr = progress;
                    }
                }

                // A size of zero or less skips this and the loop above, leaving an empty file, and
                // no division by the size happens.
                if (fileLen > readed) {   //남은 데이터 읽기
                    // The remainder is below 102400, so it fits both the buffer and an int; reads
                    // are capped at sz, so they stop exactly at this file's end.
                    int sz = (int)(fileLen - readed);
                    // Cancellation is checked once here, not before each remainder read.
                    if (cancelled) {   //취소
                        bos.close();
                        output.close();
                        return false;
                    }
                    while(true) {
                        cnt = bis.read(data , 0, sz); //버퍼에 읽기
                        if (cnt <= 0) {//수신오류
                            bos.close();
                            output.close();
                            return false;
                        }
                        bos.write(data, 0, cnt);;
                        readed += cnt;
                        sz -= cnt;
                        int progress = (int)(readed*100/fileLen);
                        if (progress > thr) {
                            rf.received = readed;
                            handler.sendEmptyMessage(8195);
                            thr = progress;
                        }
                        if (sz == 0) { break; }    //다 읽은 경우 종료
                    }
                }

                bos.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Each stream is closed on its own, ignoring its own close error, so one failing
                // close does not skip the other.
                try { if (bos != null) bos.close(); } catch (IOException ce) {}
                try { if (output != null) output.close(); } catch (IOException ce) {}
                return false;
            }
            return true;
        }
    }
    //------------------------------------------------------------------------------------ ReceiveThread

    /***********************************************************************************************
     * 메시지에 따른 UI화면 제어를 위한 핸들러
     */
    public Handler handler = new Handler() {
        // Runs on the main thread, so the view calls here are allowed; every message is dropped
        // once onDestroy clears active.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!active) {
                return;
            }
            // Cases that break go on to the list refresh at the end; the others return without it.
            switch (msg.what) {
            case 8193:  //수신대기 시간 종료
                setWaitingView(true);
                return;
            case 8194:  //접속 성공
                findViewById(R.id.bt_wait_progress).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_file_list_wrap).setVisibility(View.GONE);
                return;
            // Progress values already sit in the shared ReceivedFile records, so only a redraw is
            // needed.
            case 8195:  //진행률 갱신
                break;
            case 12289: //수신 파일 추가
                if (msg.obj != null && msg.obj instanceof ReceivedFile) {
                    files.add((ReceivedFile)msg.obj);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 8196:  //수신 성공
                showResultDialog(BluetoothRecvActivity.this, true);
                return;
            case 8197:  //수신 실패
                showResultDialog(BluetoothRecvActivity.this, false);
                return;
            default:
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /***********************************************************************************************
     * 수신대기 화면 전환
     */
    public final void setWaitingView(boolean timeout) {
        // true hides the waiting text and shows the restart button; false does the reverse.
        if (timeout) {
            findViewById(R.id.bt_rcv_waiting).setVisibility(View.INVISIBLE);
            findViewById(R.id.restart).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bt_rcv_waiting).setVisibility(View.VISIBLE);
            findViewById(R.id.restart).setVisibility(View.GONE);
        }
    }

    /**
     * Big-endian: each byte is masked to 0..255 and shifted in from the right. Example: bytes 00
     * 00 00 00 00 00 01 00 give 256.
     */
    public final long readLongFrom(byte[] data) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) + (data[i] & 0xff);
        }
        return value;
    }

    /**
     * Big-endian int from the first four bytes; the masks strip the sign extension of negative
     * bytes. Example: 00 00 01 02 gives 258, and FF FF FF FF gives -1.
     */
    public final int readIntFrom(byte[] data) {
        return (data[0] << 24) & 0xFF000000|
                (data[1] << 16) & 0x00FF0000|
                (data[2] << 8)  & 0x0000FF00|
                (data[3])       & 0x000000FF;
    }

    /**
     * Renders the files vector by position; getItem and getItemId return fixed placeholders, so
     * nothing should rely on them.
     */
    public class FileListAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public FileListAdapter(Context ctx){
            inflater = LayoutInflater.from(ctx);
        }

        @Override public int getCount() {
            return files.size();
        }
        @Override public Object getItem(int i) {
            return null;
        }
        @Override public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (convertView == null) {
                // UI 생성
                v = inflater.inflate(R.layout.item_bt_recv, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.name);
                holder.sizeView = (TextView) v.findViewById(R.id.size);
                holder.progressView = (TextView) v.findViewById(R.id.progress);
                v.setTag(holder);
            } else {
                //UI재사용
                holder = (ViewHolder)v.getTag();
            }
            // A position beyond the current vector size returns the view without filling it.
            if (files.size() <= position) {
                return v;
            }
            ReceivedFile file = files.get(position);
            holder.nameView.setText(file.name);
            String fsize;
            // Example: 500 shows 500B, 1536 shows 1.50KB, and 3145728 shows 3.00MB.
            if (file.size < 1024) {
                fsize = String.format("%dB", file.size);
            } else if (file.size < (1024*1024)) {
                fsize = String.format("%4.2fKB", (float)file.size/1024);
            } else {
                fsize = String.format("%4.2fMB", (float)file.size/(1024*1024));
            }
            holder.sizeView.setText("(" + fsize + ")");
            // Example: 2048 of 4096 received shows 50%, and a finished file shows 100%.
            if (file.received == 0) {
                holder.progressView.setText("0%");
            } else if (file.size == file.received) {
                holder.progressView.setText("100%");
            } else {
                int percent = (int)(file.received * 100 / file.size);
                if (percent >= 100) {  //마지막 99%에서 넘어가는 경우 100%
                    percent = 100;
                }
                holder.progressView.setText(percent + "%");
            }

            return v;
        }

        /**
         * Caches the three text views in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder
        {
            public TextView nameView;
            public TextView sizeView;
            public TextView progressView;
        }
    }

    /**
     * Does nothing once active is false; otherwise cancels any open dialog, such as the quit
     * confirmation, so only the result dialog remains.
     */
    public static void showResultDialog(final BluetoothRecvActivity activity, boolean success) {
        if (!activity.active) {
            return;
        }
        if (activity.dialog != null) {
            activity.dialog.cancel();
            activity.dialog = null;
        }
        int errorMsg;
        if (success) {
            errorMsg = R.string.bt_rcv_success;
        } else {
            errorMsg = R.string.bt_rcv_fail;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setMessage(errorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new BluetoothOkListener(activity));
        builder.setOnCancelListener(new BluetoothCancelListener(activity));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
