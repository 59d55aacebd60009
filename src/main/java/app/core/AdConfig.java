/*
 * Loads an ad setup from a line-based text file in the app's internal storage and hands out ad
 * slots in rotation. load() stores the activity, file name and slot prefix, then reads the file
 * line by line. Lines starting with the prefix become AdSlot entries through addSlot(), and
 * keyword lines set unit ids and flags. nextSlot() cycles through the slots registered so far, up
 * to ten. reset() empties the rotation so it can be rebuilt, as load() does when the locale check
 * is requested and fails.
 */
package app.core;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AdConfig {
    /**
     * Fixed capacity of ten. Only the first slotCount entries are live, and addSlot refuses an
     * eleventh.
     */
    public AdSlot[] slots = new AdSlot[10];
    public String selfUrl = null;

    public int slotCount = 0;
    /**
     * Index of the slot last returned by nextSlot. -1 means none yet, so the first call after
     * reset yields slots[0].
     */
    public int slotIndex = -1;
    public AppCompatActivity  activity = null;
    public String configFile = null, slotPrefix = null;

    public boolean specialFilter = false;
    public float filterValue = 0;
    public String adamId = "ADFIT_UNIT_ID_DEFAULT";
    /**
     * Copies the default only at construction. After that, only an "ID_ADAM " line re-syncs the
     * per-layout ids with adamId, so a later "ID_ADAM " line overrides earlier specific ids.
     */
    public String adamListId = adamId;
    public String adamTextId = "ADFIT_UNIT_ID_TEXT";
    public String adamImageId = "ADFIT_UNIT_ID_IMAGE";
    public String adamNovelId = "ADFIT_UNIT_ID_NOVEL";
    public String admobId = "ADMOB_UNIT_ID";
    public String admobListId = admobId;
    public String admobTextId = admobId;
    public String admobImageId = admobId;
    public String admobNovelId = admobId;
    public boolean onPauseNextAd = false;
    public int adCount = 0;


    public AdConfig() {
    }
    public void reset() {
        slotCount = 0;
        slotIndex = -1;
    }

    /**
     * Round robin: with three slots, calls after reset return slots[0], [1], [2], then [0] again.
     * Returns null while no slot is registered.
     */
    public AdSlot nextSlot() {
        if (slotCount <= 0) return null;
        slotIndex++;
        if (slotIndex >= slotCount) slotIndex = 0;
        return slots[slotIndex];
    }

    /**
     * Appends without checking for duplicates. Returns false when the array is full or ni is null;
     * load ignores that result.
     */
    public boolean addSlot(AdSlot ni) {
        if (slotCount >= 10) return false;
        if (ni == null ) return false;
        if (ni.index == 6) {
            int sdk = Build.VERSION.SDK_INT;
        }
        slots[ slotCount++ ] = ni;
        return true;
    }

    /**
     * Returns true when the file was read to the end, and false when it is missing or a read or
     * slot number parse fails. Fields set before a failure keep their new values. load does not
     * call reset first, so slots are appended to any already present.
     */
    public boolean load(AppCompatActivity activity, String configFile, String slotPrefix) {
        FileInputStream fis = null;
        try {
            this.activity = activity;
            this.configFile = configFile;
            this.slotPrefix = slotPrefix;

            // getFileStreamPath resolves the name inside the app's internal files directory, the
            // same place openFileInput reads from.
            if (!activity.getFileStreamPath(configFile).exists()) return false;
            fis = activity.openFileInput(configFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String buf = null;
            boolean checkNational = false;

            while((buf = br.readLine()) != null) {
                if (buf.startsWith("//")) continue;
                if (buf.startsWith(slotPrefix)) {
                    // cs keeps the original case for key, secret and tag, while cu is upper-cased
                    // to match the type word. Parts are not trimmed one by one, so "adam,
                    // 30,0,3000" puts " 30" into parseInt, which throws.
                    String[] cs = buf.substring(slotPrefix.length()).trim().split(",");
                    String[] cu = buf.substring(slotPrefix.length()).trim().toUpperCase().split(",");

                    // 0 - 종류, 1 - 광고표시간격, 2 - 광고지우기, 3- 광고응답수신시간ms, 4 앱키, 5 시크리트키, 6 태그
                    if (cu.length >= 4) {
                        AdSlot ni = new AdSlot();
                        // An unknown type word leaves index at 0, which the check before addSlot
                        // rejects.
                        if (cu[0].equals("ADAM"))  ni.index = 2;
                        else if (cu[0].equals("ADMOB"))  ni.index = 4; // 구글 광고
                        else if (cu[0].equals("ADMY"))  ni.index = 90; // 사용자 등록 광고

                        // A non-numeric field throws here and ends the whole load through the
                        // outer catch.
                        ni.period  = Integer.parseInt( cu[1] );
                        ni.clearTime = Integer.parseInt( cu[2]  );
                        ni.time = Integer.parseInt( cu[3] );

                        // Only type 90 reads key, secret and tag. With fewer than seven fields
                        // they keep their AdSlot defaults.
                        if (ni.index == 90) {
                            if (cs.length >= 7) {
                                ni.appKey = cs[4];
                                ni.appSecret = cs[5];
                                ni.appTag = cs[6];
                            }
                        }

                        // clearTime may be zero; period and time must be positive. Example:
                        // "ADMOB,60,0,3000" is kept, while "ADMOB,0,0,3000" is dropped.
                        if (ni.index > 0 && ni.period > 0 && ni.time > 0 ) addSlot(ni);
                    }
                } else if (buf.startsWith("SELF_URL ")) selfUrl = buf.substring(9).trim();
                else if (buf.startsWith("ID_ADPOST ")) buf.substring(10).trim();
                else if (buf.startsWith("ID_ADAM_LIST ")) adamListId = buf.substring(13).trim();
                else if (buf.startsWith("ID_ADAM_TEXT ")) adamTextId = buf.substring(13).trim();
                else if (buf.startsWith("ID_ADAM_IMAGE ")) adamImageId = buf.substring(14).trim();
                else if (buf.startsWith("ID_ADAM_NOVEL ")) adamNovelId = buf.substring(14).trim();
                else if (buf.startsWith("ID_ADAM ")) { adamId = buf.substring(8).trim(); adamListId = adamTextId = adamImageId = adamNovelId = adamId; }
                else if (buf.startsWith("ID_ADHUB ")) buf.substring(9).trim();
                else if (buf.startsWith("ID_ADMOB_LIST ")) admobListId = buf.substring(14).trim();
                else if (buf.startsWith("ID_ADMOB_TEXT ")) admobTextId = buf.substring(14).trim();
                else if (buf.startsWith("ID_ADMOB_IMAGE ")) admobImageId = buf.substring(15).trim();
                else if (buf.startsWith("ID_ADMOB_NOVEL ")) admobNovelId = buf.substring(15).trim();
                else if (buf.startsWith("ID_ADMOB ")) { admobId = buf.substring(9).trim(); admobListId = admobTextId = admobImageId = admobNovelId= admobId; }
                else if (buf.startsWith("ID_ADMOB_REWARD ")) buf.substring(16).trim();
                else if (buf.startsWith("ID_MALANG ")) buf.substring(10).trim();
                else if (buf.startsWith("NATIONAL_CHECK")) checkNational = true;
                else if (buf.startsWith("SPECIAL_FILTER")) specialFilter = true;
                else if (buf.startsWith("NOTI_URL_ENG ")) buf.substring(13).trim();
                else if (buf.startsWith("NOTI_URL ")) buf.substring(8).trim();
                else if (buf.startsWith("ON_PAUSE_NEXT_AD")) onPauseNextAd = true;
                else if (buf.startsWith("FILTER_VALUE ")) {
                    // A malformed number keeps the previous filterValue instead of failing the
                    // load.
                    try {
                        // Offset 12 skips "FILTER_VALUE", and trim drops the space after it.
                        filterValue = Float.valueOf(buf.substring(12).trim());
                    } catch (Exception ex) { }

                } else if (buf.startsWith("AD_MAX_COUNT ")) {
                    try {
                        // Offset 12 skips "AD_MAX_COUNT"; a bad value leaves adCount unchanged.
                        adCount = Integer.valueOf(buf.substring(12).trim());
                    } catch (Exception ex) { }
                }
            }

            // Closed here on success. The finally block closes again and swallows any exception
            // from that second close.
            fis.close();

            if (checkNational) {     // 국가 확인을 통과하지 못하면 애드몹 슬롯 하나만 사용
                // Runs after the whole file has been read, so it discards every slot, including
                // ones added by earlier loads. It leaves a single type-4 slot with period 60,
                // clearTime 0 and a 3000 ms response time.
                if (ReaderSettings.isKoreanLocale(activity, true) == false) {
                    reset();
                    addSlot(new AdSlot(4, 60, 0, 3000));
                }
            }

            return true;
        } catch (Exception ex) {
            // Failures are only logged, and the method then returns false.
            ex.printStackTrace();
        } finally {
            if (fis != null) try { fis.close(); } catch (Exception ex) { }
        }
        return false;
    }

}
