package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import app.core.animation.AnimatedFrames;
import app.core.model.FileComparator;
import app.core.model.FileItem;
import app.core.model.FileItemComparator;
import app.core.model.FileTypes;

import com.welderio.valrato.TIVImageViewerActivity;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 만화파일을 열고 하나씩 페이지를 전달하는 클래스
 */
public class PageSource
{
    /**
     * Stores the activity as the Context for all file access and marks nothing open, using 255,
     * the same "unrecognised" code that open rejects. It allocates the empty page lists and a
     * 102400-byte (100 KiB) scratch buffer for readStream, then writes none.html, a blank black
     * page, into the app's private files.
     */
    public PageSource(TIVImageViewerActivity activity, PageInfoListener l)
    {
        context = activity;
        // 아직 만화를 열지도 않았다
        archiveType = 255;
        opened = false; 

        names = new Vector<String>();
        offsets = new Vector<Integer>();
        sizes = new Vector<Integer>();
        folders = new Vector<FolderGroup>();
        // Scratch buffer reused by every copy loop in readStream.
        buffer = new byte[102400];

        listener = l;
        
        // 빈 페이지(none.html)를 만든다
        String contents = "<!DOCTYPE html>" +
            "<html>" +
                "<head>" +
                "<meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no'>\n" +
                "<style type='text/css'>" +
                "html, body {" +
                "    -webkit-user-select: none;" +
                "    height: 100%;" +
                "}" +
                "</style>\n" +
                "</head>\n" +
                "<body style='margin: 0; background-color:black;color:white'>\n";
        contents += "</body>\n</html>\n";

        // Any older none.html is deleted first so the write below starts from a fresh file.
        File file = context.getFileStreamPath("none.html");
        if (file != null && file.exists())
            file.delete();

        // A failure to write the blank page is ignored; construction still succeeds.
        try
        {
            FileOutputStream fos = context.openFileOutput("none.html", 0);
            fos.write(contents.getBytes());
            fos.close();
        }
        catch (Exception ex) {}
    }

    // 이 파일을 열고 모든 이미지의 디렉토리안의 위치와 크기를 가져와서 정렬하고 index 로 재확인한다.
    public boolean open(String filePath, int offset)
    {
        // Returns true when at least one image page was found and leaves that source open. The
        // offset argument is used only to order the files of a folder source through
        // FileComparator.
        useZipReader = false;
        this.filePath = filePath;
        folderIndex = 0;
        
        // Reopening releases the previous source's readers and temp files but keeps the current
        // bitmap (close(false)), so a failed reopen leaves the source closed.
        if (opened)
            close(false);

        // 이 파일이 존재하는지 확인한다.
        File srcFile = new File(filePath);
        if (!srcFile.exists())
            return false;

        // 압축파일이 아니고.. path 가 디렉토리인지 확인하셈
        if (srcFile.isDirectory())
        {
            // 디렉토리 타입으로 한정시키기
            archiveType = 16;
            // basePath is the folder itself; folder pages are later addressed as basePath + "/" +
            // name.
            basePath = filePath;            
        }
        else
        {
            // 이미지 파일이 직접 선택된 경우 이를 처리해 주자
            if (FileTypes.isImageFile(filePath))
            {
                archiveType = 16;
                // basePath keeps the trailing separator: for /sdcard/a/p1.jpg it is /sdcard/a/.
                // The folder branch below then lists that directory and makes p1.jpg the current
                // page.
                basePath = filePath.substring(0, filePath.length() - srcFile.getName().length());
            }
            else
            {
                // 이 파일이 맞는 형식인지 확인한다.
                int formatType = ArchiveExtractTask.formatOf(filePath);
                // formatOf maps the file to a type code. The branches below handle 0 with
                // java.util.zip or Commons Compress ZipFile, 1 with junrar's Archive, 2 with
                // SevenZFile, and 4 and 5 as tar (5 gzip-compressed). They refuse 3, and 255 is
                // rejected as unrecognised.
                this.archiveType = formatType;
                basePath = filePath.substring(0, filePath.length() - srcFile.getName().length());
            }
        }

        // 인식할 수 없는 타입의 파일...
        if (this.archiveType == 255)
            return false;

        // Every successful open starts at page 0 unless the folder branch finds the chosen image.
        currentIndex = 0;

        //////////
        // 아카이브 타입별로 파일 리스트를 구해준다.
        //////////
        boolean result = true;

        // ZIP 파일이면...
        if (this.archiveType == 0)
        {
            // Large ZIP 의 경우 별도로 처리해 준다.
            File file = new File(filePath);
            // When isNougat is false, files of 0x80000000 bytes (2 GiB) or more go to
            // openLargeZip, which reads them with Commons Compress instead of
            // java.util.zip.ZipFile.
            if (AppUtils.isNougat() == false && file.length() >= 0x80000000L)
            {
                result = openLargeZip(filePath);
            }
            else
            {
                try
                {
                    useZipReader = false;
                    names.clear();
                    folders.clear();

                    // 이미지 화일의 이름을 찾아서 먼저 저장하자
                    try
                    {
                        // Cleared so the catch below and the failure path only close a ZipFile
                        // opened by this call.
                        zipFile = null;
                        // On this path the charsets are tried in order: euc-kr, the UTF-8 default
                        // (null), CP437, then CP866. loadZip returns false when the entry table
                        // can't be read with that charset, so the first one that reads the whole
                        // table wins and leaves zipFile and zipEntries set.
                        if (AppUtils.isNougat())
                        {
                            // euc-kr, 기본, CP437, CP866 순서로 시도한다
                            if (loadZip(filePath, Charset.forName("euc-kr")) == false)
                            {
                                if (loadZip(filePath, null) == false)
                                {
                                    if (loadZip(filePath, Charset.forName("CP437")) == false)
                                    {
                                        loadZip(filePath, Charset.forName("CP866"));
                                    }
                                }
                            }
                        }
                        else
                        {
                            // This path uses the default constructor only; zipEntries is a
                            // snapshot of the entry enumeration.
                            zipFile = new ZipFile(filePath);
                            zipEntries = new ArrayList<ZipEntry>(Collections.list(zipFile.entries()));
                        }
                    }
                    catch (Exception ex)
                    {
                        if (zipFile != null)
                            zipFile.close();
                        zipFile = null;
                    }

                    ZipEntry ze;
                    // Keeps only non-directory entries whose names FileTypes.isImageFile accepts.
                    // Each name is the full in-archive path and serves as the lookup key for later
                    // reads.
                    for (int i = 0; i < zipEntries.size(); i++)
                    {
                        ze = zipEntries.get(i);
                        String name = ze.getName();
                        // 확장자를 확인해서 이미지파일만 인식한다.
                        if (ze.isDirectory() == false && FileTypes.isImageFile(name))
                            names.add(name);
                    }

                    // When isNougat is false the entry list is dropped after naming, so page reads
                    // look entries up by name only. Otherwise the list is kept for the fallback
                    // scan in readPageBytes and getPageUri.
                    if (AppUtils.isNougat() == false)
                        zipEntries = null;

                    // earse unconfident zip
                    if (names.size() <= 0)
                        result = false;

                    // Names are sorted with NaturalOrderComparator before grouping, so page index
                    // i is the i-th name in that order, and FolderGroup.pages hold these sorted
                    // indexes.
                    if (result)
                    {
                        // 이름으로 sorting 해 보자
                        Collections.sort(names, new NaturalOrderComparator());
                        
                        // set folder name
                        int last = filePath.lastIndexOf(File.separator);
                        // The local filePath is cut to the archive's file name (/sdcard/b/vol1.zip
                        // becomes vol1.zip), which names the group of pages at the archive root.
                        // The field this.filePath keeps the full path.
                        if (last > 0 && (last+1) < filePath.length())
                            filePath = filePath.substring(last+1);
                        
                        FolderGroup currentFolder = null;
                        for(int i=0; i<names.size(); i++) {
                            String parent = names.get(i);
                            
                            // An entry with no separator, or with one only at position 0, belongs
                            // to the root group named after the archive. Otherwise its parent is
                            // everything before the last separator, so "ch1/p01.jpg" joins group
                            // "ch1".
                            last = parent.lastIndexOf(File.separator);
                            if (last <= 0)
                                parent = filePath;
                            else if (last > 0)
                                parent = parent.substring(0, last); 
                            
                            // Consecutive pages with the same parent are appended to the current
                            // group directly. On a parent change, the existing groups are searched
                            // so a folder whose pages return after another folder keeps one group.
                            // Example: a/1, b/1, a/2 give a = [0, 2] and b = [1].
                            if (currentFolder == null || currentFolder.name.equals(parent) == false)
                            {
                                FolderGroup group = null;
                                for (int j=0; j<folders.size(); j++) {
                                    FolderGroup g = folders.get(j);
                                    if (g.name.equals(parent)) {
                                        group = g;
                                        break;
                                    } 
                                }
                                
                                // A new parent creates a group holding this page; folders keeps
                                // the groups in order of first appearance.
                                if (group == null) {
                                    group = new FolderGroup(parent);
                                    group.addPage(i);
                                    folders.add(group);
                                } else {
                                    group.addPage(i);
                                }
                                
                                currentFolder = group;
                            }
                            else
                            {
                                currentFolder.addPage(i);
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    result = false;
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                    result = false;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    result = false;
                }

                // On failure names are emptied and the ZipFile is closed and cleared, so getCount
                // reports no pages and later reads have no ZIP handle.
                if (!result)
                {
                    // clear names
                    names.clear();
                    if (zipFile != null)
                    {
                        try
                        {
                            zipFile.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    zipFile = null;
                }
            }
        }
        else if (this.archiveType == 2)
        {
            // This pass only lists entries with a SevenZFile and then closes it; page bytes are
            // read later through a separate SevenZFile kept in rarReader.
            try
            {
                names.clear();
                offsets.clear();
                sizes.clear();
                folders.clear();

                // cachedIndex -1 marks rarReader as having no position, so the next read starts
                // from the first entry.
                this.cachedIndex = -1;
                // A reader left from an earlier archive is closed because its position refers to
                // that archive's entries.
                if (rarReader != null)
                {
                    try
                    {
                        rarReader.close();
                    }
                    catch (Exception ex) {}
                    rarReader = null;
                }
                
                // 목록만 구하고 닫는다
                SevenZFile reader = new SevenZFile(new File(filePath));

                Vector<FileItem> items = new Vector<FileItem>();
                
                // idx counts every entry, including directories and non-images, so it is the
                // entry's position in archive order. FileItem.lastModified carries that position
                // through the sort below.
                int idx = 0;
                SevenZArchiveEntry header = null;
                try
                {
                while ((header = reader.getNextEntry()) != null)
                {
                    String name = header.getName();

                    if (header.isDirectory() == false)
                    {
                        // 확장자를 확인해서 이미지파일만 인식한다.
                        if (FileTypes.isImageFile(name))
                        {
                            FileItem fi = new FileItem();
                            fi.name = name;
                            fi.lastModified = idx;
                            // getSize is the entry's uncompressed size and is kept for
                            // getPageSize.
                            fi.size = header.getSize();

                            items.add(fi);
                        }
                    }
                    ++idx;
                }
                }
                finally
                {
                    // The listing reader is closed even when iteration throws.
                    reader.close();
                }

                if (items.size() > 0)
                {
                    // After sorting with FileItemComparator(0), the three vectors are filled
                    // together so they share one index: offsets[i] is page i's archive position
                    // and sizes[i] its size cast to int.
                    Collections.sort(items, new FileItemComparator(0));
                    for(int i=0; i<items.size(); i++)
                    {
                        FileItem fi = items.get(i);
                        offsets.add((int)fi.lastModified);
                        sizes.add((int)fi.size);
                        names.add(fi.name);
                    }
                    
                    // set folder name
                    int last = filePath.lastIndexOf(File.separator);
                    // Grouping from here on follows the same parent-path rules as the ZIP branch
                    // above.
                    if (last > 0 && (last+1) < filePath.length())
                        filePath = filePath.substring(last+1);
                    
                    FolderGroup currentFolder = null;
                    for(int i=0; i<names.size(); i++) {
                        String parent = names.get(i);
                        
                        last = parent.lastIndexOf(File.separator);
                        if (last <= 0)
                            parent = filePath;
                        else if (last > 0)
                            parent = parent.substring(0, last); 
                        
                        if (currentFolder == null || currentFolder.name.equals(parent) == false)
                        {
                            FolderGroup group = null;
                            for (int j=0; j<folders.size(); j++) {
                                FolderGroup g = folders.get(j);
                                if (g.name.equals(parent)) {
                                    group = g;
                                    break;
                                } 
                            }
                            
                            if (group == null) {
                                group = new FolderGroup(parent);
                                group.addPage(i);
                                folders.add(group);
                            } else {
                                group.addPage(i);
                            }
                            
                            currentFolder = group;
                        }
                        else
                        {
                            currentFolder.addPage(i);
                        }
                    }
                }
                else
                {
                    result = false;
                }
                
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = false;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                result = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }

            // A failed listing leaves no names, so getCount reports no pages.
            if (!result)
            {
                names.clear();
                offsets.clear();
            }
        }
        else if (this.archiveType == 1)
        {
            // open7z both lists entries and keeps its junrar Archive open for later extraction.
            result = open7z(filePath);
        }
        else if (this.archiveType == 4 || this.archiveType == 5)
        {
            // openTar serves both plain (4) and gzip-compressed (5) tar files.
            result = openTar(filePath);
        }
        else if (this.archiveType == 3)
        {
            // 이 형식은 열지 않는다
            return false;
        }
        else if (this.archiveType == 16)
        {
            // For a folder or a single image, only direct children of basePath are listed, with no
            // recursion; non-files and non-images are skipped.
            String sFolder = basePath;

            names.clear();
            folders.clear();
            FolderGroup folder = null;

            // 디렉토리에 대해서 처리하는 루틴
            String parent_name = sFolder;
            File dir = new File(parent_name);
            // listFiles returns null when the path is not a readable directory, which fails the
            // open.
            File files[] = dir.listFiles();
            if (files != null)
            {
                // tempFiles is sized for all entries and filled from the front; fileCount counts
                // the slots that hold images.
                File tempFiles[] = new File[files.length];
                int fileCount = 0;
                // makes name list without directories
                for (int i = 0; i < files.length; i++)
                {
                    String fullPath = files[i].getName();
                    if (fullPath != null && files[i].isFile() && FileTypes.isImageFile(fullPath))
                    {
                        tempFiles[fileCount++] = files[i];
                    }
                }

                // sorting file names
                if (fileCount > 0)
                {
                    // file name Sorting
                    File newFiles[] = new File[fileCount];
                    for (int i = 0; i < fileCount; i++)
                        newFiles[i] = tempFiles[i];
                    // Folder pages store bare file names, not paths, in FileComparator order.
                    Arrays.sort(newFiles, new FileComparator(offset));

                    for (int i = 0; i < fileCount; i++)
                    {
                        names.add(newFiles[i].getName());
                    }

                    if (names.size() > 0)
                    {
                        // set folder
                        folder = new FolderGroup(dir.getName());
                        // A folder source always forms one group, named after the directory,
                        // holding pages 0 to fileCount-1.
                        folders.add(folder);
                        
                        for (int i=0; i<fileCount; i++)
                            folder.addPage(i);
                    }
                    else
                    {
                        result = false;
                    }
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = false;
            }
            
            // When a single image was opened, it becomes the current page. If its name is not
            // among the listed files, the source starts at page 0.
            if (result && srcFile.isFile())
            {
                String name = srcFile.getName();
                this.currentIndex = indexOfName(name);
                if (currentIndex < 0)
                    currentIndex = 0;
            }
        }
        else
        {
            // 처리하지 않는 타입의 화일인 경우에는 그냥 종료한다.
            return false;
        }

        // opened mirrors the final result. The early returns for rejected or unknown types skip
        // this line and leave opened false, as close set it.
        this.opened = result;
        return result;
    }
    
    /**
     * Lists an archive with junrar's Archive and keeps archiveReader open for later extraction
     * through writeEntry. It returns true only if at least one image entry was found.
     */
    public final boolean open7z(String filePath)
    {
        boolean result = false;
        try
        {
            this.archiveSize = 0;
            names.clear();
            folders.clear();
            offsets.clear();
            Vector<FileItem> items = new Vector<FileItem>();
            
            File srcFile = new File(filePath);
            // A length of 2^31 bytes or more wraps in this int cast.
            this.archiveSize = (int)srcFile.length();
            archiveReader = new Archive(srcFile);
            // archiveEntries holds every header in archive order, so page i's header is
            // archiveEntries.get(offsets[i]).
            this.archiveEntries = archiveReader.getFileHeaders();
            
            for(int i=0; i<archiveEntries.size(); i++)
            {
                FileHeader entry = archiveEntries.get(i);
                if (entry != null && entry.isDirectory() == false)
                { 
                    String name = entry.getFileNameString();
                    // When the plain file name is empty, the Unicode name from getFileNameW is
                    // used instead.
                    if (name.isEmpty())
                        name = entry.getFileNameW();
                    // Backslashes become the platform separator so folder grouping splits these
                    // paths the same way as ZIP paths.
                    name = name.replaceAll("\\\\", File.separator);
                    
                    // 확장자를 확인해서 이미지파일만 인식한다.
                    if (FileTypes.isImageFile(name))
                    {
                        FileItem fi = new FileItem();
                        fi.name = name;
                        fi.isFile = true;
                        // FileItem.size carries the header's index i through the sort and becomes
                        // the page's offset.
                        fi.size = i;
                        items.add(fi);
                    }
                }
            }
            
            if (items.size() > 0)
            {
                Collections.sort(items, new FileItemComparator(0));
                for(int i=0; i<items.size(); i++)
                {
                    FileItem fi = items.get(i);
                    offsets.add((int)fi.size);
                    names.add(fi.name);
                }
                
                // set folder name
                int last = filePath.lastIndexOf(File.separator);
                if (last > 0 && (last+1) < filePath.length())
                    filePath = filePath.substring(last+1);
                
                // Grouping uses the same parent-path rules as the ZIP branch of open.
                FolderGroup currentFolder = null;
                for(int i=0; i<names.size(); i++) {
                    String parent = names.get(i);
                    
                    last = parent.lastIndexOf(File.separator);
                    if (last <= 0)
                        parent = filePath;
                    else if (last > 0)
                        parent = parent.substring(0, last); 
                    
                    if (currentFolder == null || currentFolder.name.equals(parent) == false)
                    {
                        FolderGroup group = null;
                        for (int j=0; j<folders.size(); j++) {
                            FolderGroup g = folders.get(j);
                            if (g.name.equals(parent)) {
                                group = g;
                                break;
                            } 
                        }
                        
                        if (group == null) {
                            group = new FolderGroup(parent);
                            group.addPage(i);
                            folders.add(group);
                        } else {
                            group.addPage(i);
                        }
                        
                        currentFolder = group;
                    }
                    else
                    {
                        currentFolder.addPage(i);
                    }
                }
                
                result = true;
            }
        }
        catch (RarException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        // On failure the Archive is closed and cleared, so no reader stays open for a source that
        // did not open.
        if (!result && archiveReader != null)
        {
            try
            {
                archiveReader.close();
            }
            catch (Exception ex) {}
            archiveReader = null;
        }
            
        return result;
    }    
    
    /**
     * Lists a tar file's image entries in one forward pass, wrapping type 5 in
     * GzipCompressorInputStream, and records each page's position and size. It closes the listing
     * stream afterwards. tarReader is reset, so readPageBytes and getPageUri each create a fresh
     * stream when they need one.
     */
    public final boolean openTar(String filePath)
    {
        boolean result = false;
        try
        {
            names.clear();
            offsets.clear();
            folders.clear();
            sizes.clear();
            
            if (tarReader != null)
            {
                try
                {
                    tarReader.close();
                }
                catch (Exception ex) {}
                tarReader = null;
            }

            // 목록만 구하고 닫는다
            TarArchiveInputStream reader;
            // The gzip wrapper decompresses on the fly; the tar reader sees the same entry stream
            // either way.
            if (archiveType == 5)
            {
                reader = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(filePath)));
            }
            else
            {
                reader = new TarArchiveInputStream(new FileInputStream(filePath));
            }
            
            Vector<FileItem> items = new Vector<FileItem>();
            
            int idx = 0;
            TarArchiveEntry entry = null;
            try
            {
            while ((entry = reader.getNextTarEntry()) != null)
            {
                String name = entry.getName();

                if (entry.isFile() == true)
                {
                    // 이미지 파일 중에서 '/._' 파일이 존재한다
                    // 그래서 일단 '/._' 를 참고하여 이 파일은 건너뛰자.
                    if (name.contains("/._"))
                    {
                        // A skipped "/._" entry still advances idx, so later offsets stay equal to
                        // archive positions.
                        idx++;
                        continue;
                    }
                    
                    // 확장자를 확인해서 이미지파일만 인식한다.
                    if (FileTypes.isImageFile(name))
                    {
                        FileItem fi = new FileItem();
                        fi.name = name;
                        fi.size = entry.getSize();
                        // lastModified carries the entry position idx through the sort, as in the
                        // SevenZFile branch of open.
                        fi.lastModified = idx;
                        items.add(fi);
                    }
                }
                ++idx;
            }
            }
            finally
            {
                reader.close();
            }

            if (items.size() > 0)
            {
                Collections.sort(items, new FileItemComparator(0));
                for(int i=0; i<items.size(); i++)
                {
                    FileItem fi = items.get(i);
                    // offsets[i] is later compared against the reader's current entry to decide
                    // whether the stream must restart.
                    sizes.add((int)fi.size);
                    offsets.add((int)fi.lastModified);
                    names.add(fi.name);
                }
                
                // set folder name
                int last = filePath.lastIndexOf(File.separator);
                if (last > 0 && (last+1) < filePath.length())
                    filePath = filePath.substring(last+1);
                
                // Grouping uses the same parent-path rules as the ZIP branch of open.
                FolderGroup currentFolder = null;
                for(int i=0; i<names.size(); i++) {
                    String parent = names.get(i);
                    
                    last = parent.lastIndexOf(File.separator);
                    if (last <= 0)
                        parent = filePath;
                    else if (last > 0)
                        parent = parent.substring(0, last); 
                    
                    if (currentFolder == null || currentFolder.name.equals(parent) == false)
                    {
                        FolderGroup group = null;
                        for (int j=0; j<folders.size(); j++) {
                            FolderGroup g = folders.get(j);
                            if (g.name.equals(parent)) {
                                group = g;
                                break;
                            } 
                        }
                        
                        if (group == null) {
                            group = new FolderGroup(parent);
                            group.addPage(i);
                            folders.add(group);
                        } else {
                            group.addPage(i);
                        }
                        
                        currentFolder = group;
                    }
                    else
                    {
                        currentFolder.addPage(i);
                    }
                }
                
                result = true;
            }
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // On failure names and offsets are emptied, so the source reports no pages.
        if (!result)
        {
            names.clear();
            offsets.clear();
        }
        
        return result;
    }
    
    /**
     * Opens a ZIP through Commons Compress's ZipFile (zipReader), trying euc-kr, UTF8, Cp437 and
     * CP866 in turn until one reads the entry table. It sets useZipReader so later reads use
     * zipReader. Naming, sorting and grouping follow the java.util.zip branch of open.
     */
    public final boolean openLargeZip(String filePath)
    {
        boolean result = true;
        try
        {
            useZipReader = true;
            names.clear();
            folders.clear();
            this.zipReader = null;
            // listWithCharset returns null on failure, which moves on to the next charset. If all
            // four fail, entries stays null, the loop below throws, and the catch reports failure.
            List<ZipArchiveEntry> entries = listWithCharset(filePath, "euc-kr");
            if (entries == null)
                entries = listWithCharset(filePath, null);
            if (entries == null)
                entries = listWithCharset(filePath, "Cp437");
            if (entries == null)
                entries = listWithCharset(filePath, "CP866");
            
            ZipArchiveEntry ze;
            for (int i = 0; i < entries.size(); i++)
            {
                ze = entries.get(i);
                String name = ze.getName();
                // 확장자를 확인해서 이미지파일만 인식한다.
                if (ze.isDirectory() == false && FileTypes.isImageFile(name))
                    names.add(name);
            }
            
            // earse unconfident zip
            if (names.size() <= 0)
                result = false;

            // Pages are sorted with NaturalOrderComparator, as in open's ZIP branch, so both ZIP
            // readers give the same page order.
            if (result)
            {
                // 이름으로 sorting 해 보자
                Collections.sort(names, new NaturalOrderComparator());

                // set folder name
                int last = filePath.lastIndexOf(File.separator);
                if (last > 0 && (last+1) < filePath.length())
                    filePath = filePath.substring(last+1);
                
                FolderGroup currentFolder = null;
                for(int i=0; i<names.size(); i++) {
                    String parent = names.get(i);
                    
                    last = parent.lastIndexOf(File.separator);
                    if (last <= 0)
                        parent = filePath;
                    else if (last > 0)
                        parent = parent.substring(0, last); 
                    
                    if (currentFolder == null || currentFolder.name.equals(parent) == false)
                    {
                        FolderGroup group = null;
                        for (int j=0; j<folders.size(); j++) {
                            FolderGroup g = folders.get(j);
                            if (g.name.equals(parent)) {
                                group = g;
                                break;
                            } 
                        }
                        
                        if (group == null) {
                            group = new FolderGroup(parent);
                            group.addPage(i);
                            folders.add(group);
                        } else {
                            group.addPage(i);
                        }
                        
                        currentFolder = group;
                    }
                    else
                    {
                        currentFolder.addPage(i);
                    }
                }
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        
        // On failure names are emptied and zipReader is closed and cleared.
        if (result == false) {
            names.clear();
            if (zipReader != null) {
                try {
                    zipReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            zipReader = null;
        }
        
        return result;
    }
    // 파일 이름으로 선택된 항목을 변경할지 살펴본다.
    public boolean selectPage(String fileName)
    { 
        // Makes the page with exactly this name current. Archives store full in-archive paths and
        // folders store bare file names, so the caller must pass the same form.
        if (fileName == null)
            return false;
        
        int pageIndex = indexOfName(fileName);
        if (pageIndex >= 0) {
            currentIndex = pageIndex;
            return true;
        }
        
        return false;
    }
    
    public int getPageCount()
    {
        // Returns the number of folder groups, not images; getCount gives the image count.
        return folders.size();
    }
    
    public int getFolderPageCount()
    {
        // An out-of-range folderIndex gives 0 pages instead of throwing.
        if (folderIndex >= folders.size())
            return 0;
        
        return folders.get(folderIndex).pages.size();
    }
    
    public String getFolderName()
    {
        // An out-of-range folderIndex gives an empty name instead of throwing.
        if (folderIndex >= folders.size())
            return "";
        
        return folders.get(folderIndex).name;
    }

    public void recycleBitmap()
    {
        // decodeBitmap only parks the replaced bitmap in recycledBitmap; it is freed here, and
        // then a garbage collection is requested.
        if (recycledBitmap != null)
        {
            try
            {
                if (!recycledBitmap.isRecycled())
                    recycledBitmap.recycle();
            }
            catch (Exception e) {}
            recycledBitmap = null;
            System.gc();
        }
    }

    /**
     * Flags any running loader as cancelled and starts a new PageLoader thread for the current
     * folder. The old loader checks its flag only after each page is written, so it may finish one
     * more page. folders must be non-empty and folderIndex in range, or get throws.
     */
    public final void startLoader()
    {
        // 로딩 중인 이미지 있으면 일단, 중지시키자.
        if (loader != null)
            loader.cancelled = true;

        loader = new PageLoader(folderIndex, folders.get(folderIndex), listener);

        // A new thread is started for each load. Its getPageUri calls are synchronized on this
        // instance, so they take turns with foreground reads of the shared readers.
        Thread thread = new Thread(loader);
        thread.start();
    }

    public int getCurrentIndex()
    {
        // Before a successful open, or after close, the index reads as 0.
        if (opened == false)
            return 0;

        return currentIndex;
    }
    
    public String getCurrentName()
    {
        // Returns an empty string when currentIndex is past the list, for example after a failed
        // open emptied names.
        if (currentIndex < names.size())
            return names.get(currentIndex);
        return "";
    }

    public boolean setCurrentIndex(int index)
    {
        // Out-of-range indexes are rejected and leave the current page unchanged.
        if (index >= 0 && index < names.size())
        {
            currentIndex = index;
            return true;
        }

        return false;
    }

    // 이 폴더의 시작 이미지 파일명을 반환한다.
    public String loadFolderStart()
    {
        if (!opened)
            return null;

        // Finds the group that contains currentIndex, makes it the current folder and moves to
        // that folder's first page. With groups a = [0, 2] and b = [1], a currentIndex of 2
        // selects folder 0 and page 0. If no group matches, both stay unchanged. getPageUri(...,
        // true) then clears old temp files and starts the loader.
        for(int i=0; i<folders.size(); i++) {
            FolderGroup g = folders.get(i);
            
            boolean matched = false;
            for (int j=0; j<g.pages.size(); j++) {
                int page = g.pages.get(j);
                if (page == currentIndex) {
                    matched = true;
                    break;
                }
            } 
            
            if (matched) {
                folderIndex = i;
                currentIndex = folders.get(folderIndex).pageAt(0);
                break;
            }
        }
        
        // 현재 인덱스 것을 로드해서 보여주고
        String uri = getPageUri(currentIndex, true);
        return uri;
    }

    // 현재 폴더의 현재 페이지를 로드한다.
    public Bitmap getCurrentBitmap()
    {
        if (!opened)
            return null;
        
        // A sample size of 0 is raised to 1 by decodeBitmap, so the page is first tried at full
        // size.
        Bitmap bmp = decodeBitmap(currentIndex, 0);
        return bmp;
    }
    
    /**
     * Reads the whole page into memory with the reader that matches archiveType, returning null on
     * any failure. It is synchronized on this instance, as getPageUri is, so a PageLoader thread
     * and a foreground read never move the shared forward-only readers at the same time.
     */
    public final synchronized byte[] readPageBytes(int index) {
        byte[] data = null;

        try
        {
            if (archiveType == 0)
            {
                // ZIPs opened by openLargeZip are read by entry name through zipReader.
                if (useZipReader && zipReader != null)
                {
                    ZipArchiveEntry ze = zipReader.getEntry(names.get(index));
                    InputStream is = zipReader.getInputStream(ze);
                    data = readStream(is);
                    is.close();
                }
                else
                {
                    // The ZipFile is also locked because close synchronizes on it before closing.
                    synchronized (zipFile)
                    {
                        ZipEntry ze = zipFile.getEntry(names.get(index));
                        // If lookup by name fails, the entry list kept by loadZip is scanned for
                        // an exact non-directory match.
                        if (ze == null && zipEntries != null) {
                            String name = names.get(index);
                            for (int i = 0; i < zipEntries.size(); i++) {
                                ZipEntry entry = zipEntries.get(i);
                                if (entry != null && entry.getName() != null && entry.getName().equals(name) && entry.isDirectory() == false) {
                                    ze = entry;
                                    break;
                                }
                            }
                        }
                        InputStream is = zipFile.getInputStream(ze);
                        data = readStream(is);
                        is.close();
                    }
                }
            }
            else if (archiveType == 2)
            {
                // SevenZFile reads forward only, so rarReader keeps its position between calls and
                // cachedIndex remembers the last page read. For example, after page 5 (archive
                // position 12), page 7 (position 20) scans forward, while page 3 (position 8)
                // reopens and scans from the start. Reading the same page again also reopens,
                // since the test is >=.
                if (rarReader == null)
                {
                    rarReader = new SevenZFile(new File(filePath));
                    cachedIndex = -1;
                }
                // 이미 지나간 항목이면 처음부터 다시 연다
                if (cachedIndex >= 0 && offsets.get(cachedIndex) >= offsets.get(index))
                {
                    rarReader.close();
                    rarReader = null;
                    rarReader = new SevenZFile(new File(filePath));
                    cachedIndex = -1;
                }
                // cachedIndex is updated before the scan, so even when the name is not found, the
                // next call compares against this page's position.
                cachedIndex = index;

                String fileName = names.get(index);

                SevenZArchiveEntry header = null;
                // Entries are passed by calling getNextEntry until the name matches. A name that
                // never matches exhausts the reader and leaves data null.
                while ((header = rarReader.getNextEntry()) != null)
                {
                    if (header.isDirectory() == true)
                        continue;

                    if (header.getName().equals(fileName))
                    {
                        // The array is sized from the entry's declared size and filled in a loop
                        // because read may return fewer bytes. A read of 0 or less stops the loop.
                        int size = (int)header.getSize();
                        data = new byte[size];

                        int ret = 0;
                        for (int pos = 0; pos < size; pos += ret)
                        {
                            ret = rarReader.read(data, pos, size - pos);
                            if (ret <= 0)
                                break;
                        }

                        break;
                    }
                }
            }
            else if (archiveType == 1)
            {
                // lazy
                if (archiveEntries == null)
                    archiveEntries = archiveReader.getFileHeaders();
                
                if (archiveEntries != null) {
                    // Page index maps to its header through offsets[index], the header index
                    // stored by open7z.
                    FileHeader entry = archiveEntries.get(offsets.get(index));
                    ByteArrayOutputStream fos = new ByteArrayOutputStream();
                    
                    // 실패하면 앞의 항목부터 차례로 다시 풀어본다
                    if (writeEntry(entry, fos) == false) {
                        // If extraction fails, every page from 0 up to this one is extracted in
                        // order, and fos ends up holding the requested page's attempt. For page 0
                        // the failed buffer is returned as it is.
                        if (index > 0) {
                            for (int i=0; i<=index; i++)
                            {
                                entry = archiveEntries.get(offsets.get(i));
                                fos = new ByteArrayOutputStream();
                                writeEntry(entry, fos);
                            }
                        }
                    }
                    
                    data = fos.toByteArray();
                    fos.close();
                }
                
            }
            else if (archiveType == 4 || archiveType == 5)
            {
                // init records that tarReader was just created, so it already starts at the first
                // entry.
                boolean init = false;
                if (tarReader == null)
                {
                    if (archiveType == 5)
                    {
                        tarReader = new TarArchiveInputStream(
                                new GzipCompressorInputStream(
                                        new FileInputStream(filePath)));
                    }
                    else
                    {
                        tarReader = new TarArchiveInputStream(new FileInputStream(filePath));
                    }

                    init = true;
                }

                // tarReader is forward-only. It is reopened when getCurrentEntry() returns null, or when the
                // entry it returns is at or past the target in archive order. This check only
                // applies to a reader that was already open. A freshly created one already starts
                // at the beginning.
                TarArchiveEntry entry = tarReader.getCurrentEntry();
                // 새로 시작된게 아닌데, 이미 원하는 항목을 지나갔다면,
                // 새로 재시작 하자.
                if (init == false)
                {
                    if (entry == null)
                    {
                        tarReader.close();
                        if (archiveType == 5)
                        {
                            tarReader = new TarArchiveInputStream(
                                    new GzipCompressorInputStream(
                                            new FileInputStream(filePath)));
                        }
                        else
                        {
                            tarReader = new TarArchiveInputStream(new FileInputStream(filePath));
                        }
                    }
                    else
                    {
                        String curName = entry.getName();
                        int curIndex = -1;
                        // The reader's current entry is matched to a page by name. If it is not a
                        // page, such as a "/._" file or a non-image, curIndex stays -1 and the
                        // stream reads on.
                        for (int i = 0; i < names.size(); i++)
                        {
                            if (names.get(i).equals(curName))
                            {
                                curIndex = i;
                                break;
                            }
                        }

                        // offsets hold tar positions, so a current entry at or past the target's
                        // position means the target was already passed. At position 9, asking for
                        // position 4 restarts the stream, while asking for position 15 reads on.
                        if (curIndex >= 0 && offsets.get(curIndex) >= offsets.get(index))
                        {
                            tarReader.close();
                            if (archiveType == 5)
                            {
                                tarReader = new TarArchiveInputStream(
                                        new GzipCompressorInputStream(
                                                new FileInputStream(filePath)));
                            }
                            else
                            {
                                tarReader = new TarArchiveInputStream(new FileInputStream(filePath));
                            }
                        }
                    }
                }

                String fileName = names.get(index);
                // Entries are consumed from the current position until the name matches.
                // readStream then reads that entry's bytes from tarReader, which returns end of
                // stream at the entry boundary.
                while ((entry = tarReader.getNextTarEntry()) != null)
                {
                    if (entry.isDirectory() == true)
                        continue;

                    if (entry.getName().equals(fileName))
                    {
                        data = readStream(tarReader);
                        break;
                    }
                }
            }
            else if (archiveType == 16)
            {
                // Folder pages are read straight from disk at basePath + "/" + name.
                String filePath = basePath + "/" + names.get(index);
                InputStream is = new FileInputStream(new File(filePath));
                data = readStream(is);
                is.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError ex) {
            // Running out of memory only sets outOfMemory and returns null; the next decodeSampled
            // call resets the flag.
            outOfMemory = true;
        }

        // A garbage collection is requested after every read, whether it succeeded or not.
        System.gc();
        return data;
    }

    /**
     * Releases the readers that open or the reads created and deletes the temp files in the
     * webtoon folder. It recycles the current bitmap only when close_bitmap is true. An exception
     * ends the cleanup early, but the finally block still clears opened.
     */
    public void close(boolean close_bitmap)
    {
        try
        {
            if (opened)
            {
                if (zipFile != null) {
                    // The lock matches readPageBytes, so an in-progress ZIP read finishes before
                    // the file closes.
                    synchronized (zipFile){
                        zipFile.close();
                    }
                }
                if (zipReader != null) {
                    zipReader.close();
                }
                if (rarReader != null) {
                    rarReader.close();
                }
                if (this.archiveReader != null) {
                    this.archiveReader.close();
                    this.archiveReader = null;
                }
                if (this.archiveEntries != null) {
                    this.archiveEntries.clear();
                    this.archiveEntries = null;
                }
                if (this.tarReader != null)
                {
                    this.tarReader.close();
                    this.tarReader = null;
                }
            }

            if (bitmap != null && close_bitmap)
            {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                bitmap = null;
            }
            // Temp files are removed even when nothing was open.
            clearCache(context);
            if (zipEntries != null)
            {
                zipEntries.clear();
                zipEntries = null;
            }

            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            opened = false;
        }
    }
    
    /**
     * Static, so it can run without an instance. It deletes the files directly inside the webtoon
     * folder and ignores every failure.
     */
    public static void clearCache(Context context) {
        try {
            File webtoonDir = new File(context.getFilesDir() + "/webtoon");
            if (webtoonDir.exists() && webtoonDir.isDirectory())
            {
                File dirFiles[] = webtoonDir.listFiles();
                if (dirFiles != null) {
                    for (int i = 0; i < dirFiles.length; ++i) {
                        dirFiles[i].delete();
                    }
                }
            }
        } catch (Exception ex) {}
    }
    
    /**
     * Opens filePath with java.util.zip.ZipFile into the zipFile field and snapshots its entries
     * into zipEntries. It returns false and leaves zipFile null on failure, which lets open try
     * the next charset.
     */
    public final boolean loadZip(String filePath, Charset charset)
    {
        boolean result = false;
        try
        {
            // The ZipFile(String, Charset) constructor exists only from SDK 24, so older devices
            // and a null charset use the UTF-8 default constructor.
            if (Build.VERSION.SDK_INT >= 24 && charset != null)
            {
                zipFile = new ZipFile(filePath, charset);
            }
            else
            {
                zipFile = new ZipFile(filePath);
            }
            
            // Listing all entries here makes a wrong charset fail now rather than on a later page
            // read.
            zipEntries = new ArrayList<ZipEntry>(Collections.list(zipFile.entries()));
            result = true;
        }
        catch (Exception e)
        {
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (Exception ex) {}
            }
            zipFile = null;
            
            if (zipEntries != null)
                zipEntries.clear();
        }
        
        return result;
    }
    
    /**
     * Opens zipReader with the given encoding and returns its entries, or returns null after
     * closing the reader on any failure. The true argument asks Commons Compress to use the
     * Unicode extra fields when an entry has them.
     */
    public final List<ZipArchiveEntry> listWithCharset(String zipPath, String charset) {
        List<ZipArchiveEntry> entries = null;
        try {
            if (charset != null) {
                zipReader = new org.apache.commons.compress.archivers.zip.ZipFile(new File(zipPath), charset, true);
            } else {
                // A null charset means UTF8, which openLargeZip tries second.
                zipReader = new org.apache.commons.compress.archivers.zip.ZipFile(new File(zipPath), "UTF8");
            }
            entries = Collections.list(zipReader.getEntries());
        } catch (Exception e) {
            if (zipReader != null) {
                try {
                    zipReader.close();
                } catch (Exception ex) {}
            }
            entries = null;
        }
        return entries;
    }

    /**
     * Linear exact-match search. A duplicate name resolves to its lowest index, and null or an
     * unknown name gives -1.
     */
    public int indexOfName(String name)
    {
        if (name == null)
            return -1;

        for (int i = 0; i < names.size(); i++)
        {
            if (name.equals(names.get(i)))
                return i;
        }
        return -1;
    }

    public int getCount()
    {
        // Before a successful open, or after close, the count reads as 0 even if names still holds
        // entries.
        if (!opened)
            return 0;

        return names.size();
    }
    
    /**
     * Returns the page's uncompressed size as an int, or 0 if the lookup throws, for example on a
     * missing entry. ZIP sizes come from the entry, type 1 from the junrar header via offsets, tar
     * and type 2 from sizes filled at open, and folders from the file length.
     */
    public final int getPageSize(int index) {
        int size = 0;
        try {
            if (archiveType == 0)
            {
                if (useZipReader)
                {
                    ZipArchiveEntry ze = zipReader.getEntry(names.get(index));
                    size = (int)ze.getSize();
                }
                else
                {
                    synchronized (zipFile)
                    {
                        ZipEntry ze = zipFile.getEntry(names.get(index));
                        // ZipEntry.getSize returns -1 when the size is unknown, and that value is
                        // passed through.
                        size = (int)ze.getSize();
                    }
                }
            }
            else if (archiveType == 1)
            {
                size = (int)archiveEntries.get(offsets.get(index)).getFullUnpackSize();
            }
            else if (archiveType == 4 || archiveType == 2
                    || archiveType == 3 || archiveType == 5) {
                size = (int)sizes.get(index);
            }
            else if (archiveType == 16)
            {
                String filePath = basePath + "/" + names.get(index);
                File file = new File(filePath);
                size = (int)file.length();
            }
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }
    
    public final synchronized String getPageUri(int index, boolean clear) {
        if (clear)
            cacheBytes = 0L;

        long timestamp = System.currentTimeMillis();
        String result = null;
        InputStream is = null;
        OutputStream os = null;
        
        try {
            // 이 파일을 저장될 디렉토리
            File tmpDir = new File(context.getFilesDir() + "/webtoon");
            // The webtoon folder holds only this class's temp pages, so clearing it on a clear
            // request deletes every earlier page copy.
            if (tmpDir != null && tmpDir.exists() && tmpDir.isDirectory()) {
                // 처음 페이지를 열 때에는 기존 임시파일을 모두 지운다.
                if (clear) {
                    try {
                        File files[] = tmpDir.listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; ++i) {
                                files[i].delete();
                            }
                        }
                    } catch (Exception ex) {}
                }
            } else {
                // If the folder is missing and can't be created, nothing can be written and null
                // is returned.
                if (tmpDir != null && tmpDir.mkdirs() == false)
                    return null;
            }


            // archive
            if (archiveType == 0)
            {
                String tempName = names.get(index);
                int lastDot = tempName.lastIndexOf(".");
                String tempPath;
                // The temp name is temp_webtoon_<index>_<millis> plus the lowercased extension, so
                // page 3 named "a/P.JPG" becomes temp_webtoon_3_<millis>.jpg. A name without a dot
                // gets no extension.
                if (lastDot < 0) {
                    tempPath = context.getFilesDir() +  "/webtoon/temp_webtoon_" + index + "_" + timestamp;
                } else {
                    tempPath = context.getFilesDir() +  "/webtoon/temp_webtoon_" + index + "_" + timestamp + tempName.substring(lastDot).toLowerCase();
                }
                
                // ZIPs opened by openLargeZip are streamed from zipReader, others from zipFile
                // with the same fallback scan as readPageBytes.
                if (useZipReader) {
                    ZipArchiveEntry ze = zipReader.getEntry(tempName);
                    is = zipReader.getInputStream(ze);
                } else {
                    ZipEntry ze = zipFile.getEntry(tempName);
                    
                    // 이름으로 찾지 못하면 전체 목록에서 다시 찾는다
                    if (ze == null && zipEntries != null) {
                        tempName = names.get(index);
                        for (int i=0; i<zipEntries.size(); i++)
                        {
                            ZipEntry entry = zipEntries.get(i);
                            if (entry != null && entry.getName() != null && entry.getName().equals(tempName)) {
                                if (entry.isDirectory() == false) {
                                    ze = entry;
                                    break;
                                }
                            }
                        }
                    }
                    
                    is = zipFile.getInputStream(ze);
                }

                // A file left at the same path is removed first; the millisecond timestamp in the
                // name already keeps calls apart.
                File file = new File(tempPath);
                if (file.exists())
                    file.delete();
                
                byte buf[] = new byte[102400];
                os = new FileOutputStream(tempPath);
                // The entry is streamed to disk in 100 KiB chunks rather than held whole in
                // memory.
                while (true)
                {
                    int len = is.read(buf);
                    if (len > 0)
                    {
                        os.write(buf, 0, len);
                    }
                    else
                    {
                        break;
                    }
                }
                os.close();
                is.close();
                is = null;
                
                result = "file://" + tempPath;
            }
            else if (archiveType == 1)
            {
                if (archiveEntries == null)
                    archiveEntries = archiveReader.getFileHeaders();
                
                if (archiveEntries != null) {
                    // Page index maps to its junrar header through offsets, as in readPageBytes.
                    FileHeader entry = archiveEntries.get(offsets.get(index));
                    String name = entry.getFileNameString();
                    if (name.isEmpty())
                        name = entry.getFileNameW();
                    int dot = name.lastIndexOf(".");
                    
                    String tempPath;
                    if (dot < 0) {
                        tempPath = context.getFilesDir() + "/webtoon/temp_webtoon_" + index + "_" + timestamp;
                    } else {
                        tempPath = context.getFilesDir() + "/webtoon/temp_webtoon_" + index + "_" + timestamp + name.substring(dot).toLowerCase();
                    }
                    
                    File file = new File(tempPath);
                    if (file.exists())
                        file.delete();
                    
                    os = new FileOutputStream(tempPath);
                    // The entry is extracted directly into the temp file.
                    writeEntry(entry, os);
                    os.close();
                    
                    result = "file://" + tempPath;
                }
            }
            else if (archiveType == 4 || archiveType == 5)
            {
                // A missing tarReader is created here. The reopen rule below then restarts any
                // reader with no current entry, which includes one just created, and any reader
                // already at or past the target.
                if (this.tarReader == null)
                {
                    if (archiveType == 5)
                    {
                        tarReader = new TarArchiveInputStream(
                                new GzipCompressorInputStream(
                                        new FileInputStream(filePath)));
                    }
                    else
                    {
                        tarReader = new TarArchiveInputStream(new FileInputStream(filePath));
                    }
                }

                TarArchiveEntry entry = tarReader.getCurrentEntry();
                // 현재 항목이 없거나 이미 원하는 항목을 지나갔다면,
                // 새로 재시작 하자.
                if (entry == null)
                {
                    tarReader.close();
                    if (archiveType == 5)
                    {
                        tarReader = new TarArchiveInputStream(
                                new GzipCompressorInputStream(
                                        new FileInputStream(filePath)));
                    }
                    else
                    {
                        tarReader = new TarArchiveInputStream(new FileInputStream(filePath));
                    }
                }
                else
                {
                    String curName = entry.getName();
                    int curIndex = -1;
                    for (int i = 0; i < names.size(); i++)
                    {
                        if (names.get(i).equals(curName))
                        {
                            curIndex = i;
                            break;
                        }
                    }

                    if (curIndex >= 0 && offsets.get(curIndex) >= offsets.get(index))
                    {
                        tarReader.close();
                        if (archiveType == 5)
                        {
                            tarReader = new TarArchiveInputStream(
                                    new GzipCompressorInputStream(
                                            new FileInputStream(filePath)));
                        }
                        else
                        {
                            tarReader = new TarArchiveInputStream(new FileInputStream(filePath));
                        }
                    }
                }

                String tempName = names.get(index);
                // If the name is never found, the loop ends with the stream exhausted, and the
                // file written below is empty.
                while ((entry = tarReader.getNextTarEntry()) != null)
                {
                    if (entry.isDirectory() == true)
                        continue;

                    if (entry.getName().equals(tempName))
                    {
                        break;
                    }
                }
                
                int dot = tempName.lastIndexOf(".");
                String tempPath;
                if (dot < 0) {
                    tempPath = context.getFilesDir() + "/webtoon/temp_webtoon_" + index + "_" + timestamp;
                } else {
                    tempPath = context.getFilesDir() + "/webtoon/temp_webtoon_" + index + "_" + timestamp + tempName.substring(dot).toLowerCase();
                }
                
                File file = new File(tempPath);
                if (file.exists())
                    file.delete();
                
                
                os = new FileOutputStream(tempPath);
                // readStream consumes only the current entry's bytes, leaving tarReader positioned
                // for a later forward read.
                byte[] data = readStream(tarReader);
                if (data != null) {
                    os.write(data);
                    os.flush();
                }
                os.close();
                
                result = "file://" + tempPath;
            }
            else if (archiveType == 2)
            {
                // Uses the same forward-only reuse of rarReader and cachedIndex as readPageBytes;
                // the entry is read fully into memory and then written out.
                if (rarReader == null)
                {
                    rarReader = new SevenZFile(new File(filePath));
                    cachedIndex = -1;
                }
                if (cachedIndex >= 0 && offsets.get(cachedIndex) >= offsets.get(index))
                {
                    rarReader.close();
                    rarReader = null;
                    rarReader = new SevenZFile(new File(filePath));
                    cachedIndex = -1;
                }
                cachedIndex = index;

                String fileName = names.get(index);
                byte[] data = null;
                
                SevenZArchiveEntry header = null;
                while ((header = rarReader.getNextEntry()) != null)
                {
                    if (header.isDirectory() == true)
                        continue;

                    if (header.getName().equals(fileName))
                    {
                        int size = (int)header.getSize();
                        data = new byte[size];

                        int ret = 0;
                        for (int pos = 0; pos < size; pos += ret)
                        {
                            ret = rarReader.read(data, pos, size - pos);
                            if (ret <= 0)
                                break;
                        }

                        break;
                    }
                }
                
                int dot = fileName.lastIndexOf(".");
                String tempPath;
                if (dot < 0) {
                    tempPath = context.getFilesDir() + "/webtoon/temp_webtoon_" + index + "_" + timestamp;
                } else {
                    tempPath = context.getFilesDir() + "/webtoon/temp_webtoon_" + index + "_" + timestamp + fileName.substring(dot).toLowerCase();
                }
                
                File file = new File(tempPath);
                if (file.exists())
                    file.delete();
                
                os = new FileOutputStream(tempPath);
                // A name that was not found leaves data null, and an empty temp file is still
                // returned.
                if (data != null) {
                    os.write(data);
                    os.flush();
                }
                os.close();
                
                result = "file://" + tempPath;
            }
            else if (archiveType == 16)
            {
                // Folder pages need no copy; the URI points at the file under basePath.
                String name = new File(basePath, names.get(index)).getPath();
                result = "file://" + name;
            }
        }
        catch (IOException e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError ex) {
            outOfMemory = true;
        }
        
        // Streams left open by an exception are closed here; the normal paths have already closed
        // theirs.
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (Exception ex1)
            {
            }
        }

        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (Exception ex1)
            {
            }
        }
        
        // 현재 폴더의 나머지 페이지를 이어서 로딩하자.
        if (clear && result != null) {
            // Only the first, clearing request starts background loading. The loader's own calls
            // pass clear as false, so they never start another loader.
            startLoader();
        }
        
        // 임시파일의 용량을 누적해 둔다.
        try {
            if (result != null)
            {
                File file = new File(result.substring(7));
                if (file.exists()) {
                    cacheBytes += file.length();
                }
            }
        } catch (Exception ex) {}
        
        
        return result;
    }
    
    /**
     * Decodes the page into the bitmap field, trying ARGB_8888 first and then RGB_565 with growing
     * sample sizes, so a returned bitmap never exceeds 104857600 bytes (100 MiB). The previous
     * bitmap is parked in recycledBitmap for recycleBitmap. A GIF with more than one frame also
     * sets animated and writes animation.html.
     */
    public final Bitmap decodeBitmap(int index, int inSampleSize) {
        // decode bitmap
        if (bitmap != null)
            recycledBitmap = bitmap;
        bitmap = null;

        byte[] data = readPageBytes(index);
        if (data == null)
            return null;

        if (inSampleSize <= 0)
            inSampleSize = 1;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // ARGB_8888 로 필요한 메모리가 100M 이하이면, ARGB_8888 로 디코딩한다.
        int orgSize = options.outWidth * options.outHeight;
        // Four bytes per ARGB_8888 pixel: a 4000x6000 image needs 96,000,000 bytes, under the
        // limit, so it is tried at full size. A 6000x6000 image needs 144,000,000 and goes
        // straight to RGB_565.
        int memReqd = orgSize * 4;
        if (memReqd <= 104857600)
        {
            bitmap = decodeSampled(data, inSampleSize, Bitmap.Config.ARGB_8888);
        }

        // 메모리 부족이거나 100MBytes 를 넘어서는 big size 인 경우 던져버린다.
        if (bitmap == null || bitmap.getByteCount() > 104857600)
        {   
            // Reaching here means ARGB_8888 was skipped, failed or came out over 100 MiB; an
            // oversized ARGB bitmap is freed before the RGB_565 retries.
            if (bitmap != null)
                bitmap.recycle();

            // RGB_565 로도 100M 를 넘는 크기면 먼저 샘플 크기를 키운다.
            while (inSampleSize <= 16 && (orgSize * 2 / (inSampleSize * inSampleSize)) > 104857600)
            {
                // Two bytes per RGB_565 pixel: 10000x8000 = 80,000,000 pixels gives 160,000,000
                // bytes at sample 1, over the limit. The sample doubles to 2 (40,000,000 bytes)
                // before any decode.
                inSampleSize *= 2;
            }

            // Each pass doubles the sample, up to 16. An oversized result is discarded and retried
            // smaller, and a null result retries only when decodeSampled flagged out-of-memory,
            // after a 100 ms pause. An acceptable bitmap or any other null stops the loop.
            for (int sample = inSampleSize; sample <= 16; sample *= 2)
            {
                bitmap = decodeSampled(data, sample, Bitmap.Config.RGB_565);
                if (bitmap != null && (bitmap.getByteCount() > 104857600))
                {
                    bitmap.recycle();
                    System.gc();
                    bitmap = null;
                    continue;
                }
                else if (bitmap == null)
                {
                    if (outOfMemory == true) {
                        // 메모리가 부족하면 잠시 기다렸다가 더 작게 다시 시도한다.
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception ex) {}
                        continue;
                    }
                }
                break;
            }
        }

        // check animation
        boolean isGIF = false;
        // animated is reset for each decode, so it describes only this page.
        this.animated = false;
        if (bitmap != null)
        {
            String name = names.get(index);
            // A page counts as a GIF only by its ".gif" extension, checked case-insensitively, and
            // only when decoding produced a bitmap.
            if (name.length() > 4 && name.toLowerCase().endsWith(".gif"))
                isGIF = true;

            String tempName = "";
            if (isGIF)
            {
                // Archive GIFs are copied to temp_ani_gif.gif in the files dir; a folder GIF is
                // shown in place from basePath.
                tempName = context.getFilesDir() + "/temp_ani_gif.gif";
                if (archiveType == 16)
                    tempName = basePath + "/" + name;
            }
            
            if (isGIF && data != null) {
                try {
                    // check animated or not
                    animatedFrames = new AnimatedFrames();
                    animatedFrames.read(data);
                    // AnimatedFrames parses the GIF bytes. More than one frame marks the page
                    // animated and writes the HTML page, and a parse error leaves animated false.
                    if (animatedFrames.frameCount > 1) {
                        animated = true;
                        writeAnimationPage(tempName, data);
                    }
                } catch (Exception ex) {
                    animated = false;
                }
            }
        }
        
        return bitmap;   
    }

    /**
     * Writes animation.html, the page that the viewer's HTML mode shows: the GIF at gifPath (an
     * archive's page is copied there first), and a tap on it closes the page (CLOSE_PAGE).
     */
    public final void writeAnimationPage(String gifPath, byte[] data)
    {
        // For folder sources (type 16), gifPath is already the original file, so nothing is
        // copied.
        try
        {
            if (archiveType != 16)
            {
                FileOutputStream gif = new FileOutputStream(gifPath);
                gif.write(data);
                gif.close();
            }
            String contents = "<!DOCTYPE html><html><head>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1.0'></head>\n"
                + "<body style='margin: 0; background-color:black' onclick=\"alert('CLOSE_PAGE')\">\n"
                + "<img src='" + android.net.Uri.fromFile(new File(gifPath)) + "' style='width:100%'>\n</body>\n</html>\n";
            // animation.html is rewritten on each call, so it shows the latest animated page.
            FileOutputStream fos = context.openFileOutput("animation.html", 0);
            fos.write(contents.getBytes());
            fos.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Decodes the whole byte array with the given sample size and pixel config, returning null on
     * any exception or OutOfMemoryError. outOfMemory is reset before each attempt, so after the
     * call it tells whether this attempt ran out of memory.
     */
    public final Bitmap decodeSampled(byte[] data, final int inSampleSize, Bitmap.Config preferredConfig)
    {
        Bitmap bmp = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig;
        options.inSampleSize = inSampleSize;

        // catch out of memory exceptions
        try
        {
            outOfMemory = false;
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            bmp = null;
        }
        catch (OutOfMemoryError ex)
        {
            outOfMemory = true;
        }

        System.gc();
        return bmp;
    }

    /**
     * Reads an InputStream to its end into a byte array without closing it. If an exception
     * occurs, it returns whatever array it had built so far, or null.
     */
    public final byte[] readStream(InputStream is)
    {
        byte[] data = null;

        try
        {
            BufferedInputStream bis = new BufferedInputStream(is);

            // 가능하면, 압축해제 전의 데이터 정보를 가져와 버퍼를 구성하자.
            try {
                // available() serves as a size hint; when it is above 1, an array of that size is
                // tried first, and a failed allocation falls back to the growing copy.
                int available = bis.available();
                if (available > 1)
                {
                    try
                    {
                        data = new byte[available];
                    }
                    catch (Exception ex) {}
                    catch (OutOfMemoryError ex) {}
                }
            } catch (Exception ex) {} catch (OutOfMemoryError ex) {}

            // the buffer is not allocated
            if (data == null)
            {
                // Without a hint, the stream is copied in 100 KiB chunks through the shared buffer
                // into a growing array.
                ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
                while (true)
                {
                    int len = bis.read(buffer);
                    if (len > 0)
                    {
                        arrayStream.write(buffer, 0, len);
                    }
                    else
                    {
                        break;
                    }
                }
                data = arrayStream.toByteArray();
                arrayStream.close();
            }
            else
            {
                int pos = 0;
                while (pos < data.length)
                {
                    int len = bis.read(data, pos, data.length - pos);
                    if (len > 0)
                        pos += len;
                    else
                        break;
                }

                // check end of stream
                int len = bis.read(buffer);
                // One extra read checks whether the hint was too small; if more bytes follow, the
                // filled array and the rest of the stream are joined. A hint of 1000 for a
                // 250000-byte entry yields 1000 bytes, then the remaining 249000 through the
                // buffer.
                if (len > 0)
                {
                    ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
                    arrayStream.write(data);
                    arrayStream.write(buffer, 0, len);

                    while (true)
                    {
                        len = bis.read(buffer);
                        if (len > 0)
                        {
                            arrayStream.write(buffer, 0, len);
                        }
                        else
                        {
                            break;
                        }
                    }
                    data = arrayStream.toByteArray();
                    arrayStream.close();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return data;
    }
    
    /**
     * Extracts one junrar header into os through archiveReader. Any exception is swallowed and
     * reported only as false.
     */
    public final boolean writeEntry(FileHeader entry, OutputStream os)
    {
        boolean result = false;
        try {
            archiveReader.extractFile(entry, os);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
 
    /**
     * One group of pages sharing a parent path. pages holds indexes into names in the order they
     * were added, which is ascending, so pageAt(0) is the folder's first page.
     */
    public class FolderGroup 
    {
        public String name;
        public Vector<Integer> pages;
        
        public FolderGroup(String name) {
            this.name = name;
            // A null name becomes empty, so the name.equals calls in the grouping loops never see
            // null.
            if (name == null)
                this.name = "";
            pages = new Vector<Integer>();
        }
        
        public void addPage(int index) {
            pages.add(index);
        }
        
        public int pageAt(int index) {
            return pages.get(index);
        }
    }

    // 폴더의 나머지 페이지를 차례로 임시파일로 만들어 알려주고, 취소되면 중지한다
    public class PageLoader implements Runnable
    {
        /**
         * Set by startLoader when a newer loader replaces this one.
         */
        public boolean cancelled = false;
        /**
         * folderIndex and group are captured at construction, so the loader keeps serving its own
         * folder even if PageSource.folderIndex changes.
         */
        public int folderIndex;
        public FolderGroup group;
        public PageInfoListener listener;

        // constructor
        public PageLoader(int folderIndex, FolderGroup group, PageInfoListener listener)
        {
            this.folderIndex = folderIndex;
            this.group = group;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            String uri;
            // Starts at 1 because the clearing getPageUri call in loadFolderStart already wrote
            // the folder's first page. Each later page is written with clear false and reported
            // with its position i inside the folder, and uri is null if the write failed.
            for (int i = 1; i < group.pages.size(); ++i)
            {
                uri = getPageUri(group.pageAt(i), false);

                // The check comes after the write, so a cancelled loader may leave one more temp
                // file but never reports it.
                if (cancelled)
                    break;

                // Listener 에게 알려준다.
                listener.onPageInfo(folderIndex, i, uri);
            }
        }
    }
    
    public Context context;
    /**
     * Type code chosen by open: 0 ZIP, 1 junrar Archive, 2 SevenZFile, 4 tar, 5 gzip tar, 16
     * folder or single image, 255 not recognised. Every read method branches on it.
     */
    public int archiveType;
    public boolean opened;
    /**
     * names, offsets and sizes are parallel by page index. offsets is filled only for types 1, 2,
     * 4 and 5, and sizes only for 2, 4 and 5.
     */
    public Vector<String> names;
    public Vector<Integer> offsets;
    public Vector<Integer> sizes;
    /**
     * Folder groups in order of first appearance; folderIndex selects the current one.
     */
    public Vector<FolderGroup> folders;
    public PageInfoListener listener;
    public int folderIndex = 0;
    /**
     * Opened by the java.util.zip path of open and kept for page reads; also used as a lock by the
     * ZIP reads and close.
     */
    public ZipFile zipFile = null;
    /**
     * SevenZFile kept open between type 2 page reads, with its position tracked by cachedIndex.
     */
    public SevenZFile rarReader = null;
    public byte[] buffer = null;
    /**
     * Sum of the temp file sizes written since the last clearing getPageUri call.
     */
    public long cacheBytes;
    /**
     * True when openLargeZip read the archive, so ZIP reads go through zipReader instead of
     * zipFile.
     */
    public boolean useZipReader = false;
    /**
     * Full path of the opened file; type 2 and tar readers are reopened from it.
     */
    public String filePath;
    /**
     * Directory of a folder source; for a single image, its parent path with a trailing separator.
     */
    public String basePath;
    public org.apache.commons.compress.archivers.zip.ZipFile zipReader;
    public Archive archiveReader = null;
    /**
     * All junrar headers in archive order; offsets index into this list.
     */
    public List<FileHeader> archiveEntries = null;
    /**
     * Forward-only tar stream shared by readPageBytes and getPageUri, created lazily and restarted
     * when the target lies behind it.
     */
    public TarArchiveInputStream tarReader = null;
    public PageLoader loader = null;
    public int archiveSize = 0;
    public int currentIndex;
    public Bitmap bitmap = null;
    /**
     * Bitmap replaced by the last decodeBitmap call, waiting for recycleBitmap.
     */
    public Bitmap recycledBitmap = null;
    /**
     * Page index last read through rarReader, or -1 when the reader starts fresh.
     */
    public int cachedIndex;
    /**
     * Snapshot of the java.util.zip entries, scanned when lookup by name fails.
     */
    public List<ZipEntry> zipEntries = null;
    public String tempName = null;
    /**
     * Set when a read or decode runs out of memory; decodeSampled resets it before each attempt.
     */
    public boolean outOfMemory = false;
    /**
     * True when the last decoded page was a GIF with more than one frame.
     */
    public boolean animated = false;
    public AnimatedFrames animatedFrames = null;
    public String webtoonPageUrl = null;
}
