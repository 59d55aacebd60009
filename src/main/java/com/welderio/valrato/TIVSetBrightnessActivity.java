/*
 * Lets the user preview screen brightness for this window only, either following the system (auto
 * checkbox) or set from a seek bar whose value is clamped to 20–255. The starting state comes from
 * ReaderSettings.brightness, where -1 means auto. The checkbox listener, the seek bar listener and
 * applyBrightness all update the brightness field and the window's screenBrightness attribute. OK
 * returns RESULT_OK with BRIGHTNESS set to -1 in auto mode or to the chosen level.
 */
package com.welderio.valrato;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.core.ReaderSettings;

import com.welderio.valrato.widget.SafeCheckBox;

public class TIVSetBrightnessActivity extends BaseActivity {
  public int brightness = 1;

  public SeekBar seekBar = null;

  public SafeCheckBox autoCheckBox = null;

  /**
   * This fallback of 20 stays in place when the system setting is missing or reads above 255.
   */
  public int systemBrightness = 20;

  @Override
  public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
    super.onApplyThemeResource(theme, resid, first);
  }

  /**
   * onBackPressed
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Sets up the brightness controls.
   * @param savedInstanceState The saved instance
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.tiv_setbrightness);

    // Read current system brightness.
    try {
      int brightValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
      if (brightValue >= 20 && brightValue <= 255)
        systemBrightness = brightValue;
      else if (brightValue < 20)
        systemBrightness = 20;
    }
    catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }

    // Set seekbar.
    seekBar = (SeekBar)findViewById(R.id.seek);
    // A maximum of 255 matches the 0–255 range of the system brightness setting.
    seekBar.setMax(255);

    // Auto check box.
    autoCheckBox = (SafeCheckBox) findViewById(R.id.check);
    autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The bar is disabled before setProgress, so its own listener ignores the change and does
        // not call applyBrightness; a screenBrightness of -1 hands control back to the system.
        seekBar.setEnabled(!isChecked);
        if(isChecked) {
          brightness = systemBrightness;

          seekBar.setProgress(brightness);
          Window window = TIVSetBrightnessActivity.this.getWindow();
          LayoutParams attributes = TIVSetBrightnessActivity.this.getWindow().getAttributes();
          attributes.screenBrightness = -1f;
          window.setAttributes(attributes);
        }
        else
          applyBrightness(TIVSetBrightnessActivity.this, seekBar.getProgress());
      }
    });

    // Sets brightness.
    int chkBright = ReaderSettings.brightness;
    if(chkBright == -1) {
      brightness = systemBrightness;

      autoCheckBox.setChecked(true);
      seekBar.setEnabled(false);
      seekBar.setProgress(brightness);
    }
    else {
      if(chkBright <= 20)
        chkBright = 20;
      brightness = (chkBright > 255) ? 255 : chkBright;

      seekBar.setProgress(brightness);
      Window window = getWindow();
      LayoutParams attributes = getWindow().getAttributes();
      // A stored level of 128 gives 128 / 255, about 0.50 window brightness.
      attributes.screenBrightness = (float)brightness / 255f;
      window.setAttributes(attributes);
    }

    // The listener is attached after the initial setProgress calls, so the starting value is not
    // applied twice.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar.isEnabled() == false)
          return;
        applyBrightness(TIVSetBrightnessActivity.this, i);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // Confirm button.
    Button button = (Button)findViewById(R.id.ok_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        if (autoCheckBox.isChecked())
          intent.putExtra("BRIGHTNESS", -1);
        else
          intent.putExtra("BRIGHTNESS", brightness);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
  }

  /**
   * Brightness change
   *
   * @param activity TIVSetBrightnessActivity
   * @param value Brightness
   */
  public static void applyBrightness(TIVSetBrightnessActivity activity, int value) {
    // The floor of 20 keeps the window from going fully dark; a value of 5 becomes 20, about 0.078
    // brightness.
    if (value < 20)
      value = 20;
    activity.brightness = (value > 255) ? 255 : value;

    Window window = activity.getWindow();
    LayoutParams attributes = activity.getWindow().getAttributes();
    attributes.screenBrightness = (float)activity.brightness / 255f;
    window.setAttributes(attributes);
  }
}
