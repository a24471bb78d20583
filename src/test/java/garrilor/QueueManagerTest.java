/*
 * Checks that commands and files marked with qm run once for each queue manager found in mqs.ini,
 * and that {QMNAME} and {MQDATA} are filled in. The first test uses the build's data folder, which
 * is expected to hold QM1 and QM2. The second starts a JVM of its own with MQ_DATA_PATH set,
 * because Registry reads that variable once, at construction.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Commands and files for each queue manager of the data folder's mqs.ini, and their variables
*/
public class QueueManagerTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void runsAndCollectsForEachQueueManager() throws Exception
	{
		// The entry with qm='*' runs for every queue manager. The one with QM2,QM9 runs only for
		// listed names that exist. With no qm attribute, {QMNAME} is left as written.
		Collection run=new Collection(tmp.getRoot(),"<body><commands platform='Linux'>"+
			"<command name='echo' args='{QMNAME}' output='qm_{QMNAME}' qm='*'/>"+
			"<command name='echo' args='{QMNAME}' output='only_{QMNAME}' qm='QM2,QM9'/>"+
			"<command name='echo' args='{QMNAME}' output='none'/>"+
			"</commands><files platform='Linux'>"+
			"<file path='{MQDATA}/qmgrs/{QMNAME}/errors' detail='*' qm='*'/>"+
			"<file path='{MQDATA}/errors' detail='*'/>"+
			"</files></body>");
		assertEquals("QM1\n",run.entries.get("qm_QM1.stdout"));
		assertEquals("QM2\n",run.entries.get("qm_QM2.stdout"));
		assertEquals("QM2\n",run.entries.get("only_QM2.stdout"));
		assertFalse(run.entries.containsKey("only_QM1.stdout"));
		assertEquals("{QMNAME}\n",run.entries.get("none.stdout"));
		for(String log : new String[] {"qmgrs/QM1/errors","qmgrs/QM2/errors","errors"})
		{
			assertTrue(log,run.entries.containsKey(Collection.entryName(new File("stubs/mqm/"+log+"/AMQERR01.LOG"))));
		}
	}

	@Test
	public void takesQueueManagersFromQueueManagerStanzasOnly() throws Exception
	{
		String xml="<body><commands platform='Linux'>"+
			"<command name='echo' args='{QMNAME}' output='qm_{QMNAME}' qm='*'/>"+
			"</commands><files platform='Linux'>"+
			"<file path='{MQDATA}/qmgrs/{QMNAME}' detail='*' qm='*'/>"+
			"</files></body>";
		File data=tmp.newFolder("data");
		// Only Name= lines inside a QueueManager: stanza count, so QMX under DefaultQueueManager:
		// is skipped. QMY has no qmgrs folder here, so no file entries appear.
		Files.writeString(new File(data,"mqs.ini").toPath(),
			"DefaultQueueManager:\n   Name=QMX\nQueueManager:\n   Name=QMY\n   Directory=QMY\n");
		Collection run=new Collection(tmp.newFolder(),xml,data);
		assertEquals(0,run.status);
		assertEquals(Set.of("garrilor.log","qm_QMY.stdout","qm_QMY.stderr"),run.entries.keySet());

		// without mqs.ini, no queue manager: the entries are skipped
		run=new Collection(tmp.newFolder(),xml,tmp.newFolder("empty"));
		assertEquals(0,run.status);
		// The run still ends with status 0; each qm='*' entry with no queue manager is only logged
		// and skipped.
		assertTrue(run.log().contains("No QMs found that match *"));
		assertEquals(Set.of("garrilor.log"),run.entries.keySet());
	}
}
