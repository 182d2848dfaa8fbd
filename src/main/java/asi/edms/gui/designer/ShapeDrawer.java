package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Graphics2D;

//-------------------------------------------------------------------------------
public class   ShapeDrawer
{
	/**
	 * Black is the colour used by every drawing method that takes no colour argument.
	 */
	private final static Color defaultColor = Color.black;

	// class methods
	// ---------------------------------------------------------------------------

	/**
	 * Render a diamond shape
	 * 
	 * @param x
	 *            horizontal position of centre
	 * 
	 * @param y
	 *            vertical position of centre
	 * 
	 * @param r
	 *            distance to adjacent vertex
	 * 
	 * @param color
	 *            side color to draw the object
	 */
	// ---------------------------------------------------------------------------
	public static void fillDiamond(Graphics2D g2D, int x, int y, int r,
			Color color) {
		// Vertices run top, left, bottom, right around the centre, so r is half of both the width
		// and the height; r = 4 at (10,10) spans x 6..14 and y 6..14.
		final int xPoints[] = { x, x - r, x, x + r };
		final int yPoints[] = { y - r, y, y + r, y };
		final int nPoints = xPoints.length;
		g2D.setColor(color);
		g2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	/**
	 * Render a horizontal bar
	 * 
	 * @param x1
	 *            horizontal position of left vertex
	 * 
	 * @param x2
	 *            horizontal position of right vertex
	 * 
	 * @param y
	 *            vertical position of the bar's centre line
	 * 
	 * @param r
	 *            half thickness of the bar
	 * 
	 * @param color
	 *            side color to draw the object
	 */
	// ---------------------------------------------------------------------------
	public static void fillHorizontalBar(Graphics2D g2D, int x1, int x2, int y,
			int r, Color color) {
		// Corners are taken in order around the rectangle so the polygon does not cross itself;
		// the bar is 2r thick around y.
		final int xPoints[] = { x1, x1, x2, x2 };
		final int yPoints[] = { y - r, y + r, y + r, y - r };
		final int nPoints = xPoints.length;
		g2D.setColor(color);
		g2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	/**
	 * Render a vertical bar
	 * 
	 * @param x
	 *            horizontal position of the bar's centre line
	 * 
	 * @param y1
	 *            vertical position of top vertex
	 * 
	 * @param y2
	 *            vertical position of bottom vertex
	 * 
	 * @param r
	 *            half thickness of the bar
	 * 
	 * @param color
	 *            side color to draw the object
	 */
	// ---------------------------------------------------------------------------
	public static void fillVerticalBar(Graphics2D g2D, int x, int y1, int y2,
			int r, Color color) {
		// Same ordering as the horizontal bar, with the thickness of 2r across x.
		final int xPoints[] = { x - r, x + r, x + r, x - r };
		final int yPoints[] = { y1, y1, y2, y2 };
		final int nPoints = xPoints.length;
		g2D.setColor(color);
		g2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	/**
	 * Thick horizontal bar with default colour
	 * 
	 * @param x1
	 *            horizontal position of left vertex
	 * 
	 * @param x2
	 *            horizontal position of right vertex
	 * 
	 * @param y
	 *            vertical position of the bar's centre line
	 * 
	 * @param r
	 *            half thickness of the bar
	 * 
	 */
	public static void fillHorizontalBarDefault(Graphics2D g2D, int x1, int x2,
			int y, int r) {
		fillHorizontalBar(g2D, x1, x2, y, r, defaultColor);
	}

	/**
	 * Thick vertical bar with default colour
	 * 
	 * @param x
	 *            horizontal position of the bar's centre line
	 * 
	 * @param y1
	 *            vertical position of top vertex
	 * 
	 * @param y2
	 *            vertical position of bottom vertex
	 * 
	 * @param r
	 *            half thickness of the bar
	 * 
	 */
	public static void fillVerticalBarDefault(Graphics2D g2D, int x, int y1,
			int y2, int r) {
		fillVerticalBar(g2D, x, y1, y2, r, defaultColor);
	}

	/**
	 * Horizontal line default colour
	 * 
	 * @param x1
	 *            horizontal position of left vertex
	 * 
	 * @param x2
	 *            horizontal position of right vertex
	 * 
	 * @param y
	 *            vertical position of the line
	 * 
	 */
	public static void fillHorizontalLine(Graphics2D g2D, int x1, int x2, int y) {
		// A half thickness of 1 gives a line about 2 pixels thick, not a single pixel.
		fillHorizontalBarDefault(g2D, x1, x2, y, 1);
	}

	/**
	 * Vertical line default colour
	 * 
	 * @param x
	 *            horizontal position of the line
	 * 
	 * @param y1
	 *            vertical position of top vertex
	 * 
	 * @param y2
	 *            vertical position of bottom vertex
	 * 
	 */
	public static void fillVerticalLine(Graphics2D g2D, int x, int y1, int y2) {
		fillVerticalBarDefault(g2D, x, y1, y2, 1);
	}

	/**
	 * Horizontal line specified colour
	 * 
	 * @param x1
	 *            horizontal position of left vertex
	 * 
	 * @param x2
	 *            horizontal position of right vertex
	 * 
	 * @param y
	 *            vertical position of the line
	 * 
	 * @param color
	 *            color of specified line
	 * 
	 */
	public static void fillHorizontalLineColor(Graphics2D g2D, int x1, int x2,
			int y, Color color) {
		fillHorizontalBar(g2D, x1, x2, y, 1, color);
	}

	/**
	 * Vertical line specified colour
	 * 
	 * @param x
	 *            horizontal position of the line
	 * 
	 * @param y1
	 *            vertical position of top vertex
	 * 
	 * @param y2
	 *            vertical position of bottom vertex
	 * 
	 * @param color
	 *            color of specified line
	 * 
	 */

	public static void fillVerticalLineColor(Graphics2D g2D, int x, int y1,
			int y2, Color color) {
		fillVerticalBar(g2D, x, y1, y2, 1, color);
	}

	// triangle methods

	/**
	 * Default coloured up triangle
	 * 
	 * @param x
	 *            horizontal position of lower vertex
	 * 
	 * @param y
	 *            vertical position of lower vertex
	 * 
	 * @param halfBase
	 *            half width of the base
	 * 
	 * @param height
	 *            length of perpendicular
	 * 
	 * 
	 */
	public static void fillUpTriangle(Graphics2D g2D, int x, int y,
			int halfBase, int height) {
		fillUpTriangleColor(g2D, x, y, halfBase, height, defaultColor);
	}

	/**
	 * Default coloured right triangle
	 * 
	 * @param x
	 *            horizontal position of left vertex
	 * 
	 * @param y
	 *            vertical position of left vertex
	 * 
	 * @param base
	 *            distance to base
	 * 
	 * @param halfHeight
	 *            half length of the base
	 * 
	 * 
	 */
	public static void fillRightTriangle(Graphics2D g2D, int x, int y,
			int base, int halfHeight) {
		fillRightTriangleColor(g2D, x, y, base, halfHeight, defaultColor);
	}

	/**
	 * Default colored left triangle
	 * 
	 * @param x
	 *            horizontal position of right vertex
	 * 
	 * @param y
	 *            vertical position of right vertex
	 * 
	 * @param base
	 *            distance to base
	 * 
	 * @param halfHeight
	 *            half length of the base
	 * 
	 * 
	 */
	public static void fillLeftTriangle(Graphics2D g2D, int x, int y,
			int base, int halfHeight) {
		fillLeftTriangleColor(g2D, x, y, base, halfHeight, defaultColor);
	}

	/**
	 * Generic up triangle
	 * 
	 * @param x
	 *            horizontal position of lower vertex
	 * 
	 * @param y
	 *            vertical position of lower vertex
	 * 
	 * @param halfBase
	 *            half width of the base
	 * 
	 * @param height
	 *            length of perpendicular
	 * 
	 * @param color
	 *            colour to render the triangle
	 * 
	 */
	public static void fillUpTriangleColor(Graphics2D g2D, int x, int y,
			int halfBase, int height, Color color) {
		// The point sits at (x, y) and the base lies height pixels above it, so on screen, where y
		// grows downward, the shape points down to (x, y).
		final int xPoints[] = { x, x + halfBase, x - halfBase };
		final int yPoints[] = { y, y - height, y - height };
		final int nPoints = xPoints.length;
		g2D.setColor(color);
		g2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	/**
	 * Generic right triangle
	 * 
	 * @param x
	 *            horizontal position of left vertex
	 * 
	 * @param y
	 *            vertical position of left vertex
	 * 
	 * @param base
	 *            distance to base
	 * 
	 * @param halfHeight
	 *            half length of the base
	 * 
	 * @param color
	 *            colour to render the triangle
	 * 
	 */
	public static void fillRightTriangleColor(Graphics2D g2D, int x, int y,
			int base, int halfHeight, Color color) {
		// The tip is at (x, y) and the base is base pixels to the right, so the triangle points
		// left toward x.
		final int xPoints[] = { x, x + base, x + base };
		final int yPoints[] = { y, y + halfHeight, y - halfHeight };
		final int nPoints = xPoints.length;
		g2D.setColor(color);
		g2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	/**
	 * Generic left triangle
	 * 
	 * @param x
	 *            horizontal position of right vertex
	 * 
	 * @param y
	 *            vertical position of right vertex
	 * 
	 * @param base
	 *            distance to base
	 * 
	 * @param halfHeight
	 *            half length of the base
	 * 
	 * @param color
	 *            colour to render the triangle
	 * 
	 */
	public static void fillLeftTriangleColor(Graphics2D g2D, int x, int y,
			int base, int halfHeight, Color color) {
		// Mirror of the right triangle: the base is base pixels to the left of the tip.
		final int xPoints[] = { x, x - base, x - base };
		final int yPoints[] = { y, y + halfHeight, y - halfHeight };
		final int nPoints = xPoints.length;
		g2D.setColor(color);
		g2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	/**
	 * Renders upward pointing triangle of fixed size
	 * 
	 * @param x
	 *            x coordinate to fill ...
	 * @param y
	 *            y coordinate to fill ...
	 * @param color
	 *            color to fill
	 * 
	 */
	public static void fillUpTriangleAtColor(Graphics2D g2D, int x, int y,
			Color color) {
		// Fixed size: base 10 wide, 6 high; the right and left variants use depth 6 and a base 10
		// tall.
		fillUpTriangleColor(g2D, x, y, 5, 6, color);
	}

	/**
	 * Renders right pointing triangle of fixed size
	 * 
	 * @param x
	 *            x coordinate to fill
	 * @param y
	 *            y coordinate to fill
	 * @param color
	 *            color to fill
	 * 
	 */
	public static void fillRightTriangleAtColor(Graphics2D g2D, int x, int y,
			Color color) {
		fillRightTriangleColor(g2D, x, y, 6, 5, color);
	}

	/**
	 * Renders left pointing triangle of fixed size
	 * 
	 * @param x
	 *            x coordinate to fill
	 * @param y
	 *            y coordinate to fill
	 * @param color
	 *            color to fill
	 * 
	 */
	public static void fillLeftTriangleAtColor(Graphics2D g2D, int x, int y,
			Color color) {
		fillLeftTriangleColor(g2D, x, y, 6, 5, color);
	}

	/**
	 * Renders upward pointing triangle of fixed size in the default colour
	 * 
	 * @param x
	 *            x coordinate to fill
	 * @param y
	 *            y coordinate to fill
	 * 
	 */
	public static void fillUpTriangleAt(Graphics2D g2D, int x, int y) {
		fillUpTriangle(g2D, x, y, 5, 6);
	}

	/**
	 * Renders right pointing triangle of fixed size in the default colour
	 * 
	 * @param x
	 *            x coordinate to fill
	 * @param y
	 *            y coordinate to fill
	 * 
	 */
	public static void fillRightTriangleAt(Graphics2D g2D, int x, int y) {
		fillRightTriangle(g2D, x, y, 6, 5);
	}

	/**
	 * Renders left pointing triangle of fixed size in the default colour
	 * 
	 * @param x
	 *            x coordinate to fill
	 * @param y
	 *            y coordinate to fill
	 * 
	 */
	public static void fillLeftTriangleAt(Graphics2D g2D, int x, int y) {
		fillLeftTriangle(g2D, x, y, 6, 5);
	}

	// ---------------------------------------------------------------------------
	// sets label and value on the node at index; returns true if it was a node
	public static boolean applyLabelAtIndex(WorkflowChain container,
			int index, String label, int value) {
		boolean result = false;
		int nSize = container.size();
		if (index < nSize) {
			Object o = container.get(index);
			if (o instanceof StepNode) {
				StepNode node = (StepNode) o;
				node.setLabel(label);
				node.setValue(value);
				// and propagate value to right
				propagateValue(container, index + 1, nSize, value);
				result = true; // returns true
			} else if (o instanceof WorkflowNode) {
				WorkflowNode node = (WorkflowNode) o;
				node.setLabel(label);
				node.setValue(value);
				// and propagate value to right
				propagateValue(container, index + 1, nSize, value);
				result = true; // returns true
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------
	public static void propagateValue(WorkflowChain container, int index,
			int nSize, int value) {
		// A negative index is not checked here and goes straight to container.get.
		if (index < nSize) {
			Object o = container.get(index);
			if (o instanceof TransitionNode) {
				TransitionNode node = (TransitionNode) o;
				node.setValue(value);
			}
		}
	}

	public static boolean applyIntAt(WorkflowChain container, int index,
			int value) {
		boolean result = false;
		if (index < container.size()) {
			Object o = container.get(index);
			if (o instanceof WorkflowNode) {
				WorkflowNode node = (WorkflowNode) o;
				node.setImageIndex(value);
				result = true;
			}
		}
		return result;
	}

	public static boolean isNextBranchEnabled(WorkflowChain container, int index) {
		boolean enabled = true;
		// Needs an element after index; with none the branch counts as enabled. Any
		// type other than the four checked keeps value 1, which also counts as enabled.
		if (index + 1 < container.size()) {
			int value = 1;
			Object o = container.get(index + 1);
			if (o instanceof StepNode) {
				value = ((StepNode) o).getValue();
			} else if (o instanceof WorkflowNode) {
				value = ((WorkflowNode) o).getValue();
			} else if (o instanceof ApprovalFlowPanel) {
				value = ((ApprovalFlowPanel) o).getValue();
			} else if (o instanceof WorkflowNodePanel) {
				value = ((WorkflowNodePanel) o).getValue();
			}
			// Only a value of exactly 0 disables the branch.
			enabled = (value != 0);
		}
		return enabled;
	}

	/***
	 * A final state is an ApprovalFlowPanel without a FreeLayout set
	 */

	public static boolean isFinalState(Object o) {
		boolean result = true;
		if (o instanceof ApprovalFlowPanel) {
			result = !((ApprovalFlowPanel) o).isFreeLayout();
		} else {
			result = false;
		}
		return result;
	}

	public static boolean isEndOfChain(WorkflowChain container,
			AbstractNodeButton node) {
		boolean result = false;
		int nSize = container.size();
		// indexOf returns -1 for a node not in the chain, which is below nSize - 1 and so gives
		// false.
		if (nSize == 0 || container.indexOf(node) < nSize - 1) {
			result = false;
		} else {
			// An empty chain never reaches here, so size is at
			// least 1 and get(0) has an element.
			Object o = container.get(0);
			if ((o instanceof GroupHeaderNode) || (o instanceof ArrowConnector)) {
				result = isFinalState(container.getRootNode());
			} else {
				result = false;
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------
	public static Color getHighlightColor() {
		return Color.yellow;
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	// ---------------------------------------------------------------------------
	public static Color pickColor(boolean isHighlight) {
		return (isHighlight) ? getHighlightColor() : getDefaultColor();

	}

	// ---------------------------------------------------------------------------
	/*
	 * Parses an integer, returning 0 when the text is not a number
	 */
	public static int parseIntOrZero(String text) {
		// Both a non-numeric and a null text yield 0, so a real 0 cannot be told apart from bad
		// input.
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {
		}
		return value;
	}

}
