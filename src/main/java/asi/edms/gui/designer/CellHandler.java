/*
 * Callback interface whose single method receives one MyCell.
 */
package asi.edms.gui.designer;

public interface CellHandler
{
  public void handle(MyCell myCell);
}
