/*
 * Shows the app's settings screen, whose preference sections depend on the CALL_TYPE extra, and
 * keeps each list preference's summary in step with its value. The activity and its nested
 * fragment share state through static fields: onCreate stores callType and instance before
 * committing the fragment, and the fragment reads them when it builds its preferences. Clicking
 * the system font checkbox four times opens a file picker. The chosen font is copied to fontDir as
 * system.ttf, and its folder is saved in the "common" preferences. onDestroy deletes that copy if
 * the checkbox was clicked since the last time the picker opened.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import app.core.ReaderSettings;
import app.core.model.FileOps;

import java.io.File;
import android.content.Context;

public class TIVSettingPrefActivity extends PreferenceActivity {
	/**
	 * Set from ReaderSettings.isKoreanLocale in onCreate.
	 */
	public boolean settingEnabled = true;
	/**
	 * Selects the preference sections: 1 (also the default) shows all of them, 2 puts viewer
	 * first, 3 puts shelf first and 4 puts language first; it is static so the fragment can read
	 * it.
	 */
	public static int callType = 1;
	/**
	 * Loaded from the "common" preferences in onResume; when true, toggling reverse shows
	 * touch_area_using instead of a direction message.
	 */
	public static boolean usedTouchArea = false;
	/**
	 * Folder of the last chosen font, loaded in onResume and saved after a successful copy;
	 * openFileBrowser resets it to null if it is no longer an existing directory.
	 */
	public static String customFontPath = null;
	/**
	 * Index of the page arrow option when the screen opened; -1 until callType 2 reads it, and the
	 * change listener compares against it.
	 */
	public static int pageArrowIndex = -1;
	/**
	 * The current activity, used as the Context by the static toast and file browser helpers.
	 */
	public static TIVSettingPrefActivity instance;
	public static Toast toast;
	/**
	 * Counts clicks on the system font checkbox; the fourth click opens the file browser and
	 * resets it to 0.
	 */
	public static int tapCount = 0;	
	/**
	 * Computed once at class load from the external storage directory.
	 */
	public static final String fontDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo/font";
	public static final String systemFontPath = fontDir + "/system.ttf";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must be set before the fragment is created, because the fragment passes it to
		// isKoreanLocale and the toast helpers use it as their context.
		instance = this;
		
		tapCount = 0;
		
		Intent intent = getIntent();
		// A missing extra gives 1, the full screen.
		callType = intent.getIntExtra("CALL_TYPE", 1);
		settingEnabled = ReaderSettings.isKoreanLocale(this, false);
		// A placeholder toast, so onPause and showToast have something to cancel.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		final int sdkInt = (android.os.Build.VERSION.SDK_INT);

		// The fragment's onCreate runs after this commit, so it sees the callType stored above.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

		int brightness;
		brightness=ReaderSettings.brightness;
		// Only 1..255 is applied, scaled to 0..1; for example 128 becomes about 0.502, while 0 or
		// out-of-range values leave the window's default brightness.
		if(brightness>0 && brightness<=255){
			Window win = getWindow();
		    WindowManager.LayoutParams lp = getWindow().getAttributes();
		    lp.screenBrightness = brightness/(float)255;
		    win.setAttributes(lp);			
		}
	}

	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);						

			switch(callType){
			// default sits before case 1 and falls through into it, so any unknown callType gets
			// the full set.
			default:
			case 1:
				addPreferencesFromResource(R.xml.pref_general_layout);
				addPreferencesFromResource(R.xml.pref_viewer_layout);
				addPreferencesFromResource(R.xml.pref_shelf_layout);
				// The language section is added only for a Korean locale; a failure here is
				// swallowed so the rest of the screen still loads.
				try{
					if(ReaderSettings.isKoreanLocale(TIVSettingPrefActivity.instance,false)){						
						addPreferencesFromResource(R.xml.pref_language_layout);
					}
				}catch(Exception e){}				
				break;
			case 4:
				addPreferencesFromResource(R.xml.pref_language_layout);
				addPreferencesFromResource(R.xml.pref_general_layout);
				break;
			case 2:
				addPreferencesFromResource(R.xml.pref_viewer_layout);
				addPreferencesFromResource(R.xml.pref_general_layout);
				break;
			case 3:
				addPreferencesFromResource(R.xml.pref_shelf_layout);
				addPreferencesFromResource(R.xml.pref_general_layout);
				break;
			}			
			
			ListPreference lp_screen_off = (ListPreference) this.findPreference("pref_set_viewer_screen_off_time");
			if(lp_screen_off!=null){
				StringBuilder sb = new StringBuilder();
				sb.append("");				
				sb.append(lp_screen_off.getEntry());								
				lp_screen_off.setSummary(sb.toString());
				lp_screen_off.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						try{
							ListPreference listPref = (ListPreference) preference;
							// The stored value is a number of minutes (999 stands for one book);
							// for example "30" gives the 30-minute label. Any other number leaves
							// an empty summary, and a non-numeric value throws, is caught and
							// leaves the summary unchanged.
							int index = Integer.parseInt((String)newValue);					
							String value="";
							switch(index) {
								default: break;
								case 0: value=getResources().getString(R.string.viewer_screen_off_always_on); break;
								case 5: value=getResources().getString(R.string.viewer_screen_off_5min); break;
								case 10: value=getResources().getString(R.string.viewer_screen_off_10min); break;
								case 30: value=getResources().getString(R.string.viewer_screen_off_30min); break;
								case 60: value=getResources().getString(R.string.viewer_screen_off_60min); break;
								case 999: value=getResources().getString(R.string.viewer_screen_off_onebook); break;
							}
							listPref.setSummary(value);													
						}catch(Exception e){e.printStackTrace();}
						// Returning true lets the new value be saved even when the summary could
						// not be updated.
						return true;
					}
				});
			}

			ListPreference lp_menubtn_trans = (ListPreference) this.findPreference("pref_set_viewer_menu_button_transparency");
			if(lp_menubtn_trans!=null){
				StringBuilder sb = new StringBuilder();
				sb.append("");				
				sb.append(lp_menubtn_trans.getEntry());								
				lp_menubtn_trans.setSummary(sb.toString());
				lp_menubtn_trans.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						try{							
							String str = (String)newValue;
							String value="";
							// "100" reads as no transparency; any other value is shown with a
							// full-width percent sign, so "70" becomes "70％".
							if(str.equals("100")){
								value=getResources().getString(R.string.no_transparency);
							}else{
								value = str + "\uff05";
							}
							preference.setSummary(value);													
						}catch(Exception e){e.printStackTrace();}
						return true;
					}
				});
			}

			// The page arrow option is handled only on the viewer screen.
			if(callType==2){
				ListPreference lp = (ListPreference) this.findPreference("pref_set_page_arrow");
				if(lp!=null){
					// An unset value is treated as index 2.
					if(lp.getValue()==null){
						TIVSettingPrefActivity.pageArrowIndex=2;
					} else {
						TIVSettingPrefActivity.pageArrowIndex=lp.findIndexOfValue(lp.getValue());
					}
					lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							try{
								// Indices 0 and 1 form one group and 2 and 3 the other, and the
								// restart toast appears only when the choice crosses groups; for
								// example 1 to 2 shows it and 2 to 3 does not. The listener never
								// updates pageArrowIndex, so it always compares against the value
								// the screen opened with.
								if(TIVSettingPrefActivity.pageArrowIndex<0 || TIVSettingPrefActivity.pageArrowIndex>=4)return true;
								if(newValue==null)return true;
								ListPreference lp = (ListPreference)preference;
								int idx=lp.findIndexOfValue((String)newValue);
								if(idx<0 || idx>=4)return true;
								boolean oldVert = (TIVSettingPrefActivity.pageArrowIndex==2 || TIVSettingPrefActivity.pageArrowIndex==3);
								boolean newVert = (idx==2 || idx==3);
								if(oldVert!=newVert){
									TIVSettingPrefActivity.showToast(R.string.setting_toast_restart, Toast.LENGTH_SHORT);
								}									
							} catch(Exception e){
								e.printStackTrace();
							}
							return true;
						}
					});
				}
			}

			if(callType==2||callType==1){
				ListPreference lp_font_size = (ListPreference) this.findPreference("pref_set_fontsize");
			    // Font size falls back to "14" when unset or outside 6..60; for example "72"
			    // becomes "14", and a non-numeric value is left as it is.
			    if(lp_font_size!=null&&lp_font_size.getValue()==null){
			    	lp_font_size.setValue("14");
			    }else if(lp_font_size!=null){
			    	try{
			    		int fsize=Integer.parseInt(lp_font_size.getValue());
			    		if(fsize<6||fsize>60){
			    			lp_font_size.setValue("14");
			    		}
			    	}catch(NumberFormatException e){}
			    }

				CheckBoxPreference use_system_font = (CheckBoxPreference) this.findPreference("pref_use_system_font");
				// Returning false lets the checkbox toggle normally while the clicks are counted.
				use_system_font.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference arg0) {						
						tapCount++;
						if(tapCount>=4){
							openFileBrowser();
							tapCount=0;
						}				
						return false;
					}});
			}
	
			ListPreference lp_date_format = (ListPreference)this.findPreference("pref_set_date_format");			
			String dateFormat = lp_date_format.getValue();
			// "0", "1" and "2" map to YMD, MDY and DMY; any other value keeps the summary from the
			// XML.
			if(dateFormat.equals("0")){
				lp_date_format.setSummary(R.string.date_format_YMD);
			}else if(dateFormat.equals("1")){
				lp_date_format.setSummary(R.string.date_format_MDY);
			}else if(dateFormat.equals("2")){
				lp_date_format.setSummary(R.string.date_format_DMY);				
			}
			lp_date_format.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String str = (String)newValue;
					if(str.equals("0")){
						preference.setSummary(R.string.date_format_YMD);
					}else if(str.equals("1")){
						preference.setSummary(R.string.date_format_MDY);
					}else if(str.equals("2")){
						preference.setSummary(R.string.date_format_DMY);
					}									
					return true;
				}
			});
			
			CheckBoxPreference setNextBookSort = (CheckBoxPreference) this.findPreference("pref_set_next_book_sort");
			// Still shown on the other screens, but it can only be changed on the full screen.
			setNextBookSort.setEnabled(callType==1);

			if(callType==1||callType==3){
				CheckBoxPreference setReverse = (CheckBoxPreference) this.findPreference("pref_set_reverse");
				if(setReverse!=null){
					setReverse.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							try{
								if(usedTouchArea){
									// A duration of 1 equals Toast.LENGTH_LONG.
									showToast(R.string.touch_area_using, 1);
								}else{
									boolean checked = (Boolean)newValue;
									if(checked){
										showToast(R.string.touch_area_left_to_right, 1);
									} else {
										showToast(R.string.touch_area_right_to_left, 1);
									}							
								}
							}catch(Exception e){}
							return true;
						}
					});
				}

				CheckBoxPreference setWebtoon = (CheckBoxPreference) this.findPreference("pref_set_webtoon_mode");
				// With webtoon mode on, the zoom, landscape and drag options are disabled; the
				// listener below sets them from the new value, because the stored value has not
				// changed yet.
				if(setWebtoon.isChecked()){
					((CheckBoxPreference) this.findPreference("pref_set_zoom_value")).setEnabled(false);
					((CheckBoxPreference) this.findPreference("pref_set_landscape")).setEnabled(false);
					((CheckBoxPreference) this.findPreference("pref_set_drag_not_support")).setEnabled(false);
				}
				setWebtoon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {					
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean isOn = (Boolean)newValue;
						((CheckBoxPreference) findPreference("pref_set_zoom_value")).setEnabled(!isOn);
						((CheckBoxPreference) findPreference("pref_set_landscape")).setEnabled(!isOn);
						((CheckBoxPreference) findPreference("pref_set_drag_not_support")).setEnabled(!isOn);
						return true;
					}
				});		
				
				ListPreference lp_webtoon_style = (ListPreference)this.findPreference("pref_set_webtoon_style");			
				String webtoonStyle = lp_webtoon_style.getValue();
				// "0" and "1" pick the two style labels; other values keep the XML summary.
				if(webtoonStyle.equals("0")){
					lp_webtoon_style.setSummary(R.string.webtoon_style_0);
				}else if(webtoonStyle.equals("1")){
					lp_webtoon_style.setSummary(R.string.webtoon_style_1);
				}
				lp_webtoon_style.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						String str = (String)newValue;
						if(str.equals("0")){
							preference.setSummary(R.string.webtoon_style_0);
						}else if(str.equals("1")){
							preference.setSummary(R.string.webtoon_style_1);
						}									
						return true;
					}
				});
			}
		}		
	}
	
	/**
	 * Called with null, it starts from the content view. It walks the tree recursively, clears the
	 * padding of each ListView whose id is android.R.id.list, and does not descend into those
	 * lists.
	 */
	public final void clearListPadding(ViewGroup parent)
	{
		try{
			View child;
			if(parent==null){
				child = findViewById(android.R.id.content);
				if(child!=null && child instanceof ViewGroup)clearListPadding((ViewGroup)child);
				return;
			} else {				
				for(int i=0;i<parent.getChildCount();i++) {
					child = parent.getChildAt(i);	
					if(child!=null && child.getId()==android.R.id.list && child instanceof ListView) {						
						child.setPadding(0, 0, 0, 0);
					}else if(child!=null && child instanceof ViewGroup) {
						clearListPadding((ViewGroup)child);
					}
				}
			}
		} catch(Exception e){e.printStackTrace();}
	}
		
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only on KitKat and earlier.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			clearListPadding(null);
		}
	}
	
	@Override
    public void onBackPressed() {
        try{
        	// If super.onBackPressed throws IllegalStateException, the activity is finished
        	// directly.
        	super.onBackPressed();
        }catch(IllegalStateException e){
        	finish();
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so values written elsewhere are picked up.
		SharedPreferences sp = getSharedPreferences("common", Context.MODE_PRIVATE);
		TIVSettingPrefActivity.usedTouchArea=sp.getBoolean("USED_TOUCH_AREA", false);
		TIVSettingPrefActivity.customFontPath=sp.getString("CUSTOM_FONT_PATH",null);		
	}
	@Override
	public void onPause() {
		super.onPause();			
		try{
			// Cancels any pending toast so it does not linger after the screen leaves.
			if(toast!=null)toast.cancel();
		}catch(Exception e){}		
	}	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Cleared only when still pointing to this activity, so a newer instance that set itself
		// first keeps its reference.
		if(instance==this){
			instance=null;
			toast=null;
		}

		// tapCount is 0 right after the picker opens, so a font copied then survives unless the
		// checkbox was clicked again afterwards.
		if(tapCount>0){
			tapCount=0;
			try{
				File sysfont=new File(systemFontPath);
				if(sysfont.exists())sysfont.delete();
			}catch(Exception e){}
		}
	}

	public static void showToast(int msgRes, int duration){
		try{
			// Cancelling first keeps only one toast visible; any exception, such as a null
			// instance, is swallowed.
			if(toast!=null)toast.cancel();
			toast = Toast.makeText(instance, msgRes, duration);
			toast.show();
		}catch(Exception e){}
	}

	public static void showToast(String msg){
		try{
			if(toast!=null)toast.cancel();
			toast = Toast.makeText(instance, msg, Toast.LENGTH_SHORT);
			toast.show();
		}catch(Exception e){}
	}

	public static void openFileBrowser(){		
		String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		String pathRoot;

		// Walk up to the file system root; rootPath becomes the name of the top-level directory
		File f=new File(rootPath);
		// Walks up to the filesystem root. For "/storage/emulated/0/", rootPath becomes "storage",
		// the child directly under "/", and pathRoot becomes "/".
		while(true){
			File parent=f.getParentFile();
			if(parent==null) break;
			if(parent.getAbsolutePath().equals(File.separator))rootPath=f.getName();
			f=parent;
		}
		pathRoot=f.getAbsolutePath();
		
		final Intent in = new Intent(instance, FileSelectActivity.class);

		// The remembered folder is used as the start path only if it still exists as a directory;
		// otherwise the picker starts at external storage.
		if(customFontPath!=null){
			File custFont = new File(customFontPath);
			if(!custFont.exists()||!custFont.isDirectory()){
				customFontPath=null;
			}
		}

		if(customFontPath==null){
			in.putExtra("PATH",Environment.getExternalStorageDirectory().getAbsolutePath()+"/");	// Start Path
		}else{
			in.putExtra("PATH",customFontPath+"/");	// Start Path
		}
		in.putExtra("EXT_ROOT", rootPath);
		in.putExtra("PATH_ROOT", pathRoot);									// Root Path
		in.putExtra("FIND_EXTENSION", 8);									// 확장자 지정

		// The same request code is matched in onActivityResult.
		instance.startActivityForResult(in, 0x00000100);	// RequestCode입력	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==0x00000100)
		{
			if(resultCode == RESULT_OK & data != null){
				String path = data.getStringExtra("SELECT_FILE");

				// Creates the font folder if needed so the copy has a target.
				File dir = new File(fontDir);
				if(!dir.exists()){
					dir.mkdirs();
				}

				try{
					// The previous system.ttf is removed before the new font is copied in.
					File oldSysFont = new File(systemFontPath);	// 기존 system font dir에 있는 system.ttf삭제
					if(oldSysFont.exists()){
						oldSysFont.delete();
					}					
				}catch(Exception e){}

				File src = new File(path);				
				// On success, the font's parent folder is stored in memory and in the "common"
				// preferences, so the next browse starts there.
				if(FileOps.moveOrCopy(this,src,new File(systemFontPath),false,null)==true){	// 지정한 폰트를 font dir에 system.ttf라는 이름으로 복사
					try{
						File folder = new File(path);
						customFontPath=folder.getParentFile().getAbsolutePath();
						if(customFontPath!=null){
							SharedPreferences sp = getSharedPreferences("common", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("CUSTOM_FONT_PATH", customFontPath);
							editor.commit();												
						}
					}catch(Exception e){}
					// These messages are plain strings, not resources.
					showToast("Success");
				}
				else {
					showToast("Fail");
				}
			}
		} 
	}
}
