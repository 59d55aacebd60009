/*
 * Lets the user pick one of ten reader themes, or long-press one to edit its image, colours,
 * transparency and margins. The theme list comes from ThemeInfo and the chosen index from default
 * preferences, and each of the ten slots is a ThemeSlot bound to one ThemeInfo. Editing works on
 * currentTheme, a copy of the chosen entry, which the edit panel, the margin dialog, the colour
 * picker and the background ThemeImageTask decodes all read or write. Pressing back in edit mode
 * copies the copy back only when a field differs, and marks the list dirty. Leaving by a tap on a
 * slot, or by back in select mode, calls saveSelectedTheme, which writes the list if dirty and
 * then stores the index.
 */
package com.welderio.valrato;


import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.LoadingDialog;
import app.core.ReaderSettings;
import app.core.ThemeApplyListener;
import app.core.ThemeColorClickListener;
import app.core.ThemeColorConfirmListener;
import app.core.ThemeConfirmListener;
import app.core.ThemeDialogClickListener;
import app.core.ThemeSeekBarListener;
import app.core.ThemeColorSeekBarListener;

import java.io.File;
import java.io.IOException;
import android.widget.Toast;

/**
 * The activity itself is the click and long-click listener for every slot button: a tap selects
 * the slot and closes, a long press opens the editor on it.
 */
public class ThemeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Select shows the slot grid (selectedView); Edit hides it and shows editPanel bound to
     * currentTheme.
     */
    public enum Mode { Select, Edit }

    /**
     * The four id tables are parallel: position i in each names a part of slot i, so all must keep
     * ten entries to match the ten slots built in onCreate.
     */
    public static int[] slotButtonIds = { R.id.slot_button_1, R.id.slot_button_2, R.id.slot_button_3, R.id.slot_button_4, R.id.slot_button_5, R.id.slot_button_6, R.id.slot_button_7, R.id.slot_button_8, R.id.slot_button_9, R.id.slot_button_10 };
    public static int[] slotBackgroundIds = { R.id.slot_background_1, R.id.slot_background_2, R.id.slot_background_3, R.id.slot_background_4, R.id.slot_background_5, R.id.slot_background_6, R.id.slot_background_7, R.id.slot_background_8, R.id.slot_background_9, R.id.slot_background_10 };
    public static int[] slotImageIds = { R.id.slot_image_1, R.id.slot_image_2, R.id.slot_image_3, R.id.slot_image_4, R.id.slot_image_5, R.id.slot_image_6, R.id.slot_image_7, R.id.slot_image_8, R.id.slot_image_9, R.id.slot_image_10 };
    public static int[] slotTextIds = { R.id.slot_text_1, R.id.slot_text_2, R.id.slot_text_3, R.id.slot_text_4, R.id.slot_text_5, R.id.slot_text_6, R.id.slot_text_7, R.id.slot_text_8, R.id.slot_text_9, R.id.slot_text_10 };

    /**
     * Built in onCreate; slot i always shows themes[i].
     */
    public ThemeSlot[] slots;
    /**
     * Kept within 0..9 by onCreate and the click handlers; it indexes both slots and themes.
     */
    public int selectedIndex = 0;
    public ThemeInfo[] themes;
    /**
     * Dirty flag for the theme list: set when no index was stored yet or when an edit changed a
     * theme; saveSelectedTheme writes the list only while it is true.
     */
    public boolean updateJson = false;
    public Mode mode = Mode.Select;
    public View selectedView;
    public View editPanel;
    public ThemeImageView imagePreview;
    public TextView chooseImageButton;
    public TextView backgroundColorLabel;
    public TextView textColorLabel;
    public TextView sizeLabel;
    public CheckBox keepAspectCheck;
    public SeekBar alphaSeekBar;
    public Button clearImageButton;
    public boolean hasImage;
    /**
     * Working copy made by bindTheme; null until the first long press, and the edit-panel controls
     * that use it stay hidden until bindTheme shows the panel.
     */
    public ThemeInfo currentTheme = null;
    /**
     * Index as read from preferences on first creation, which may be -1, carried across recreation
     * through the saved state.
     */
    public int originalIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);

        selectedView = findViewById(R.id.selected_view);
        editPanel = findViewById(R.id.edit_panel);
        // Start in select mode: the grid is visible and the editor is hidden.
        selectedView.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);

        imagePreview = (ThemeImageView) findViewById(R.id.image_preview);
        chooseImageButton = (TextView) findViewById(R.id.choose_image_button);
        backgroundColorLabel = (TextView) findViewById(R.id.background_color_label);
        textColorLabel = (TextView) findViewById(R.id.text_color_label);
        sizeLabel = (TextView) findViewById(R.id.size_label);
        keepAspectCheck = (CheckBox) findViewById(R.id.keep_aspect_check);
        alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seek_bar);
        clearImageButton = (Button) findViewById(R.id.clear_image_button);
        // Transparency is edited as a percentage from 0 to 100.
        alphaSeekBar.setMax(100);

        // The preview sample uses the reader's current font settings and the stored theme's
        // margins, so it looks as text would in the reader.
        imagePreview.setUseSystemFont(ReaderSettings.isSystemFontUsed(this));
        imagePreview.updateFontMetrics(ReaderSettings.getFontSizePx(this), ReaderSettings.getRowHeightRatio(this));
        imagePreview.setString(getResources().getString(R.string.theme_test_string));
        ThemeInfo info = ReaderSettings.getThemeFromPreferences(this);
        imagePreview.setTextOffset(info.marginTop, info.marginBottom, info.marginLeft, info.marginRight);

        // One shared listener serves the five edit-panel controls and dispatches on the view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.choose_image_button: {
                        // Request code 256 ties the gallery result to onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 256);
                        break;
                    }
                    case R.id.clear_image_button: {
                        // Clearing only changes the working copy; the entry in themes keeps its
                        // path until back is pressed in edit mode.
                        imagePreview.setImageBitmap(null);
                        setUnderlinedText(chooseImageButton, getResources().getString(R.string.theme_set_no_image));
                        clearImageButton.setVisibility(View.GONE);
                        currentTheme.imagePath = "";
                        break;
                    }
                    case R.id.background_color_label: {
                        // Target 0 edits the background colour and 1 the text colour;
                        // showColorPicker reads the matching field of currentTheme.
                        showColorPicker(ThemeActivity.this, 0);
                        break;
                    }
                    case R.id.text_color_label: {
                        showColorPicker(ThemeActivity.this, 1);
                        break;
                    }
                    case R.id.size_label: {
                        // The margin dialog and its views are built once and reused; later opens
                        // only reload the values.
                        if(sizeDialog == null) {
                            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view2 = inflator.inflate(R.layout.dialog_theme_size,null);

                            // The X, Y, width and height bars carry the top, bottom, left and
                            // right margins in that order, as the progress values set below show.
                            offsetXSeekBar = (SeekBar) view2.findViewById(R.id.SeekBarX);
                            offsetYSeekBar = (SeekBar) view2.findViewById(R.id.SeekBarY);
                            widthSeekBar = (SeekBar) view2.findViewById(R.id.WidthSeekBar);
                            heightSeekBar = (SeekBar) view2.findViewById(R.id.HeightSeekBar);
                            offsetXValue = (TextView) view2.findViewById(R.id.offset_xvalue);
                            offsetYValue = (TextView) view2.findViewById(R.id.offset_yvalue);
                            widthValue = (TextView) view2.findViewById(R.id.width_value);
                            heightValue = (TextView) view2.findViewById(R.id.height_value);

                            // Each margin bar spans 0 to 200 pixels.
                            offsetXSeekBar.setMax(200);
                            offsetYSeekBar.setMax(200);
                            widthSeekBar.setMax(200);
                            heightSeekBar.setMax(200);

                            Resources resources = getResources();

                            // Prefixes for the value texts under the bars, cached with the dialog.
                            offsetXLabel = resources.getString(R.string.up) + " : ";
                            offsetYLabel = resources.getString(R.string.down) + " : ";
                            widthLabel = resources.getString(R.string.left) + " : ";
                            heightLabel = resources.getString(R.string.right) + " : ";

                            ThemeSeekBarListener listener = new ThemeSeekBarListener(ThemeActivity.this);
                            offsetXSeekBar.setOnSeekBarChangeListener(listener);
                            offsetYSeekBar.setOnSeekBarChangeListener(listener);
                            widthSeekBar.setOnSeekBarChangeListener(listener);
                            heightSeekBar.setOnSeekBarChangeListener(listener);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ThemeActivity.this).setTitle(R.string.pref_set_margin);
                            builder.setView(view2);
                            // Set goes to ThemeConfirmListener and cancel to ThemeApplyListener;
                            // both are given the activity.
                            builder.setPositiveButton(R.string.button_set, new ThemeConfirmListener(ThemeActivity.this));
                            builder.setNegativeButton(R.string.cancel, new ThemeApplyListener(ThemeActivity.this));
                            sizeDialog = builder.create();
                        }

                        // Every open reloads the bars from currentTheme, so positions left by an
                        // earlier cancelled open are replaced.
                        offsetXSeekBar.setProgress(currentTheme.marginTop);
                        offsetYSeekBar.setProgress(currentTheme.marginBottom);
                        widthSeekBar.setProgress(currentTheme.marginLeft);
                        heightSeekBar.setProgress(currentTheme.marginRight);

                        // For example a top margin of 12 shows the localized up word followed by "
                        // : 12 pixel".
                        offsetXValue.setText(offsetXLabel + currentTheme.marginTop+" pixel");
                        offsetYValue.setText(offsetYLabel + currentTheme.marginBottom+" pixel");
                        widthValue.setText(widthLabel + currentTheme.marginLeft+" pixel");
                        heightValue.setText(heightLabel + currentTheme.marginRight+" pixel");
                        sizeDialog.show();
                        break;
                    }
                }
            }
        };
        chooseImageButton.setOnClickListener(clickListener);
        backgroundColorLabel.setOnClickListener(clickListener);
        textColorLabel.setOnClickListener(clickListener);
        sizeLabel.setOnClickListener(clickListener);
        clearImageButton.setOnClickListener(clickListener);

        keepAspectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
                // CENTER_CROP keeps the image's aspect ratio by cropping; FIT_XY stretches it to
                // fill the view.
                currentTheme.rateFixed = newValue;
                imagePreview.setScaleType(currentTheme.rateFixed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
            }
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only drags by the user change the theme; the setProgress call in bindTheme
                // arrives with fromUser false and is ignored.
                if(fromUser == false) {
                    return;
                }

                // Clamp to the 0..100 range set by setMax.
                if(value < 0) {
                    value = 0;
                }
                else if(value > 100) {
                    value = 100;
                }

                currentTheme.transparency = value;
                Drawable image = imagePreview.getDrawable();
                if(image != null) {
                    // Transparency maps inversely to alpha: 100% gives 0 and 50% gives (int)(50 *
                    // 2.55) = 127, then the result is clamped to 0..255.
                    int alpha = (int)((100 - currentTheme.transparency) * 2.55);
                    if(alpha < 0) {
                        alpha = 0;
                    }
                    else if(alpha > 255) {
                        alpha = 255;
                    }
                    image.setAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // First creation loads from storage; a recreation restores the in-memory list so edits not
        // yet written survive.
        if(savedInstanceState == null) {
            themes = ThemeInfo.getThemeList(this);
            // -1 means no index is stored: fall back to slot 0 and mark the list dirty so it is
            // written on exit. An index of 10 or more also falls back to 0, without marking.
            selectedIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_set_theme_index", -1);
            originalIndex = selectedIndex;

            if (selectedIndex < 0) {
                selectedIndex = 0;
                updateJson = true;
            }
            else if (selectedIndex >= 10) {
                selectedIndex = 0;
            }
        }
        else {
            updateJson = savedInstanceState.getBoolean("UPDATE_JSON");
            originalIndex = savedInstanceState.getInt("ORIGINAL_INDEX");
            selectedIndex = savedInstanceState.getInt("SELECT_INDEX");
            // The bundle hands back Parcelable[], so each element is cast into a new ThemeInfo
            // array.
            Parcelable[] arr = savedInstanceState.getParcelableArray("INFO_ARRAY");
            themes = new ThemeInfo[arr.length];
            for(int ii=0;ii<arr.length;ii++) {
                themes[ii] = (ThemeInfo)arr[ii];
            }
        }

        // Ten slots bind the first ten themes, so the list must hold at least ten entries.
        slots = new ThemeSlot[10];
        for(int ii=0; ii<10; ++ii) {
            slots[ii] = new ThemeSlot(this, ii, themes[ii], this, this);
        }
        // Highlight the current slot.
        slots[selectedIndex].button.setSelected(true);

        // When recreated while editing, reopen the editor; currentTheme is not saved, so bindTheme
        // rebuilds it from the stored entry.
        if(savedInstanceState != null) {
            boolean isEdit = savedInstanceState.getBoolean("EDIT_MODE");
            if(isEdit) {
                mode = Mode.Edit;
                bindTheme(themes[selectedIndex]);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only the gallery request, with a successful result and returned data, is handled.
        if(requestCode == 256 && resultCode == RESULT_OK && returnedIntent != null) {
            Uri selectedImage = returnedIntent.getData();

            // The picked content URI is resolved to a file path through the MediaStore DATA
            // column, because ThemeInfo stores a path that ThemeImageTask decodes with
            // BitmapFactory.decodeFile.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = cursor.getString(columnIndex);

                    // A null or empty path, or one whose file does not exist, leaves the theme
                    // unchanged.
                    if(imagePath != null && !imagePath.isEmpty()) {
                        hasImage = false;
                        File file = new File(imagePath);
                        if(file.exists()) {
                            hasImage = true;
                        }

                        if(hasImage == false) {
                            // Close here because the early return skips the close at the end.
                            cursor.close();
                            return;
                        }

                        currentTheme.imagePath = imagePath;
                        // Sample size 1 decodes at full size; showProgress true shows a loading
                        // dialog and reveals the clear button once the bitmap arrives.
                        new ThemeImageTask(this, imagePreview, currentTheme, 1, true).execute(null, null, null);
                        setUnderlinedText(chooseImageButton, currentTheme.imagePath);
                    }
                }
            }
            catch(Exception e) {
            }

            // Reached after a normal pass and after a caught exception, so the cursor is closed on
            // both paths.
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode back leaves the editor rather than the activity.
        if(mode == Mode.Edit) {
            mode = Mode.Select;

            // A field-by-field compare decides whether the list must be written; title and
            // imagePath are compared with equals, so currentTheme must have both non-null here.
            boolean isEqual = (currentTheme.title.equals(themes[selectedIndex].title) &&
                    currentTheme.imagePath.equals(themes[selectedIndex].imagePath) &&
                    currentTheme.backColor == themes[selectedIndex].backColor &&
                    currentTheme.textColor == themes[selectedIndex].textColor &&
                    currentTheme.transparency == themes[selectedIndex].transparency &&
                    currentTheme.indexBookmark == themes[selectedIndex].indexBookmark &&
                    currentTheme.rateFixed == themes[selectedIndex].rateFixed &&
                    currentTheme.marginTop == themes[selectedIndex].marginTop &&
                    currentTheme.marginLeft == themes[selectedIndex].marginLeft &&
                    currentTheme.marginRight == themes[selectedIndex].marginRight &&
                    currentTheme.marginBottom == themes[selectedIndex].marginBottom);
            if(isEqual == false) {
                updateJson = true;
                // The entry is updated in place rather than replaced, then the slot rebinds to
                // redraw its colours, title and image.
                themes[selectedIndex].copyFrom(currentTheme);
            }
            slots[selectedIndex].bind(themes[selectedIndex]);

            selectedView.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.GONE);
            return;
        }

        // In select mode back saves before closing, so the current selection is stored just as
        // when a slot is tapped.
        saveSelectedTheme();
        super.onBackPressed();
    }

    /**
     * Writes the list only when dirty. If that write fails it shows a toast and returns before
     * ReaderSettings.currentTheme and the stored index change; otherwise the chosen entry becomes
     * the current theme and its index is stored.
     */
    public final void saveSelectedTheme() {
        boolean bResult = true;
        if(updateJson) {
            bResult = ThemeInfo.saveThemeList(this, themes);
        }
        if (bResult == false) {
            showTextToastFor("Error [Can't save the file.]", Toast.LENGTH_SHORT);
            return;
        }

        ReaderSettings.currentTheme = themes[selectedIndex];

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("pref_set_theme_index", selectedIndex);
        // commit writes synchronously, so the index is stored before a following finish() closes
        // the activity.
        ed.commit();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the mode, the dirty flag, both indexes and the whole list for onCreate to restore;
        // currentTheme itself is not stored.
        if(outState != null) {
            try {
                outState.putBoolean("EDIT_MODE", mode == Mode.Edit);
                outState.putBoolean("UPDATE_JSON", updateJson);
                outState.putInt("ORIGINAL_INDEX", originalIndex);
                outState.putInt("SELECT_INDEX", selectedIndex);
                // Stored as a Parcelable array, which onCreate casts back to ThemeInfo.
                outState.putParcelableArray("INFO_ARRAY", themes);
            }
            catch(Exception e) {
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds one slot's button, background, image and title to a ThemeInfo. loadedPath remembers
     * which file already fills the ImageView, so rebinding the same path only refreshes scale and
     * alpha instead of decoding again.
     */
    public class ThemeSlot {
        public Context context;
        public TextView title;
        public ImageView image;
        public View background;
        public View button;
        public String loadedPath = "";
        public ThemeInfo info;
        public int index;

        /**
         * Looks up the slot's views through the id tables at position index, so index must be
         * 0..9; the listeners are attached before the first bind.
         */
        public ThemeSlot(AppCompatActivity context, int index, ThemeInfo info, View.OnClickListener listener, View.OnLongClickListener longListener) {
            this.index = index;
            this.context = context;

            button = context.findViewById(slotButtonIds[index]);
            button.setOnClickListener(listener);
            button.setOnLongClickListener(longListener);
            background = context.findViewById(slotBackgroundIds[index]);
            image = (ImageView)context.findViewById(slotImageIds[index]);
            title = (TextView) context.findViewById(slotTextIds[index]);

            bind(info);
        }

        public void bind(ThemeInfo info) {
            this.info = info;
            background.setBackgroundColor(this.info.backColor);
            title.setText(this.info.title);
            title.setTextColor(this.info.textColor);

            // No path clears the image and resets loadedPath, so a later path always triggers a
            // decode.
            if (this.info.imagePath == null  || this.info.imagePath.isEmpty() == true) {
                image.setImageBitmap(null);
                loadedPath = "";
            }
            else {
                // Same file already shown: reuse the drawable and only reapply scale type and
                // alpha.
                if (loadedPath.equals(this.info.imagePath)) {
                    image.setScaleType(this.info.rateFixed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
                    // A negative transparency leaves the drawable's current alpha untouched.
                    if(this.info.transparency >= 0) {
                        int alpha = (int) ((100 - this.info.transparency) * 2.55);
                        if(alpha < 0) {
                            alpha = 0;
                        } else if(alpha > 255) {
                            alpha = 255;
                        }
                        Drawable drawable = image.getDrawable();
                        if(drawable != null) {
                            drawable.setAlpha(alpha);
                        }
                    }
                }
                else {
                    // loadedPath is set as soon as the decode starts and only when the file
                    // exists; a missing file keeps the old image and path.
                    File file = new File(this.info.imagePath);
                    if(file.exists()) {
                        loadedPath = this.info.imagePath;
                        // Sample size 2 halves width and height for the small thumbnail, with no
                        // progress dialog.
                        new ThemeImageTask(this.context, image, this.info, 2, false).execute(null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Finds the tapped button's slot by searching slotButtonIds; an unmatched id falls back to
     * slot 0. The tap selects that slot, saves and closes the activity.
     */
    @Override
    public void onClick(View view) {
        int index = 0;
        int id = view.getId();
        for(int ii=0;ii<slotButtonIds.length;ii++) {
            if(id == slotButtonIds[ii]) {
                index = ii;
                break;
            }
        }

        // Move the highlight only when the selection actually changes.
        if(selectedIndex != index) {
            slots[selectedIndex].button.setSelected(false);
            selectedIndex = index;
            slots[selectedIndex].button.setSelected(true);
        }

        saveSelectedTheme();

        finish();
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Same lookup as onClick, then opens the editor on that slot; returning true consumes the
        // long press, so no click follows it.
        int index = 0;
        int id = view.getId();
        for(int ii=0;ii<slotButtonIds.length;ii++) {
            if(id == slotButtonIds[ii]) {
                index = ii;
                break;
            }
        }

        if(selectedIndex != index) {
            slots[selectedIndex].button.setSelected(false);
        }
        selectedIndex = index;
        slots[selectedIndex].button.setSelected(true);

        mode = Mode.Edit;
        bindTheme(themes[selectedIndex]);

        return true;
    }

    /**
     * Switches to the edit panel and fills every control from a fresh copy of info, so edits never
     * touch themes until onBackPressed copies them back.
     */
    public final void bindTheme(ThemeInfo info) {
        Resources res = getResources();

        selectedView.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);

        currentTheme = new ThemeInfo();
        currentTheme.copyFrom(info);

        hasImage = false;
        // hasImage is true only for a non-empty path whose file exists.
        if(currentTheme.imagePath != null && currentTheme.imagePath.isEmpty() == false) {
            File file = new File(currentTheme.imagePath);
            if(file.exists()) {
                hasImage = true;
            }
        }

        if(hasImage == true) {
            // Decodes at full size without a progress dialog; the preview fills in when
            // onPostExecute runs.
            new ThemeImageTask(this, imagePreview, currentTheme, 1, false).execute(null, null, null);

            setUnderlinedText(chooseImageButton, currentTheme.imagePath);
            clearImageButton.setVisibility(View.VISIBLE);
        }
        else {
            imagePreview.setImageBitmap(null);

            setUnderlinedText(chooseImageButton, res.getString(R.string.theme_set_no_image));
            clearImageButton.setVisibility(View.GONE);
        }

        keepAspectCheck.setChecked(currentTheme.rateFixed);
        imagePreview.setScaleType(currentTheme.rateFixed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);

        // The decode above finishes after this method returns, so this adjusts whatever drawable
        // the preview already holds; onPostExecute applies the alpha again to the new bitmap.
        Drawable image = imagePreview.getDrawable();
        if(image != null) {
            int alpha = (int)((100 - currentTheme.transparency) * 2.55);
            if(alpha < 0) {
                alpha = 0;
            }
            else if(alpha > 255) {
                alpha = 255;
            }
            image.setAlpha(alpha);
        }
        // This call reports fromUser false, so the alpha listener does not react to it.
        alphaSeekBar.setProgress(currentTheme.transparency);

        editPanel.setBackgroundColor(currentTheme.backColor);
        backgroundColorLabel.setBackgroundColor(currentTheme.backColor);
        textColorLabel.setBackgroundColor(currentTheme.textColor);
        // For example margins top 10, bottom 20, left 5, right 5 produce up(10), down(20),
        // left(5), right(5) with the localized words.
        setUnderlinedText(sizeLabel, res.getString(R.string.up)+"("+currentTheme.marginTop+"), "+res.getString(R.string.down)+"("+currentTheme.marginBottom+"), "+res.getString(R.string.left)+"("+currentTheme.marginLeft+"), "+res.getString(R.string.right)+"("+currentTheme.marginRight+")");

        imagePreview.setTextColor(currentTheme.textColor);
        // Order is top, bottom, left, right, as in onCreate's setTextOffset call.
        imagePreview.setMargins(currentTheme.marginTop, currentTheme.marginBottom, currentTheme.marginLeft, currentTheme.marginRight);
    } 

    /**
     * Underlines the whole string, from 0 to its length, and sets it on the label.
     */
    public final void setUnderlinedText(TextView view, String text) {
        SpannableString spanString = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spanString.setSpan(underlineSpan, 0, spanString.length(), 0);

        view.setText(spanString);
    }

    /**
     * Built on the first margin click and reused afterwards; the fields below belong to it.
     */
    public AlertDialog sizeDialog = null;
    public SeekBar offsetXSeekBar;
    public SeekBar offsetYSeekBar;
    public SeekBar widthSeekBar;
    public SeekBar heightSeekBar;
    public TextView offsetXValue;
    public TextView offsetYValue;
    public TextView widthValue;
    public TextView heightValue;
    public String offsetXLabel;
    public String offsetYLabel;
    public String widthLabel;
    public String heightLabel;

    /**
     * Built on the first colour click and shared by both targets; the fields below belong to it.
     */
    public AlertDialog colorDialog = null;
    /**
     * 0 selects the background colour; any other value selects the text colour, as showColorPicker
     * tests.
     */
    public int colorTarget;
    public TextView colorDialogTitle;
    public SeekBar greenSeekBar;
    public SeekBar blueSeekBar;
    public SeekBar redSeekBar;
    public TextView colorPreview;
    public TextView colorHexText;

    /**
     * Opens the shared colour dialog, building it and storing its views on parent on first use.
     * Each open sets colorTarget, then reloads the title, the three bars, the hex text and the
     * preview from the matching colour in currentTheme.
     */
    public static void showColorPicker(ThemeActivity parent, int colorTarget)
    {
        parent.colorTarget = colorTarget;

        if(parent.colorDialog == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view2 = inflator.inflate(R.layout.color_picker, null);
            View view3 = inflator.inflate(R.layout.dialog_color_title, null);
            parent.colorDialogTitle = (TextView) view3.findViewById(R.id.color_dialog_title);

            parent.redSeekBar = (SeekBar) view2.findViewById(R.id.red_seek_bar);
            parent.greenSeekBar = (SeekBar) view2.findViewById(R.id.green_seek_bar);
            parent.blueSeekBar = (SeekBar) view2.findViewById(R.id.blue_seek_bar);
            parent.colorPreview = (TextView) view2.findViewById(R.id.color_preview);
            parent.colorHexText = (TextView) view2.findViewById(R.id.color_hex_text);

            // One bar per RGB channel, each 0 to 255; alpha is not edited here.
            parent.redSeekBar.setMax(255);
            parent.greenSeekBar.setMax(255);
            parent.blueSeekBar.setMax(255);
            ThemeColorSeekBarListener seekListener = new ThemeColorSeekBarListener(parent);
            parent.redSeekBar.setOnSeekBarChangeListener(seekListener);
            parent.greenSeekBar.setOnSeekBarChangeListener(seekListener);
            parent.blueSeekBar.setOnSeekBarChangeListener(seekListener);

            ThemeColorClickListener clickListener = new ThemeColorClickListener(parent);
            // All six preset and reset buttons share one click listener that receives the
            // activity.
            view2.findViewById(R.id.theme_bg_reset).setOnClickListener(clickListener);
            view2.findViewById(R.id.theme_brown).setOnClickListener(clickListener);
            view2.findViewById(R.id.theme_font_reset).setOnClickListener(clickListener);
            view2.findViewById(R.id.theme_pink).setOnClickListener(clickListener);
            view2.findViewById(R.id.theme_pointer_reset).setOnClickListener(clickListener);
            view2.findViewById(R.id.theme_purple).setOnClickListener(clickListener);

            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setCustomTitle(view3);
            builder.setView(view2);
            builder.setPositiveButton(R.string.button_set, new ThemeColorConfirmListener(parent));
            builder.setNegativeButton(R.string.cancel, new ThemeDialogClickListener(parent));
            parent.colorDialog = builder.create();
        }

        int color;
        if(parent.colorTarget == 0) {
            parent.colorDialogTitle.setText(R.string.pref_set_background_dialog);
            color = parent.currentTheme.backColor;
        }
        else {
            parent.colorDialogTitle.setText(R.string.pref_set_foreground_dialog);
            color = parent.currentTheme.textColor;
        }
        // Split the packed colour into channels so each bar can show one.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        parent.redSeekBar.setProgress(red);
        parent.greenSeekBar.setProgress(green);
        parent.blueSeekBar.setProgress(blue);

        // For example red 255, green 128, blue 0 gives 0xFF8000; alpha is left out of the text.
        String colorHex = String.format("0x%02X%02X%02X", red, green, blue);
        parent.colorHexText.setText(colorHex);
        parent.colorPreview.setBackgroundColor(color);

        parent.colorDialog.show();
    }

    /**
     * Decodes a theme's image file off the main thread, retrying smaller when memory runs out,
     * rotates it by its EXIF orientation, then shows it in target with the theme's scale type and
     * alpha. Used both for the edit preview and for slot thumbnails.
     */
    public class ThemeImageTask extends AsyncTask<Object, Object, Object>
    {
        public Bitmap bitmap = null;
        public LoadingDialog progressDialog;
        public Context context;
        public ImageView target;
        public int rotation = 0;
        /**
         * Starting inSampleSize: 1 is full size, 2 halves width and height.
         */
        public int sampleSize = 1;
        public ThemeInfo info;
        public boolean showProgress = false;
        /**
         * Set by decodeBitmap when decoding throws OutOfMemoryError; doInBackground clears it
         * before each retry.
         */
        public boolean outOfMemory;

        public ThemeImageTask(Context context, ImageView imageView, ThemeInfo info, int sampleSize, boolean showProgress)
        {
            this.context = context;
            this.target = imageView;
            this.info = info;
            this.sampleSize = sampleSize;
            this.showProgress = showProgress;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            // Only a decode with showProgress opens the dialog; it cannot be cancelled and
            // onPostExecute dismisses it.
            if(showProgress) {
                progressDialog = new LoadingDialog(context);
                progressDialog.message = "Please wait while loading...";
                // The text goes on the field and, if the view already exists, on the view as well.
                if (progressDialog.messageView != null) {
                    progressDialog.messageView.setText("Please wait while loading...");
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Object doInBackground(Object... params)
        {
            String path = info.imagePath;

            // Retry with cheaper configs and larger sample sizes after running out of memory
            outOfMemory = false;
            bitmap = decodeBitmap(path, sampleSize, Bitmap.Config.ARGB_8888);
            // A null bitmap without an out-of-memory error ends the chain, since the later tries
            // would only repeat the same failure.
            if(bitmap == null && outOfMemory) {
                outOfMemory = false;
                bitmap = decodeBitmap(path, sampleSize, Bitmap.Config.RGB_565);
            }

            if(bitmap == null && outOfMemory) {
                outOfMemory = false;
                // From a starting size of 2, as for thumbnails, this try uses 4 and the next one
                // 8.
                bitmap = decodeBitmap(path, sampleSize*2, Bitmap.Config.RGB_565);
            }

            if(bitmap == null && outOfMemory) {
                outOfMemory = false;
                bitmap = decodeBitmap(path, sampleSize*4, Bitmap.Config.RGB_565);
            }

            // EXIF is read even if decoding failed, but the rotation is applied only to a decoded
            // bitmap.
            rotation = readExifRotation(info.imagePath);
            if(rotation > 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                // Rotate about the bitmap's centre; createBitmap with filtering true then builds
                // the turned copy.
                matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                try {
                    Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Recycle only when a distinct bitmap came back, so the bitmap that is kept is
                    // never freed.
                    if (tempBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = tempBitmap;
                    }
                } catch (Exception e) {
                } catch(OutOfMemoryError err) {
                }
            }
            // The result travels in the bitmap field, not in the return value.
            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // Dismiss first, so the dialog closes even when the result is dropped below.
            if(showProgress && progressDialog != null) {
                progressDialog.dismiss();
            }

            // info is the same object the editor changes. If the image path was cleared while
            // decoding ran, the result is dropped and the preview stays empty. A preview result
            // for a theme that is no longer being edited is dropped as well.
            if (bitmap != null && info.imagePath != null && !info.imagePath.isEmpty()
                    && (target != imagePreview || info == currentTheme)) {

                target.setImageBitmap(bitmap);

                // The scale type and alpha are read at completion, so changes made while decoding
                // ran are picked up.
                target.setScaleType(info.rateFixed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);

                if(info.transparency >= 0) {
                    int alpha = (int) ((100 - info.transparency) * 2.55);
                    if(alpha < 0) {
                        alpha = 0;
                    } else if(alpha > 255) {
                        alpha = 255;
                    }
                    target.getDrawable().setAlpha(alpha);
                }

                // Only the gallery-pick decode reveals the clear button, just as bindTheme does
                // for a stored image.
                if (showProgress == true) {
                    clearImageButton.setVisibility(View.VISIBLE);
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Decodes one file with the given config and sample size. It returns null on failure and,
         * instead of letting an OutOfMemoryError escape, sets outOfMemory so the caller can retry
         * smaller.
         */
        public final Bitmap decodeBitmap(String path, int sampleSize, Bitmap.Config config)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            // BitmapFactory rounds this down to a power of two; 4 decodes a quarter of the width
            // and height.
            options.inSampleSize = sampleSize;

            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch(Exception e) {
                e.printStackTrace();
            } catch(OutOfMemoryError err) {
                outOfMemory = true;
            }
            return bitmap;
        }

        /**
         * Maps EXIF orientation to degrees: the three rotate tags give 90, 180 or 270. Anything
         * else gives 0, including mirrored values, a missing tag (read as -1) or a file
         * ExifInterface cannot open.
         */
        public final synchronized int readExifRotation(String path)
        {
            ExifInterface exif = null;
            int rotation = 0;
            try {
                exif = new ExifInterface(path);
            }
            catch(IOException ioe) {
            }

            if(exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
            return rotation;
        }
    }
}
