/*
 * A Swing panel for drawing a workflow as a JGraph diagram and moving it between three forms: the
 * graph on screen, an XML layout written by java.beans.XMLEncoder, and a WorkflowDefinition
 * template. Palette buttons add steps and links through actionPerformed and link, and a double
 * click opens a step's dialog through editStep. saveTo and readModel write and read the layout,
 * and applyGraph either inserts a read layout, with bindSteps attaching the template's steps, or
 * builds one with buildFromTemplate. loadTemplate walks the drawn links from the start cell to
 * copy steps and predecessor ids back into the template. All of these work on the one model held
 * in the model field, which the graph and its layout cache share.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.DefaultPersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * The workflow design panel: a JGraph of steps (start, steps, decisions, end) and their links.
 * Its layout is saved as the java.beans.XMLEncoder form of the graph model; the server reads the
 * same file (wf_graph) with readModel to draw the flowchart.
 */
public class WorkflowDesigner extends JPanel implements ActionListener
{
    /**
     * The constructor gives this same instance to the graph and its layout cache, so cells
     * inserted through the cache are the roots that saveTo and loadTemplate see.
     */
    private MyGraphModel model = new MyGraphModel();
    private WorkflowGraph graph;

    public WorkflowDesigner()
    {
        super(new BorderLayout());
        graph = new WorkflowGraph(model, new GraphLayoutCache(model, new ShapeViewFactory()));
        // Text editing, cloning and disconnecting of edges are turned off and ports are hidden;
        // step names are changed through editStep's dialogs instead.
        graph.setEditable(false);
        graph.setCloneable(false);
        graph.setDisconnectable(false);
        graph.setAntiAliased(true);
        graph.setPortsVisible(false);
        graph.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                // Only a double click on a step cell opens its dialog; on an edge or on empty
                // space the cell found is not a MyCell or is null, and nothing happens.
                if (e.getClickCount() == 2)
                {
                    Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
                    if (cell instanceof MyCell)
                        editStep((MyCell)cell);
                }
            }
        });

        JToolBar toolBar = GraphEditorActions.createToolBar(graph);
        for (int i = 0; i < toolBar.getComponentCount(); i++)
        {
            // a button whose icon is not found shows its command instead
            if (toolBar.getComponent(i) instanceof JButton && ((JButton)toolBar.getComponent(i)).getIcon() == null)
                ((JButton)toolBar.getComponent(i)).setText(((JButton)toolBar.getComponent(i)).getActionCommand());
        }
        JToolBar palette = new JToolBar();
        addButton(palette, "Step", "SEQUENCE");
        addButton(palette, "Decision", "BRANCH");
        addButton(palette, "Jump", "JUMP");
        addButton(palette, "Link", "EDGE");
        // The palette and the editor toolbar are stacked one per row above the scrolling graph.
        JPanel bars = new JPanel(new GridLayout(2, 1));
        bars.add(palette);
        bars.add(toolBar);
        add(bars, BorderLayout.NORTH);
        add(new JScrollPane(graph), BorderLayout.CENTER);
        // A new panel starts with a start and an end cell, so even an unsaved design has both.
        newDesign();
    }

    private void addButton(JToolBar toolBar, String command, String icon)
    {
        // The first argument becomes the button text, and actionPerformed compares the action
        // command with these same words, so renaming a button needs a matching change there; the
        // second argument names the icon to look up.
        JButton button = new ToolTipButton(command, IconCache.getInstance().getIcon(icon));
        button.setText(command);
        button.addActionListener(this);
        toolBar.add(button);
    }

    public WorkflowGraph getGraph()
    {
        return graph;
    }

    public MyGraphModel getModel()
    {
        return model;
    }

    /**
     * Palette: Step, Decision and Jump add a cell; Link joins the two selected cells, the first
     * selected to the second.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        MyCell cell = null;
        if (cmd.equals("Step"))
            cell = new MyCell();
        else if (cmd.equals("Decision"))
            cell = new Decision();
        else if (cmd.equals("Jump"))
        {
            cell = new MyCell();
            // A jump is a plain step cell marked with type 10 and named "Jump"; editStep and
            // loadTemplate recognise it by that type.
            cell.setTypeId(10);
            cell.getSgnmt().setName("Jump");
        }
        else if (cmd.equals("Link"))
        {
            Object[] cells = graph.getSelectionCells();
            // Selection order decides direction, with the first selected cell as the source; any
            // other selection, or a link that link refuses, shows the same message.
            if (cells.length != 2 || !(cells[0] instanceof MyCell) || !(cells[1] instanceof MyCell)
                || !link((MyCell)cells[0], (MyCell)cells[1]))
                JOptionPane.showMessageDialog(this, "Select two steps that can be linked, the source first.");
            return;
        }
        if (cell != null)
        {
            // New cells are offset by the number of model roots modulo 10, so they fan out
            // diagonally instead of stacking exactly; with 13 roots the offset is 3, giving a 100
            // by 40 box at (230, 50), and the pattern repeats every ten roots.
            int n = model.getRootCount();
            GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(200 + 10 * (n % 10), 20 + 10 * (n % 10), 100, 40));
            // Each palette cell gets a fresh assignment id here, so loadTemplate keeps it rather
            // than drawing a new one.
            cell.getSgnmt().setWfAssignmentId(IdCounter.nextId());
            graph.getGraphLayoutCache().insert(cell);
        }
    }

    /**
     * Adds an edge from one step to another if both allow it; a decision's first link is its
     * approve path, the second its reject path.
     */
    public boolean link(MyCell from, MyCell to)
    {
        MyEdge edge = new MyEdge();
        // The ports are obtained before the checks so that allowAddOut and allowAddIn judge this
        // exact edge and port; a refused link returns false before anything is inserted.
        DefaultPort out = from.obtainPortOut(from.getAgree() == null);
        DefaultPort in = to.obtainPortIn();
        if (from == to || !from.allowAddOut(out, edge) || !to.allowAddIn(in, edge))
            return false;
        // For a source of type 7 the edge is marked with the same flag that chose the port, so the
        // edge's branch matches the port it leaves from.
        if (from.getTypeId() == 7)
            from.changeOutEdge(edge, from.getAgree() == null);
        ConnectionSet cs = new ConnectionSet();
        cs.connect(edge, out, in);
        // Inserting through the layout cache together with the ConnectionSet attaches the edge to
        // both ports in one change, so it appears connected at once.
        graph.getGraphLayoutCache().insert(new Object[] {edge}, null, cs, null, null);
        return true;
    }

    private void newDesign()
    {
        Submission start = new Submission();
        // The start cell is placed at the top left and the end cell 280 pixels below it; no link
        // joins them.
        GraphConstants.setBounds(start.getAttributes(), new Rectangle2D.Double(20, 20, 100, 40));
        Distribution end = new Distribution();
        GraphConstants.setBounds(end.getAttributes(), new Rectangle2D.Double(20, 300, 100, 40));
        graph.getGraphLayoutCache().insert(new Object[] {start, end}, null, null, null, null);
    }

    /**
     * Opens the definition dialog of a step and shows its new name afterwards.
     */
    public void editStep(MyCell cell)
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        // Start and end cells each have their own dialog and step object; every other cell,
        // decisions and jumps included, uses AssignmentDefineDialog on its assignment.
        if (cell instanceof Submission)
        {
            SubmissionStepDialog dlg = new SubmissionStepDialog(frame);
            dlg.setCell(cell);
            dlg.setStep(((Submission)cell).getWFStartStep());
            dlg.setBounds(301, 201, 400, 285);
            dlg.show();
        }
        else if (cell instanceof Distribution)
        {
            DistributionStepDialog dlg = new DistributionStepDialog(frame);
            dlg.setCell(cell);
            dlg.setStep(((Distribution)cell).getWFEndStep());
            dlg.setBounds(301, 201, 400, 440);
            dlg.show();
        }
        else
        {
            AssignmentDefineDialog dlg = new AssignmentDefineDialog(frame);
            dlg.setCell(cell);
            // The step type passed to the dialog is 2 for a decision, 10 for a jump cell and 1
            // otherwise.
            dlg.setStepType(cell instanceof Decision ? 2 : cell.getTypeId() == 10 ? 10 : 1);
            dlg.loadAssignment(cell.getSgnmt());
            dlg.setNew(false);
            dlg.setBounds(301, 201, 400, 380);
            // Because this dialog is modal, show blocks until it closes, so the reload below picks
            // up the edited values.
            dlg.setModal(true);
            dlg.show();
        }
        // Reloading the layout cache and repainting redraws the cell with whatever the dialog
        // changed.
        graph.getGraphLayoutCache().reload();
        graph.repaint();
    }

    /**
     * Writes the graph model as XML (java.beans.XMLEncoder); the stream is closed.
     */
    public void saveTo(OutputStream os) throws Exception
    {
        XMLEncoder enc = new XMLEncoder(os);
        // Each delegate names the properties passed, in order, to the class's constructor when the
        // object is rebuilt, so every class listed here needs a constructor taking those values
        // and getters for them. Any other class that ends up in the model must also be admitted by
        // readModel's lists, or files containing it are refused.
        enc.setPersistenceDelegate(MyGraphModel.class, new DefaultPersistenceDelegate(new String[] {"roots", "attributes"}));
        enc.setPersistenceDelegate(MyCell.class, new DefaultPersistenceDelegate(new String[] {"port", "sgnmt"}));
        enc.setPersistenceDelegate(Decision.class, new DefaultPersistenceDelegate(new String[] {"ports", "sgnmt"}));
        enc.setPersistenceDelegate(Submission.class, new DefaultPersistenceDelegate(new String[] {"port", "WFStartStep"}));
        enc.setPersistenceDelegate(Distribution.class, new DefaultPersistenceDelegate(new String[] {"port", "WFEndStep"}));
        enc.writeObject(model);
        enc.close();
    }

    /** The elements, classes and methods that saveTo writes: readModel decodes no layout that names others. */
    private static final Set LAYOUT_ELEMENTS = new HashSet(java.util.Arrays.asList(new String[] {"java", "object", "void", "array", "null",
        "string", "boolean", "byte", "char", "short", "int", "long", "float", "double"}));
    /**
     * These are the attribute names a layout element may carry; the values of id, idref, property,
     * index and length are not checked.
     */
    private static final Set LAYOUT_ATTRIBUTES = new HashSet(java.util.Arrays.asList(new String[] {"version", "class", "id", "idref",
        "property", "index", "length", "method"}));
    /**
     * These are the only names accepted in a method attribute.
     */
    private static final Set LAYOUT_METHODS = new HashSet(java.util.Arrays.asList(new String[] {"add", "put", "set", "getField"}));
    /**
     * Class names starting with any of these prefixes pass, which also covers nested classes such
     * as java.awt.geom.Rectangle2D$Double and any subpackage.
     */
    private static final String[] LAYOUT_PACKAGES = {"asi.edms.data.", "org.jgraph.graph.", "java.awt.geom.", "javax.swing.border."};
    /**
     * These exact class names are accepted in addition to the package prefixes, including the
     * primitive type names.
     */
    private static final Set LAYOUT_CLASSES = new HashSet(java.util.Arrays.asList(new String[] {"java.beans.XMLDecoder",
        "asi.edms.gui.designer.MyGraphModel", "asi.edms.gui.designer.MyCell", "asi.edms.gui.designer.MyEdge",
        "asi.edms.gui.designer.Decision", "asi.edms.gui.designer.Submission", "asi.edms.gui.designer.Distribution",
        "java.awt.Color", "java.awt.Font", "java.awt.Point", "java.awt.Rectangle", "java.awt.Dimension",
        "java.lang.Object", "java.lang.String", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
        "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double", "boolean", "byte", "char", "short", "int",
        "long", "float", "double", "java.util.ArrayList", "java.util.LinkedList", "java.util.Vector", "java.util.Stack",
        "java.util.HashMap", "java.util.Hashtable", "java.util.HashSet", "java.util.Date", "java.sql.Date", "java.sql.Timestamp"}));

    private static boolean isLayoutClass(String name)
    {
        // Package prefixes are tried first, then the exact-name set; java.awt.Rectangle, for
        // example, passes only through the set, since java.awt. itself is not a listed prefix.
        for (int i = 0; i < LAYOUT_PACKAGES.length; i++)
            if (name.startsWith(LAYOUT_PACKAGES[i]))
                return true;
        return LAYOUT_CLASSES.contains(name);
    }

    /**
     * Reads a graph model written by saveTo; a file that names an element, class or method
     * that saveTo does not write is refused before anything in it is decoded.
     */
    public static MyGraphModel readModel(InputStream is) throws Exception
    {
        // The whole stream is read into memory because it is parsed twice, once by the SAX check
        // and once by XMLDecoder, and both passes must see the same bytes.
        byte[] xml = is.readAllBytes();
        new asi.edms.data.SaxParserRunner(new org.xml.sax.helpers.DefaultHandler()
            {
                public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attrs)
                    throws org.xml.sax.SAXException
                {
                    // An element passes only if its tag and every one of its attribute names are
                    // listed; its class and method values are then checked separately, and the
                    // first element that fails throws.
                    boolean known = LAYOUT_ELEMENTS.contains(qName);
                    for (int i = 0; known && i < attrs.getLength(); i++)
                        known = LAYOUT_ATTRIBUTES.contains(attrs.getQName(i));
                    String cls = attrs.getValue("class"), method = attrs.getValue("method");
                    if (!known || (cls != null && !isLayoutClass(cls)) || (method != null && !LAYOUT_METHODS.contains(method)))
                        throw new org.xml.sax.SAXException("Not a workflow layout: <" + qName + (cls != null ? " class=" + cls : "")
                            + (method != null ? " method=" + method : "") + ">");
                }
            }).parseStreamInto(new java.io.ByteArrayInputStream(xml));
        // The decoder loads classes through this class's loader and is given no owner and no
        // exception listener.
        XMLDecoder dec = new XMLDecoder(new java.io.ByteArrayInputStream(xml), null, null, WorkflowDesigner.class.getClassLoader());
        Object obj = dec.readObject();
        dec.close();
        // The first object in the file must be a MyGraphModel, or the cast throws
        // ClassCastException.
        return (MyGraphModel)obj;
    }

    /**
     * Shows the layout read from the stream, its steps bound to those of the template (by
     * assignment id); with no layout (no or an empty stream) the graph is built from the
     * template's steps.
     */
    public void applyGraph(WorkflowDefinition doc, InputStream is) throws Exception
    {
        // Every cell already shown is removed first, so the result replaces the current design
        // instead of merging with it.
        graph.getGraphLayoutCache().remove(graph.getDescendants(graph.getRoots()));
        // a template with no stored layout (empty answer) is drawn from its steps
        if (is != null && !is.markSupported())
            is = new java.io.BufferedInputStream(is);
        if (is != null)
        {
            // One byte is read to tell an empty stream from a layout, and mark and reset put it
            // back; that is why a stream without mark support is wrapped first.
            is.mark(1);
            if (is.read() < 0)
                is = null;
            else
                is.reset();
        }
        if (is != null)
        {
            MyGraphModel loaded = readModel(is);
            Object[] roots = loaded.getRoots().toArray();
            // Steps are bound before insertion, so the cells reach the graph already carrying the
            // template's step objects.
            bindSteps(roots, doc);
            graph.getGraphLayoutCache().insert(roots, null, null, null, null);
        }
        else
            buildFromTemplate(doc);
    }

    private void bindSteps(Object[] roots, WorkflowDefinition doc)
    {
        // With a null template nothing is bound, and the cells keep the steps decoded from the
        // layout.
        for (int i = 0; doc != null && i < roots.length; i++)
        {
            // Submission and Distribution are tested before MyCell because they are MyCell cells
            // too; reordering the tests would send them to the assignment branch.
            if (roots[i] instanceof Submission)
            {
                if (doc.getStartStep() != null)
                    ((Submission)roots[i]).setWFStartStep(doc.getStartStep());
            }
            else if (roots[i] instanceof Distribution)
            {
                if (doc.getEndStep() != null)
                    ((Distribution)roots[i]).setWFEndStep(doc.getEndStep());
            }
            else if (roots[i] instanceof MyCell && doc.getAssignments() != null)
            {
                MyCell cell = (MyCell)roots[i];
                for (Iterator it = doc.getAssignments().iterator(); it.hasNext();)
                {
                    WFAssignments a = (WFAssignments)it.next();
                    // The loop does not stop at a match, so when two assignments share an id the
                    // last one wins; a cell with no match keeps its decoded assignment.
                    if (a.getWfAssignmentId() == cell.getId())
                        cell.setSgnmt(a);
                }
            }
        }
    }

    private void buildFromTemplate(WorkflowDefinition doc)
    {
        // The cells are listed start first, then one per assignment in template order, then the
        // end, and EdgeBuilder receives them in that order.
        List cells = new ArrayList();
        Submission start = new Submission();
        if (doc.getStartStep() != null)
            start.setWFStartStep(doc.getStartStep());
        cells.add(start);
        List assignments = doc.getAssignments();
        for (int i = 0; assignments != null && i < assignments.size(); i++)
        {
            WFAssignments a = (WFAssignments)assignments.get(i);
            // Assignments of type 2 or 3 become decision cells; the type is then copied onto the
            // cell for normalizeTypes to convert.
            MyCell cell = (a.getTypeId() == 2 || a.getTypeId() == 3) ? new Decision(a) : new MyCell(a);
            cell.setTypeId(a.getTypeId());
            cells.add(cell);
        }
        // The template's end step is used when present, and an empty end cell otherwise.
        cells.add(doc.getEndStep() != null ? new Distribution(doc.getEndStep()) : new Distribution());
        // Every cell must be a WorkflowStep or toArray throws ArrayStoreException; the array holds
        // only the nodes, because edges are appended to the list later.
        WorkflowStep[] nodes = (WorkflowStep[])cells.toArray(new WorkflowStep[cells.size()]);
        EdgeBuilder builder = new EdgeBuilder(nodes);
        builder.build();
        EdgeBuilder.normalizeTypes(nodes);
        for (int i = 0; i < nodes.length; i++)
        {
            MyCell cell = (MyCell)nodes[i];
            // Cells zigzag between two columns and move 70 pixels down per node; the fourth node
            // (i = 3) sits at (160, 230).
            GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(20 + 140 * (i % 2), 20 + 70 * i, 100, 40));
        }
        ConnectionSet cs = new ConnectionSet();
        for (Iterator it = builder.getEdges().iterator(); it.hasNext();)
        {
            MyEdge edge = (MyEdge)it.next();
            // Each edge is connected to the ports EdgeBuilder already gave it, and all nodes and
            // edges go in through one insert.
            cs.connect(edge, edge.getSource(), edge.getTarget());
            cells.add(edge);
        }
        graph.getGraphLayoutCache().insert(cells.toArray(), null, cs, null, null);
    }

    /**
     * Copies the design into the template: start and end steps, and the steps with their
     * predecessor ids set from the links, walking from the start (a decision's approve and reject
     * paths start at its agree and reject ids).
     */
    public void loadTemplate(WorkflowDefinition t)
    {
        List assignments = new LinkedList();
        List queue = new LinkedList();
        Set seen = new HashSet();
        // This first pass copies the start and end steps and collects every other cell's
        // assignment in model root order; the walk below then only sets predecessor ids on those
        // same objects.
        for (int i = 0; i < model.getRootCount(); i++)
        {
            Object root = model.getRootAt(i);
            if (root instanceof Submission)
            {
                t.setStartStep(((Submission)root).getWFStartStep());
                queue.add(root);
                seen.add(root);
            }
            else if (root instanceof Distribution)
                t.setEndStep(((Distribution)root).getWFEndStep());
            else if (root instanceof MyCell)
            {
                WFAssignments a = ((MyCell)root).getSgnmt();
                // the server's step types, the reverse of EdgeBuilder.normalizeTypes
                int type = ((MyCell)root).getTypeId();
                // The cell type maps to the stored type as follows: 10 becomes 6, 8 becomes 1, and
                // 7 becomes 2 unless the assignment already holds 3. Any other value is kept, so a
                // type 7 cell whose assignment says 3 stays 3.
                a.setTypeId(type == 10 ? 6 : type == 7 ? (a.getTypeId() == 3 ? 3 : 2) : type == 8 ? 1 : type);
                // Assignments without an id get a fresh one so that they can be named as
                // predecessors.
                if (a.getWfAssignmentId() == 0)
                    a.setWfAssignmentId(IdCounter.nextId());
                assignments.add(a);
            }
        }
        // The walk is breadth-first from the start cell; a cell not reachable from the start keeps
        // whatever predecessor id it had, and with no start cell no ids are set.
        while (!queue.isEmpty())
        {
            MyCell cell = (MyCell)queue.remove(0);
            for (Iterator it = cell.getOutEdges().iterator(); it.hasNext();)
            {
                MyEdge edge = (MyEdge)it.next();
                MyCell next = (MyCell)((DefaultPort)edge.getTarget()).getParent();
                WFAssignments d = cell.getSgnmt();
                // a decision's branch gets its id also when it leads straight to the end (id 0 is the first step's)
                if (cell instanceof Decision && edge.isApprove() && d.getAgreeId() == 0)
                    d.setAgreeId(IdCounter.nextId());
                if (cell instanceof Decision && !edge.isApprove() && d.getRejectId() == 0)
                    d.setRejectId(IdCounter.nextId());
                // A cell reached a second time keeps the predecessor from its first visit, and the
                // end cell is never queued because it has no assignment to update.
                if (seen.contains(next) || next instanceof Distribution)
                    continue;
                seen.add(next);
                queue.add(next);
                // The predecessor id is 0 after the start, the branch's id after a decision, and
                // the source cell's id otherwise.
                int prevId = cell.getId();
                if (cell instanceof Submission)
                    prevId = 0;
                else if (cell instanceof Decision)
                    prevId = edge.isApprove() ? d.getAgreeId() : d.getRejectId();
                next.getSgnmt().setPrevId(prevId);
            }
        }
        t.setAssignments(assignments);
    }

    public boolean validateFlow()
    {
        try
        {
            // Any exception from validation, whatever its cause, gives false, and its message is
            // dropped.
            GraphValidator.validateGraph(graph, model);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
