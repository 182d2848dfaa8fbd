package asi.edms.data;

import java.util.LinkedList;
import java.util.List;

public class HeaderColumns 
{
	private HeaderColumns()
	{
	}
	private static volatile ItemHolder columns = null;
	private static String lock = "block";
	/**
	 * The columns are built once, on the first call, and shared afterwards.
	 */
	public static ItemHolder getColumns()
	{
		if( columns == null )
		{
			
			LabeledValue value = null;
			List list = null;
			ItemHolder holder = null;
			synchronized(lock )
			{
				if( columns != null )
				{
					return columns;
				}
				// If building fails, the trace is printed and whatever list exists is still
				// stored, so later calls never retry.
				try
				{
					holder = new ItemHolder();
					list = new LinkedList();
					value = new LabeledValue();
					value.setTitle("Subject");
					value.setCount(1);
					value.setName("Subject");
					list.add(value);
					
					value = new LabeledValue();
					value.setTitle("Sender");
					value.setCount(3);
					value.setName("Sender");
					list.add(value);
					
					value = new LabeledValue();
					value.setTitle("Receiver");
					value.setCount(2);
					value.setName("Receiver");
					list.add(value);
					
					value = new LabeledValue();
					value.setTitle("Date");
					value.setCount(4);
					value.setName("Date");
					list.add(value);
					
					
					value = new LabeledValue();
					value.setTitle("Size");
					value.setCount(6);
					value.setName("Size");
					list.add(value);
				}
				catch( Exception exe)
				{
					exe.printStackTrace();
				}
				holder.setItems(list);
				columns = holder;
			}
		}
		return columns;
	}
}
