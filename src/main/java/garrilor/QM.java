package garrilor;

/**
* A queue manager named in the data folder's mqs.ini
*/
public class QM
{
	private String name;

	/**
	 * name comes from mqs.ini already trimmed and fills {QMNAME}.
	 */
	public QM(String name)
	{
		this.name=name;
	}

	public String getName()
	{
		return name;
	}
}
