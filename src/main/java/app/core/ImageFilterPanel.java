/*
 * Drives an image filter picker with six filter slots. Slot 0 is a plain entry with only a label,
 * and slots 1 to 5 are presets read from the common preferences with built-in defaults. The
 * constructor loads the presets, labels the six tabs, wires each control to a listener class that
 * holds this panel, and selects the stored slot. setMode switches between hidden, list and editor
 * views, and selectFilter moves the tab highlight and applies a slot's color filter to the
 * preview. The editor works on currentFilter, a separate object built from the selected slot.
 */
package app.core;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welderio.valrato.BaseActivity;
import com.welderio.valrato.R;
import android.content.Context;

public class ImageFilterPanel {
    public BaseActivity activity;
    public ImageView preview;
    public int mode = 0;
    public String defaultName;
    public String adjustName;
    public String nameBase;
    public View mainPanel;
    public View listPanel;
    public View adjustPanel;
    public TextView brightnessLabel;
    public TextView contrastLabel;
    /**
     * Six slots; slot 0 gets only a label and is never read from preferences.
     */
    public ImageFilterSettings[] filters;
    /**
     * Null until the editor is first opened; listeners such as the scale slider check it for null.
     */
    public ImageFilterSettings currentFilter;
    /**
     * Slot currently highlighted and shown in the preview, which in the list view may be a slot
     * picked only for previewing.
     */
    public int selectedIndex;
    /**
     * Slot restored when the panel is hidden; the constructor sets it from the stored selection.
     */
    public int savedIndex;
    public TextView contrast2Label;
    
    /**
     * The five default arrays are indexed by slot minus one, e.g. slot 3 defaults to mono on,
     * inverse off, brightness 0, contrast 70 and scale 30.
     */
    public final boolean[] monoDefaults = {false, true, true, true, false};
    public final boolean[] inverseDefaults = {false, false, false, true, true};
    public final int[] brightnessDefaults = {30, 0, 0, 0, 0};
    public final int[] contrastDefaults = {0, 0, 70, 70, 0};
    public final int[] contrast2Defaults = {0, 0, 30, 30, 0};
    public final int[] filterNameIds = {R.string.image_filter_default, R.string.image_filter_mono, R.string.image_filter_mono_inverse, R.string.image_filter_color_inverse, R.string.image_filter_color_invertex};
    /**
     * These two arrays have six entries, one per slot, in the same order as filters, since tab i
     * shows filters[i].label and gets i as its tag.
     */
    public final int[] tabViewIds = {R.id.idFilterTab, R.id.idFilterList1, R.id.idFilterList2, R.id.idFilterList3, R.id.idFilterList4, R.id.idFilterAdjust};
    public final int[] tabLabelIds = {R.id.txtFilterTab, R.id.txtFilterList1, R.id.txtFilterList2, R.id.txtFilterList3, R.id.txtFilterList4, R.id.txtFilterAdjust};
    
    public ImageFilterPanel(BaseActivity activity, ImageView preview) {
        this.filters = new ImageFilterSettings[6];
        this.selectedIndex = 0;
        this.savedIndex = 0;
        this.mode = 0;
        this.activity = activity;
        this.preview = preview;
        defaultName = this.activity.getResources().getString(R.string.setting_image_brightness);
        adjustName = this.activity.getResources().getString(R.string.setting_image_contrast);
        nameBase = this.activity.getResources().getString(R.string.setting_image_scale);
        brightnessLabel = (TextView) this.activity.findViewById(R.id.txtBrightnessLabel);
        contrastLabel = (TextView) this.activity.findViewById(R.id.txtAdjustValue);
        contrast2Label = (TextView) this.activity.findViewById(R.id.txtScaleLabel);
        SharedPreferences preferences = this.activity.getSharedPreferences("common", Context.MODE_PRIVATE);
        Resources resources = this.activity.getResources();
        this.filters[0] = new ImageFilterSettings();
        this.filters[0].label = resources.getString(R.string.image_filter_none);
        
        // filters 1..5 are user-editable presets stored in the preferences
        for (int i = 1; i < 6; i++) {
            this.filters[i] = new ImageFilterSettings();
            // Keys end in the slot number and must stay unchanged to read saved presets; the scale
            // comes from the IMAGE_FILTER_CONTRAST2_ key.
            this.filters[i].label = preferences.getString("IMAGE_FILTER_NAME_" + i, resources.getString(this.filterNameIds[i - 1]));
            this.filters[i].setGrayscale(preferences.getBoolean("IMAGE_FILTER_MONO_" + i, this.monoDefaults[i - 1]));
            this.filters[i].setNegative(preferences.getBoolean("IMAGE_FILTER_INVERSE_" + i, this.inverseDefaults[i - 1]));
            this.filters[i].setBrightness(preferences.getInt("IMAGE_FILTER_BRIGHTNESS_" + i, this.brightnessDefaults[i - 1]));
            this.filters[i].setContrast(preferences.getInt("IMAGE_FILTER_CONTRAST_" + i, this.contrastDefaults[i - 1]));
            this.filters[i].setScale(preferences.getInt("IMAGE_FILTER_CONTRAST2_" + i, this.contrast2Defaults[i - 1]));
        }
        
        // savedIndex starts equal to the stored selection, so hiding the panel without a new
        // choice returns to it.
        this.selectedIndex = preferences.getInt("IMAGE_FILTER_SELECTED", 0);
        savedIndex = this.selectedIndex;
        mainPanel = this.activity.findViewById(R.id.viewFilterListGroup);
        listPanel = this.activity.findViewById(R.id.viewFilterList);
        adjustPanel = this.activity.findViewById(R.id.viewFilterAdjust);
        // The group starts hidden, matching the initial mode 0.
        mainPanel.setVisibility(View.GONE);
        mainPanel.setOnClickListener(new FilterToggleListener(this));
        FilterSelectListener selectListener = new FilterSelectListener(this);
        
        for (int i = 0; i < 6; i++) {
            View tabView = this.activity.findViewById(tabViewIds[i]);
            // The slot number is stored as the tag so one shared select listener serves all six
            // tabs.
            tabView.setTag(i);
            tabView.setOnClickListener(selectListener);
            ((TextView) this.activity.findViewById(tabLabelIds[i])).setText(filters[i].label);
        }
        
        this.activity.findViewById(R.id.btnFilterApply).setOnClickListener(new FilterApplyListener(this));
        ((EditText) this.activity.findViewById(R.id.txtFilterName)).addTextChangedListener(new FilterNameWatcher(this));
        ((CheckBox) this.activity.findViewById(R.id.chkMono)).setOnCheckedChangeListener(new FlagCheckedListener(this));
        ((CheckBox) this.activity.findViewById(R.id.chkInverse)).setOnCheckedChangeListener(new FilterCheckedListener(this));
        ((SeekBar) this.activity.findViewById(R.id.seekBrightness)).setOnSeekBarChangeListener(new ColorSeekBarListener(this));
        ((SeekBar) this.activity.findViewById(R.id.seekContrast)).setOnSeekBarChangeListener(new ColorLevelSeekListener(this));
        ((SeekBar) this.activity.findViewById(R.id.seekScale)).setOnSeekBarChangeListener(new FilterSeekBarListener(this));
        // These starting texts show until the sliders change; the scale label, for one, is
        // rewritten by its listener on each change.
        brightnessLabel.setText(defaultName + " (-100)");
        contrastLabel.setText(adjustName + " (0)");
        contrast2Label.setText(nameBase + " (0)");
        // Runs last because it needs the tabs, preview and filters set up above; since
        // selectedIndex already equals savedIndex, it deselects and reselects the same tab and
        // applies its color filter.
        this.selectFilter(this.savedIndex);
    }
    
    public final void selectFilter(int index) {
        // Indices outside 0..5 are ignored, leaving the highlight and preview unchanged.
        if (index >= 0 && index < 6) {
            // The old tab is cleared before selectedIndex changes, so only one tab stays
            // highlighted.
            activity.findViewById(tabViewIds[selectedIndex]).setSelected(false);
            selectedIndex = index;
            activity.findViewById(tabViewIds[selectedIndex]).setSelected(true);
            preview.setColorFilter(filters[selectedIndex].getColorFilter());
        }
    }
    
    // 0: hidden, 1: filter list, 2: filter editor
    public void setMode(int newMode) {
        // Repeating the current mode does nothing, so setMode(1) while the list is already shown
        // does not reapply the preview.
        if (mode != newMode) {
            mode = newMode;
            
            switch (mode) {
                case 0:
                    // Hiding the panel undoes a slot picked only for previewing in the list by
                    // reselecting savedIndex.
                    if (savedIndex != selectedIndex) {
                        selectFilter(savedIndex);
                    }
                    
                    mainPanel.setVisibility(View.GONE);
                    break;
                    
                case 1:
                    mainPanel.setVisibility(View.VISIBLE);
                    listPanel.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.INVISIBLE);
                    // Reselecting the current slot reapplies its stored color filter, e.g. after
                    // the editor showed the working copy on the preview.
                    selectFilter(selectedIndex);
                    ((TextView) activity.findViewById(R.id.btnFilterApply)).setText(R.string.setting_image_filter);
                    break;
                    
                case 2:
                    mainPanel.setVisibility(View.VISIBLE);
                    listPanel.setVisibility(View.INVISIBLE);
                    adjustPanel.setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.btnFilterApply)).setText(R.string.setting_image_apply);
                    // currentFilter is assigned before the controls are set because setting them
                    // fires their listeners, which read it. The brightness slider then gets
                    // (brightness + 100) / 2, e.g. 30 gives 65 and -100 gives 0, while contrast
                    // and scale are passed as they are.
                    currentFilter = new ImageFilterSettings(filters[selectedIndex]);
                    ((EditText) activity.findViewById(R.id.txtFilterName)).setText(currentFilter.label);
                    ((CheckBox) activity.findViewById(R.id.chkMono)).setChecked(currentFilter.grayscale);
                    ((CheckBox) activity.findViewById(R.id.chkInverse)).setChecked(currentFilter.negative);
                    ((SeekBar) activity.findViewById(R.id.seekBrightness)).setProgress((currentFilter.brightness + 100) / 2);
                    ((SeekBar) activity.findViewById(R.id.seekContrast)).setProgress(currentFilter.contrast);
                    ((SeekBar) activity.findViewById(R.id.seekScale)).setProgress(currentFilter.scale);
            }
        }
    }
}
