/*
 * Moves a source tree into a destination tree, saving each file it would overwrite into a freshly
 * emptied backup tree, and extracts zip archives into a directory. safeMove clears and recreates
 * the backup directory, then hands each top-level entry to the recursive move. That move mirrors
 * every subdirectory into both destination and backup before it handles files, and the
 * string-based move does the actual renames. Directory and file creation go through mkdir and
 * createFile, which fall back to opening permissions when creation fails. Unzipping reuses those
 * helpers to build parent directories and target files before copying each entry's bytes.
 */
package com.elsarex.launcher.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileMover {

	/**
	 * Deletion is depth-first: children are removed before their directory, since a non-empty
	 * directory cannot be deleted; a null or missing file is a no-op.
	 */
	public static void delete(File f) throws IOException {
		if (f != null && f.exists()) {
			if (f.isDirectory()) {
				File[] subFiles = f.listFiles();
				if (subFiles != null) {
					for (File c : subFiles) {
						delete(c);
					}
				}
			}
			if (!f.delete()) {
				throw new IOException("Failed to delete file: " + f);
			}
		}
	}

	/**
	 * Returns true when the directory already exists or was created, and otherwise throws, so this
	 * method only ever returns true.
	 */
	public static boolean mkdir(File dir) throws IOException {
		if (dir == null) {
			throw new IOException(
					"Failed to mkdir and normalize because directory is null.");
		}
		// mkdirs also creates missing parents; normalize is tried only after mkdirs fails.
		if (!dir.exists() && !dir.mkdirs() && !normalize(dir)) {
			throw new IOException("Failed to mkdir and normalize: "
					+ dir.getAbsolutePath());
		}
		return true;
	}

	public static boolean createFile(File file) throws IOException {
		if (file == null) {
			throw new IOException(
					"Failed to create file and normalize because file is null.");
		}
		if (!file.exists() && !file.createNewFile() && !normalize(file)) {
			throw new IOException("Failed to file and normalize: "
					+ file.getAbsolutePath());
		}
		return true;
	}

	// Grants read, write and execute permission to everyone, not only the owner.
	private static boolean normalize(File file) throws IOException {
		return file.setReadable(true, false)
				&& file.setWritable(true, false)
				&& file.setExecutable(true, false);
	}

	/**
	 * Renames only when the source exists and the target does not; the result reports whether the
	 * source existed, so it is true even when an existing target left the source untouched.
	 */
	private static boolean move(String fromFileString, String toFileString)
			throws IOException {

		File fromFile = new File(fromFileString);
		File toFile = new File(toFileString);

		boolean moved = fromFile.exists();

		if (fromFile.exists() && !toFile.exists()) {
			if (!fromFile.renameTo(toFile)) {
				throw new IOException("Failed to move " + fromFileString
						+ " to " + toFileString);
			}
		}
		return moved;
	}

	/**
	 * Recursion keeps the destination and backup trees parallel: for a directory named b, both
	 * toDir/b and backupDir/b are created before its children are visited.
	 */
	private static void move(File file, File toDir, File backupDir)
			throws IOException {
		if (file == null || !file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			String subDirString = file.getName();
			File subToDir = new File(toDir.getAbsolutePath() + File.separator
					+ subDirString);
			File subBackupDir = new File(backupDir.getAbsolutePath()
					+ File.separator + subDirString);
			if (!mkdir(subToDir)) {
				throw new IOException("Failed to create "
						+ subToDir.getAbsolutePath());
			}
			if (!mkdir(subBackupDir)) {
				throw new IOException("Failed to create "
						+ subToDir.getAbsolutePath());
			}
			File[] subFiles = file.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					move(subFile, subToDir, subBackupDir);
				}
			}
		} else {
			// The order of the two renames matters: the existing destination file goes into the
			// backup first, which frees the path for the source; if the target still exists, the
			// source stays where it is.
			String fileName = file.getName();
			String fromFileString = file.getAbsolutePath();
			String toFileString = toDir.getAbsolutePath() + File.separator
					+ fileName;
			String backupFileString = backupDir.getAbsolutePath()
					+ File.separator + fileName;

			// make sure the toFile is backed up
			move(toFileString, backupFileString);
			// move the fromFile to the toFile
			move(fromFileString, toFileString);
		}
	}

	public static void safeMove(File sourceDir, File destDir, File backupDir)
			throws IOException {
		// A missing or non-directory source or destination makes the call a silent no-op.
		if (sourceDir == null || !sourceDir.exists()
				|| !sourceDir.isDirectory() || destDir == null
				|| !destDir.exists() || !destDir.isDirectory()) {
			return;
		}

		// A backup from an earlier run is wiped, so the backup holds only files replaced by this
		// move.
		if (backupDir.exists()) {
			delete(backupDir);
		}

		// let's create the backup dir
		if (!mkdir(backupDir)) {
			throw new IOException("Failed to create "
					+ backupDir.getAbsolutePath());
		}

		// Only top-level entries are listed here; the recursive move handles nesting.
		File files[] = sourceDir.listFiles();
		if (files != null) {
			for (File file : files) {
				move(file, destDir, backupDir);
			}
		}
	}

	public static void unzipFileIntoDirectory(File zipFile,
			File destinationDir) throws IOException {
		Enumeration<? extends ZipEntry> files = null;
		ZipFile newZipFile = null;
		FileOutputStream fos = null;

		if (zipFile == null) {
			throw new IOException("FileMover: Zip file passed in was null.");
		}
		if (destinationDir == null) {
			throw new IOException(
					"FileMover: Destination directory passed in was null.");
		}

		try {
			newZipFile = new ZipFile(zipFile);

			files = newZipFile.entries();
			while (files.hasMoreElements()) {
				InputStream eis = null;
				try {
					ZipEntry entry = files.nextElement();
					eis = newZipFile.getInputStream(entry);

					// Entry bytes are copied in 1024-byte chunks.
					byte[] buffer = new byte[1024];
					int bytesRead = 0;

					// Canonical paths resolve "..", so an entry named "../x" lands in the parent
					// of destinationDir and fails the prefix check; the appended separator also
					// stops a sibling such as "dest2" from matching "dest".
					File f = new File(destinationDir.getAbsolutePath()
							+ File.separator + entry.getName());

					// skip entries that would land outside the destination directory
					if (!f.getCanonicalPath().startsWith(
							destinationDir.getCanonicalPath() + File.separator)) {
						System.out
								.println("Skipping zip entry outside destination directory: "
										+ entry.getName());
						continue;
					}

					// Directory entries need only creating; file entries create their own parent
					// directories, so the order of entries in the archive does not matter.
					if (entry.isDirectory()) {
						if (!mkdir(f)) {
							System.out
									.println("Failed while extracting zipFile to mkdirs: "
											+ f.getAbsolutePath());
						}
						continue;
					}

					if (!mkdir(f.getParentFile())) {
						System.out
								.println("Failed while extracting zipFile to mkdirs: "
										+ f.getParentFile().getAbsolutePath());
					}
					// createFile leaves an existing file in place, and the FileOutputStream then
					// truncates it, so extraction overwrites earlier contents.
					if (!createFile(f)) {
						System.out
								.println("Failed while extracting zipFile to createNewFile: "
										+ f.getAbsolutePath());
					}
					fos = new FileOutputStream(f);

					while ((bytesRead = eis.read(buffer)) != -1) {
						fos.write(buffer, 0, bytesRead);
					}
				} catch (IOException e) {
					// A failure on one entry is printed and ends the extraction, so the caller
					// never goes on with a partial build.
					e.printStackTrace(System.err);
					throw e;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							System.out.println("Failed to close output file: "
									+ e.toString());
						}
					}

					if (eis != null) {
						try {
							eis.close();
						} catch (IOException e) {
							System.out.println("Failed to close input file: "
									+ e.toString());
						}
					}
				}
			}
		} finally {
			// The archive is closed even when an entry fails and the exception propagates.
			if (newZipFile != null) {
				try {
					newZipFile.close();
				} catch (IOException ioe) {
					System.err.println("Failed to close zip file: "
							+ newZipFile.getName());
				}
			}
		}
	}

}
