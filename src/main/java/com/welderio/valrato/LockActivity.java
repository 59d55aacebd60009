/*
 * Shows a four-digit keypad and compares the typed digits with the PASSWORD extra. A match
 * finishes with RESULT_OK. A mismatch shows a toast, blocks input and clears the digits 100 ms
 * later through resetHandler. When a NOTI_URL extra is given, NotiActivity opens on top first, and
 * the URL it returns is stored in the "common" preferences.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class LockActivity extends BaseActivity implements View.OnClickListener
{
	public String password = "";
	public String input = "";
	
	public TextView digitViews[] = new TextView[4];
	
	public boolean inputEnabled = true;
	
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  	super.onActivityResult(requestCode, resultCode, data);	
  	// Request code 4112 matches the launch in onCreate; a cancelled result leaves the stored URL
  	// unchanged.
  	if (requestCode == 4112 && resultCode == RESULT_OK)
  	{
  		String noti = data.getStringExtra("SAVE_NOTI_URL");
  		SharedPreferences pref = getSharedPreferences("common", MODE_PRIVATE);
  		SharedPreferences.Editor edit = pref.edit();
  		edit.putString("NOTI_URL", noti);
  		edit.commit();		
  	}
  }
  
  
  @Override
  public void onClick(View v)
  {    
    if(false == inputEnabled)
    	return;
    
    // The button's label is the key. "BACK" deletes, and any other label is appended as a digit.
    String key = ((Button)v).getText().toString();
        
    if(key.equals("BACK") )
    {      
      if(input.length() > 0)
      {
        // After removing the last character, the new length is the index of the dot to clear. For
        // example, "123" becomes "12" and clears position 2.
        input = input.substring(0, input.length() - 1);
        digitViews[input.length()].setText("");
      }			
    }
    else if(input.length() < 4)
    {            
      input = new StringBuilder().append(input).append(key).toString();      
      // A filled circle marks each entered digit rather than showing the digit itself.
      digitViews[input.length() - 1].setText("\u25CF");
      
      if(input.length() == 4)
      {
        if(password.equals(input))
        {
          setResult(RESULT_OK);
          finish();
        }
        
        else
        {			
          showResToastFor(R.string.msg29, Toast.LENGTH_SHORT);            
          
          // While this is false, every tap, BACK included, is ignored until the handler resets the
          // input.
          inputEnabled = false;
          resetHandler.sendEmptyMessageDelayed(256, 100);
        }
      }
    }
  }
  
  /**
   * Created as a field initializer, so it posts to the thread that builds the activity, and
   * handleMessage can touch the views.
   */
  public Handler resetHandler = new Handler()
  {           
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      
      switch(msg.what)
      {				
        case 256:
          input = "";
          digitViews[0].setText("");
          digitViews[1].setText("");
          digitViews[2].setText("");
          digitViews[3].setText("");              
          inputEnabled = true;
          break;
      }    
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lock);
    
    Intent intent = getIntent();
    // This is the value the four typed characters must equal exactly.
    password = intent.getStringExtra("PASSWORD");
    
    String noti = intent.getStringExtra("NOTI_URL");
    if (noti != null && noti.length() > 0)
    {
    	Intent notiIntent = new Intent(this, NotiActivity.class);
    	notiIntent.putExtra("NOTI_URL", noti);
    	// The notification screen opens above the lock screen, while the keypad below is still set
    	// up.
    	startActivityForResult(notiIntent, 4112);
    }
    
    digitViews[0] = (TextView) findViewById(R.id.digit1);
    digitViews[1] = (TextView) findViewById(R.id.digit2);
    digitViews[2] = (TextView) findViewById(R.id.digit3);
    digitViews[3] = (TextView) findViewById(R.id.digit4);

    Button button;
    button = (Button) findViewById(R.id.button1);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button2);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button3);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button4);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button5);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button6);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button7);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button8);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button9);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.button0);
    button.setOnClickListener(this);
    button = (Button) findViewById(R.id.buttonBack);
    button.setOnClickListener(this);
  }
}
