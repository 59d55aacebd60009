/*
 * Lets the user turn an app lock on or off and set its four-digit password, kept in the private
 * file lock.txt as one flag character followed by the password. onCreate loads the file into
 * lockEnabled and savedPassword, then clicks the matching on or off button so that its listener
 * styles both buttons and sets lockOnSelected. onBackPressed compares the screen state with the
 * loaded values and writes the file only when something changed.
 */
package com.welderio.valrato;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LockSettingActivity extends BaseActivity
{
	public TextView onButton;
	public TextView offButton;

	public EditText passwordInput;

	/**
	 * lockEnabled holds the value loaded from lock.txt, while lockOnSelected follows the button
	 * currently chosen; the two are compared when leaving.
	 */
	public boolean lockEnabled = false;
	public boolean lockOnSelected = false;

	/**
	 * Used as the password when lock.txt is missing or unreadable.
	 */
	public String savedPassword = "0000";

	@Override
	public void onBackPressed()
	{
		String curPassword = passwordInput.getText().toString();
		boolean enabled = lockOnSelected;

		// Leaving with nothing changed skips validation, so an untouched screen always closes.
		if (lockEnabled != enabled || !savedPassword.equals(curPassword))
		{
			boolean save = false;
			try
			{
				String password = curPassword;
				// Only a four-character input is saved; any other length shows the error toast and
				// save stays false.
				if (password.length() != 4)
				{
					showResToastFor(R.string.message_lock_password_error, Toast.LENGTH_SHORT);
				}
				else
				{
					// Called only for its NumberFormatException, which sends non-numeric input to
					// the error toast below.
					Integer.parseInt(password);

					// Example: lock on with password 1234 writes 11234.
					String value = enabled ? "1" : "0";
					value = value + password.toString();

					// Mode 0 is MODE_PRIVATE, which replaces any earlier contents.
					FileOutputStream lockFileOutStream = openFileOutput("lock.txt", 0);
					lockFileOutStream.write(value.getBytes());
					lockFileOutStream.close();

					save = true;
				}
			}
			catch (FileNotFoundException e) { e.printStackTrace(); }
			catch (IOException e) { e.printStackTrace(); }
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				showResToastFor(R.string.message_lock_password_error, Toast.LENGTH_SHORT);
			}
			catch (Exception e) { e.printStackTrace(); }

			// Stay on the screen until the changed setting has been saved
			if (!save) return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setting);

		setTitle(R.string.menu_lock_settings);

		onButton = findViewById(R.id.lock_setting_on);
		onButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onButton.setTextColor(Color.parseColor("#FFFFFF"));
				onButton.setBackgroundColor(Color.TRANSPARENT);
				offButton.setTextColor(Color.parseColor("#11FFFFFF"));
				offButton.setBackgroundColor(Color.parseColor("#232323"));
				lockOnSelected =  true;
			}
		});

		offButton = findViewById(R.id.lock_setting_off);
		offButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				offButton.setTextColor(Color.parseColor("#FFFFFF"));
				offButton.setBackgroundColor(Color.TRANSPARENT);
				onButton.setTextColor(Color.parseColor("#11FFFFFF"));
				onButton.setBackgroundColor(Color.parseColor("#232323"));
				lockOnSelected = false;
			}
		});

		passwordInput = findViewById(R.id.lock_setting_password);

		try
		{
			FileInputStream input = openFileInput("lock.txt");
			InputStreamReader inputReader = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(inputReader);


			String line = reader.readLine();
			reader.close();

			// Format: one lock flag character followed by the 4-digit password
			if (line != null && line.length() == 5 && Integer.parseInt(line) >= 0)
			{
				// The whole line must parse as a non-negative int, so a non-numeric or negative
				// line leaves the defaults; e.g. 01234 gives lock off with password 1234.
				String lock = line.substring(0, 1);
				String password = line.substring(1);

				lockEnabled = lock.equals("1");
				savedPassword = password;
			}
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		catch (NumberFormatException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }

		// The assignment copies lockEnabled into lockOnSelected before branching, and performClick
		// then runs the matching listener to style the buttons.
		if (lockOnSelected = lockEnabled) onButton.performClick();
		else offButton.performClick();

		passwordInput.setText(savedPassword);
		// With all text selected, typing replaces the shown password at once.
		passwordInput.selectAll();
	}
}
