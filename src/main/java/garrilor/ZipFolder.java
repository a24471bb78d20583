package garrilor;

import java.io.File;

/**
* The output folder: it holds the log and the commands' output until they go into the archive
*/
public class ZipFolder
{
	private File folder;

	/**
	 * Creates the folder and its parents
	 * @param path: the output folder
	 */
	public ZipFolder(String path)
	{
		folder=new File(path).getAbsoluteFile();
		// The result is not checked. An existing folder is reused, and a failure only shows later
		// when the log cannot be opened.
		folder.mkdirs();
	}

	/**
	 * @return the folder's absolute path
	 */
	public String toString()
	{
		return folder.getPath();
	}
}
