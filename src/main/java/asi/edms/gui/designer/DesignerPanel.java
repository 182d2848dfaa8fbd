package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;

public class DesignerPanel extends Panel {
	private final Point origin = new Point(10, 10);
	private int preferredWidth = 200, preferredHeight = 300;
	
	public DesignerPanel() {
		setLayout(null);
		setBackground(DesignerColors.white);
	}
	    
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.red);	
	}
	
	/**
	 * Replaces the contents of this panel with the items of the chain,
	 * stacked vertically from the origin.
	 */
	public void layoutItems(WorkflowChain chain) {
		// Drops every current child first, so an element no longer in the chain does not stay on
		// the panel.
		this.removeAll();
		Point p = new Point(origin);
		for(int i = 0; i < chain.size(); i++) {
			DesignElementPanel comp = (DesignElementPanel) chain.get(i);
			this.add(comp);
			comp.layoutContents();
			// Keeps the element's own size and only moves it; layoutContents must run first so
			// that size is current.
			comp.setBounds(p.x, p.y, comp.getWidth(), comp.getHeight());
			updatePreferredSize(p, comp);
			// Stacks elements with no gap: a 40-high element at y=10 puts the next one at y=50.
			p.translate(0, comp.getHeight());
		}
	}

	/**
	 * Lays out the chain again, adding only the items that are not in the old chain.
	 */
	public void refreshLayout(WorkflowChain chain, WorkflowChain oldChain) {
		// Unlike layoutItems, nothing is removed, so elements dropped from the old chain stay on
		// the panel.
		Point p = new Point(origin);
		for(int i = 0; i < chain.size(); i++) {
			DesignElementPanel comp = (DesignElementPanel) chain.get(i);
			if (oldChain.indexOf(comp) == -1)
				this.add(comp);
			comp.layoutContents();
			comp.setBounds(p.x, p.y, comp.getWidth(), comp.getHeight());
			updatePreferredSize(p, comp);
			p.translate(0, comp.getHeight());
		}
	}
	
	/**
	 * Returns the preferred size, grown to fit the laid-out items.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(preferredWidth, preferredHeight);	
	}
	
	/**
	 * Only grows the preferred size, never shrinks it, so removing elements leaves the panel as
	 * large as before.
	 */
	private void updatePreferredSize(Point p, DesignElementPanel panel) {
		int nextWidth = p.x + panel.getWidth();
		if (nextWidth > preferredWidth)
			preferredWidth = nextWidth;
		int nextHeight = p.y + panel.getHeight();
		if (nextHeight > preferredHeight)
			preferredHeight = nextHeight;	
	}
}
