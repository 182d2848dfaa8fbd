/*
 * Node record for NodeArray's resolution walk: the public flags visited, matched and free are read
 * and set there, and nodes order by name alone.
 */
package asi.edmsapi;

class GraphNode implements Comparable
{
  public int id = 0;
  public int parentIndex = 0; // used to keep track of backtrack parent
  public boolean visited = false;
  public boolean matched = false;

  public boolean free = true;
  private String name;

  public GraphNode(int _id, int _parentIndex, String _name)
  {
      this.id = _id;
      this.parentIndex = _parentIndex;
      this.name = _name;
  }

  /**
   * Nodes built without a name get the text NULL, so they sort among named nodes by that string.
   */
  public GraphNode(int _id, int _parentIndex)
  {
      this.id = _id;
      this.parentIndex = _parentIndex;
      this.name = "NULL";
  }

  public int compareTo(Object thatObj)
  {
    // Casts directly, so comparing with a non-GraphNode throws ClassCastException.
    GraphNode that = (GraphNode)thatObj;
    return this.name.compareTo(that.name);

  }

  public String toString()
  {
    return "id = " + id + " name = " + this.name;
  }



}
