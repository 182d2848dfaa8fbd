package asi.edms.gui.designer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the routing table shows the clicked row in the operator trees.
 */
class EditTargetMouseAdapter extends MouseAdapter
{
    private EditableView view;

    EditTargetMouseAdapter(EditableView view)
    {
        this.view = view;
    }

    /**
     * Every click, single or double, makes the view re-read the selected routing row.
     */
    public void mouseClicked(MouseEvent e)
    {
        view.refreshSelection();
    }
}
