package garrilor;

/**
* Replaces the variables of the instructions file: {MQDATA}, {QMNAME}, {OUTPUTDIR} and {WORKDIR}
*/
public class MQStringSubstitution
{
	private Registry reg;

	public MQStringSubstitution(Registry r)
	{
		reg=r;
	}

	/**
	 * @param qm: the queue manager for {QMNAME}; null leaves {QMNAME} as written
	 * @return line with {MQDATA} as the data folder and {QMNAME} as the queue manager's name
	 */
	public String processLine(String line, QM qm)
	{
		// Every occurrence is replaced, e.g. "{MQDATA}/errors" becomes "/var/mqm/errors" when
		// MQ_DATA_PATH is unset.
		line=line.replace("{MQDATA}",reg.getDataPath());
		if(qm!=null) line=line.replace("{QMNAME}",qm.getName());
		return line;
	}

	/**
	 * @return line with {OUTPUTDIR} as outputDir and {WORKDIR} as workDir
	 */
	public String processArgLine(String line, String outputDir, String workDir)
	{
		// No separator is added: "{OUTPUTDIR}made.txt" lands inside the folder only when outputDir
		// ends with one.
		return line.replace("{OUTPUTDIR}",outputDir).replace("{WORKDIR}",workDir);
	}
}
