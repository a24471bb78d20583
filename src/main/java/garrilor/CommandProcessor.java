package garrilor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
* Runs the instructions' command lines through the shell
*/
public class CommandProcessor
{
	private ZipFolder zip_folder;
	private boolean demoMode;
	private String osName;
	private Logger logger;

	/**
	 * @param zf: the output folder
	 * @param demo: true to log the commands without running them
	 * @param os: the platform name, as Registry.OS_NAME gives it
	 * @param p_logger: our Logger
	 */
	public CommandProcessor(ZipFolder zf, boolean demo, String os, Logger p_logger)
	{
		zip_folder=zf;
		demoMode=demo;
		osName=os;
		logger=p_logger;
	}

	/**
	 * Runs one command line, ending it and its children when it takes too long
	 * @param cmd: the command line, with its redirects
	 * @param timeoutSecs: the longest it may run
	 * @param section: the section's subfolder of the output folder, "" for none
	 */
	public void run(String cmd, int timeoutSecs, String section)
	{
		// Made before the demo check, so the section's subfolder exists in demo mode too.
		if(section.length()>0) new File(zip_folder.toString(),section).mkdirs();
		logger.log("CommandProcessor","Command: "+cmd);
		if(demoMode)
		{
			logger.log("CommandProcessor","Demo mode, not run: "+cmd);
			return;
		}

		String[] shell;
		// The whole line goes to one shell, so its redirects and pipes are the shell's to handle.
		if(osName.equals("Windows")) shell=new String[] {"cmd","/c",cmd};
		else shell=new String[] {"sh","-c",cmd};
		try
		{
			Process p=new ProcessBuilder(shell).inheritIO().start();
			if(!p.waitFor(timeoutSecs,TimeUnit.SECONDS))
			{
				// The children are listed while the shell is still alive. Ending only the shell
				// could leave them running.
				p.descendants().forEach(ProcessHandle::destroyForcibly);
				p.destroyForcibly();
				logger.log("CommandProcessor","Error: timed out after "+timeoutSecs+" s");
				return;
			}
			// A non-zero status is only logged. The run goes on with the next command.
			logger.log("CommandProcessor","Exit status "+p.exitValue());
		}
		catch(IOException|InterruptedException e)
		{
			logger.log("CommandProcessor","Error: could not run "+cmd+": "+e.getMessage());
		}
	}
}
