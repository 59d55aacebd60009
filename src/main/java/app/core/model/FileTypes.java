/*
 * Classifies a path by its extension into an integer type code, with defaultType for anything
 * unrecognized, and separately tests whether a path names an image. Both methods upper-case the
 * text after the last dot and branch on its length, so only extensions of two, three or four
 * characters can match.
 */
package app.core.model;

public class FileTypes {
    /**
     * Returned for every path that matches no known extension.
     */
    public static int defaultType;

    public static int getFileType(String path) {
        if (path == null) {
            return defaultType;
        }
        int pos = path.lastIndexOf('.');
        // No dot, or a dot only at index 0, gives defaultType, so a name like ".txt" is not
        // classified.
        if (pos <= 0) {
            return defaultType;
        }
        int extensionLength = (path.length() - pos) - 1;
        String upPath = path.toUpperCase();
        String testExt = upPath.substring(pos + 1);
        if (extensionLength == 3) {
            if (testExt.equals("TXT")) {
                // A ".txt" entry addressed inside an archive ("archive.zip?entry.txt")
                int i = upPath.indexOf('?');
                // Returns 20 when a '?' sits at index 4 or later and the part before it ends with
                // ZIP, RAR, CBR, CBZ, WTZ, TAR, .7Z or .TAR.GZ; any other .TXT gives 2. Example:
                // "BOOK.ZIP?CH1.TXT" has its '?' at 8 and the prefix "BOOK.ZIP" ends in ZIP, so
                // 20; "NOTES.TXT" gives 2.
                if (i >= 4 && ((upPath = upPath.substring(0, i)).substring(upPath.length() - 3).equals("ZIP") || upPath.substring(upPath.length() - 3).equals("RAR") || upPath.substring(upPath.length() - 3).equals("CBR") || upPath.substring(upPath.length() - 3).equals("CBZ") || upPath.substring(upPath.length() - 3).equals("WTZ") || upPath.substring(upPath.length() - 3).equals("TAR") || upPath.substring(upPath.length() - 3).equals(".7Z") || (upPath.substring(upPath.length() - 3).equals(".GZ") && (i = upPath.length()) > 7 && upPath.substring(i - 7).equals(".TAR.GZ")))) {
                    return 20;
                }
                return 2;
            } else if (testExt.equals("ZIP")) {
                return 4;
            } else {
                if (testExt.equals("RAR")) {
                    return 4;
                }
                if (testExt.equals("CBR")) {
                    return 4;
                }
                if (testExt.equals("CBZ")) {
                    return 4;
                }
                if (testExt.equals("WTZ")) {
                    return 4;
                }
                if (testExt.equals("TAR")) {
                    return 4;
                }
                if (testExt.equals("JPG")) {
                    return 3;
                }
                if (testExt.equals("PNG")) {
                    return 3;
                }
                if (testExt.equals("BMP")) {
                    return 3;
                }
                if (testExt.equals("GIF")) {
                    return 3;
                }
                if (testExt.equals("PDF")) {
                    return 6;
                }
                if (testExt.equals("TIF")) {
                    return 7;
                }
            }
        } else if (extensionLength == 4) {
            if (testExt.equals("JPEG")) {
                return 3;
            }
            if (testExt.equals("WEBP")) {
                return 3;
            }
            if (testExt.equals("TIFF")) {
                return 7;
            }
        } else if (extensionLength == 2) {
            if (testExt.equals("7Z")) {
                return 4;
            }
            // A bare .GZ counts only as part of .TAR.GZ; "A.GZ" falls through to defaultType.
            if (testExt.equals("GZ") && path.length() > 7 && upPath.substring(path.length() - 7).equals(".TAR.GZ")) {
                return 4;
            }
        }
        return defaultType;
    }

    /**
     * True for JPG, PNG, BMP, GIF, JPEG and WEBP in any case; unlike getFileType it does not count
     * TIF or TIFF.
     */
    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        int pos = path.lastIndexOf('.');
        if (pos <= 0) {
            return false;
        }
        int extensionLength = (path.length() - pos) - 1;
        String testExt = path.toUpperCase().substring(pos + 1);
        if (extensionLength == 3) {
            if (testExt.length() > 3) {
                testExt = testExt.substring(testExt.length() - 3);
            }
            if (testExt.equals("JPG")) {
                return true;
            }
            if (testExt.equals("PNG")) {
                return true;
            }
            if (testExt.equals("BMP")) {
                return true;
            }
            if (testExt.equals("GIF")) {
                return true;
            }
        } else if (extensionLength == 4) {
            if (testExt.equals("JPEG")) {
                return true;
            }
            if (testExt.equals("WEBP")) {
                return true;
            }
        }
        return false;
    }
}
