package asi.edms.data;

public class NamedIndex
{
	private String name=null;
	/**
	 * -1 marks an index that has not been set.
	 */
	private int index=-1;

	/**
	 * get name of label
	 */
	public String getName()
	{
		return(this.name);
	}

	/**
	 * get index of label
	 */
	public int getIndex()
	{
		return(this.index);
	}

	/**
	 * set label name
	 * @param value string containing the name of the label
	 */
	public void setName( String value )
	{
		this.name = value;
	}

	/**
	 * set label index
	 * @param value integer index
	 */
	public void setIndex( int value )
	{
		this.index = value;
	}
	
}
