/*
 * A composite design element keeps a header node and a transition node in its own WorkflowChain.
 * It positions them with absolute bounds and draws connector lines and a triangle through
 * ShapeDrawer. layoutContents adds any node missing from the previous layout, sizes this panel
 * from its children, then snapshots the chain in savedNodes so the next layout adds only new
 * nodes. paint picks a variant by flipped, and each variant picks a drawing by isShown.
 * setSelectedState and setCountValue go to the transition node at position 1.
 */
package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * A graph node that contains a label node and a body node,
 * lays them out side by side and draws the arcs around them.
 */

public class WorkflowNodePanel extends DesignElementPanel{
     /**
      * Added to both the summed width and the tallest child height.
      */
     private final int padding = 20;
     private final int origin = 0;
     Dimension size = new Dimension(48, 20);
     private WorkflowChain nodes;
     private WorkflowChain savedNodes;

     private Color fillColor;

     private GroupHeaderNode label;
     private static int count = 0;
     private boolean flipped = false;
     private boolean selected = false;
     private boolean highlighted = false;

     /**
      * Create a new WorkflowNodePanel.
      * @param owner - passed to each contained node
      * @param node - for linkage to other nodes
      * @param color - the color of the body
      */
     public WorkflowNodePanel(WorkflowDesignPanel owner, WorkflowChain node, Color color){
         // The brighter colour fills this panel's background and is passed to both children.
         fillColor = color.brighter();

         setBackground(fillColor);

         // The given node is kept as this element's design object.
         designObject = node;

         setLayout(null);

         // create and connect the contained nodes
         nodes = new WorkflowChain(owner);
         // Cloned while the chain is still empty, so the first layout adds every child.
         savedNodes = (WorkflowChain)nodes.clone();

         label = new GroupHeaderNode(owner, nodes, fillColor);
         label.setData(this);

         // a transition node is the body of a step node
         TransitionNode body = new TransitionNode(owner, nodes, fillColor);
         // The body starts marked as rejected.
         body.markRejected();

         nodes.add(label);
         nodes.add(body);
         nodes.setRootNode(this);

         // State 0 marks the body as approved.
         setSelectedState(0);

     }

     public void layoutContents()
     {
          int maxH = 0;
          int totW = 0;
          // Children start at y = 10.
          Point at = new Point(0, 10);

          for(int i=0; i<nodes.size(); i++){
            DesignElementPanel panel = (DesignElementPanel)nodes.get(i);

            // Only nodes absent from the previous snapshot are added, so repeated layouts do not
            // add a child twice.
            if(savedNodes.indexOf(panel)==-1)
                add(panel);

            // only the first node stays visible, and the label
            // only while this node is shown
            if(i>0)
                panel.hideNode();
            else if(panel instanceof GroupHeaderNode){
                if(!this.isShown())
                    panel.hideNode();
            }

            // Each child is placed at y = 10 plus its heightFor, side by side. For a first child
            // of width 30 and height offset 10, it goes to (0,20) and the next starts at (30,10).
            int h = heightFor(panel);
            at.translate(0,h);
            panel.layoutContents();
            panel.setBounds(at.x, at.y, panel.getWidth(), panel.getHeight());

            at.translate(panel.getWidth(), -h);

            if(panel.getHeight()>maxH){
                maxH = panel.getHeight();
            }

            totW+=panel.getWidth();
          }

          // For children 40 and 30 high and 30 and 50 wide, height = 60, width = 100 and the
          // origin is (50,30).
          height = maxH + padding;
          width = totW + padding;
          originX = width/2;
          originY = height/2;

          // The snapshot is what the next layout compares against.
          savedNodes = (WorkflowChain)nodes.clone();

     }

     public void paint(Graphics g)
     {
         if(flipped)
            paintFlipped(g);
         else
            paintNormal(g);
     }

    public void paintFlipped(Graphics g){
        Graphics2D g2d = ((Graphics2D)g);
        // Both variants use the same offsets, 45 and 25.
        byte xOffset = 45;
        byte yOffset = 25;

        int withDebug = 0;

        // The flipped variant draws in colours; shown nodes use drawSelected and hidden ones
        // drawUnselected.
        if(this.isShown())
            drawSelected(g2d, xOffset, yOffset);
        else
            drawUnselected(g2d, xOffset, yOffset);
     }

     public void paintNormal(Graphics g){

         Graphics2D g2d = ((Graphics2D)g);
         byte xOffset = 45;
         byte yOffset = 25;

         int withDebug = 0;

         // The normal variant draws the same shapes as the flipped variant, without colours.
         if(this.isShown())
             drawOutline(g2d, xOffset, yOffset);
         else
             drawFlippedOutline(g2d, xOffset, yOffset);
     }

     private void drawSelected(Graphics2D g2d, byte xOffset, byte yOffset ){
        // Colours come from ShapeDrawer by the selected and highlighted flags; the coordinates
        // match drawOutline.
        Color highlightColor = ShapeDrawer.getHighlightColor();
        Color normalColor = ShapeDrawer.pickColor(selected);
        Color highlightedColor = ShapeDrawer.pickColor(highlighted);

        ShapeDrawer.fillVerticalLineColor(g2d, xOffset, 0, 10, highlightColor);
        ShapeDrawer.fillVerticalLineColor(g2d, xOffset, 80, height, highlightedColor);

        ShapeDrawer.fillHorizontalLineColor(g2d, width-20, width-6, yOffset+20, normalColor);
        ShapeDrawer.fillVerticalLineColor(g2d, width-6, yOffset+20, 4, normalColor);
        ShapeDrawer.fillHorizontalLineColor(g2d, xOffset+1, width-6, 5, normalColor);
        ShapeDrawer.fillRightTriangleAtColor(g2d, (xOffset+ width)/2-3, 5, normalColor);
     }

     private void drawUnselected(Graphics2D g2d, byte xOffset, byte yOffset ){
        // Same coordinates as drawFlippedOutline, each line with its colour.
        Color highlightColor = ShapeDrawer.getHighlightColor();
        Color normalColor = ShapeDrawer.pickColor(selected);
        Color highlightedColor = ShapeDrawer.pickColor(highlighted);

        ShapeDrawer.fillVerticalLineColor(g2d, width-19, yOffset+20+1, 4, normalColor);

        ShapeDrawer.fillVerticalLineColor(g2d, xOffset, 10, 4, normalColor);
        ShapeDrawer.fillVerticalLineColor(g2d, xOffset, 80, height-4, highlightedColor);
        ShapeDrawer.fillHorizontalLineColor(g2d, xOffset-1, width-6, height-5, highlightedColor);
        ShapeDrawer.fillVerticalLineColor(g2d, width-7, height-4, yOffset+10-1, highlightedColor);
        ShapeDrawer.fillHorizontalLineColor(g2d, width, width-6,yOffset+10, highlightedColor);


        ShapeDrawer.fillHorizontalLineColor(g2d, xOffset+1, width-18, 5, normalColor);
        ShapeDrawer.fillRightTriangleAtColor(g2d, (xOffset+ width)/2-9, 5, normalColor);
     }

     private void drawOutline(Graphics2D g2d, byte xOffset, byte yOffset){

        ShapeDrawer.fillVerticalLine(g2d, xOffset, 0, 10);
        ShapeDrawer.fillVerticalLine(g2d, xOffset, 80, height);

        ShapeDrawer.fillHorizontalLine(g2d, width-20, width-6, yOffset+20);
        ShapeDrawer.fillVerticalLine(g2d, width-6, yOffset+20, 4);
        ShapeDrawer.fillHorizontalLine(g2d, xOffset+1, width-6, 5);
        ShapeDrawer.fillRightTriangleAt(g2d, (xOffset+ width)/2-3, 5);
     }

     private void drawFlippedOutline(Graphics2D g2d, byte xOffset, byte yOffset){
        ShapeDrawer.fillVerticalLine(g2d, width-19, yOffset+20+1, 4);
        ShapeDrawer.fillHorizontalLine(g2d, xOffset+1, width-18, 5);


        ShapeDrawer.fillVerticalLine(g2d, xOffset, 10, 4);
        ShapeDrawer.fillVerticalLine(g2d, xOffset, 80, height-4);
        ShapeDrawer.fillHorizontalLine(g2d, xOffset-1, width-6, height-5);
        ShapeDrawer.fillVerticalLine(g2d, width-7, height-4, yOffset+10-1);
        ShapeDrawer.fillHorizontalLine(g2d, width, width-6,yOffset+10);
        ShapeDrawer.fillRightTriangleAt(g2d, (xOffset+ width)/2-9, 5);
     }

     public void setLabelSize(int labelSize)
     {
         label.setLabelSize(labelSize);
     }

     public void setLabel(String label)
     {
         this.label.setLabelText(label);
     }

     /**
      * Sets both the size and the index of the header node.
      */
     public void setLabelBounds(int index, int size){
        label.setLabelSize(size);
        label.setIndex(index);
     }

     public void setCountValue(int count){
        TransitionNode body = getBody();
        if(body!=null)
            body.setCountValue(count);
     }

     public WorkflowChain getNodes()
     {
         return nodes;
     }

     public void setSelectedState(int state)
     {
         // Any state other than 0 marks the body not approved. The local variable shadows the
         // selected field, which keeps its value.
         boolean selected = (state==0);
         TransitionNode body = getBody();
         if(body!=null)
            body.setApproved(selected);
     }

     // the body is the second contained node, if it is a TransitionNode
     private TransitionNode getBody()
     {
         TransitionNode result = null;
         // Assumes at least two nodes in the chain; the constructor adds exactly two.
         Object obj = nodes.get(1);
         if(obj instanceof TransitionNode)
             result = ((TransitionNode)obj);

         return result;
     }

     public int heightFor(DesignElementPanel elem)
     {
         // Checks run in order and the first match wins. StepNode and WorkflowNode get 10, an
         // AbstractNodeButton gets 10 when shown and 20 when hidden, and anything else gets 0.
         int result = 0;

         if(elem instanceof StepNode){
             result = 10;
         }
         else if(elem instanceof WorkflowNode){
             result = 10;
         }
         else if(elem instanceof AbstractNodeButton){
             if(elem.isShown())
                 result = 10;
             else result = 20;
         }

         return result;
     }

}
