/*
 * Runs garrilor in this JVM through Collection on small Linux instructions, then checks the
 * archive's entries and its log. The tests cover command output, failing commands and time-outs.
 * The second test gives each run a fresh subfolder, so each run writes its own in.xml, out folder
 * and out.zip.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Running the instructions' commands: their output, their failures and their time-outs
*/
public class CommandTest
{
	/**
	 * JUnit makes a new temporary folder before each test and deletes it afterwards, so no run
	 * sees another test's output.
	 */
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void runsCommandsIntoTheArchive() throws Exception
	{
		String commands="<command name='echo' args='hello' output='greet'/><command name='touch' args='{OUTPUTDIR}made.txt'/>";
		// Running ls on a missing path and running false both fail; the echo after them shows that
		// a failure does not stop the block. Passing -section defs turns on the second block,
		// whose entries are expected under defs/.
		Collection run=new Collection(tmp.getRoot(),"<body><commands platform='Linux'>"+commands+
			"<command name='ls' args='/nosuch' output='list'/><command name='false'/>"+
			"<command name='echo' args='after' output='after'/></commands>"+
			"<commands platform='Linux' section='defs'>"+commands+"</commands></body>","-section","defs");
		assertEquals(0,run.status);
		assertEquals("hello\n",run.entries.get("greet.stdout"));
		assertEquals("hello\n",run.entries.get("defs/greet.stdout"));
		assertTrue(run.entries.keySet().containsAll(java.util.List.of("made.txt","defs/made.txt")));
		assertTrue(run.entries.get("list.stderr").contains("/nosuch"));
		// Both lines must be adjacent, so nothing else is logged between the command and its exit
		// status of 1.
		assertTrue(run.log().contains("Command: false\nCommandProcessor: Exit status 1\n"));
		assertEquals("after\n",run.entries.get("after.stdout"));
	}

	@Test
	public void endsACommandThatRunsTooLong() throws Exception
	{
		long start=System.currentTimeMillis();
		// The command's own timeout of one second ends sleep 30, and the echo after it is still
		// expected to run.
		Collection run=new Collection(tmp.newFolder(),"<body><commands platform='Linux'>"+
			"<command name='sleep' args='30' timeout='1'/><command name='echo' args='next' output='next'/></commands></body>");
		assertTrue(run.log().contains("Command: sleep 30\nCommandProcessor: Error: timed out after 1 s\n"));
		assertEquals("next\n",run.entries.get("next.stdout"));

		// -timeout overrides the command's own
		run=new Collection(tmp.newFolder(),"<body><commands platform='Linux'>"+
			"<command name='sleep' args='30' timeout='30'/></commands></body>","-timeout","1");
		assertTrue(run.log().contains("timed out after 1 s"));
		// Both sleeps were to last 30 s, so finishing in under 20 s shows that each one was ended
		// early.
		assertTrue(System.currentTimeMillis()-start<20000);
	}
}
