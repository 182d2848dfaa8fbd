/*
 * Lazily builds one shared ItemHolder listing five LabeledValue header columns, each with matching
 * name and label plus a numeric id, using double-checked locking so the list is built once and
 * every later call returns the same holder.
 */
package asi.edms.data;

import java.util.LinkedList;
import java.util.List;

public class HeaderColumns 
{
	private HeaderColumns()
	{
	}
	/**
	 * Volatile so a thread passing the unlocked null check sees the holder only after its items
	 * are set.
	 */
	private static volatile ItemHolder columns = null;
	private static String lock = "block";
	public static ItemHolder getColumns()
	{
		if( columns == null )
		{
			
			LabeledValue value = null;
			List list = null;
			ItemHolder holder = null;
			synchronized(lock )
			{
				// Rechecked under the lock because another thread may have built the columns while
				// this one waited.
				if( columns != null )
				{
					return columns;
				}
				try
				{
					holder = new ItemHolder();
					list = new LinkedList();
					value = new LabeledValue();
					value.setFieldName("Subject");
					// Ids do not follow list order: Subject 1, Sender 3, Receiver 2, Date 4, Size
					// 6.
					value.setFieldId(1);
					value.setFieldLabel("Subject");
					list.add(value);
					
					value = new LabeledValue();
					value.setFieldName("Sender");
					value.setFieldId(3);
					value.setFieldLabel("Sender");
					list.add(value);
					
					value = new LabeledValue();
					value.setFieldName("Receiver");
					value.setFieldId(2);
					value.setFieldLabel("Receiver");
					list.add(value);
					
					value = new LabeledValue();
					value.setFieldName("Date");
					value.setFieldId(4);
					value.setFieldLabel("Date");
					list.add(value);
					
					
					value = new LabeledValue();
					value.setFieldName("Size");
					value.setFieldId(6);
					value.setFieldLabel("Size");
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
