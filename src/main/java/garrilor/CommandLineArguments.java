package garrilor;

/**
* The garrilor command line: -inputfile FILE [-outputdir DIR] [-section LIST] [-timeout SECS] [-demo]
*/
public class CommandLineArguments
{
	public static final String USAGE=
		"Usage: java -jar garrilor.jar -inputfile FILE [-outputdir DIR] [-section LIST] [-timeout SECS] [-demo]";

	private String inputFile=null;
	private String outputDir="garrilor";
	private String section="";
	private int timeout=60;
	private boolean timeoutOverridden=false;
	private boolean demoMode=false;

	/**
	 * @param args: the program's arguments
	 * @throws IllegalArgumentException naming the mistake in the arguments
	 */
	public CommandLineArguments(String[] args)
	{
		for(int i=0;i<args.length;i++)
		{
			switch(args[i])
			{
			case "-inputfile":
				// ++i also steps past the value, so the loop goes on at the next option. A
				// repeated option keeps its last value.
				inputFile=value(args,++i);
				break;
			case "-outputdir":
				outputDir=value(args,++i);
				break;
			case "-section":
				section=value(args,++i);
				break;
			case "-timeout":
				String secs=value(args,++i);
				try
				{
					// Any int is accepted, including zero and negatives.
					timeout=Integer.parseInt(secs);
				}
				catch(NumberFormatException e)
				{
					throw new IllegalArgumentException("Error: the timeout is not a whole number: "+secs);
				}
				timeoutOverridden=true;
				break;
			case "-demo":
				demoMode=true;
				break;
			default:
				throw new IllegalArgumentException("Error: unknown option: "+args[i]);
			}
		}
		// Checked after the loop, so -inputfile may come anywhere on the line.
		if(inputFile==null) throw new IllegalArgumentException("Error: -inputfile is required");
	}

	private static String value(String[] args, int i)
	{
		// value is only called right after ++i, so i is at least 1 and args[i-1] is the option
		// that lacks its value.
		if(i>=args.length) throw new IllegalArgumentException("Error: "+args[i-1]+" needs a value");
		return args[i];
	}

	public String getInputFile()
	{
		return inputFile;
	}

	public String getOutputDir()
	{
		return outputDir;
	}

	/**
	 * @return the -section list, "" when absent
	 */
	public String getSection()
	{
		return section;
	}

	/**
	 * @return true when the -section list holds "all"
	 */
	public boolean processAllSections()
	{
		// "all" may be anywhere in the list, e.g. "a,all".
		return new CommaSeparatedList(section).listContains("all");
	}

	/**
	 * @return false when the -section list holds "nodefault"
	 */
	public boolean processDefaultSections()
	{
		return !new CommaSeparatedList(section).listContains("nodefault");
	}

	/**
	 * @return the -timeout value in seconds, else 60
	 */
	public int getTimeout()
	{
		return timeout;
	}

	public boolean isTimeoutOverridden()
	{
		return timeoutOverridden;
	}

	public boolean getDemoMode()
	{
		return demoMode;
	}
}
