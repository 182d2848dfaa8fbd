package asi.edms.data;

import java.util.List;

/**
 * wrapper class for a set of parameters
 */
public class ParameterSet
{
	protected String label=null;
	protected List entries=null;
	/**
	 * Single value of the set, separate from the entries list.
	 */
	protected String value=null;
	/**
	 * Set independently of entries; nothing here keeps it equal to the list size.
	 */
	protected int count=0;

	/**
	 * get number of entries
	 * @return the number of entries in the set
	 */
	public int getCount()
	{
		return this.count;
	}

	/**
	 * get list of entries
	 * @return list of entries
	 */
	public List getEntries()
	{
		return this.entries;
	}

	/**
	 * get value of parameter
	 * @return string containing the value of the parameter
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * get the parameter set label
	 *
	 * @return string containing the label
	 */
	public String getLabel()
	{
		return this.label;
	}


	/**
	 * assign the list of parameter values
	 *
	 * @param value list of parameter values
	 */
	public void setEntries(List value)
	{
		this.entries = value;
	}

	/**
	 * assign the parameter value
	 * @param value string containing the value
	 */
	public void setValue(String value)
	{


		this.value = value;
	}

	/**
	 * set label for this parameter set
	 * @param value parameter set label
	 */
	public void setLabel(String value)
	{
		this.label = value;
	}

	/**
	 * set number of entries
	 * @param value total number of parameter in the set
	 */
	public void setCount(int value)
	{
		this.count = value;
	}

}
