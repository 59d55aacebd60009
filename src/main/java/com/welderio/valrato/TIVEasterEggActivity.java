/*
 * Shows a screen of hidden options and stores each one in the private "easter_egg"
 * SharedPreferences file, and the static readers let other code query those options without
 * opening the screen. onCreate loads each stored value into a field, sets the matching checkbox or
 * seek bar from it, and attaches a listener that writes later changes straight back. The
 * checkboxes save on every toggle through saveOption. The seek bar updates its label live and
 * saves only when the drag ends. The defaults passed to getBoolean and getInt here must match
 * those in the static readers, or the screen and the rest of the app would disagree about an unset
 * option.
 */
package com.welderio.valrato;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TIVEasterEggActivity extends AppCompatActivity {
    /**
     * Copies of the stored options, filled in onCreate. The initial values match the preference
     * defaults, so selectLastReadFile is the only flag that starts true.
     */
    public boolean hidePageBar = false;
    public boolean selectLastReadFile = true;
    public boolean fakeKorea = false;
    public boolean showRecentDelButton = false;
    public boolean softKeyHide = false;
    public boolean spenSupport = false;
    /**
     * Raw seek bar progress, not the ratio. The ratio is 1 + progress / 10, so the default of 1
     * means 1.1.
     */
    public int imageSplitRate = 1;

    /**
     * Assigned at the end of onCreate. The seek bar listener writes to it, so it must be set
     * before the user can drag.
     */
    public TextView rateLabel;
    /**
     * Format string with one slot, which receives the ratio as text.
     */
    public String rateFormat;

    public static boolean isFakeKorea(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        return pref.getBoolean("FAKE_KOREA", false);
    }

    public static boolean isHidePageBar(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        return pref.getBoolean("HIDING_PAGE_BAR_IN_TEXTVIEWER", false);
    }

    /**
     * Converts the stored progress into a ratio. A stored 5 gives 1.0 + 0.5 = 1.5, and an unset
     * value uses 1, giving 1.1. Dividing by 10.0f is float division, so each step of progress adds
     * a tenth.
     */
    public static float getImageSplitRate(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        int splitRate = pref.getInt("IMAGE_SPLIT_RATE", 1 );
        return 1.0f + (splitRate / 10.0f);
    }

    public static boolean isRecentListDelButtonVisible(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        return pref.getBoolean("RECENT_LIST_DEL_BUTTON_VISIBLE", false);
    }

    public static boolean isSpenSupport(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        return pref.getBoolean("SPEN_SUPPORT", false);
    }

    /**
     * Unlike the other flags, this one defaults to true when nothing has been stored.
     */
    public static boolean isSelectLastReadFile(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        return pref.getBoolean("SELECT_LAST_READ_FILE", true);
    }

    public static boolean isSoftKeyHide(Context context){
        SharedPreferences pref = context.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        return pref.getBoolean("SOFT_KEY_HIDE", false);
    }

    /**
     * Click handler for a row layout that wraps a checkbox and its label. It flips the first
     * CheckBox child it finds, and setChecked then fires that box's listener, which saves the
     * option. A view that is not a LinearLayout throws a ClassCastException, which is caught and
     * printed, so the click has no effect.
     */
    public void onClickCheckBox(View view){

        try{
            LinearLayout checkboxTextLayout = (LinearLayout)view;
            for (int i=0; i<checkboxTextLayout.getChildCount(); i++){
                View c = checkboxTextLayout.getChildAt(i);
                if (c instanceof CheckBox){
                    CheckBox checkBox = (CheckBox)c;
                    checkBox.setChecked(!checkBox.isChecked());
                    break;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easter_egg);

        rateFormat = getString(R.string.easteregg_split_rate_format);

        SharedPreferences pref = getSharedPreferences("easter_egg", Context.MODE_PRIVATE);

        hidePageBar = pref.getBoolean("HIDING_PAGE_BAR_IN_TEXTVIEWER", false);
        selectLastReadFile = pref.getBoolean("SELECT_LAST_READ_FILE", true);
        fakeKorea = pref.getBoolean("FAKE_KOREA", false );
        showRecentDelButton = pref.getBoolean("RECENT_LIST_DEL_BUTTON_VISIBLE", false);
        softKeyHide = pref.getBoolean("SOFT_KEY_HIDE", false);
        spenSupport = pref.getBoolean("SPEN_SUPPORT", false);
        imageSplitRate = pref.getInt( "IMAGE_SPLIT_RATE", 1 );

        CheckBox cbx1 = (CheckBox)findViewById(R.id.easteregg_page_bar_hide_checkbox);
        cbx1.setChecked(hidePageBar);
        // Each checkbox is set from the stored value before its listener is attached, so this
        // initial setChecked does not trigger a save. Later toggles write their key at once.
        cbx1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOption(TIVEasterEggActivity.this, "HIDING_PAGE_BAR_IN_TEXTVIEWER", isChecked);
            }
        });

        CheckBox cbx2 = (CheckBox)findViewById(R.id.easteregg_last_file_checkbox);
        cbx2.setChecked(selectLastReadFile);
        cbx2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOption(TIVEasterEggActivity.this, "SELECT_LAST_READ_FILE", isChecked);
            }
        });

        CheckBox cbx3 = (CheckBox)findViewById(R.id.easteregg_fake_korea);
        cbx3.setChecked(fakeKorea);
        cbx3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOption(TIVEasterEggActivity.this, "FAKE_KOREA", isChecked);
            }
        });

        CheckBox cbx4 = (CheckBox)findViewById(R.id.easteregg_recent_list_delete_check);
        cbx4.setChecked(showRecentDelButton);
        cbx4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOption(TIVEasterEggActivity.this, "RECENT_LIST_DEL_BUTTON_VISIBLE", isChecked);
            }
        });

        CheckBox cbx5 = (CheckBox)findViewById(R.id.easteregg_soft_key_hide);
        cbx5.setChecked(softKeyHide);
        cbx5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOption(TIVEasterEggActivity.this, "SOFT_KEY_HIDE", isChecked);
            }
        });

        CheckBox cbx6 = ( CheckBox)findViewById(R.id.easteregg_spen_enable);
        cbx6.setChecked(spenSupport);
        cbx6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOption(TIVEasterEggActivity.this, "SPEN_SUPPORT", isChecked);
            }
        });

        SeekBar seekBar = (SeekBar)findViewById(R.id.easteregg_seek_bar);

        // Progress is set before the listener is attached, so no callback runs while rateLabel is
        // still null.
        seekBar.setProgress(imageSplitRate);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the field and the label follow the drag. Storage is written in
                // onStopTrackingTouch, so intermediate positions are never saved.
                imageSplitRate = progress;
                float rate = 1.0f + (progress / 10.0f);
                rateLabel.setText(String.format(rateFormat, ""+rate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the last progress seen once the finger lifts. commit writes synchronously
                // on the UI thread.
                SharedPreferences pref = getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("IMAGE_SPLIT_RATE", imageSplitRate);
                editor.commit();
            }
        });

        rateLabel = (TextView)findViewById(R.id.easteregg_split_rate_label);
        // Shows the loaded ratio immediately, using the same 1 + rate / 10 formula as
        // getImageSplitRate.
        rateLabel.setText(String.format(rateFormat, ""+ (1.0f + (imageSplitRate / 10.0f))));
    }

    /**
     * Writes one boolean under key in the same preference file the static readers use. instance
     * only supplies the Context.
     */
    public static void saveOption(TIVEasterEggActivity instance, String key, boolean value){
        SharedPreferences pref = instance.getSharedPreferences("easter_egg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
