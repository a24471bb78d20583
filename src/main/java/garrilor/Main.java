package garrilor;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
* The start of garrilor: collects what the instructions file lists into one archive
*/
public class Main
{
	public static void main(String[] args)
	{
		// Ends the JVM with run's status. Tests call run directly so their own JVM keeps running.
		System.exit(run(args));
	}

	/**
	 * Runs the commands and collects the files of the instructions file, then archives the output folder
	 * @param args: the command line
	 * @return the exit status: 0, or 1 for a wrong command line or instructions file
	 */
	public static int run(String[] args)
	{
		CommandLineArguments clp;
		try
		{
			clp=new CommandLineArguments(args);
		}
		catch(IllegalArgumentException e)
		{
			System.err.println(e.getMessage());
			System.err.println(CommandLineArguments.USAGE);
			return 1;
		}

		try
		{
			ZipFolder zip_folder=new ZipFolder(clp.getOutputDir());
			// The log lives inside the output folder, which ZipFolder has already created.
			Logger logger=new Logger(zip_folder);
			Registry reg=new Registry(clp.getDemoMode());
			// The archive goes beside the folder, not inside it, e.g. "out" gives "out.zip".
			String archive=zip_folder+".zip";
			ZipFile zip_file=new ZipFile(archive,logger);
			myHandler handler=new myHandler(zip_folder,reg,zip_file,clp,logger);
			SAXParserFactory.newInstance().newSAXParser().parse(new File(clp.getInputFile()),handler);
			System.out.println("Sections used: "+handler.getSectionsUsed());
			// Runs after parsing, so the log and all command output are in the folder. copy is
			// true even in demo mode so that the log is archived.
			zip_file.addFiles(new File(zip_folder.toString()),true,false,true,false);
			zip_file.close();
			System.out.println("Archive: "+archive);
			return 0;
		}
		catch(SAXException|IOException|ParserConfigurationException e)
		{
			System.err.println(e.getMessage());
			return 1;
		}
	}
}
