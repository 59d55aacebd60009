/*
 * Receives files over a Bluetooth RFCOMM connection and shows their progress in a dialog-styled
 * screen. onCreate asks for the device to become discoverable. onActivityResult then starts an
 * AcceptThread, which takes one incoming connection, closes its server socket and hands the socket
 * to a ReceiveThread. That thread reads a big-endian count, the file names, and then each file's
 * size and bytes, writing them under savePath. Both worker threads reach the UI only by posting
 * messages to handler, which owns the files list shown by FileListAdapter and opens the result
 * dialog; onDestroy clears active and closes the sockets so blocked reads end.
 */
package com.welderio.valrato;

import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;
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

import app.core.CommonDialogCancelListener;
import app.core.DialogCancelListener;
import app.core.DialogFinishListener;
import app.core.EmptyDialogListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.Vector;

public class CommonDialogActivity
    extends BaseActivity
{
  /**
   * Null when the device has no Bluetooth, in which case onCreate finishes before anything else
   * uses it.
   */
  public BluetoothAdapter     bluetoothAdapter = null;
  /**
   * Filled by ReceiveThread from the stream header: fileCount first, then one name per slot, each
   * appended to savePath.
   */
  public String[]             fileNames;
  public int                  fileCount;
  /**
   * Taken from the "PATH" extra; file names are appended to it by plain concatenation, so it is
   * expected to end with a separator.
   */
  public String               savePath;
  /**
   * Cleared in onDestroy so late messages from the worker threads no longer touch the views or
   * open dialogs.
   */
  public boolean              active = true;
  /**
   * Holds the back-press confirmation so showResultDialog can cancel it before showing the result.
   */
  public AlertDialog                    dialog = null;
  /**
   * True once the adapter name has been shown; otherwise the name is filled in after
   * discoverability is granted.
   */
  public boolean              nameKnown = false;
  public AcceptThread         acceptThread = null;
  public ReceiveThread        receiveThread = null;
  /**
   * Set by AcceptThread after a connection, so a refused discoverable request does not close the
   * screen mid-transfer.
   */
  public boolean              connected = false;
  /**
   * Message codes posted to handler by the worker threads and by the discoverable timer.
   */
  private final static int    MESSAGE_REQUEST_TIMEOUT = 0x2001;
  private final static int    MESSAGE_ACCEPTED = 0x2002;
  private final static int    MESSAGE_FILE_LIST_CHANGED = 0x2003;
  private final static int    MESSAGE_RECEIVE_OK = 0x2004;
  private final static int    MESSAGE_RECEIVE_FAILED = 0x2005;
  public FileListAdapter      listAdapter = null;
  /**
   * Grown only on the handler's thread, where FileItem objects arriving in messages are added.
   */
  public Vector<FileItem>     files = new Vector<FileItem>();

  /**
   * Progress record for one incoming file; ReceiveThread updates received and the adapter reads it
   * when the list redraws.
   */
  public class FileItem
  {
    public String  name;
    public long    size;
    public long    received;
  }

  public class FileListAdapter
    extends BaseAdapter
  {
    public LayoutInflater inflater;

    public FileListAdapter( Context context )
    {
      inflater = LayoutInflater.from( context );
    }

    @Override
    public int getCount()
    {
      return files.size();
    }

    /**
     * Rows are built straight from files by position, so no item object or id is exposed.
     */
    @Override
    public Object getItem( int position )
    {
      return null;
    }

    @Override
    public long getItemId( int position )
    {
      return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
      ViewHolder    holder;

      // Reuses a recycled row when one is given, keeping its looked-up views in a ViewHolder tag
      // so findViewById runs only when a row is first inflated.
      if ( convertView == null )
      {
        convertView = inflater.inflate( R.layout.filelistitem, null );
        holder = new ViewHolder();
        holder.nameView = (TextView)convertView.findViewById( R.id.listitem_name );
        holder.sizeView = (TextView)convertView.findViewById( R.id.listitem_size );
        holder.percentView = (TextView)convertView.findViewById( R.id.listitem_percent );
        convertView.setTag( holder );
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }

      // A position beyond the list leaves the row's previous contents unchanged.
      if ( files.size() > position )
      {
        FileItem  item = files.get( position );
        float     f;

        // file name
        holder.nameView.setText( item.name );

        String s;
        long l = item.size;

        // Picks the unit by magnitude: 500 prints as "500B", and 1536 is under 1048576, so it
        // prints as 1536/1024 = "1.50KB".
        if ( l < 1024 )
          s = String.format( "%dB", l );
        else if ( l < 1048576 )
        {
          f = (float)l / 1024.0f;
          s = String.format( "%4.2fKB", f );
        }
        else
        {
          f = (float)l / 1048576.0f;
          s = String.format( "%4.2fMB", f );
        }
        holder.sizeView.setText( "(" + s + ")" );

        // received percent
        l = item.received;
        // Zero and complete transfers are handled first, which also keeps an empty file from
        // dividing by zero; otherwise, for example, 512 of 2048 bytes gives 51200/2048 = 25%,
        // capped at 100.
        if ( l == 0 )
          holder.percentView.setText( "0%" );
        else if ( item.size == l )
          holder.percentView.setText( "100%" );
        else
        {
          int percent = (int)( ( l * 100 ) / item.size );
          if ( percent >= 100 )
            percent = 100;
          holder.percentView.setText( percent + "%" );
        }
      }

      return convertView;
    }

    public class ViewHolder
    {
      public TextView  nameView;
      public TextView  sizeView;
      public TextView  percentView;
    }
  }

  /**
   * Created on the activity's thread, so its default looper is the UI thread and every view change
   * happens there.
   */
  public Handler handler = new Handler()
  {
    @Override
    public void handleMessage( Message msg )
    {
      super.handleMessage( msg );

      // Added before the active check, so new items still reach files after onDestroy while all
      // view work below is skipped.
      if ( msg.obj instanceof FileItem )     // a new file, added on this thread
        files.add( (FileItem) msg.obj );

      if ( !active )
        return;

      switch ( msg.what )
      {
      // Posted 60 seconds after discoverability was granted; shows the retry button.
      case MESSAGE_REQUEST_TIMEOUT:     // discoverable period elapsed
        setWaiting( true );
        break;

      case MESSAGE_ACCEPTED:            // connect request accepted
        findViewById( R.id.common_dialog_connected_device ).setVisibility( View.VISIBLE );
        findViewById( R.id.common_dialog_waiting_layout ).setVisibility( View.GONE );
        break;

      case MESSAGE_FILE_LIST_CHANGED:
        listAdapter.notifyDataSetChanged();
        break;

      case MESSAGE_RECEIVE_OK:          // receive ok
        showResultDialog( CommonDialogActivity.this, true );
        break;

      case MESSAGE_RECEIVE_FAILED:      // receive failed
        showResultDialog( CommonDialogActivity.this, false );
        break;
      }
    }
  };

  public final void requestDiscoverable()
  {
    // The system reports a granted request by returning this duration as the result code, which
    // onActivityResult compares against 60; request code 257 selects that branch.
    final int duration = 60;    // 1 min
    Intent intent = new Intent( BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE );
    intent.putExtra( BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration );
    startActivityForResult( intent, 257 );    // discoverable request
  }

  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );

    // Enabling Bluetooth leads straight into the discoverable request, and refusal closes the
    // screen.
    if ( requestCode == 256 )    // enable bluetooth request
    {
      if ( resultCode == RESULT_OK )
      {
        // bluetooth enabled
        requestDiscoverable();
      }
      else
      {
        finish();
      }
    }
    else if ( requestCode == 257 )    // discoverable request
    {
      // Any result code other than the granted 60-second duration counts as a refusal.
      if ( resultCode == 60 )
      {
        // The adapter name can be unknown in onCreate, so it is shown here once discoverability is
        // granted.
        if ( !nameKnown )
        {
          TextView view = (TextView)findViewById( R.id.common_dialog_name );
          view.setText( getResources().getString( R.string.dialog_title_default ) + " : " +
                        bluetoothAdapter.getName() );
        }
        findViewById( R.id.common_dialog_waiting_progress ).setVisibility( View.VISIBLE );
        // Timer matching the 60-second window; it returns the UI to the retry state unless
        // onDestroy removes it first.
        handler.sendEmptyMessageDelayed( MESSAGE_REQUEST_TIMEOUT, 60000 );
        setWaiting( false );

        // onCreate already starts a listener when Bluetooth was enabled, so a new one is made only
        // if none exists; retries reuse the existing one.
        if ( acceptThread == null )
        {
          acceptThread = new AcceptThread();
          acceptThread.start();
        }
      }
      else
      {
        // Once a connection exists, refusing a later request leaves the transfer running.
        if ( !connected )
        {
          finish();
        }
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // Kept in dialog so a result dialog can replace it.
    AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.app_dialog );
    builder.setMessage( R.string.dialog_message_confirm_cancel );
    builder.setCancelable(true);
    builder.setPositiveButton( R.string.dialog_ok, new DialogCancelListener( this ) );
    builder.setNegativeButton( R.string.dialog_cancel, new EmptyDialogListener( this ) );
    dialog = builder.create();
    dialog.show();
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView( R.layout.common_receive_dialog );

    // get save path
    Intent intent = getIntent();
    savePath = intent.getStringExtra( "PATH" );

    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    if ( bluetoothAdapter == null )
    {
      finish();
      return;
    }

    // the adapter name is shown only when it is available
    TextView view = (TextView)findViewById( R.id.common_dialog_name );

    if ( bluetoothAdapter.getName() == null )
      view.setText( getResources().getString( R.string.dialog_title_default ) + " : " );
    else
    {
      // name get
      nameKnown = true;
      view.setText( getResources().getString( R.string.dialog_title_default ) + " : " +
                    bluetoothAdapter.getName() );
    }

    // This button retries: it renews discoverability after the timeout.
    Button cancelButton = (Button)findViewById( R.id.common_receive_dialog_retry_but );
    cancelButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        restartDiscoverable( CommonDialogActivity.this );
      }
    } );

    listAdapter = new FileListAdapter( this );
    ListView listView = (ListView)findViewById( R.id.common_dialog_file_list );
    listView.setAdapter( listAdapter );

    // Requested even when Bluetooth is off; the listener starts here only if the adapter is
    // already enabled, and otherwise from onActivityResult.
    requestDiscoverable();

    if ( bluetoothAdapter.isEnabled() )
    {
      acceptThread = new AcceptThread();
      acceptThread.start();
    }
  }

  @Override
  public void onDestroy()
  {
    // Set first so messages still queued skip their UI work while the threads wind down.
    active = false;

    if ( acceptThread != null )
    {
      try
      {
        // Closing the server socket makes a blocked accept throw, which ends AcceptThread quietly.
        if ( acceptThread.serverSocket != null )
          acceptThread.serverSocket.close();
      }
      catch ( IOException ex )
      {
      }
    }

    if ( receiveThread != null )
    {
      // The flag stops receiveFile between chunks, and closing the socket breaks any read that is
      // already blocked.
      receiveThread.cancelled = true;
      if ( receiveThread.socket != null )
      {
        try
        {
          receiveThread.socket.close();
        }
        catch ( IOException ex )
        {
          ex.printStackTrace();
        }
      }
    }

    // Removes the pending timeout so it cannot fire against a destroyed screen.
    handler.removeMessages( MESSAGE_REQUEST_TIMEOUT );
    super.onDestroy();
  }

  public static void restartDiscoverable( CommonDialogActivity activity )
  {
    activity.requestDiscoverable();
  }

  public static String[] getFileNames( CommonDialogActivity activity )
  {
    return activity.fileNames;
  }

  public static int readIntFrom( CommonDialogActivity activity, byte[] buffer )
  {
    return activity.readInt( buffer );
  }

  public static long readLongFrom( CommonDialogActivity activity, byte[] buffer )
  {
    return activity.readLong( buffer );
  }

  /**
   * Any open confirmation dialog is cancelled first so only the result remains; nothing is shown
   * once the screen is destroyed.
   */
  public static void showResultDialog( CommonDialogActivity activity, boolean ok )
  {
    if ( activity.active )
    {
      if ( activity.dialog != null )
      {
        activity.dialog.cancel();
        activity.dialog = null;
      }

      int message_id;

      if ( ok )
        message_id = R.string.dialog_message_transfer_ok;
      else
        message_id = R.string.dialog_message_transfer_failed;

      AlertDialog.Builder builder = new AlertDialog.Builder( activity, R.style.no_title_dialog );
      builder.setMessage( message_id );
      builder.setCancelable(true);

      builder.setPositiveButton( R.string.dialog_finish, new DialogFinishListener( activity ) );
      builder.setOnCancelListener(new CommonDialogCancelListener( activity ));

      AlertDialog  dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * Listens for a single incoming RFCOMM connection under the fixed service UUID and starts
   * ReceiveThread with it.
   */
  public class AcceptThread
    extends Thread
  {
    public final BluetoothServerSocket serverSocket;

    public AcceptThread()
    {
      BluetoothServerSocket tmp = null;

      // If registration fails, serverSocket stays null and run returns at once, so the screen
      // keeps waiting until its timeout.
      try
      {
        UUID uuid = UUID.fromString( "80801101-0000-1000-8000-00805F9B34FB" );
        tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord( "File Send", uuid );
      }
      catch ( IOException ex )
      {
        ex.printStackTrace();
      }

      serverSocket = tmp;
    }

    public void close()
    {
      try
      {
        if ( serverSocket != null )
          serverSocket.close();
      }
      catch ( IOException ex )
      {
      }
    }

    @Override
    public void run()
    {
      if ( serverSocket == null )
      {
        return;
      }

      try
      {
        BluetoothSocket socket;
        // accept blocks until a client connects or the socket is closed; a null result just
        // retries.
        do
        {
          socket = serverSocket.accept();
        } while ( socket == null );

        // Closing the listener right away limits the session to one connection.
        serverSocket.close();
        connected = true;
        handler.sendEmptyMessage( MESSAGE_ACCEPTED );
        receiveThread = new ReceiveThread( socket );
        receiveThread.start();
      }
      catch ( Exception ex )
      {
      }
    }
  }

  /**
   * Reads the whole transfer from one socket. The stream holds a 4-byte count, then for each file
   * a 4-byte name length and its bytes, then for each file an 8-byte size and its content, with
   * all integers big-endian.
   */
  public class ReceiveThread
    extends Thread
  {
    public final BluetoothSocket socket;
    public boolean               cancelled;

    public ReceiveThread( BluetoothSocket socket )
    {
      this.socket = socket;
      cancelled = false;
    }

    @Override
    public void run()
    {
      boolean ok = false;

      // A one-pass loop: break, or break receive from the inner loops, jumps to the result message
      // with ok still false.
      receive:
      do
      {
        try
        {
          InputStream input = socket.getInputStream();
          BufferedInputStream binput = new BufferedInputStream( input );
          // The 100 KB buffer also bounds a name's length and the chunk size used in receiveFile.
          byte[] buffer = new byte[ 1024 * 100 ];
          if ( !readFully( binput, buffer, 4 ) )
          {
            binput.close();
            input.close();
            socket.close();
            break;
          }

          fileCount = readInt( buffer );
          try
          {
            // A negative count, or one too big to allocate, ends the transfer instead of throwing
            // out of run.
            fileNames = new String[ fileCount ];
          }
          catch ( NegativeArraySizeException | OutOfMemoryError e )
          {
            binput.close();
            input.close();
            socket.close();
            break;
          }

          for ( int i = 0; i < fileCount; i++ )
          {
            if ( !readFully( binput, buffer, 4 ) )
            {
              binput.close();
              input.close();
              socket.close();
              break receive;
            }
            int len = readInt( buffer );
            // Rejects a negative length or one larger than the buffer before reading the name
            // bytes.
            if ( len < 0 || len > buffer.length || !readFully( binput, buffer, len ) )
            {
              binput.close();
              input.close();
              socket.close();
              break receive;
            }
            // Bytes are decoded with the platform default charset.
            fileNames[ i ] = new String( buffer, 0, len );
          }

          // Marks the activity result as successful once the header is read, even if a later file
          // fails.
          setResult( RESULT_OK );

          // receive file parts
          for ( int i = 0; i < fileCount; i++ )
          {
            // Each target path is checked against the save folder before writing; the first
            // refused or failed file aborts the rest.
            if ( !isInsideSaveFolder( savePath + fileNames[ i ] ) ||
                 !receiveFile( binput, buffer, savePath + fileNames[ i ] ) )
            {
              binput.close();
              input.close();
              socket.close();
              break receive;
            }
          }

          binput.close();
          input.close();
          socket.close();
          // Set only after every file was received and the streams were closed.
          ok = true;
        }
        catch ( IOException ex )
        {
          ex.printStackTrace();
          break;
        }
      } while ( false );

      if ( ok )
        handler.sendEmptyMessage( MESSAGE_RECEIVE_OK );
      else
        handler.sendEmptyMessage( MESSAGE_RECEIVE_FAILED );
    }

    /**
     * Compares canonical paths, so a name whose ".." segments or symbolic links lead out of the
     * folder is rejected. Appending "x" makes getParentFile return savePath itself when it ends
     * with a separator; for example, savePath "/sd/in/" with name "../a" gives "/sd/a", which
     * lacks the "/sd/in/" prefix.
     */
    private boolean isInsideSaveFolder( String filePath ) throws IOException
    {
      File parent = new File( savePath + "x" ).getParentFile();
      String base = ( parent == null ? new File( "." ) : parent ).getCanonicalPath();
      // The trailing separator stops a sibling such as "/sd/inbox" from matching base "/sd/in".
      if ( !base.endsWith( File.separator ) )
        base = base + File.separator;
      return new File( filePath ).getCanonicalPath().startsWith( base );
    }

    /**
     * Loops until exactly length bytes sit in buffer from index 0. It returns false on end of
     * stream, on error or on a zero-byte read, so a length of 0 also returns false.
     */
    public final boolean readFully( BufferedInputStream input, byte[] buffer, int length )
    {
      int total = 0;
      do
      {
        try
        {
          int read = input.read( buffer, total, length - total );
          if ( read <= 0 )
            return false;     // connection error
          total += read;
          if ( total == length )
            return true;
        }
        catch ( IOException e )
        {
          return false;
        }
      } while ( true );
    }

    public final boolean receiveFile( BufferedInputStream binput, byte[] buffer, String filePath )
    {
      File file;
      // An existing name gets a counter before the extension: "a.txt" becomes "a(1).txt", then
      // "a(2).txt", and so on up to 9999.
      if ( ( file = new File( filePath ) ).exists() )
      {
        // find valid file name
        int pos = filePath.lastIndexOf( "." );
        // A dot inside a folder name is not an extension, so "d.v/f" gets its suffix at the end,
        // as "d.v/f(1)".
        if ( pos < filePath.lastIndexOf( File.separatorChar ) )
          pos = -1;
        if ( pos < 0 )
          pos = filePath.length();
        String name = filePath.substring( 0, pos );
        String ext = filePath.substring( pos );
        String tmp;
        int index = 1;

        do
        {
          tmp = name + "(" + index + ")" + ext;
          file = new File( tmp );
          if ( !file.exists() )
            break;
          index++;
        } while ( index < 10000 );
        filePath = tmp;
      }

      if ( !readFully( binput, buffer, 8 ) )
        return false;
      long fileSize = readLong( buffer );
      int  leftSize;

      FileItem item = new FileItem();
      // The name shown in the list comes from file, so it reflects the renamed target.
      item.name = file.getName();
      item.size = fileSize;
      item.received = 0;

      item.received = 0L;
      // The item travels in the message so the UI thread adds it to files; later updates only
      // change its fields.
      handler.obtainMessage( MESSAGE_FILE_LIST_CHANGED, item ).sendToTarget();

      FileOutputStream output = null;
      BufferedOutputStream boutput = null;
      try
      {
        output = new FileOutputStream( filePath );
        boutput = new BufferedOutputStream( output );
        long lastReceived = 0;
        int  lastPercent = -1;

        // While at least a full buffer's worth remains, a read of up to 102400 bytes cannot run
        // into the next file's data. For example, with 250000 bytes this loop stops once fewer
        // than 102400 remain, and the tail loop below reads the rest.
        while ( fileSize - lastReceived >= 102400 )
        {
          if ( cancelled )
          {
            boutput.close();
            output.close();
            return false;
          }
          int read = binput.read( buffer );
          if ( read <= 0 )
          {
            boutput.close();
            output.close();
            return false;
          }
          boutput.write( buffer, 0, read );
          lastReceived += read;
          int percent = (int)( ( lastReceived * 100 ) / fileSize );
          // Posts an update only when the whole percent grows, at most one message per percent
          // step.
          if ( percent > lastPercent )
          {
            item.received = lastReceived;
            handler.sendEmptyMessage( MESSAGE_FILE_LIST_CHANGED );
            lastPercent = percent;
          }
        }

        // The remainder is below 102400 here, so the int cast holds; reads are capped at it so the
        // stream stays aligned on the next size field.
        leftSize = (int)( fileSize - lastReceived );
        if ( fileSize > lastReceived )
        {
          if ( cancelled )
          {
            boutput.close();
            output.close();
            return false;
          }
          do
          {
            int read = binput.read( buffer, 0, leftSize );
            if ( read <= 0 )
            {
              boutput.close();
              output.close();
              return false;
            }
            boutput.write( buffer, 0, read );
            leftSize -= read;
            lastReceived += read;
            int percent = (int)( lastReceived * 100 / fileSize );
            if ( percent > lastPercent )
            {
              item.received = lastReceived;
              handler.sendEmptyMessage( MESSAGE_FILE_LIST_CHANGED );
              lastPercent = percent;
            }
          } while ( leftSize != 0 );
        }
        boutput.close();
        output.close();
      }
      catch ( IOException ex )
      {
        // A read or write error closes both streams and reports failure, which aborts the whole
        // transfer.
        ex.printStackTrace();
        try { if ( boutput != null ) boutput.close(); } catch ( IOException ce ) {}
        try { if ( output != null ) output.close(); } catch ( IOException ce ) {}
        return false;
      }
      return true;
    }

  }

  /**
   * true shows the retry state after the discoverable window ends; false shows the progress
   * spinner while waiting.
   */
  public final void setWaiting( boolean waiting )
  {
    if ( waiting )
    {
      findViewById( R.id.common_dialog_waiting_progress ).setVisibility( View.INVISIBLE );
      findViewById( R.id.common_receive_dialog_retry_but ).setVisibility( View.VISIBLE );
    }
    else
    {
      findViewById( R.id.common_dialog_waiting_progress ).setVisibility( View.VISIBLE );
      findViewById( R.id.common_receive_dialog_retry_but ).setVisibility( View.GONE );
    }
  }

  /**
   * Big-endian: each byte is shifted in below the earlier ones, so 00 00 00 00 00 00 01 02 gives
   * 258.
   */
  public final long readLong( byte[] buffer )
  {
    long value = 0;

    for ( int i = 0; i < 8; i++ )
    {
      value = ( value << 8 ) + ( buffer[ i ] & 0xff );
    }
    return value;
  }

  /**
   * Big-endian 32-bit value from buffer[0..3]; the masks drop the sign extension of each byte, so
   * 00 00 01 02 gives 258 and FF FF FF FF gives -1.
   */
  public final int readInt( byte[] buffer )
  {
    return ( buffer[ 0 ] << 24 ) & 0xff000000 |
           ( buffer[ 1 ] << 16 ) & 0x00ff0000 |
           ( buffer[ 2 ] << 8  ) & 0x0000ff00 |
           ( buffer[ 3 ]       ) & 0x000000ff;
  }

}
