/*
 * Collects files through garrilor's start and checks the archive. The test covers a missing file,
 * a missing folder, a non-recursive folder and a recursive folder converted from EBCDIC. Collected
 * files are looked up by Collection.entryName, which is their absolute path without the leading
 * slash.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Collecting the instructions' files: one file, folders recursive or not, EBCDIC text, missing ones
*/
public class FileTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void collectsFilesAndFolders() throws Exception
	{
		// newFolder returns plain/sub, so its parent is plain; b.txt sits one level down, where a
		// non-recursive entry must not reach.
		File plain=tmp.newFolder("plain","sub").getParentFile();
		Files.writeString(new File(plain,"a.txt").toPath(),"a");
		Files.writeString(new File(plain,"sub/b.txt").toPath(),"b");
		File ebcdic=tmp.newFolder("ebcdic","sub");
		// "hi", EBCDIC's new line, "ok", its line feed
		Files.write(new File(ebcdic,"e.txt").toPath(),new byte[] {(byte)0x88,(byte)0x89,0x15,(byte)0x96,(byte)0x92,0x25});

		// The recursive entry starts at ebcdic, one level above e.txt's folder, so the file is
		// reached only through recursion.
		Collection run=new Collection(tmp.newFolder(),"<body><files platform='Linux'>"+
			"<file path='"+plain+"' detail='missing.txt'/>"+
			"<file path='"+tmp.getRoot()+"/nosuch' detail='*'/>"+
			"<file path='"+plain+"' detail='*'/>"+
			"<file path='"+ebcdic.getParent()+"' detail='*' recursive='yes' e2a='yes'/>"+
			"</files></body>");
		// A missing file or folder is only logged; the run still ends with status 0.
		assertEquals(0,run.status);
		assertTrue(run.log().contains("missing.txt (No such file or directory)"));
		assertTrue(run.log().contains("WARNING: folder not found: "+tmp.getRoot()+"/nosuch"));
		assertEquals("a",run.entries.get(Collection.entryName(new File(plain,"a.txt"))));
		assertFalse(run.entries.containsKey(Collection.entryName(new File(plain,"sub/b.txt"))));
		// With e2a set, both EBCDIC line ends are expected as "\n" in the archived text.
		assertEquals("hi\nok\n",run.entries.get(Collection.entryName(new File(ebcdic,"e.txt"))));
	}
}
