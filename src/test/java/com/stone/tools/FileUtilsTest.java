/*
 * Exercises FileUtils on real files inside a fresh temporary folder: listing and searching folders
 * into FileModel lists, sorting those models and map rows, reading names and paths, copy, move,
 * delete and create, and size, format and MD5 helpers. Small helpers build fixtures: write makes a
 * file with text, folder makes a directory, model wraps either in a FileModel with a chosen date,
 * and row builds a map keyed like the sort fields. Most tests build a tree, call FileUtils, then
 * check both the return value and what is left on disk.
 */
package com.stone.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivato.model.FileModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtilsTest {

    /**
     * JUnit makes a new empty folder before each test and deletes it after, so fixtures never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Creates missing parent folders first, then writes the text as UTF-8, replacing any earlier
     * content; the file is returned so calls can nest.
     */
    private File write(File folder, String name, String text) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * mkdirs also returns quietly when the folder is already there, so the same folder can be
     * asked for twice.
     */
    private File folder(File parent, String name) {
        File folder = new File(parent, name);
        folder.mkdirs();
        return folder;
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private List<String> names(List<FileModel> list) {
        List<String> names = new ArrayList<String>();
        for (FileModel fileModel : list) {
            names.add(fileModel.getFileName());
        }
        return names;
    }

    /**
     * A null text makes a folder instead of a file. The date is set before the FileModel is built,
     * so the model sees it whenever it reads the date.
     */
    private FileModel model(File folder, String name, String text, long date) throws IOException {
        File file = text == null ? folder(folder, name) : write(folder, name, text);
        file.setLastModified(date);
        return new FileModel(file);
    }

    @Test
    public void listingHoldsTheFolderOwnFilesAndSubfoldersButNotHiddenOnes() throws IOException {
        File root = temporaryFolder.getRoot();
        write(root, "plan.dwg", "12345");
        write(root, ".hidden", "x");
        write(folder(root, "sub"), "inner.dwg", "x");

        List<FileModel> list = new ArrayList<FileModel>();
        // Only direct children are listed: sub/inner.dwg and the dot-named .hidden are both left
        // out.
        FileUtils.getFileModelListCurrent(root, list);
        // Sorting fixes the order so names compare as a list; folders lead, which is why sub comes
        // before plan.dwg.
        FileUtils.sortFileModelList(list, "fileName", true);

        assertEquals(Arrays.asList("sub", "plan.dwg"), names(list));
        assertFalse(list.get(0).isFile());
        assertTrue(list.get(1).isFile());
        assertEquals(new File(root, "plan.dwg").getPath(), list.get(1).getFilePath());
        // The five bytes of "12345" show as "5 B", the plain byte form used below 1024.
        assertEquals("5 B", list.get(1).getFileSizeShow());

        List<FileModel> missing = new ArrayList<FileModel>();
        // A folder that does not exist adds nothing and throws nothing.
        FileUtils.getFileModelListCurrent(new File(root, "absent"), missing);
        assertTrue(missing.isEmpty());
    }

    @Test
    public void searchWalksSubfoldersMatchingNamesInAnyCaseAndSkipsHiddenFolders() throws IOException {
        File root = temporaryFolder.getRoot();
        write(root, "Site-Plan.dwg", "x");
        write(folder(folder(root, "a"), "planning"), "deep PLAN.dxf", "x");
        write(root, "other.dwg", "x");
        write(folder(root, ".cache"), "plan.dwg", "x");

        List<FileModel> list = new ArrayList<FileModel>();
        // Matches names holding "plan" in any case at every depth: Site-Plan.dwg, the folder
        // planning and deep PLAN.dxf inside it. other.dwg does not match, and .cache/plan.dwg is
        // skipped because its folder is hidden.
        FileUtils.getFileModelListBySearch(root, list, "plan");
        FileUtils.sortFileModelList(list, "fileName", true);

        // A matching folder is listed as well as its matching contents, and after sorting it leads
        // the files.
        assertEquals(Arrays.asList("planning", "deep PLAN.dxf", "Site-Plan.dwg"), names(list));
    }

    @Test
    public void fileModelsSortFoldersFirstThenByKeyInEitherDirection() throws IOException {
        File root = temporaryFolder.getRoot();
        // Sizes of 1, 3 and 2 bytes and distinct dates give each key a different order. Dates are
        // whole seconds, so a file system that keeps only seconds still holds them as written.
        List<FileModel> list = new ArrayList<FileModel>(Arrays.asList(
                model(root, "b.pdf", "1", 3000000L),
                model(root, "A.dwg", "333", 1000000L),
                model(root, "zdir", null, 1000000L),
                model(root, "c.bmp", "22", 2000000L),
                model(root, "Ydir", null, 5000000L)));

        FileUtils.sortFileModelList(list, "fileName", true);
        // Folders lead in both directions; only the order inside each group flips.
        assertEquals(Arrays.asList("Ydir", "zdir", "A.dwg", "b.pdf", "c.bmp"), names(list));
        FileUtils.sortFileModelList(list, "fileName", false);
        assertEquals(Arrays.asList("zdir", "Ydir", "c.bmp", "b.pdf", "A.dwg"), names(list));
        FileUtils.sortFileModelList(list, "fileSize", true);
        // Files by size 1, 2, 3 bytes give b.pdf, c.bmp, A.dwg, while the folders stay as the
        // previous sort left them.
        assertEquals(Arrays.asList("zdir", "Ydir", "b.pdf", "c.bmp", "A.dwg"), names(list));
        FileUtils.sortFileModelList(list, "fileDate", false);
        // Newest first: Ydir (5000000) before zdir (1000000), then b.pdf (3000000), c.bmp
        // (2000000), A.dwg (1000000).
        assertEquals(Arrays.asList("Ydir", "zdir", "b.pdf", "c.bmp", "A.dwg"), names(list));
        FileUtils.sortFileModelList(list, "fileType", true);
        // Type means the extension, ordered bmp, dwg, pdf; the folders keep the date order.
        assertEquals(Arrays.asList("Ydir", "zdir", "c.bmp", "A.dwg", "b.pdf"), names(list));
    }

    /**
     * isDir is left out when null, so a row can lack the key as well as hold a Boolean or a
     * String.
     */
    private Map<String, Object> row(String name, Object size, Object isDir) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("fileName", name);
        row.put("fileSize", size);
        if (isDir != null) {
            row.put("isDir", isDir);
        }
        return row;
    }

    private List<Object> column(List<Map<String, Object>> rows) {
        List<Object> names = new ArrayList<Object>();
        for (Map<String, Object> row : rows) {
            names.add(row.get("fileName"));
        }
        return names;
    }

    @Test
    public void rowsSortNumbersByValueTextInAnyCaseAndFoldersFirst() {
        // Sizes mix Long, String and Integer, and isDir is false, the text "true" or absent,
        // covering each form a row may hold.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(Arrays.asList(
                row("b.dwg", 100L, false),
                row("folder", 0L, "true"),
                row("A.dwg", "9", null),
                row("c.dwg", 20, false)));

        FileUtils.sortArrayList(rows, "fileSize", true);
        // Sizes compare as numbers, 9 < 20 < 100, though "9" is text; compared as text, "9" would
        // come last. The row whose isDir is "true" counts as a folder and leads, and the row
        // without isDir counts as a file.
        assertEquals(Arrays.<Object>asList("folder", "A.dwg", "c.dwg", "b.dwg"), column(rows));
        FileUtils.sortArrayList(rows, "fileSize", false);
        // Descending flips only the files; the folder stays first.
        assertEquals(Arrays.<Object>asList("folder", "b.dwg", "c.dwg", "A.dwg"), column(rows));
        FileUtils.sortArrayList(rows, "fileName", true);
        assertEquals(Arrays.<Object>asList("folder", "A.dwg", "b.dwg", "c.dwg"), column(rows));
    }

    @Test
    public void nameFilterDropsCharactersAFileNameCannotHold() {
        // The slash, backslash, colon, star, question mark, quote, angle brackets, bar, tab and
        // trailing newline go; letters, spaces, Chinese characters and dots stay.
        assertEquals("abcdefghij 图纸 v1.2",
                FileUtils.getFileNameFilter("a/b\\c:d*e?f\"g<h>i|j\t 图纸 v1.2\n"));
    }

    @Test
    public void namesAndExtensionsComeFromTheLastPathPart() {
        // The extension keeps its case and is what follows the last dot of the last path part, so
        // my.plan.dwg gives dwg and a dot in a folder name gives nothing.
        assertEquals("DWG", FileUtils.getFileExtension("/x/Plan.DWG"));
        assertEquals("dwg", FileUtils.getFileExtension(new File("/x/my.plan.dwg")));
        assertEquals("", FileUtils.getFileExtension("/folder.v2/README"));
        // Only the last extension is removed, and a name with no dot comes back whole.
        assertEquals("my.plan", FileUtils.getFileNameNoExtension("/x/my.plan.dwg"));
        assertEquals("README", FileUtils.getFileNameNoExtension("/folder.v2/README"));
        assertEquals("a.dwg", FileUtils.getFileName("/apps/disk/a.dwg"));
    }

    @Test
    public void samePathIgnoresTrailingAndDoubledSeparatorsOnly() {
        // A trailing or doubled separator does not make paths differ; a longer path, a change of
        // case or a null does.
        assertTrue(FileUtils.isCompareFiles("/storage/emulated/0", "/storage/emulated/0/"));
        assertTrue(FileUtils.isCompareFiles("/a//b/c.dwg", "/a/b/c.dwg"));
        assertFalse(FileUtils.isCompareFiles("/a/b", "/a/b/c"));
        assertFalse(FileUtils.isCompareFiles("/a/B", "/a/b"));
        assertFalse(FileUtils.isCompareFiles(null, "/a"));
    }

    @Test
    public void existenceIsFalseForEmptyOrMissingPaths() throws IOException {
        assertTrue(FileUtils.isFileExist(write(temporaryFolder.getRoot(), "a.dwg", "x").getPath()));
        assertFalse(FileUtils.isFileExist((String) null));
        assertFalse(FileUtils.isFileExist(""));
        // A bare number names no file in the working folder, so it counts as missing.
        assertFalse(FileUtils.isFileExist("2130837505"));
    }

    @Test
    public void copyPutsFilesAndWholeFoldersIntoTheTargetFolderAndKeepsTheSource() throws IOException {
        File root = temporaryFolder.getRoot();
        File source = write(root, "a.dwg", "drawing");
        File tree = folder(root, "tree");
        write(folder(tree, "inner"), "b.dwg", "inner drawing");
        File target = new File(root, "target");

        // The target folder does not exist yet; the string form creates it and puts a.dwg inside.
        assertTrue(FileUtils.copyFileTo(source.getPath(), target.getPath()));
        // A folder is copied whole under its own name, giving target/tree/inner/b.dwg.
        assertTrue(FileUtils.copyFileTo(tree, target));

        assertEquals("drawing", read(new File(target, "a.dwg")));
        assertEquals("inner drawing", read(new File(target, "tree/inner/b.dwg")));
        assertTrue(source.exists());
        assertTrue(new File(tree, "inner/b.dwg").exists());
    }

    @Test
    public void copyReplacesAFileOfTheSameNameButNeverCopiesIntoTheSourceItself() throws IOException {
        File root = temporaryFolder.getRoot();
        File source = write(root, "a.dwg", "new");
        File target = folder(root, "target");
        write(target, "a.dwg", "old");
        File tree = folder(root, "tree");
        File treeChild = folder(tree, "child");

        // An existing a.dwg in the target is overwritten with the new content.
        assertTrue(FileUtils.copyFileTo(source, target));
        assertEquals("new", read(new File(target, "a.dwg")));

        // Copying a.dwg into its own folder would write onto the source itself; the call returns
        // false and the content stays.
        assertFalse(FileUtils.copyFileTo(source, root));
        assertEquals("new", read(source));
        // A folder copied into its own child would nest inside itself; the call fails and the
        // child stays empty.
        assertFalse(FileUtils.copyFileTo(tree, treeChild));
        assertArrayEquals(new String[0], treeChild.list());
        assertFalse(FileUtils.copyFileTo(new File(root, "absent.dwg"), target));
    }

    @Test
    public void moveTakesFilesAndFoldersAcrossUnlessTheNameIsTaken() throws IOException {
        File root = temporaryFolder.getRoot();
        File source = write(root, "a.dwg", "moved");
        File tree = folder(root, "tree");
        write(tree, "b.dwg", "x");
        File target = folder(root, "target");
        File clash = write(root, "c.dwg", "mine");
        write(target, "c.dwg", "theirs");

        // Both moves leave nothing at the old path.
        assertTrue(FileUtils.moveFileTo(source, target));
        assertTrue(FileUtils.moveFileTo(tree, target));
        // Unlike copy, a move refuses when the target already holds the name, and both files keep
        // their content.
        assertFalse(FileUtils.moveFileTo(clash, target));

        assertFalse(source.exists());
        assertEquals("moved", read(new File(target, "a.dwg")));
        assertFalse(tree.exists());
        assertTrue(new File(target, "tree/b.dwg").exists());
        assertEquals("mine", read(clash));
        assertEquals("theirs", read(new File(target, "c.dwg")));
    }

    @Test
    public void deleteFileLeavesFoldersAndDeleteDirRemovesWholeTrees() throws IOException {
        File root = temporaryFolder.getRoot();
        File file = write(root, "a.dwg", "x");
        File tree = folder(root, "tree");
        write(folder(tree, "inner"), "b.dwg", "x");
        File font = write(root, "font.shx", "x");

        // deleteFile refuses a folder and leaves it in place.
        assertFalse(FileUtils.deleteFile(tree));
        assertTrue(tree.exists());
        assertTrue(FileUtils.deleteFile(file.getPath()));
        assertFalse(file.exists());
        // A second delete of the same file reports false because nothing is there.
        assertFalse(FileUtils.deleteFile(file.getPath()));

        // deleteDir refuses a plain file; deleteDirOrFile below takes either kind.
        assertFalse(FileUtils.deleteDir(font));
        assertTrue(FileUtils.deleteDir(tree));
        assertFalse(tree.exists());

        assertTrue(FileUtils.deleteDirOrFile(font.getPath()));
        File secondTree = folder(root, "second");
        write(secondTree, "c.dwg", "x");
        assertTrue(FileUtils.deleteDirOrFile(secondTree.getPath()));
        assertFalse(secondTree.exists());
        // A missing path fails.
        assertFalse(FileUtils.deleteDirOrFile(new File(root, "absent").getPath()));
    }

    @Test
    public void createDirMakesMissingParentsAndAcceptsAnExistingFolder() {
        File nested = new File(temporaryFolder.getRoot(), "a/b/c");
        // Creates a, b and c in one call, and a second call on the existing folder still returns
        // true.
        assertTrue(FileUtils.createDir(nested.getPath()));
        assertTrue(nested.isDirectory());
        assertTrue(FileUtils.createDir(nested.getPath()));
    }

    @Test
    public void sizesCountFolderContentsOnlyWhenAskedAndShowInBinaryUnits() throws IOException {
        File tree = folder(temporaryFolder.getRoot(), "tree");
        write(tree, "a", "12345");
        write(folder(tree, "inner"), "b", "123");

        // With counting on, a folder's size is the sum of its files at every depth: 5 + 3 = 8.
        assertEquals(8L, FileUtils.getFileSize(tree, true));
        assertEquals(5L, FileUtils.getFileSize(new File(tree, "a").getPath(), false));
        // A missing file has size 0 rather than an error.
        assertEquals(0L, FileUtils.getFileSize(new File(tree, "absent"), false));

        // Units step by 1024. Below 1024 the count shows as whole bytes; above that, with two
        // decimals: 1536 / 1024 = 1.50 KB, and 3 GB plus 256 MB is 3.25 GB.
        assertEquals("1023 B", FileUtils.formatFileSize(1023));
        assertEquals("1.50 KB", FileUtils.formatFileSize(1536));
        assertEquals("2.00 MB", FileUtils.formatFileSize(2L * 1024 * 1024));
        assertEquals("3.25 GB", FileUtils.formatFileSize(3L * 1024 * 1024 * 1024 + 256L * 1024 * 1024));
    }

    @Test
    public void fileMd5IsLowercaseHexOrEmptyForAMissingFile() throws IOException {
        File file = write(temporaryFolder.getRoot(), "a.txt", "abc");
        // The standard MD5 of "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getFileMD5(file));
        // A missing file gives an empty string, not null or an exception.
        assertEquals("", FileUtils.getFileMD5(new File(temporaryFolder.getRoot(), "absent")));
    }
}
