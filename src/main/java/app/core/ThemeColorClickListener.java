/*
 * Moves the theme screen's red, green and blue seek bars to a preset when a reset or color button
 * is tapped. Each matching case sets all three bars, and any other view id leaves them unchanged.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.ThemeActivity;

    public class ThemeColorClickListener implements View.OnClickListener {
        public final ThemeActivity activity;

        public ThemeColorClickListener(ThemeActivity outer) {
            activity = outer;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The background reset is black, 0 on each channel.
                case R.id.theme_bg_reset:
                    activity.redSeekBar.setProgress(0);
                    activity.greenSeekBar.setProgress(0);
                    activity.blueSeekBar.setProgress(0);
                    break;
                // The font reset is mid gray: 0x88, which is 136, on each channel.
                case R.id.theme_font_reset:
                    activity.redSeekBar.setProgress(0x88);
                    activity.greenSeekBar.setProgress(0x88);
                    activity.blueSeekBar.setProgress(0x88);
                    break;
                // The pointer reset is white: 0xFF, which is 255, on each channel.
                case R.id.theme_pointer_reset:
                    activity.redSeekBar.setProgress(0xFF);
                    activity.greenSeekBar.setProgress(0xFF);
                    activity.blueSeekBar.setProgress(0xFF);
                    break;
                // In decimal, brown is red 185, green 122 and blue 87, written in hex here while
                // pink and purple below use decimal.
                case R.id.theme_brown:
                    activity.redSeekBar.setProgress(0xB9);
                    activity.greenSeekBar.setProgress(0x7A);
                    activity.blueSeekBar.setProgress(0x57);
                    break;
                case R.id.theme_pink:
                    activity.redSeekBar.setProgress(255);
                    activity.greenSeekBar.setProgress(174);
                    activity.blueSeekBar.setProgress(201);
                    break;
                case R.id.theme_purple:
                    activity.redSeekBar.setProgress(122);
                    activity.greenSeekBar.setProgress(146);
                    activity.blueSeekBar.setProgress(190);
                    break;
                default:
                    break;
            }
        }
    }
