/*
 * Supplies the editing commands of a JGraph editor and the toolbar that triggers them. Each
 * command is an EditorAction stored by name in the actions table; toolbar buttons and the Delete
 * key look commands up by that name. The object is an Observable: edits recorded by the undo
 * manager, undo, redo and selection changes set the changed flag and notify observers, and the
 * observer installed by createToolBar then re-checks canPerform for each button to enable or
 * disable it.
 */
package asi.edms.gui.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphUndoManager;
import org.jgraph.graph.Port;

/**
 * Editing actions and toolbar for a JGraph.
 */
public class GraphEditorActions extends Observable implements GraphSelectionListener, ActionListener
{

    /**
     * Command name to EditorAction; button clicks and the toolbar observer find an action by its
     * name here.
     */
    Hashtable actions = new Hashtable();
    private JGraph graph;
    /**
     * Records model edits for undo and redo; it is registered as the model's undoable edit
     * listener near the end of the constructor.
     */
    GraphUndoManager undoManager;

    public GraphEditorActions(final JGraph graph)
    {
        this.graph = graph;
        undoManager = new GraphUndoManager()
        {

            // Besides recording the edit, marks this object changed and notifies observers, so
            // button states follow every edit, including the first one that makes undo possible.
            public void undoableEditHappened(UndoableEditEvent undoableEditevent)
            {
                super.undoableEditHappened(undoableEditevent);
                GraphEditorActions.markChanged(GraphEditorActions.this);
                notifyObservers();
            }

        }
;
        actions.put("remove", new EditorAction("remove")
        {

            // Removes the selection together with all its descendants and every edge attached to
            // their ports, so edges connected to removed cells go with them.
            public void perform()
            {
                Object cells[] = graph.getSelectionCells();
                Object cells2[] = GraphEditorActions.expandSelection(graph.getDescendants(cells));
                graph.getModel().remove(cells2);
            }

            public boolean canPerform()
            {
                return !graph.isSelectionEmpty();
            }

        }
);
        actions.put("check", new EditorAction("check")
        {

            // Any exception from validation is reported by its message in place of the success
            // dialog.
            public void perform()
            {
                try
                {
                	GraphValidator.validateGraph(graph, (DefaultGraphModel) graph.getModel());
                    JOptionPane.showMessageDialog(graph, "The graph is valid.");
                }
                catch(Exception exception)
                {
                    JOptionPane.showMessageDialog(graph, exception.getMessage());
                }
            }

            public boolean canPerform()
            {
                return true;
            }

        }
);
        actions.put("Evenly Space Horizontally", new EvenSpaceHorizontalAction(GraphEditorActions.this,"Evenly Space Horizontally",graph));
        actions.put("Align On Horizontal Axis", new EditorAction("Align On Horizontal Axis")
        {

            // Moves every selected MyCell vertically so its center y lies midway between the
            // smallest and largest center y in the selection. Example: centers 100 and 300 give
            // 200, so a cell 40 high gets y = 180; x, width and height stay as they were.
            public void perform()
            {
                Object selections[] = GraphEditorActions.getGraph(GraphEditorActions.this).getSelectionCells();
                SortedSet rects = new TreeSet(new Comparator() {

                    // Like the spacing actions' comparators this never returns 0, so cells sharing
                    // a center y are all kept; only the first and last entries are read.
                    public int compare(Object arg0, Object arg1)
                    {
                        if((arg0 instanceof DefaultGraphCell) && (arg1 instanceof DefaultGraphCell))
                        {
                            DefaultGraphCell cell = (DefaultGraphCell)arg0;
                            DefaultGraphCell cell1 = (DefaultGraphCell)arg1;
                            Rectangle2D rect1 = GraphConstants.getBounds(cell.getAttributes());
                            Rectangle2D rect2 = GraphConstants.getBounds(cell1.getAttributes());
                            if(rect1.getCenterY() < rect2.getCenterY())
                                return -1;
                            else
                                return 1;
                        } else
                        {
                            return -1;
                        }
                    }

                });
                for(int i = 0; i < selections.length; i++)
                    if(selections[i] instanceof MyCell)
                        rects.add((MyCell)selections[i]);

                // With no MyCell in the selection there is nothing to align.
                if(rects.isEmpty())
                    return;
                Rectangle2D rect;
                rect = GraphConstants.getBounds(((DefaultGraphCell)rects.first()).getAttributes());
                double newPosition = rect.getCenterY();
                rect = GraphConstants.getBounds(((DefaultGraphCell)rects.last()).getAttributes());
                newPosition = (newPosition + rect.getCenterY()) / 2D;
                Iterator iter = rects.iterator();
                HashMap attributes = new HashMap();
                while(iter.hasNext())
                {
                    DefaultGraphCell cell = (DefaultGraphCell)iter.next();
                    rect = GraphConstants.getBounds(cell.getAttributes());
                    Rectangle2D rectClone = (Rectangle2D)rect.clone();
                    rectClone.setFrame(rect.getX(), newPosition - rect.getHeight() / 2D, rect.getWidth(), rect.getHeight());
                    Map cellAttributes = new HashMap();
                    cellAttributes.put("bounds", rectClone);
                    attributes.put(cell, cellAttributes);
                }

                GraphEditorActions.getGraph(GraphEditorActions.this).getGraphLayoutCache().edit(attributes);
            }

            public boolean canPerform()
            {
                return !GraphEditorActions.getGraph(GraphEditorActions.this).isSelectionEmpty();
            }

        }
);
        actions.put("Align On Vertical Axis", new EditorAction("Align On Vertical Axis")
        {

            // Same as the horizontal-axis alignment but along x: each selected MyCell's center x
            // is set to the midpoint of the leftmost and rightmost centers, so here the cells are
            // sorted by center x.
            public void perform()
            {
                Object selections[] = GraphEditorActions.getGraph(GraphEditorActions.this).getSelectionCells();
                SortedSet rects = new TreeSet(new Comparator() {

                    public int compare(Object arg0, Object arg1)
                    {
                        if((arg0 instanceof DefaultGraphCell) && (arg1 instanceof DefaultGraphCell))
                        {
                            DefaultGraphCell cell = (DefaultGraphCell)arg0;
                            DefaultGraphCell cell1 = (DefaultGraphCell)arg1;
                            Rectangle2D rect1 = GraphConstants.getBounds(cell.getAttributes());
                            Rectangle2D rect2 = GraphConstants.getBounds(cell1.getAttributes());
                            if(rect1.getCenterX() < rect2.getCenterX())
                                return -1;
                            else
                                return 1;
                        } else
                        {
                            return -1;
                        }
                    }

                });
                for(int i = 0; i < selections.length; i++)
                    if(selections[i] instanceof MyCell)
                        rects.add((MyCell)selections[i]);

                if(rects.isEmpty())
                    return;
                Rectangle2D rect;
                rect = GraphConstants.getBounds(((DefaultGraphCell)rects.first()).getAttributes());
                double newPosition = rect.getCenterX();
                rect = GraphConstants.getBounds(((DefaultGraphCell)rects.last()).getAttributes());
                newPosition = (newPosition + rect.getCenterX()) / 2D;
                Iterator iter = rects.iterator();
                HashMap attributes = new HashMap();
                while(iter.hasNext())
                {
                    DefaultGraphCell cell = (DefaultGraphCell)iter.next();
                    rect = GraphConstants.getBounds(cell.getAttributes());
                    Rectangle2D rectClone = (Rectangle2D)rect.clone();
                    rectClone.setFrame(newPosition - rect.getWidth() / 2D, rect.getY(), rect.getWidth(), rect.getHeight());
                    Map cellAttributes = new HashMap();
                    cellAttributes.put("bounds", rectClone);
                    attributes.put(cell, cellAttributes);
                }

                GraphEditorActions.getGraph(GraphEditorActions.this).getGraphLayoutCache().edit(attributes);
            }

            public boolean canPerform()
            {
                return !GraphEditorActions.getGraph(GraphEditorActions.this).isSelectionEmpty();
            }

        }
);
        actions.put("Evenly Space Vertically", new EvenSpaceVerticalAction(GraphEditorActions.this,"Evenly Space Vertically",graph));

        actions.put("undo", new EditorAction("undo")
        {

            // Undo is applied relative to the graph's layout cache, and observers are notified so
            // the undo and redo buttons are refreshed.
            public void perform()
            {
                undoManager.undo(graph.getGraphLayoutCache());
                GraphEditorActions.markChanged(GraphEditorActions.this);
                GraphEditorActions.this.notifyObservers();
            }

            public boolean canPerform()
            {
                return undoManager.canUndo(graph.getGraphLayoutCache());
            }

        }
);
        actions.put("redo", new EditorAction("redo")
        {

            public void perform()
            {
                // Mirrors undo: redoes relative to the layout cache and refreshes button states.
                undoManager.redo(graph.getGraphLayoutCache());
                GraphEditorActions.markChanged(GraphEditorActions.this);
                GraphEditorActions.this.notifyObservers();
            }

            public boolean canPerform()
            {
                return undoManager.canRedo(graph.getGraphLayoutCache());
            }

        }
);
        // From here on, each undoable edit the model fires goes through the overridden
        // undoableEditHappened above.
        graph.getModel().addUndoableEditListener(undoManager);
        // Selection changes reach valueChanged, which refreshes button states, since most actions
        // depend on the selection.
        graph.addGraphSelectionListener(this);
        graph.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e)
            {
            }

            public void keyTyped(KeyEvent e)
            {
            }

            public void keyPressed(KeyEvent e)
            {
                // 127 is KeyEvent.VK_DELETE; pressing Delete runs the remove action, checking
                // canPerform first just as execute does.
                if(e.getKeyCode() == 127)
                {
                    EditorAction remove = (EditorAction)actions.get("remove");
                    if(remove.canPerform())
                        remove.perform();
                }
            }

        }
);
    }

    /**
     * Returns the given cells, each followed by every edge attached to any Port among its
     * children; an edge joining two given cells is listed once for each. Cells that are not
     * DefaultGraphCell are kept without adding edges.
     */
    private static Object[] withEdges(Object cells[])
    {
        ArrayList cellList = new ArrayList();
        for(int i = 0; i < cells.length; i++)
        {
            cellList.add(cells[i]);
            if(cells[i] instanceof DefaultGraphCell)
            {
                DefaultGraphCell cell = (DefaultGraphCell)cells[i];
                List children = cell.getChildren();
                for(int j = 0; children != null && j < children.size(); j++)
                {
                    Object child = children.get(j);
                    if(child instanceof Port)
                    {
                        Port port = (Port)child;
                        Iterator it = port.edges();
                        while(it.hasNext())
                            cellList.add(it.next());
                    }
                }

            }
        }

        return cellList.toArray();
    }

    public JButton[] createButtons()
    {
        // Each name here matches a key in actions, since actions are looked up by the button's
        // action command.
        JButton tb[] = {
            new ToolTipButton("remove", IconCache.getInstance().getIcon("remove")), new ToolTipButton("undo", IconCache.getInstance().getIcon("undo")), new ToolTipButton("redo", IconCache.getInstance().getIcon("redo")), new ToolTipButton("Align On Horizontal Axis", IconCache.getInstance().getIcon("ALIGN_H")), new ToolTipButton("Align On Vertical Axis", IconCache.getInstance().getIcon("ALIGN_V")), new ToolTipButton("Evenly Space Horizontally", IconCache.getInstance().getIcon("EVENLY_H")), new ToolTipButton("Evenly Space Vertically", IconCache.getInstance().getIcon("EVENLY_V")), new ToolTipButton("check", IconCache.getInstance().getIcon("VALID"))
        };
        for(int i = 0; i < tb.length; i++)
            tb[i].addActionListener(this);

        return tb;
    }

    /**
     * Unknown names count as disabled; otherwise the action's canPerform decides.
     */
    public boolean isActionEnabled(String actionName)
    {
        Object action = actions.get(actionName);
        if(action != null)
            return ((EditorAction)action).canPerform();
        else
            return false;
    }

    /**
     * Commands with no action are ignored; execute still checks canPerform, so clicking a button
     * whose enabled state is stale does nothing when the action cannot run.
     */
    public void actionPerformed(ActionEvent evt)
    {
        Object action = actions.get(evt.getActionCommand());
        if(action != null)
            ((EditorAction)action).execute();
    }

    /**
     * setChanged must come first, since Observable skips notification while the changed flag is
     * clear.
     */
    public void valueChanged(GraphSelectionEvent evt)
    {
        setChanged();
        notifyObservers();
    }

    /**
     * Creates a new GraphEditorActions for the graph, so each call registers another set of
     * listeners on it. Button enabled states are first set when the observer runs, that is, on the
     * first notification.
     */
    public static JToolBar createToolBar(JGraph graph)
    {
        JToolBar toolBar = new JToolBar();
        final GraphEditorActions editor = new GraphEditorActions(graph);
        final JButton buttons[] = editor.createButtons();
        editor.addObserver(new Observer() {

            public void update(Observable arg0, Object arg1)
            {
                for(int i = 0; i < buttons.length; i++)
                {
                    String actionName = buttons[i].getActionCommand();
                    buttons[i].setEnabled(editor.isActionEnabled(actionName));
                }

            }

        }
);
        for(int i = 0; i < buttons.length; i++)
        {
            buttons[i].setBorder(BorderFactory.createRaisedBevelBorder());
            toolBar.add(buttons[i]);
        }

        return toolBar;
    }

    /**
     * Lets the anonymous actions and the undo manager set this object's protected changed flag
     * before notifying.
     */
    static void markChanged(GraphEditorActions actions)
    {
        actions.setChanged();
    }

    /**
     * Package-level entry to withEdges, used by the remove action.
     */
    static Object[] expandSelection(Object cells[])
    {
        return GraphEditorActions.withEdges(cells);
    }

    /**
     * Gives the align actions the graph this object was built with.
     */
    static JGraph getGraph(GraphEditorActions actions)
    {
        return actions.graph;
    }

}
