package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsFlowChart;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Renders a workflow model as a PNG with a path of steps highlighted, and reports each step cell's
 * bounds in image coordinates.
 */
public class EdmsWfImg implements EdmsFlowChart {

    private MyGraphModel model;
    private WorkflowGraph graph;

    static Color visitedCell  = new Color(0, 255,206);
    static Color block       = new Color(99,206,255);
    static Color visitedEdge = new Color(0,255,206);
    static int inset =10;

    public EdmsWfImg () {

    }

    /**
     * steps lists step ids in visited order; every step but the last marks its cell and its edge
     * to the next step as visited, and the last gets a thick border unless its type id is 9 or 10.
     * A null steps array highlights nothing, and an id with no matching cell throws, is printed
     * and leaves graph unset. The steps are those of the template, whose stored steps the layout's
     * cells are bound to first.
     */
    public void init(InputStream is, int[] steps, WorkflowDefinition template) {
        try {
            model =WorkflowDesigner.readModel(is);
            bindSteps(template);
            for (int i =0; steps!=null && i<steps.length; i++) {
                MyCell cell = findMyCell(steps[i]);
                if (i < steps.length -1) {
                    GraphConstants.setGradientColor(cell.getAttributes(), visitedCell);
                    MyEdge edge = findMyEdge(cell, steps[i+1]);
                    if (edge!=null)
                        GraphConstants.setGradientColor(edge.getAttributes(), visitedEdge);
                }
                else if (cell.getTypeId() != 9 && cell.getTypeId() != 10) {
                    GraphConstants.setBorderColor(cell.getAttributes(), block);
                    GraphConstants.setLineWidth(cell.getAttributes(), 5f);
                    GraphConstants.setBorder(cell.getAttributes(), BorderFactory.createLineBorder(block, 5));
                }
                else
                    GraphConstants.setGradientColor(cell.getAttributes(), visitedCell);
            }
            // The graph is built after colouring so the views pick up the changed attributes.
            graph = new WorkflowGraph(
                                      model,
                                      new GraphLayoutCache(model,new ShapeViewFactory()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives each step cell the template's stored step in the same place of the flow: from the start,
     * the stored step after the same predecessor. A layout sent from the designer, or copied from
     * another version of the template, carries other ids than the template's stored steps.
     */
    private void bindSteps(WorkflowDefinition template) {
        Map ids = new HashMap();
        ids.put(new Integer(0), new Integer(0));
        Set bound = new HashSet();
        boolean more = template != null && template.getAssignments() != null;
        while (more) {
            more = false;
            for (int i = 0; i < model.getRootCount(); i++) {
                Object obj = model.getRootAt(i);
                if (!(obj instanceof MyCell) || obj instanceof Submission || obj instanceof Distribution || bound.contains(obj))
                    continue;
                WFAssignments s = ((MyCell)obj).getSgnmt();
                Integer prev = s == null ? null : (Integer)ids.get(new Integer(s.getPrevId()));
                for (Iterator it = template.getAssignments().iterator(); prev != null && it.hasNext();) {
                    WFAssignments a = (WFAssignments)it.next();
                    if (a.getPrevId() != prev.intValue() || bound.contains(a))
                        continue;
                    ids.put(new Integer(s.getWfAssignmentId()), new Integer(a.getWfAssignmentId()));
                    // the steps after a decision follow its agree id, and for type 2 its reject id
                    if (a.getTypeId() == 2 || a.getTypeId() == 3)
                        ids.put(new Integer(s.getAgreeId()), new Integer(a.getAgreeId()));
                    if (a.getTypeId() == 2)
                        ids.put(new Integer(s.getRejectId()), new Integer(a.getRejectId()));
                    ((MyCell)obj).setSgnmt(a);
                    bound.add(obj);
                    bound.add(a);
                    more = true;
                    break;
                }
            }
        }
    }

    /**
     * Returns five ints per MyCell: an id, then left, top, right and bottom. The id is -1 for
     * Submission, -2 for Distribution, otherwise getPrevId().
     */
    public int[] loadSteps() {
        int count = model.getRootCount();
        int i= 0;
        // Five slots per root is the most needed; the array is trimmed later, since roots that are
        // not MyCell add nothing.
        int[] steps = new int[count*5];
        Object[] roots = graph.getRoots();
        Rectangle2D outer = graph.getCellBounds(roots);
        Rectangle2D bounds;

        for (int j =0; j<count; j++)
        {
            bounds = null;
            Object obj = model.getRootAt(j);

            if (obj instanceof GraphCell)
               bounds = GraphConstants.getBounds(((GraphCell)obj).getAttributes());

            if (obj instanceof MyCell) {
                MyCell cell = (MyCell)obj;

                if (cell instanceof Submission ) {
                    steps[i++] = -1;
                }
                else if (cell instanceof Distribution ) {
                    steps[i++] = -2;
                }
                else
                    steps[i++]= cell.getPrevId();

                steps[i++] = (int)bounds.getX();
                steps[i++] = (int)bounds.getY();
                steps[i++] = (int)(bounds.getX() + bounds.getWidth());
                steps[i++] = (int)(bounds.getY() + bounds.getHeight());

            }
        }

        // Shifts coordinates so the graph's outer corner lands at inset, matching the margin used
        // by loadImg; a cell at x 150 with outer x 100 gives 150-100+10 = 60.
        int[] result = new int[i];
        for (int j =0; j<i; j+=5)
        {
            result[j]   = steps[j];
            result[j+1] = (int)(steps[j+1]-outer.getX()+inset);
            result[j+2] = (int)(steps[j+2]-outer.getY()+inset);
            result[j+3] = (int)(steps[j+3]-outer.getX()+inset);
            result[j+4] = (int)(steps[j+4]-outer.getY()+inset);
        }

        return result;
    }

    /**
     * Matches prevId first (a Distribution, whose end step carries prevId 0 as a first step does, only
     * by -2), then -1 to a Submission and -2 to a Distribution; the first match in root order wins,
     * and null is returned when none match.
     */
    private MyCell findMyCell(int prevId) {
            int count = model.getRootCount();
            for (int i =0; i<count; i++) {
                Object obj = model.getRootAt(i);
                if (obj instanceof MyCell ) {

                    MyCell cell = (MyCell)obj;
                    Rectangle2D bounds  = GraphConstants.getBounds(cell.getAttributes());

                    if (prevId ==  cell.getPrevId() && !(cell instanceof Distribution)) {
                        return cell;
                    }
                    else if (cell instanceof Submission) {
                        if (prevId == -1 )
                            return cell;
                    }
                    else if (cell instanceof Distribution && prevId == -2 )
                        return cell;


                }
            }
            return null;
    }

    /**
     * Returns the first outgoing edge whose target is a child of the cell for step to, or null; an
     * unknown to makes toCell null and throws.
     */
    private MyEdge findMyEdge(MyCell from, int to) {

        MyCell toCell  = findMyCell(to);

        for (MyEdge edge : (Set<MyEdge>) from.getOutEdges() ) {
             if (toCell.isNodeChild((TreeNode) edge.getTarget())) {
                 return edge;
             }
        }
        return null;
    }


    /**
     * Sizing to the preferred size first makes the image cover the whole graph; the stream is
     * always closed, even on the normal path.
     */
    public void loadImg(OutputStream os) {
        try {
            graph.setSize(graph.getPreferredSize());
            ImageIO.write(graph.getImage(graph.getBackground(), inset), "PNG", os);
            os.flush();
            os.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init (asi.utility.AppConfig config) throws Exception {}
    public void close() throws Exception {}

    /**
     * Exceptions other than FileNotFoundException propagate out of main.
     */
    public static void main (String [] args) {
        FileInputStream fis;
        try {
            fis=new FileInputStream("D:\\myfolder1\\WF3.XML");
            EdmsWfImg img = new EdmsWfImg();
            img.init(fis, new int[] {-1,0,4}, null);
            img.loadImg(new FileOutputStream("D:\\2.PNG"));
        }
        catch(FileNotFoundException e){}

        try {
            fis=new FileInputStream("D:\\myfolder1\\WF3.XML");
            EdmsWfImg img = new EdmsWfImg();
            img.init(fis, new int[] {-1,0}, null);
            img.loadImg(new FileOutputStream("D:\\3.PNG"));
        }
        catch(FileNotFoundException e){}
    }
}
