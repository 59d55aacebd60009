/*
 * A mutable record of a saved reading position: file path, position text, page, volume, date and
 * an active flag. number defaults to the creation time formatted as yyyyMMddHHmmss, and toString
 * prints only number, path and position.
 */
package app.core;

import app.core.model.FileTypes;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PositionInfo {
    public int type = FileTypes.defaultType;
    public String number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    public String path = "";
    public String position = "";
    public String date = "1970-01-01 00:00:00";
    public int page = 0;
    public int vol = 0;
    public boolean active = false;
    @Override
    public String toString() {
        return new StringBuilder()
                .append("mNo").append(":").append(number)
                .append(", ").append("mPath").append(":").append(path)
                .append(", ").append("mPos").append(":").append(position)
                .toString();
    }
}
