/*
 * Extracts a zip archive into an output directory. Each file can optionally be renamed to the
 * result of Utils.MD5EncodeString on its entry name, or prefixed with a dot. deflate walks the
 * entries and hands each to unzipEntry, which writes a directory or file only when its canonical
 * path lies within outputDir.
 */
package com.selleto.gtap.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {
	File archive;
	String outputDir;

	public Unzip(File archive, String outputDir) {
		this.archive = archive;
		this.outputDir = outputDir;
	}

	/**
	 * Entries are extracted in archive order. Any failure stops extraction without reporting it,
	 * and earlier files stay written; a file whose copy failed is removed.
	 */
	public void deflate(boolean encodeMD5, boolean hideFiles) {
		try {
			ZipFile zipfile = new ZipFile(archive);
			try {
				Enumeration<?> e = zipfile.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					unzipEntry(zipfile, entry, outputDir, encodeMD5, hideFiles);
				}
			} finally {
				// also closes the stream of an entry that failed
				zipfile.close();
			}
		} catch (Exception e) {
		}
	}

	public void deflate() {
		deflate(false, false);
	}

	private void unzipEntry(ZipFile zipFile, ZipEntry entry, String outputDir, boolean encodeMD5, boolean hideFiles) throws IOException {
		if (entry.isDirectory()) {
			File dir = new File(outputDir, entry.getName());
			if (isInside(dir, outputDir)) {
				createDirs(dir);
			}
			return;
		}
		// Encoding and the dot prefix apply to file entries only; directory entries keep their
		// names.
		String ofname = encodeMD5 ? Utils.MD5EncodeString(entry.getName()) : entry.getName();
		File outputFile = new File(outputDir, hideFiles ? "." + ofname : ofname);
		// An entry such as "../x" resolves outside outputDir and is skipped without error.
		if (!isInside(outputFile, outputDir)) {
			return;
		}
		// Parent directories are made on demand, since the archive may list no directory entries.
		if (!outputFile.getParentFile().exists()) {
			createDirs(outputFile.getParentFile());
		}
		InputStream inputStream = zipFile.getInputStream(entry);
		OutputStream outputStream = new FileOutputStream(outputFile);
		try {
			Utils.copy(inputStream, outputStream);
		}catch (Exception e) {
			// the file cut short goes, and the failure stops deflate
			outputFile.delete();
			throw e;
		}
		finally {
			try {
				outputStream.close();
				inputStream.close();
			} catch (Exception e) {
			}
		}
	}

	private boolean isInside(File file, String outputDir) throws IOException {
		String base = new File(outputDir, "").getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /out2 from matching the base /out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private void createDirs(File dir) {
		dir.mkdirs();
	}
}
