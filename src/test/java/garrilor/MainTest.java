/*
 * Tests Main.run from end to end through Collection. The cases are the shipped instructions file,
 * the choice of sections and platforms, demo mode, and how broken instructions or a wrong command
 * line end. A run that fails ends with status 1 and a message on stderr, and no archive is read
 * for it.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* The start: collecting by an instructions file, choosing sections, demo mode, rejecting wrong input
*/
public class MainTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	/**
	 * The block for Windows never runs on a Linux host. Section ab checks that names are matched
	 * whole, so choosing a and b does not choose ab.
	 */
	private static final String SECTIONS="<body>"+
		"<commands platform='Linux'><command name='echo' args='d' output='d'/></commands>"+
		"<commands platform='Windows'><command name='echo' args='w' output='w'/></commands>"+
		"<commands platform='Linux' section='a'><command name='echo' args='a' output='a'/></commands>"+
		"<commands platform='Linux' section='b'><command name='echo' args='b' output='b'/></commands>"+
		"<commands platform='Linux' section='ab'><command name='echo' args='ab' output='ab'/></commands>"+
		"</body>";

	@Test
	public void collectsByTheShippedInstructionsFile() throws Exception
	{
		// The assertions expect the build's MQ_DATA_PATH to be stubs/mqm, holding a queue manager
		// QM2 with an error log.
		Collection run=new Collection(tmp.getRoot(),Files.readString(Path.of("garrilor.xml")));
		assertTrue(run.out.contains("Archive: "+tmp.getRoot()+"/out.zip"));
		assertTrue(run.log().contains("Command: uname -a"));
		assertFalse(run.entries.get("uname.stdout").isEmpty());
		assertTrue(run.entries.get(Collection.entryName(new File("stubs/mqm/qmgrs/QM2/errors/AMQERR01.LOG"))).contains("QM2"));
		assertFalse(run.entries.containsKey("system/id.stdout"));
	}

	@Test
	public void choosesSectionsAndPlatforms() throws Exception
	{
		Collection run=new Collection(tmp.newFolder(),SECTIONS);
		// With no -section, only the default Linux block runs, and each command adds both a
		// .stdout and a .stderr entry.
		assertEquals(Set.of("garrilor.log","d.stdout","d.stderr"),run.entries.keySet());

		run=new Collection(tmp.newFolder(),SECTIONS,"-section","a,b");
		assertTrue(run.out.contains("Sections used: a,b\n"));
		assertTrue(run.entries.keySet().containsAll(List.of("d.stdout","a/a.stdout","b/b.stdout")));
		assertFalse(run.entries.containsKey("ab/ab.stdout"));

		// With "all", section output is expected at the archive's top level instead of in
		// subfolders.
		run=new Collection(tmp.newFolder(),SECTIONS,"-section","all");
		assertTrue(run.entries.keySet().containsAll(List.of("d.stdout","a.stdout","b.stdout","ab.stdout")));
		assertFalse(run.entries.containsKey("w.stdout"));

		// The name nodefault drops the block that has no section, leaving only section a.
		run=new Collection(tmp.newFolder(),SECTIONS,"-section","nodefault,a");
		assertEquals(Set.of("garrilor.log","a/a.stdout","a/a.stderr"),run.entries.keySet());

		run=new Collection(tmp.newFolder(),SECTIONS,"-section","a,nosuch");
		// The warning for an unknown section comes first on stdout, before the list of sections
		// used.
		assertTrue(run.out.startsWith("WARNING: A named section was not found: nosuch\nSections"));
	}

	@Test
	public void demoModeRunsAndCopiesNothing() throws Exception
	{
		File file=tmp.newFile("a.txt");
		Collection run=new Collection(tmp.newFolder(),"<body>"+
			"<commands platform='Linux'><command name='touch' args='{OUTPUTDIR}made.txt' output='touch'/></commands>"+
			"<files platform='Linux'><file path='"+file.getParent()+"' detail='a.txt'/></files></body>","-demo");
		// In demo mode the archive holds only the log, with no command output and no copied file.
		assertEquals(Set.of("garrilor.log"),run.entries.keySet());
		assertTrue(run.log().contains("Demo mode, not run: touch "));
		assertTrue(run.log().contains("Demo mode, would collect: "+file));
	}

	@Test
	public void rejectsABrokenInstructionsFile() throws Exception
	{
		// The third string is not well-formed XML; the other two are well formed, yet each one
		// must still end with status 1.
		String[] broken={"<files platform='Linux'/>","<body><files platform='Linux' size='1'/></body>",
			"<body><commands platform='Linux'></body>"};
		for(String xml : broken)
		{
			Collection run=new Collection(tmp.newFolder(),xml);
			assertEquals(1,run.status);
			assertFalse(run.err.isEmpty());
		}
		// the later -inputfile names a file that does not exist
		Collection run=new Collection(tmp.newFolder(),"<body/>","-inputfile",tmp.getRoot()+"/nosuch.xml");
		// CommandLineArguments keeps the last -inputfile, so the parser tries to open nosuch.xml
		// and fails naming it.
		assertEquals(1,run.status);
		assertTrue(run.err.contains("nosuch.xml"));
	}

	@Test
	public void rejectsAWrongCommandLine() throws Exception
	{
		// These are, in order: no -inputfile, an unknown option, a timeout that is not a number,
		// and -inputfile with no value. Each throws IllegalArgumentException before any file is
		// touched.
		String[][] wrong={{},{"-inputfile","in.xml","-bogus"},{"-inputfile","in.xml","-timeout","x"},{"-inputfile"}};
		for(String[] args : wrong)
		{
			Collection run=new Collection(tmp.getRoot(),args);
			assertEquals(1,run.status);
			assertTrue(run.err.startsWith("Error: "));
			// Main prints the error message and then USAGE, each on its own line.
			assertTrue(run.err.endsWith(CommandLineArguments.USAGE+"\n"));
		}
	}
}
