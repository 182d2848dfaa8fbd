/*
 * Draws a connector between workflow steps by reusing TransitionNode's position, size and state
 * fields. A vertical stroke always runs from the top to half of originY. A flipped connector
 * continues that stroke down to originY and may end in an upward triangle. Otherwise a horizontal
 * stroke runs at height from width/2 to width and may end in a tip at width. Highlighting changes
 * the colour of every shape to ShapeDrawer's highlight colour.
 */
package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Provides connection points between transaction steps.
 */
public class ArrowConnector extends TransitionNode {
    
    
    /**
     * Constructs a new instance of ArrowConnector, from
     * a specific design context.
     */
    public ArrowConnector(WorkflowDesignPanel context, WorkflowChain row, Color obj_color) {
        super(context, row, obj_color);
    }


	/**
	 * Render connector components.
	 */
	public void paint(Graphics g) {
		Graphics2D g2D = (Graphics2D)g;
        
        if(highlighted) {
        	Color hiColor = ShapeDrawer.getHighlightColor();
        	ShapeDrawer.fillVerticalLineColor(g2D, originX, 0, originY/2, hiColor);
        	if(isFlipped()) {
            	ShapeDrawer.fillVerticalLineColor(g2D, originX, originY/2, originY, hiColor);
            	if(tipped) {
            		ShapeDrawer.fillUpTriangleAtColor(g2D, originX, originY, hiColor);
            	}
        	}
        	else {
            	ShapeDrawer.fillHorizontalLineColor(g2D, width/2, width, height, hiColor);
            	if(tipped) {
            		// When highlighted, the unflipped tip is drawn as a diamond with argument 5,
            		// not the left triangle that the plain branch draws at the same point.
            		ShapeDrawer.fillDiamond(g2D, width, height, 5, hiColor);
            	}
        	}
        }
        else {
        	ShapeDrawer.fillVerticalLine(g2D, originX, 0, originY/2);
        	if(isFlipped()) {
            	ShapeDrawer.fillVerticalLine(g2D, originX, originY/2, originY);
            	if(tipped) {
            		ShapeDrawer.fillUpTriangleAt(g2D, originX, originY);
            	}
        	}
        	else {
            	ShapeDrawer.fillHorizontalLine(g2D, width/2, width, height);
            	if(tipped) {
            		ShapeDrawer.fillLeftTriangleAt(g2D, width, height);
            	}
        	}
        }
        
	}
	
	
    /**
     * Hides this ArrowConnector.
     */
    public void hide() {
        // Only clears the inherited visible flag; no repaint is requested here.
        visible = false;
    }


}
