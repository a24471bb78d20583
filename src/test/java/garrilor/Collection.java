package garrilor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
* Test helper: one run of garrilor through its start on the instructions xml, in the folder dir
*/
class Collection
{
	int status;
	String out;
	String err;
	/** The archive's entries and their text */
	HashMap<String,String> entries=new HashMap<String,String>();

	/** Runs in this JVM, with the build's MQ_DATA_PATH */
	Collection(File dir, String xml, String... options) throws IOException
	{
		// Writes in.xml into dir and sends output to dir/out, so the archive is dir/out.zip.
		this(dir,arguments(dir,xml,options).toArray(new String[0]));
	}

	/** Runs in this JVM on the command line args, reading the archive of a run that ends 0 */
	Collection(File dir, String[] args) throws IOException
	{
		PrintStream stdout=System.out;
		PrintStream stderr=System.err;
		ByteArrayOutputStream o=new ByteArrayOutputStream();
		ByteArrayOutputStream e=new ByteArrayOutputStream();
		// Both streams are captured for the run and restored in finally, even if run throws.
		System.setOut(new PrintStream(o,true));
		System.setErr(new PrintStream(e,true));
		try
		{
			status=Main.run(args);
		}
		finally
		{
			System.setOut(stdout);
			System.setErr(stderr);
		}
		out=o.toString();
		err=e.toString();
		read(dir);
	}

	/** Runs in a JVM of its own, with MQ_DATA_PATH at dataPath */
	Collection(File dir, String xml, File dataPath) throws IOException, InterruptedException
	{
		List<String> command=new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home")+"/bin/java","-cp",System.getProperty("java.class.path"),"garrilor.Main"));
		command.addAll(arguments(dir,xml));
		ProcessBuilder pb=new ProcessBuilder(command).redirectErrorStream(true);
		// Registry reads this variable, which cannot be changed for the current JVM. So a
		// different data folder needs a new process.
		pb.environment().put("MQ_DATA_PATH",dataPath.getPath());
		Process p=pb.start();
		// Output is read before waitFor so a full pipe cannot stall the child. stderr is merged
		// into it.
		out=new String(p.getInputStream().readAllBytes());
		status=p.waitFor();
		read(dir);
	}

	private static List<String> arguments(File dir, String xml, String... options) throws IOException
	{
		File in=new File(dir,"in.xml");
		Files.writeString(in.toPath(),xml);
		List<String> args=new ArrayList<String>(Arrays.asList("-inputfile",in.getPath(),"-outputdir",dir+"/out"));
		args.addAll(Arrays.asList(options));
		return args;
	}

	private void read(File dir) throws IOException
	{
		// A failed run leaves entries empty and reads no out.zip.
		if(status!=0) return;
		try(ZipInputStream zip=new ZipInputStream(new FileInputStream(new File(dir,"out.zip"))))
		{
			for(ZipEntry entry=zip.getNextEntry();entry!=null;entry=zip.getNextEntry())
			{
				// Decoded in the platform charset, which is enough for the ASCII text these tests
				// write.
				entries.put(entry.getName(),new String(zip.readAllBytes()));
			}
		}
	}

	String log()
	{
		return entries.get("garrilor.log");
	}

	/** The archive's name for a file collected by its full path */
	static String entryName(File file)
	{
		// Drops only the leading "/", matching Unix paths: /tmp/a.txt gives tmp/a.txt.
		return file.getAbsolutePath().substring(1);
	}
}
