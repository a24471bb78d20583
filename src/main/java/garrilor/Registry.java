package garrilor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
* What garrilor knows of this host: its platform, the messaging server's data folder and its queue managers
*/
public class Registry
{
	/** The platform name that the instructions' platform attribute lists: os.name, but Windows for every Windows */
	public static final String OS_NAME=System.getProperty("os.name").startsWith("Windows")?"Windows":System.getProperty("os.name");

	private boolean demoMode;
	private String dataPath;
	private ArrayList<QM> qms=new ArrayList<QM>();

	/**
	 * Reads the queue managers: one for each Name= line of a QueueManager: stanza in mqs.ini, in file
	 * order; none when the file is missing or cannot be read
	 * @param demoMode: true when nothing is to be run or copied
	 */
	public Registry(boolean demoMode)
	{
		this.demoMode=demoMode;
		dataPath=System.getenv("MQ_DATA_PATH");
		// Only an unset variable falls back. An empty value is kept as it is.
		if(dataPath==null) dataPath="/var/mqm";
		String stanza="";
		try
		{
			for(String line : Files.readAllLines(new File(dataPath,"mqs.ini").toPath()))
			{
				line=line.trim();
				// Any line that ends in ':' starts a new stanza, so Name= lines under other
				// stanzas, such as DefaultQueueManager:, are ignored.
				if(line.endsWith(":")) stanza=line;
				else if(stanza.equals("QueueManager:") && line.startsWith("Name="))
				{
					// substring(5) drops "Name=", e.g. "Name= QM1" gives "QM1". Duplicate names
					// are kept.
					qms.add(new QM(line.substring(5).trim()));
				}
			}
		}
		catch(IOException e)
		{
			// no mqs.ini: no queue managers
		}
	}

	public boolean isWindows()
	{
		return OS_NAME.equals("Windows");
	}

	public boolean isDemoMode()
	{
		return demoMode;
	}

	/**
	 * @return the data folder: MQ_DATA_PATH, else /var/mqm
	 */
	public String getDataPath()
	{
		return dataPath;
	}

	/**
	 * @return the queue managers of mqs.ini
	 */
	public ArrayList<QM> getQM_list()
	{
		// Returns the list itself, in mqs.ini order.
		return qms;
	}
}
