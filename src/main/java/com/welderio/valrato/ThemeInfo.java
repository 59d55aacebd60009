/*
 * Holds one reader colour theme and moves it between Parcels, JSON and a private file.
 * getThemeList always returns ten themes. When theme_info.json exists, it fills them from that
 * file's theme_list array; otherwise it copies four bundled PNGs to an external theme folder and
 * assigns built-in colours and images. saveThemeList writes the array in the format fromJson
 * reads, and deleteSavedThemes removes the file so the next getThemeList call rebuilds the
 * defaults. toJson and fromJson share key names, and writeToParcel and CREATOR share field order.
 */
package com.welderio.valrato;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import app.core.ReaderSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInfo implements Parcelable {
	public String title;
	public String imagePath;
	public int backColor;
	public int textColor;
	public int transparency;
	public int indexBookmark;
	public boolean rateFixed;
	
	public int marginTop;
	public int marginLeft;
	public int marginRight;
	public int marginBottom;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Margins come as top, bottom,
	 * left, right, not in declaration order, and changing one side alone shifts every later value.
	 */
	public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel p$)
        {
        	ThemeInfo info = new ThemeInfo();
        	info.title = p$.readString();
        	info.imagePath = p$.readString();
            info.backColor = p$.readInt();
            info.textColor = p$.readInt();
            info.transparency = p$.readInt();
            info.indexBookmark = p$.readInt();
            // rateFixed travels as an int, 1 for true and 0 for false.
            info.rateFixed = p$.readInt() != 0 ? true : false;
            
            info.marginTop = p$.readInt();
            info.marginBottom = p$.readInt();
            info.marginLeft = p$.readInt();
            info.marginRight = p$.readInt();
            
            return info;
        }
        
        @Override
        public Object[] newArray(int size)
        {
            return new ThemeInfo[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel p$, int flags)
    {
    	p$.writeString(title);
        p$.writeString(imagePath);
        p$.writeInt(backColor);
        p$.writeInt(textColor);
        p$.writeInt(transparency);
        p$.writeInt(indexBookmark);
        p$.writeInt(rateFixed ? 1 : 0);
        
        p$.writeInt(marginTop);
        p$.writeInt(marginBottom);
        p$.writeInt(marginLeft);
        p$.writeInt(marginRight);
    }
    
    /**
     * Defaults are an opaque black background, grey text, no image, zero transparency and margins,
     * and rateFixed true.
     */
    public ThemeInfo() {
    	this.title = "";
    	this.imagePath = "";
    	this.backColor = 0xff000000;
    	this.textColor = 0xff888888;
    	this.transparency = 0;
    	this.indexBookmark = 0;
    	this.rateFixed = true;
    	
    	this.marginTop = 0;
    	this.marginLeft = 0;
    	this.marginRight = 0;
    	this.marginBottom = 0;
    }
    
    /**
     * Copies every field one by one; title and imagePath end up sharing the same immutable String
     * objects.
     */
    public void copyFrom(ThemeInfo info) {
    	this.title = info.title;
    	this.imagePath = info.imagePath;
    	this.backColor = info.backColor;
    	this.textColor = info.textColor;
    	this.transparency = info.transparency;
    	this.indexBookmark = info.indexBookmark;
    	this.rateFixed = info.rateFixed;
    	
    	this.marginTop = info.marginTop;
    	this.marginLeft = info.marginLeft;
    	this.marginRight = info.marginRight;
    	this.marginBottom = info.marginBottom;
    }
    
    /**
     * Serializes the themes in array order under theme_list and replaces the private file. It
     * returns true only if building and writing the whole JSON succeeded; any exception yields
     * false with no message.
     */
    static public boolean saveThemeList(Context context, ThemeInfo[] themeList) {
        boolean ret = false;
        try {
        	JSONObject jobj = new JSONObject();
        	JSONArray jarr = new JSONArray();
        	for (int i = 0; i < themeList.length; i ++) {
        		jarr.put(i, ThemeInfo.toJson(themeList[i]));
        	}
        	
        	jobj.put("theme_list", jarr);
        	
	        String filename = "theme_info.json";
	        File file = context.getFileStreamPath(filename);
	        if (file.exists())
	        	file.delete();
	        
	        FileOutputStream fis = context.openFileOutput(filename, Context.MODE_PRIVATE);
	        try {
	            // getBytes uses the platform charset, which is UTF-8 on Android, the same charset
	            // FileReader uses when getThemeList reads the file back.
	            byte[] buffer = jobj.toString().getBytes();
	            fis.write(buffer);
	        }
	        finally {
	            fis.close();
	        }
	        ret = true;
        }
        catch (Exception e) {
        }
    	
    	return ret;
    }
    
    /**
     * Errors are ignored; with the file gone, getThemeList takes its default branch again.
     */
    static public void deleteSavedThemes(Context context) {
    	try {
	        String filename = "theme_info.json";
	        File file = context.getFileStreamPath(filename);
	        if (file.exists())
	        	file.delete();
    	}
    	catch (Exception e) {
    	}
    }
    
    static public ThemeInfo[] getThemeList(Context context) {
    	ThemeInfo[] themeList = new ThemeInfo[10];
    	
    	String[] imagePathList = new String[5];
    	imagePathList[0] = "";
    	imagePathList[1] = "";
    	imagePathList[2] = "";
    	imagePathList[3] = "";
    	imagePathList[4] = "";
        
        // Every slot starts as a default theme titled with the theme_title string plus its 1-based
        // position, so slot 0 gets the suffix 1.
        for (int i = 0; i < themeList.length; i ++) {
        	themeList[i] = new ThemeInfo();
        	themeList[i].title = context.getResources().getString(R.string.theme_title) + (i + 1);
        }
        
        String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo/theme";
        File file;
        file = context.getFileStreamPath("theme_info.json");
        if (file != null && file.exists()) {
        	String ss = "";
        	file = context.getFileStreamPath("theme_info.json");
            if (file != null && file.exists()) {
                try { 
                    // Reads the file in 1024-char chunks until read returns -1.
                    char[] buf = new char[1024];
                    int numRead = 0;
                    FileReader fr = new FileReader(file);
                    try {
                        while ((numRead = fr.read(buf)) >= 0) {
                            String readData = String.valueOf(buf, 0, numRead);
                            ss += readData;
                        }
                    }
                    finally {
                        fr.close();
                    }
                    
                    // Any read or parse error lands in the catch. That catch casts context to
                    // BaseActivity for its toast, so the context must be a BaseActivity whenever
                    // the file can't be loaded.
                    JSONObject jobj = new JSONObject(ss);
                    JSONArray jarr = jobj.getJSONArray("theme_list");
                    // Entries beyond ten are ignored. With fewer than ten, the remaining slots
                    // keep their titled defaults. A slot whose entry fromJson rejects ends up
                    // null.
                    for (int i = 0; i < jarr.length(); i ++) {
                    	if (i >= themeList.length)
                    		break;
                    	
                    	themeList[i] = ThemeInfo.fromJson(jarr.getJSONObject(i));
                    }
                    
                    // Saved themes replace the built-in defaults entirely
                    return themeList;
                }
                catch (Exception e) {
                    ((BaseActivity) context).showTextToastFor("Can't load theme file", Toast.LENGTH_SHORT);
                }
            }
            // Reached after a failed parse. Slots filled before the error keep their loaded
            // themes, and the built-in colours below are not applied.
            return themeList;
        }
        else {
            // No saved file exists, so the external image folder is created before assets are
            // copied into it. If mkdirs fails, no images are copied and every image path stays
            // empty.
            file = new File(imageDir);
            boolean ret = true;
            if (!file.exists()) {
                ret = file.mkdirs();
            }
            
            if (ret) {
                AssetManager assets = context.getAssets();
                byte[] buffer = new byte[1024*4];
                // Copies theme1.png to theme4.png, with index i mapping to file i + 1, so
                // imagePathList[4] is never set here and stays empty.
                for (int i = 0; i < 4; i ++) {
                    String filename = "theme" + (i + 1) + ".png";
                    imagePathList[i] = imageDir + "/" + filename;
                    File dstPath = new File(imagePathList[i]);
                    // An existing file is never overwritten, so each asset is copied only while
                    // its target is absent.
                    if (!dstPath.exists()) {
                        try {
                            FileOutputStream fos = new FileOutputStream(dstPath);
                            try {
                                InputStream input = assets.open(filename);
                                try {
                                    int len = input.read(buffer);
                                    // Copies in 4 KB chunks until read returns no more bytes.
                                    while (len > 0) {
                                        fos.write(buffer, 0, len);
                                        len = input.read(buffer);
                                    }
                                }
                                finally {
                                    input.close();
                                }
                            }
                            finally {
                                fos.close();
                            }
                        }
                        catch (Exception e) {
                            // A failed copy deletes the partial file so a later call retries it;
                            // its path still stays in imagePathList.
                            dstPath.delete();
                        }
                    }
                }
            }
        }
        
        // Only the default branch reaches here. Slot 0 takes its colours from the reader
        // preferences, slots 1 to 4 use the copied images, and slots 5 to 9 use plain colours.
        ThemeInfo themeInfo = ReaderSettings.getThemeFromPreferences(context);
        themeList[0].backColor = themeInfo.backColor;
        themeList[0].textColor = themeInfo.textColor;
        
        // Only slots 1 and 2 get a non-zero transparency, within the 0 to 100 range that fromJson
        // enforces.
        themeList[1].imagePath = imagePathList[0]; themeList[1].backColor = 0xff7c6249; themeList[1].textColor = 0xff3a3638;   themeList[1].transparency = 60;
        
        themeList[2].imagePath = imagePathList[1]; themeList[2].backColor = 0xff0a161c; themeList[2].textColor = 0xffe0e0e0;   themeList[2].transparency = 40;
        themeList[3].imagePath = imagePathList[2]; themeList[3].backColor = 0xff000000; themeList[3].textColor = 0xffe0e0e0;
        themeList[4].imagePath = imagePathList[3]; themeList[4].backColor = 0xff000000; themeList[4].textColor = 0xffe0e0e0;
        
        themeList[5].backColor = 0xffded7d1; themeList[5].textColor = 0xff393831;
        themeList[6].backColor = 0xff75a680; themeList[6].textColor = 0xff000000;
        themeList[7].backColor = 0xffffaec9; themeList[7].textColor = 0xff464c49;
        themeList[8].backColor = 0xff022603; themeList[8].textColor = 0xffe7c0e9;
        themeList[9].backColor = 0xff0a161c; themeList[9].textColor = 0xff808080;
        return themeList;
    }
    
    /**
     * Returns a new theme, or null if any key is missing or has the wrong type, never a partial
     * one. Transparency is clamped to 0..100, and each margin is capped at 200 from above only:
     * transrate 150 becomes 100, margin_t 250 becomes 200, and margin_t -5 stays -5.
     */
    public static ThemeInfo fromJson(JSONObject jobj) {
    	ThemeInfo p = new ThemeInfo();
    	try {
        	p.title = jobj.getString("title");
        	p.imagePath = jobj.getString("image_path");
        	p.backColor = jobj.getInt("back_color");
        	p.textColor = jobj.getInt("text_color");
        	p.transparency = jobj.getInt("transrate");
        	p.indexBookmark = jobj.getInt("index_bookmark");
        	p.rateFixed = jobj.getBoolean("rate_fixed");
        	
        	p.marginTop = jobj.getInt("margin_t");
        	p.marginLeft = jobj.getInt("margin_l");
        	p.marginRight = jobj.getInt("margin_r");
        	p.marginBottom = jobj.getInt("margin_b");
        	
        	if (p.transparency < 0)
        		p.transparency = 0;
        	else if (p.transparency > 100)
        		p.transparency = 100;
        	
        	if (p.marginTop > 200) p.marginTop = 200;
        	if (p.marginBottom > 200) p.marginBottom = 200;
        	if (p.marginLeft > 200) p.marginLeft = 200;
        	if (p.marginRight > 200) p.marginRight = 200;
        	
    	}
    	catch (Exception e) {
    		p = null;
    	}
    	
    	return p;
    }
    
    /**
     * Uses the same keys fromJson reads, so renaming a key on one side breaks loading of saved
     * files. Returns null if a put throws.
     */
    public static JSONObject toJson(ThemeInfo p) {
    	JSONObject jobj = new JSONObject();
    	try {
    		jobj.put("title", p.title);
    		jobj.put("image_path", p.imagePath);
    		jobj.put("back_color", p.backColor);
    		jobj.put("text_color", p.textColor);
    		jobj.put("transrate", p.transparency);
    		jobj.put("index_bookmark", p.indexBookmark);
    		jobj.put("rate_fixed", p.rateFixed);
    		
    		jobj.put("margin_t", p.marginTop);
    		jobj.put("margin_l", p.marginLeft);
    		jobj.put("margin_r", p.marginRight);
    		jobj.put("margin_b", p.marginBottom);
    	}
    	catch (Exception e) {
    		jobj = null;
    	}
    	
    	return jobj;
    }
}
