package garrilor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
* The archive that garrilor collects into
*/
public class ZipFile
{
	private ZipOutputStream zip;
	private Logger logger;

	/**
	 * @param archivePath: the archive to create
	 * @param p_logger: our Logger
	 * @throws IOException when the archive cannot be created
	 */
	public ZipFile(String archivePath, Logger p_logger) throws IOException
	{
		// Creates or truncates the archive at once, before anything is collected.
		zip=new ZipOutputStream(new FileOutputStream(archivePath));
		logger=p_logger;
	}

	/**
	 * Adds one file to the archive
	 * @param from: the file to add
	 * @param name: its name in the archive, or null to name it after the file
	 * @param copy: false only logs the file that would be added (demo mode)
	 * @param fullPath: with no name, true names it by its absolute path without the root, false by its file name
	 * @param e2a: true when the file is EBCDIC (IBM1047) text, to be stored as ASCII
	 * @throws IOException when the file cannot be read
	 */
	public void addFile(String from, String name, boolean copy, boolean fullPath, boolean e2a)
	throws IOException
	{
		File file=new File(from);
		if(!copy)
		{
			// Returns before the file is opened, so in demo mode a missing file logs only this
			// line.
			logger.log("ZipFile","Demo mode, would collect: "+file.getAbsolutePath());
			return;
		}
		if(name==null)
		{
			Path path=file.toPath().toAbsolutePath().normalize();
			// e.g. /home/u/a.txt becomes home/u/a.txt. normalize first removes "." and ".." parts.
			// On Windows the root includes the drive, so the drive is dropped too.
			name=fullPath?path.getRoot().relativize(path).toString():file.getName();
		}
		byte[] data;
		try(FileInputStream in=new FileInputStream(file))
		{
			// The whole file is read before the entry is opened, so a read failure leaves no
			// partial entry.
			data=in.readAllBytes();
		}
		if(e2a)
		{
			String text=new String(data,Charset.forName("IBM1047"));
			// EBCDIC's new line (NL) decodes as U+0085
			data=text.replaceAll("\r\n|[\r\u0085]","\n").getBytes(StandardCharsets.US_ASCII);
		}
		// Zip entry names use '/' whatever the platform separator.
		zip.putNextEntry(new ZipEntry(name.replace(File.separatorChar,'/')));
		zip.write(data);
		zip.closeEntry();
	}

	/**
	 * Adds the files in a folder; a file that fails is logged and the others go on
	 * @param folder: the folder to add
	 * @param copy: false only logs the files that would be added (demo mode)
	 * @param fullPath: true names the files by their absolute paths, false relative to the folder
	 * @param recursive: true to add the files of the subfolders too
	 * @param e2a: true when the files are EBCDIC (IBM1047) text, to be stored as ASCII
	 */
	public void addFiles(File folder, boolean copy, boolean fullPath, boolean recursive, boolean e2a)
	{
		addFiles(folder,"",copy,fullPath,recursive,e2a);
	}

	private void addFiles(File folder, String prefix, boolean copy, boolean fullPath, boolean recursive, boolean e2a)
	{
		File[] files=folder.listFiles();
		// listFiles gives null for a missing folder, for a plain file and for an unreadable
		// folder.
		if(files==null)
		{
			logger.log("ZipFile","WARNING: folder not found: "+folder.getAbsolutePath());
			return;
		}
		for(File file : files)
		{
			if(file.isDirectory())
			{
				// prefix builds the name relative to the top folder, e.g. "sub/b.txt". With
				// fullPath it is unused.
				if(recursive) addFiles(file,prefix+file.getName()+"/",copy,fullPath,recursive,e2a);
				continue;
			}
			try
			{
				// A duplicate entry name makes putNextEntry throw a ZipException. It is logged
				// here like any other failure.
				addFile(file.getPath(),fullPath?null:prefix+file.getName(),copy,fullPath,e2a);
			}
			catch(IOException e)
			{
				logger.log("ZipFile","Error: could not collect "+file.getAbsolutePath()+": "+e.getMessage());
			}
		}
	}

	/**
	 * Finishes the archive
	 */
	public void close() throws IOException
	{
		zip.close();
	}
}
