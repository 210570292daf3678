/*
 * Exercises FileMover on temporary folders. safeMove has to replace files in the destination, keep
 * the copies it overwrote in the backup folder, and merge subdirectories. Unzipping has to extract
 * only entries inside the target and throw on an entry it cannot write. delete has to remove a
 * tree. The write helper creates parent folders through FileMover.mkdir, so one call builds a
 * nested layout.
 */
package com.elsarex.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMoverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void safeMoveBacksUpWhatItReplacesAndMergesSubdirectories() throws IOException {
		File source = tmp.newFolder("source");
		File dest = tmp.newFolder("dest");
		File backup = tmp.newFolder("backup");
		write(new File(source, "a.txt"), "new a");
		write(new File(source, "sub/b.txt"), "new b");
		write(new File(dest, "a.txt"), "old a");
		write(new File(dest, "sub/c.txt"), "kept c");
		// The test expects safeMove to leave none of the backup folder's earlier contents.
		write(new File(backup, "stale.txt"), "stale");

		FileMover.safeMove(source, dest, backup);

		assertEquals("new a", read(new File(dest, "a.txt")));
		assertEquals("new b", read(new File(dest, "sub/b.txt")));
		// sub/c.txt exists only in dest, so keeping it shows that subdirectories are merged, not
		// replaced.
		assertEquals("kept c", read(new File(dest, "sub/c.txt")));
		assertEquals("old a", read(new File(backup, "a.txt")));
		assertFalse(new File(backup, "stale.txt").exists());
	}

	@Test
	public void unzipExtractsNestedEntriesAndSkipsEntriesOutsideTheTarget() throws IOException {
		// The entry '../x' would resolve to x in the temporary root, one level above target, and
		// the last assertion expects x to stay absent.
		File zip = QieLauncherTest.zip(new File(tmp.getRoot(), "build.zip"), "dir/", new byte[0],
				"dir/nested/f.txt", "inside".getBytes(StandardCharsets.UTF_8),
				"../x", "outside".getBytes(StandardCharsets.UTF_8));
		File target = tmp.newFolder("target");

		FileMover.unzipFileIntoDirectory(zip, target);

		assertEquals("inside", read(new File(target, "dir/nested/f.txt")));
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	@Test
	public void unzipFailsWhenAnEntryCannotBeExtracted() throws IOException {
		// 'conf' is written as an empty plain file, so 'conf/f.txt' would need a folder where a
		// file already stands, and unzipping has to throw IOException rather than skip it.
		File zip = QieLauncherTest.zip(new File(tmp.getRoot(), "build.zip"), "conf", new byte[0],
				"conf/f.txt", "under a file".getBytes(StandardCharsets.UTF_8));

		try {
			FileMover.unzipFileIntoDirectory(zip, tmp.newFolder("target"));
			fail("conf/f.txt could not be extracted");
		} catch (IOException expected) {
			// the caller learns that the build is incomplete
		}
	}

	@Test
	public void deleteRemovesAWholeTree() throws IOException {
		File tree = tmp.newFolder("tree");
		write(new File(tree, "one/two/f.txt"), "f");

		FileMover.delete(tree);

		assertFalse(tree.exists());
	}

	private static void write(File file, String text) throws IOException {
		FileMover.mkdir(file.getParentFile());
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
