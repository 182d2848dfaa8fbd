/*
 * A test that tells whether a given object is accepted.
 */
package asi.edms.gui.designer;

public interface ObjectFilter
{
     boolean accept(Object obj);
}
