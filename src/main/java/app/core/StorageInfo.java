/*
 * Finds the primary storage path and, if one exists, a second storage volume, keeping both as
 * strings. detectStorage takes the external storage directory as primary. It looks for a second
 * volume first in the SECONDARY_STORAGE variable, then among folders under the primary path's
 * top-level folder, then, for /mnt roots, inside the primary path. A candidate counts only if
 * StatFs gives a nonzero total and both its total and free sizes differ from the primary's. If a
 * volume is found and external storage is removable, the two paths are swapped.
 */
package app.core;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/*
 * 사용 가능한 스토리지 위치를 찾아 두 저장소의 경로를 관리함.
 */

public class StorageInfo
{
    /**
     * Empty until detectStorage sets them; after a swap, primaryPath holds the volume that was
     * found.
     */
    public String primaryPath;
    public String secondaryPath;

    public StorageInfo()
    {
        primaryPath = "";
        secondaryPath = "";
    }

    /*
     * 사용 가능한 저장 공간 계산
     */
    public static long getAvailableBytes(StatFs stat)
    {
        // Older releases lack the long getters, so the int values are widened before multiplying.
        // For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, past int's 2,147,483,647.
        if(android.os.Build.VERSION.SDK_INT >= 18)
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        else
            return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

    /*
     * 총 저장 공간 계산
     */
    public static long getTotalBytes(StatFs stat)
    {
        if(android.os.Build.VERSION.SDK_INT >= 18)
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        else
            return (long)stat.getBlockCount() * (long)stat.getBlockSize();
    }

    /*
     * 현재 앱에서 사용할 주 저장 공간과, 사용 가능하다면 두번째 저장 공간을 확인
     */
    public void detectStorage()
    {
        File primaryPathFile = Environment.getExternalStorageDirectory();
        // If the directory is null, primaryPath keeps its earlier value, which is empty on a new
        // object.
        if(primaryPathFile != null)
            primaryPath = primaryPathFile.getAbsolutePath();

        boolean found = false;
        long pSize = 0, pAvail = 0, tSize = 0, tAvail = 0;

        // 주 저장 공간 사용 가능한 용량 확인
        try
        {
            StatFs pStat = new StatFs(primaryPath);
            pSize = getTotalBytes(pStat);
            pAvail = getAvailableBytes(pStat);
        }
        catch (Exception e)
        {
            // pSize keeps whatever was set before the failure, 0 if StatFs itself threw, and both
            // still serve as comparison values below.
            pAvail = 0;
        }

        // 환경 변수에서 두번째 저장 공간 확인
        try
        {
            String externalPaths = System.getenv("SECONDARY_STORAGE");
            if(externalPaths != null && !externalPaths.isEmpty())
            {
                // Only the first colon-separated path is tried. ":/x" splits to an empty first
                // entry, which throws to the catch and gives up on this source.
                if(externalPaths.indexOf(":") >= 0)
                {
                    String[] allPaths = externalPaths.split(":");
                    externalPaths = allPaths[0];
                    if(externalPaths.isEmpty())
                        throw new RuntimeException();
                }
                File extPath = new File(externalPaths);
                if(extPath.exists() && extPath.isDirectory())
                {
                    StatFs extStat = new StatFs(externalPaths);
                    tSize = getTotalBytes(extStat);
                    tAvail = getAvailableBytes(extStat);
                    // Differing totals and free sizes are taken to mean the candidate is not the
                    // primary volume under another path.
                    if(tSize > 0 && tSize != pSize && tAvail != pAvail)
                    {
                        secondaryPath = externalPaths;
                        found = true;
                    }
                }
            }
        }
        catch (Exception e)
        {}

        // 루트 폴더 아래에서 두번째 저장 공간 검색
        if(found == false)
        {
            try
            {
                // Takes the top-level folder: for "/storage/emulated/0" cutPoint is 8 and rootPath
                // is "/storage". With no second slash, indexOf gives -1, substring throws, and the
                // outer catch leaves nothing found.
                int cutPoint = primaryPath.indexOf("/", 1);
                String rootPath = primaryPath.substring(0, cutPoint);
                final File root = new File(rootPath);
                // listFiles returns null for a folder it cannot list; the length access then
                // throws into the outer catch.
                final File[] fileList = root.listFiles();
                for (int i = 0; i < fileList.length; ++i)
                {
                    if (fileList[i].isDirectory() == false || fileList[i].isHidden())
                        continue;
                    String testPath = fileList[i].getAbsolutePath();
                    // Skips the folder holding the primary path, such as "/storage/emulated" for
                    // "/storage/emulated/0".
                    if (primaryPath.startsWith(testPath))
                        continue;

                    String dirName = fileList[i].getName();
                    if(dirName.equals("obb") || dirName.equals("asec") || dirName.equals("secure"))
                        continue;

                    // 용량 계산
                    try
                    {
                        StatFs tStat = new StatFs(testPath);
                        tSize = getTotalBytes(tStat);
                        tAvail = getAvailableBytes(tStat);
                    }
                    catch (Exception e)
                    {
                        // Candidates StatFs cannot read get size 0 and so fail the tSize > 0 test.
                        tSize = 0;
                        tAvail = 0;
                    }

                    if(tSize > 0 && tSize != pSize && tAvail != pAvail)
                    {
                        secondaryPath = testPath;
                        found = true;
                        break;
                    }
                }

                // 루트가 /mnt 인 경우 주 저장 공간 아래에서 검색
                if(found == false && rootPath.startsWith("/mnt"))
                {
                    // Subfolders of the primary path get the same tests, minus the prefix check,
                    // since none of them contains the primary path.
                    final File sec = new File(primaryPath);
                    final File[] fileList2 = sec.listFiles();

                    for (int i = 0; i < fileList2.length; ++i)
                    {
                        if (fileList2[i].isDirectory() == false || fileList2[i].isHidden())
                            continue;
                        String testPath = fileList2[i].getAbsolutePath();
                        String dirName = fileList2[i].getName();

                        boolean isValid = true;
                        if(dirName.equals("obb") || dirName.equals("asec") || dirName.equals("secure"))
                            isValid = false;

                        if(isValid)
                        {
                            // 용량 계산
                            try
                            {
                                StatFs tStat = new StatFs(testPath);
                                tSize = getTotalBytes(tStat);
                                tAvail = getAvailableBytes(tStat);
                            }
                            catch (Exception e)
                            {
                                tSize = 0;
                                tAvail = 0;
                            }

                            if(tSize > 0 && tSize != pSize && tAvail != pAvail)
                            {
                                secondaryPath = testPath;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {}
        }

        // With nothing found, no swap happens even if storage is removable.
        if(found && Environment.isExternalStorageRemovable())
        {
            String temp = primaryPath;
            primaryPath = secondaryPath;
            secondaryPath = temp;
        }
    }

    /*
     * 두번째 경로 꺼냄
     */
    public String getSecondaryPath()
    {
        // Null is replaced with an empty string, so the getters never return null.
        if(secondaryPath == null)
            secondaryPath = "";
        return(secondaryPath);
    }

    /*
     * 첫번째 경로 꺼냄
     */
    public String getPrimaryPath()
    {
        if(primaryPath == null)
            primaryPath = "";
        return(primaryPath);
    }

    /*
     * 응용 프로그램이 사용할 폴더 생성
     */
    public String getAppDirectory()
    {
        // Built from the external storage directory, not from primaryPath, so a swap in
        // detectStorage has no effect here. mkdir creates only the last folder, and the path is
        // returned whether or not it succeeded.
        String appDirString = Environment.getExternalStorageDirectory() + "/ValraTo";
        File appDirectory = new File(appDirString);
        if(appDirectory.exists() == false)
            appDirectory.mkdir();
        return(appDirString);
    }
}
