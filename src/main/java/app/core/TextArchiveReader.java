/*
 * Lists the text entries of an archive (ZIP, RAR through junrar, 7z, tar or gzip tar) and reads
 * them into memory one at a time. open picks a branch from ArchiveExtractTask.formatOf, keeps the
 * entries that pass a text check, sorts them, and fills names along with the parallel indexes and
 * offsets lists. index is the selection that selectEntry moves and that getCurrentName and
 * readEntry use. Call open first and close when done; the 7z and tar readers only move forward, so
 * readEntry keeps them between calls and restarts them when needed.
 */
package app.core;

import android.os.Build;

import app.core.model.FileItem;
import app.core.model.FileItemComparator;
import app.core.model.FileTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class TextArchiveReader {
	
	public String path;
	/**
	 * Format number from ArchiveExtractTask.formatOf: 0 uses ZipFile, 1 junrar, 2 SevenZFile, 4 a
	 * plain tar stream and 5 a gzip tar stream.
	 */
	public int fileType;
	public boolean opened = false;
	/**
	 * Text-entry names in sorted order, as each archive reader reports them; readEntry matches
	 * ZIP, 7z and tar entries by these.
	 */
	public Vector<String> names;
	/**
	 * Set only on the ZIP path that re-reads names in EUC-KR; it runs parallel to names, and
	 * selectEntry and getCurrentName use it in place of names.
	 */
	public Vector<String> sortedNames = null;
	/**
	 * Parallel to names. For junrar it holds the header position in entries; for 7z and tar it
	 * holds the ordinal in archive order, counting every entry returned. It stays empty for ZIP.
	 */
	public Vector<Integer> indexes;
	public Vector<Integer> offsets;
	/**
	 * Slot in names of the selected entry; open resets it to 0, the first sorted name.
	 */
	public int index;
	
	/**
	 * Slot in names last read through rarReader, or -1 when rarReader is at the start.
	 */
	public int rarIndex = -1;
	public ZipFile zipFile = null;
	public SevenZFile rarReader = null;
	
	public Archive bookReader = null;
	/**
	 * Tar stream kept between readEntry calls, so a later entry is reached by reading on; it is
	 * created on the first read.
	 */
	public TarArchiveInputStream textReader = null;
	public List<FileHeader> entries = null;
	
	/**
	 * Resets the lists and selection, then lists the archive at path. Success needs at least one
	 * text entry, and any exception is printed and counts as failure. The ZIP and junrar branches
	 * keep their reader open for readEntry; the 7z and tar listings close theirs.
	 */
	public boolean open(String path) {
		this.path = path;
		names = new Vector<String>();
		indexes = new Vector<Integer>();
		offsets = new Vector<Integer>();
		sortedNames = null;
		fileType = ArchiveExtractTask.formatOf(path);
		boolean success = false;
		index = 0;
		
		if (fileType == 0) {
			// ZIP 압축 파일 관리를 위한 ZipFile 객체를 생성한다.
			Vector<FileItem> directories = new Vector<FileItem>();
			try {
				// API 24 이상에서는 ZipFile 생성자에 한글 인코딩을 지정한다.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					zipFile = new ZipFile(path, Charset.forName("euc-kr"));
				} else {
					zipFile = new ZipFile(path);
				}
				// ZipFile에서 ZipEntry를 읽는다.
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				// The entries local above shadows the field of that name, so this branch leaves
				// the junrar header list untouched.
				List<? extends ZipEntry> fileList = null;
				try {
					fileList = Collections.list(entries);
				} catch (IllegalArgumentException e) {
					// 목록을 읽지 못하면 인코딩 없이 ZipFile을 다시 열거나 포기한다.
					if (AppUtils.isNougat()) {
						zipFile.close();
                    	zipFile = new ZipFile(path);
                    	entries = zipFile.entries();
                    	fileList = Collections.list(entries);
					} else {
						zipFile.close(); zipFile = null;
					}
				}
				// 목록을 정상적으로 얻었으면 텍스트 파일들을 골라서 현재 정렬 순으로 저장한다.
				if (zipFile != null && fileList != null) {
					// EUC-KR로 읽은 Universal Entry 목록
					List<ZipArchiveEntry> universalList = null;
					// When AppUtils.isNougat() is false, commons-compress lists the entries again
					// in EUC-KR, with Unicode extra fields turned on by the third argument.
					if (!AppUtils.isNougat()) {
						org.apache.commons.compress.archivers.zip.ZipFile universalReader = new org.apache.commons.compress.archivers.zip.ZipFile(new File(path), "euc-kr", true);
						Enumeration<ZipArchiveEntry> universalEntries = universalReader.getEntries();
						universalList = Collections.list(universalEntries);
						// Entry 개수가 같으면 Entry 명세를 비교해서 같은 Entry인지 확인한다.
						boolean sameEntries = false;
						// The lists match only when they have equal length and agree, position by
						// position, on isDirectory and size; names are not compared. A single size
						// difference drops universalList, and the plain names path runs instead.
						if (universalList.size() == fileList.size()) {
							sameEntries = true;
							for (int i = 0; i < fileList.size(); i++) {
								ZipEntry zip1 = fileList.get(i);
								ZipArchiveEntry zip2 = universalList.get(i);
								if (zip1.isDirectory() != zip2.isDirectory() ||
										zip1.getSize() != zip2.getSize()) {
									sameEntries = false;
									break;
								}
							}
						}
						// Universal 리더를 닫고, 목록이 다른 경우에는 리스트를 비운다.
						universalReader.close();
						if (!sameEntries) {
							universalList = null;
						}
					}
					// ZipEntry를 돌아가면서 TXT 파일을 골라 목록을 만든다.
					for (int i = 0; i < fileList.size(); i++) {
						ZipEntry entry = fileList.get(i);
						String name = entry.getName();
						// The name needs more than four characters, so one that is only ".txt" is
						// skipped; "a/Book.txt" upper-cases to "A/BOOK.TXT", whose last four
						// characters are ".TXT".
						if (name.length() > 4 && !entry.isDirectory()) {
							String ext = name.toUpperCase();
							ext = ext.substring(name.length() - 4);
							// Upper-casing can lengthen a string: "aß.txt" (6 characters) becomes
							// "ASS.TXT" (7), the cut above gives "S.TXT", and this line trims it
							// to ".TXT".
							if (ext.length() > 4) ext = ext.substring(ext.length() - 4);
							if (ext.equals(".TXT")) {
								if (universalList == null) {
									// UniversalEntry를 읽지 못했으면 바로 저장한다.
									names.add(name);
								} else {
									// 같은 ZipEntry가 있으면 FileItem으로 저장하고 Index를 함께 저장한다.
									FileItem item = new FileItem();
									item.name = name;
									item.isFile = true;
									// size carries the position i in fileList, not a byte count,
									// so after sorting each item can still find its universalList
									// entry.
									item.size = i;
									directories.add(item);
								}
							}
						}
					}
					if (universalList == null) {
						if (names.size() > 0) {
							// Natural Ordering으로 이름을 정렬하고 성공으로 처리한다.
							Collections.sort(names, new NaturalOrderComparator());
							success = true;
						}
					} else if (directories.size() > 0) {
						// Universal Entry에서 파일명을 얻어서 sortedNames로 저장한다.
						sortedNames = new Vector<String>();
						// After sorting, slot k of names holds the java.util.zip name and slot k
						// of sortedNames holds the EUC-KR name of the same entry.
						Collections.sort(directories, new FileItemComparator(0));
						// 정렬된 FileItem의 index로 Universal Entry를 얻어 SortedNames 목록을 만든다.
						for (int i = 0; i < directories.size(); i++) {
							FileItem item = directories.get(i);
							// This local index shadows the index field.
							int index = (int) item.size;
							sortedNames.add(universalList.get(index).getName());
							names.add(item.name);
						}
						success = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// ZIP 파일 읽기를 실패하면 ZipFile 객체를 닫는다.
			if (!success) {
				names.clear();
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				zipFile = null;
			}
			opened = success;
		} else if (fileType == 1) {
			try {
				Vector<FileItem> files = new Vector<FileItem>();
				File file = new File(path);
				file.length();
				bookReader = new Archive(file);
				entries = bookReader.getFileHeaders();
				for (int i = 0; i < entries.size(); i++) {
					FileHeader entry = entries.get(i);
					if (entry != null && !entry.isDirectory()) {
						String name = entry.getFileNameString();
						// 이름이 비어 있으면 다른 이름 필드의 값을 사용한다.
						if (name.isEmpty()) name = entry.getFileNameW();
						name = name.replaceAll("\\\\", File.separator);
	                    // 텍스트 파일만 목록에 추가한다.
						if (name.length() > 4) {
							String ext = name.toUpperCase();
							ext = ext.substring(name.length() - 4);
							if (ext.length() > 4) ext = ext.substring(ext.length() - 4);
							if (ext.equals(".TXT")) {
								FileItem item = new FileItem();
								item.name = name;
								item.isFile = true;
								// size holds the header position i; after sorting it becomes the
								// indexes value that readEntry passes to entries.get.
								item.size = i;
								files.add(item);
							}
						}
					}
				}
				if (files.size() > 0) {
					Collections.sort(files, new FileItemComparator(0));
					for (int i = 0; i < files.size(); i++) {
						FileItem item = files.get(i);
						indexes.add((int) item.size);
						names.add(item.name);
					}
					success = true;
				}
			} catch (RarException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			opened = success;
		} else if (fileType == 2) {
			// 압축 파일의 목록을 읽는다.
			try {
				indexes.clear(); offsets.clear(); names.clear();
				Vector<FileItem> files = new Vector<FileItem>();
				// 리더로 목록을 읽어서 텍스트 파일 목록을 만든다.
				SevenZFile reader = new SevenZFile(new File(path));
				// Incremented for every entry, directories included, so it equals the entry's
				// position in the getNextEntry order that readEntry replays.
				int entryIndex = 0;
				try {
				while (true) {
					SevenZArchiveEntry entry = reader.getNextEntry();
					if (entry == null) {
						break;
					} else if (!entry.isDirectory()) {
						String name = entry.getName();
						if (FileTypes.getFileType(name) == 2) {
							// 텍스트 파일의 FileItem을 만들어서 목록에 추가하고
							// 엔트리 순서와 크기를 함께 저장한다.
							FileItem item = new FileItem();
							item.name = name;
							item.isFile = true;
							item.lastModified = entryIndex;
							item.size = entry.getSize();
							files.add(item);
						}
					}
					entryIndex++;
				}
				} finally {
					reader.close();
				}
				// 정렬 순으로 파일 목록을 만든다.
				if (files.size() > 0) {
					Collections.sort(files, new FileItemComparator(0));
					for (int i = 0; i < files.size(); i++) {
						FileItem item = files.get(i);
						indexes.add((int) item.lastModified);
						offsets.add((int) item.size);
						names.add(item.name);
					}
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			opened = success;
		} else if ((fileType == 4) || (fileType == 5)) {
			// 스트림으로 읽는 압축 파일의 목록을 읽는다.
			try {
				indexes.clear(); offsets.clear(); names.clear();
				Vector<FileItem> files = new Vector<FileItem>();
				// 리더와 엔트리를 선언하고 목록을 읽어 FileItem 목록을 만든다.
				TarArchiveInputStream reader = null;
				if (fileType == 5) {
					reader = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(path)));
				} else {
					reader = new TarArchiveInputStream(new FileInputStream(path));
				}
				int entryIndex = 0;
				try {
				while (true) {
					TarArchiveEntry tarEntry = reader.getNextTarEntry();
					if (tarEntry == null) {
						break;
					}
					if (tarEntry.isFile()) {
						String name = tarEntry.getName();
						// Names containing "/._" are also left out, such as "book/._a.txt".
						if (FileTypes.getFileType(name) == 2 && !name.contains("/._")) {
							// 텍스트 파일의 FileItem을 만들어서 목록에 추가하고
							// 엔트리 순서와 크기를 함께 저장한다.
							FileItem item = new FileItem();
							item.name = name;
							item.isFile = true;
							item.lastModified = entryIndex;
							item.size = tarEntry.getSize();
							files.add(item);
						}
					}
					entryIndex++;
				}
				} finally {
					reader.close();
				}
				// 정렬 순으로 파일 목록을 만든다.
				if (files.size() > 0) {
					Collections.sort(files, new FileItemComparator(0));
					for (int i = 0; i < files.size(); i++) {
						FileItem item = files.get(i);
						indexes.add((int) item.lastModified);
						offsets.add((int) item.size);
						names.add(item.name);
					}
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			opened = success;
		}
		return opened;
	}
	
	/**
	 * Matches name against sortedNames when that list is set, else against names. The current
	 * index is tried first, then a linear scan moves index to the first match. It returns false
	 * for a null name, an empty list or no match, and also when index is out of range, which skips
	 * the scan.
	 */
	public boolean selectEntry(String name) {
		if (name != null && names != null) {
			Vector<String> trueNames = names;
			if (sortedNames != null) trueNames = sortedNames;
			if (trueNames.size() <= 0) return false;
			if (index >= 0 && index < trueNames.size()) {
				if (name.equals(trueNames.get(index))) return true;
				for (int i = 0; i < trueNames.size(); i++) {
					if (name.equals(trueNames.get(i))) {
						index = i;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the name at index, taken from sortedNames when that list is set; returns null before
	 * open or once index is past the end of names.
	 */
	public String getCurrentName() {
		if (names != null && names.size() > index) {
			if (sortedNames == null) {
				return names.get(index);
			} else {
				return sortedNames.get(index);
			}
		}
		return null;
	}
	
	/**
	 * Returns the selected entry's bytes, or null when the entry is not found, an exception is
	 * printed or memory runs out. ZIP and junrar look the entry up directly; tar and 7z scan
	 * forward from where the previous call stopped.
	 */
	public byte[] readEntry() {
		int usingIndex = index;
		
		byte[] entryData = null;
		InputStream is = null;
		ByteArrayOutputStream os = null;
		
		try {
			if (fileType == 0) {
				// ZIP 엔트리를 메모리로 읽는다.
				ZipEntry entry = zipFile.getEntry(names.get(usingIndex));
				is = zipFile.getInputStream(entry);
				// The entry is looked up by its names value, as java.util.zip decoded it, not by
				// sortedNames; it is copied in 8 KB chunks until read returns 0 or -1.
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				while (true) {
					int count = is.read(buffer, 0, buffer.length);
					if (count > 0) {
						data.write(buffer, 0, count);
					} else {
						is.close();
						break;
					}
				}
				entryData = data.toByteArray();
			} else if (fileType == 1) {
				// 선택된 엔트리를 메모리 스트림으로 추출한다.
				if (entries == null) entries = bookReader.getFileHeaders();
				if (entries != null) {
					FileHeader entry = entries.get(indexes.get(usingIndex));
					os = new ByteArrayOutputStream();
					bookReader.extractFile(entry, os);
					entryData = os.toByteArray();
					os.close();
				}
			} else if ((fileType == 4) || (fileType == 5)) {
				int readOffset = 0;
				boolean newReader = false;
				if (textReader == null) {
					if (fileType == 5) {
						textReader = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(path)));
					} else {
						textReader = new TarArchiveInputStream(new FileInputStream(path));
					}
					newReader = true;
				}
				// 리더로는 원하는 엔트리의 위치로 바로 이동할 수 없으므로
				// 이전에 읽은 엔트리가 없거나 이전 엔트리가 현재 엔트리의 뒤쪽이면
				// 파일 앞쪽부터 다시 읽는다.
				TarArchiveEntry tarEntry = textReader.getCurrentEntry();
				// A new stream is already at the start; otherwise the entry read last decides
				// whether to restart.
				if (!newReader) {
					if (tarEntry != null) {
						String tarName = tarEntry.getName();
						// 이전 엔트리를 찾을 수 없으면 index가 -1이다.
						int tarIndex = -1;
						for (int i = 0; i < names.size(); i++) {
							if (names.get(i).equals(tarName)) {
								tarIndex = i; break; }
						}
						// 이전 엔트리가 현재 엔트리와 같거나 뒤에 있으면 파일 위치를 되돌린다.
						if (tarIndex >= 0) {
							// Restarts when the entry read last sits at or after the target in
							// archive order. With names ["a.txt","b.txt"] and indexes [3,1],
							// asking for b.txt after reading a.txt gives 3 >= 1, and asking for
							// a.txt again gives 3 >= 3; both reopen the file, because that data is
							// already behind the stream. An entry missing from names (tarIndex -1)
							// just reads on.
							if (indexes.get(tarIndex) >= indexes.get(usingIndex)) {
								textReader.close();
								if (fileType == 5) {
									textReader = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(path)));
								} else {
									textReader = new TarArchiveInputStream(new FileInputStream(path));
								}
							}
						}
					} else {
						textReader.close();
						if (fileType == 5) {
							textReader = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(path)));
						} else {
							textReader = new TarArchiveInputStream(new FileInputStream(path));
						}
					}
				}
				// 선택된 엔트리와 이름이 같은 엔트리를 찾아서 읽는다.
				String jsonName = names.get(usingIndex);
				// Scans forward for the first non-directory entry named names[index]; reaching the
				// end leaves entryData null.
				while (true) {
					tarEntry = textReader.getNextTarEntry();
					if (tarEntry == null) {
						break;
					}
					if (!tarEntry.isDirectory()) {
						String tarName = tarEntry.getName();
						if (tarName.equals(jsonName)) {
							ByteArrayOutputStream data = new ByteArrayOutputStream();
							byte[] buffer = new byte[8192];
							while (true) {
								// read stops at the end of the current tar entry, which ends this
								// loop.
								int count = textReader.read(buffer, 0, buffer.length);
								if (count > 0) {
									data.write(buffer, 0, count);
									readOffset = readOffset + count;
								} else {
									break;
								}
							}
							entryData = data.toByteArray();
							break;
						}
					}
				}
			} else if (fileType == 2) {
				// 이 리더에서도 원하는 항목으로 바로 이동할 수 없으므로
				// 위와 동일한 방법을 사용해야 한다.
				if (rarReader == null) {
					// Kept open between calls like textReader; a rarIndex of -1 marks it as at the
					// start.
					rarReader = new SevenZFile(new File(path));
					rarIndex = -1;
				}
				// Same restart rule as tar: with indexes [5,2], after reading slot 0 (ordinal 5),
				// a request for slot 1 (ordinal 2) gives 5 >= 2, so the file is reopened.
				if (rarIndex >= 0 && indexes.get(rarIndex) >= indexes.get(usingIndex)) {
					rarReader.close(); rarReader = null;
					rarReader = new SevenZFile(new File(path));
					rarIndex = -1;
				}
                rarIndex = usingIndex;
				// 선택된 텍스트 파일을 찾아 압축을 해제한다.
				int readOffset = 0;
				String rarName = names.get(usingIndex);
				while (true) {
					SevenZArchiveEntry rarEntry = rarReader.getNextEntry();
					if (rarEntry == null) {
						break;
					}
					if (!rarEntry.isDirectory()) {
						String name = rarEntry.getName();
						if (name.equals(rarName)) {
							ByteArrayOutputStream data = new ByteArrayOutputStream();
							byte[] buffer = new byte[8192];
							while (true) {
								int readCount = rarReader.read(buffer, 0, buffer.length);
								if (readCount > 0) {
									data.write(buffer, 0, readCount);
									readOffset = readOffset + readCount;
								} else {
									break;
								}
							}
							entryData = data.toByteArray();
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// An entry too large to buffer gives a null result in place of an OutOfMemoryError.
			entryData = null;
		}
		// Closes the ZIP stream or junrar buffer again in case an exception skipped the normal
		// close; errors here are ignored.
		if (is != null) {
			try { is.close(); } catch (Exception e) { }
		}
		if (os != null) {
			try { os.close(); } catch (Exception e) { }
		}
		return entryData;
	}
	
	/**
	 * Closes the four readers, empties and nulls the lists, and sets opened to false even when a
	 * close throws.
	 */
	public void close() {
		try {
			// ZIP 파일을 닫는다.
			if (zipFile != null) {
				synchronized (zipFile) {
					zipFile.close();
				}
			}
			// 각 리더 객체를 닫고 null로 처리한다.
			if (bookReader != null) {
				bookReader.close(); bookReader = null;
			}
			if (textReader != null) {
				textReader.close(); textReader = null;
			}
			if (rarReader != null) {
				rarReader.close(); rarReader = null;
			}
			// 엔트리 목록 관련 변수를 정리하고 null 처리한다.
			if (entries != null) {
				entries.clear(); entries = null;
			}
			if (names != null) {
				names.clear(); names = null;
			}
			if (sortedNames != null) {
				sortedNames.clear();
				sortedNames = null;
			}
			if (indexes != null) {
				indexes.clear(); indexes = null;
			}
			if (offsets != null) {
				offsets.clear(); offsets = null;
			}
		} catch (Exception e) { }
		opened = false;
	}
	
}
