package garrilor;

import java.util.ArrayList;
import java.util.Iterator;

/**
* A list of names given as one comma separated string, such as "Linux,AIX"
*/
public class CommaSeparatedList
{
	private ArrayList<String> items=new ArrayList<String>();

	/**
	 * @param list: the names separated by commas; blanks around them and empty names are dropped
	 */
	public CommaSeparatedList(String list)
	{
		// list must not be null. " a , b " and "a,,b" both give [a, b], and "" gives an empty
		// list.
		for(String item : list.split(","))
		{
			item=item.trim();
			if(item.length()>0) items.add(item);
		}
	}

	public Iterator<String> iterator()
	{
		return items.iterator();
	}

	/**
	 * @param s: one name, or several separated by commas
	 * @return true when any name of s is in this list
	 */
	public boolean listContains(String s)
	{
		// s is split the same way, so "x,all" matches a list that holds "all".
		Iterator<String> it=new CommaSeparatedList(s).iterator();
		while(it.hasNext())
		{
			if(items.contains(it.next())) return true;
		}
		return false;
	}
}
