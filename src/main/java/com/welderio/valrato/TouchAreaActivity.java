/*
 * Lets the user set what each cell of a 4 by 4 tap grid does: 0 for no action, 1 for next page, 2
 * for previous page. onCreate loads the sixteen states and the feature flag from the common
 * preferences, paints each cell, and wires one shared click listener and a checkbox. onPause
 * writes everything back under the same keys. Each cell's array index, view id and preference key
 * all follow row-major order.
 */
package com.welderio.valrato;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Context;

public class TouchAreaActivity extends BaseActivity
{
    /**
     * The index is row * 4 + col, matching the TA_NEW_ keys and the touch_r_c views.
     */
    public int[] touchStates = new int[16];
    public TextView[] touchViews = new TextView[16];
    public boolean usedTouchArea = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_area);

        SharedPreferences prefer = getSharedPreferences("common",  Context.MODE_PRIVATE);
        int idx = 0;
        for (int row = 0; row < 4; row ++) {
            for (int col = 0; col < 4; col ++) {
                // The key appends the row and column digits, so row 2, col 3 gives TA_NEW_23 at
                // index 11. Unset cells default to 1 in the two right columns and 2 in the two
                // left ones.
                touchStates[idx ++] = prefer.getInt("TA_NEW_" + row + col, col >= 2 ? 1 : 2);
            }
        }
        
        usedTouchArea = prefer.getBoolean("USED_TOUCH_AREA", false);
        
        // Each tap cycles the zone through null zone, next page and previous page
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the cell index set in the setup loop below.
                int index = (Integer) v.getTag();
                
                // Steps 0 to 1, 1 to 2, and 2 back to 0; a stored value above 2, such as 5,
                // becomes 6 and wraps to 0 on the first tap.
                touchStates[index] ++;
                if (touchStates[index] > 2)
                    touchStates[index] = 0;
                
                if (touchStates[index] == 1) {
                    touchViews[index].setBackgroundResource(R.drawable.touch1);
                    touchViews[index].setText(R.string.touch_next_page);
                }
                else if (touchStates[index] == 2) {
                    touchViews[index].setBackgroundResource(R.drawable.touch2);
                    touchViews[index].setText(R.string.touch_previous_page);
                }
                else {
                    touchViews[index].setBackgroundResource(R.drawable.touch0);
                    touchViews[index].setText(R.string.touch_null_zone);
                }
            }
        };
        
        // touch_r_c sits at index (r - 1) * 4 + (c - 1); for example, touch_3_2 is at index 9 and
        // is saved as TA_NEW_21.
        touchViews[ 0] = (TextView) findViewById(R.id.touch_1_1);
        touchViews[ 1] = (TextView) findViewById(R.id.touch_1_2);
        touchViews[ 2] = (TextView) findViewById(R.id.touch_1_3);
        touchViews[ 3] = (TextView) findViewById(R.id.touch_1_4);
        touchViews[ 4] = (TextView) findViewById(R.id.touch_2_1);
        touchViews[ 5] = (TextView) findViewById(R.id.touch_2_2);
        touchViews[ 6] = (TextView) findViewById(R.id.touch_2_3);
        touchViews[ 7] = (TextView) findViewById(R.id.touch_2_4);
        touchViews[ 8] = (TextView) findViewById(R.id.touch_3_1);
        touchViews[ 9] = (TextView) findViewById(R.id.touch_3_2);
        touchViews[10] = (TextView) findViewById(R.id.touch_3_3);
        touchViews[11] = (TextView) findViewById(R.id.touch_3_4);
        touchViews[12] = (TextView) findViewById(R.id.touch_4_1);
        touchViews[13] = (TextView) findViewById(R.id.touch_4_2);
        touchViews[14] = (TextView) findViewById(R.id.touch_4_3);
        touchViews[15] = (TextView) findViewById(R.id.touch_4_4);
        
        // Any stored value other than 1 or 2 is shown as a null zone.
        for (int i = 0; i < 16; i ++) {
            if (touchStates[i] == 1) {
                touchViews[i].setBackgroundResource(R.drawable.touch1);
                touchViews[i].setText(R.string.touch_next_page);
            }
            else if (touchStates[i] == 2) {
                touchViews[i].setBackgroundResource(R.drawable.touch2);
                touchViews[i].setText(R.string.touch_previous_page);
            }
            else {
                touchViews[i].setBackgroundResource(R.drawable.touch0);
                touchViews[i].setText(R.string.touch_null_zone);
            }
            touchViews[i].setTag(i);
            touchViews[i].setOnClickListener(onClickListener);
        }
        
        CheckBox chkUse = (CheckBox) findViewById(R.id.sel_mode_use_area);
        chkUse.setChecked(usedTouchArea);
        chkUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The flag is only kept in the field here and reaches preferences in onPause. The
                // toast appears only when the option is turned off.
                usedTouchArea = isChecked;
                if (!usedTouchArea)
                    showResToastFor(R.string.msg_touch_mode_toast, Toast.LENGTH_LONG);
            }
        });
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Saving happens on every pause, with no separate save action, so leaving the screen keeps
        // all changes.
        SharedPreferences prefer = getSharedPreferences("common", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        int idx = 0;
        for (int row = 0; row < 4; row ++) {
            for (int col = 0; col < 4; col ++) {
                String key = "TA_NEW_" + row + col;
                editor.putInt(key, touchStates[idx ++]);
            }
        }
        
        editor.putBoolean("USED_TOUCH_AREA", usedTouchArea);
        // commit writes synchronously on the calling thread.
        editor.commit();
        cancelToast();
    }
}
