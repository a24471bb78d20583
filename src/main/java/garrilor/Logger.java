package garrilor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
* Appends lines to garrilor.log in the output folder, so that the log goes into the archive
*/
public class Logger
{
	private PrintWriter out;

	/**
	 * @param zf: the output folder that holds the log
	 * @throws IOException when the log cannot be opened
	 */
	public Logger(ZipFolder zf) throws IOException
	{
		// Opened in append mode with autoflush on println, so each line reaches the file before
		// the folder is archived.
		out=new PrintWriter(new FileWriter(new File(zf.toString(),"garrilor.log"),true),true);
	}

	public void log(String msg)
	{
		log(msg,false);
	}

	/**
	 * @param display: true to print the line on stdout as well
	 */
	public void log(String msg, boolean display)
	{
		out.println(msg);
		if(display) System.out.println(msg);
	}

	public void log(String source, String msg)
	{
		log(source+": "+msg);
	}

	/**
	 * @param level: 'V' for verbose lines
	 */
	public void log(String source, String msg, char level)
	{
		// e.g. level 'V' gives "V source: msg".
		log(level+" "+source+": "+msg);
	}
}
