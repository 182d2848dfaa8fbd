/*
 * Shows one workflow assignment: its name in a centered, etched label at the top and its operators
 * in a black-bordered list filling the rest. Build the panel first, then call setAssignments,
 * which replaces the label text and the list contents each time it is called.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AssignmentPanel extends JPanel
{
	JLabel nameLabel=new JLabel("11111111111");
	JList operatorList=new JList();
	public AssignmentPanel()
	{
		try
		{
			initLayout();
		}catch(Exception  e)
		{
			e.printStackTrace();
		}
	}
	
	private void initLayout() throws Exception
	{
		this.setLayout(new BorderLayout());
		nameLabel.setBorder(BorderFactory.createEtchedBorder());
		
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		operatorList.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		this.add("Center",operatorList);
		this.add(nameLabel,BorderLayout.NORTH);
	}
	
	public void setAssignments(WFAssignments assignments)
	{
		this.nameLabel.setText(assignments.getName());
		List operators = assignments.getWfAssignmentOperator();
		if (operators!=null)
		{
			operatorList.setListData(operators.toArray());
		}else
		{
			// An empty array clears any operators left from a previous assignment.
			operatorList.setListData(new Object[0]);
		}
	}
}
