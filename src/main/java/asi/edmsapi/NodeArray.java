/*
 * Fixed-size array of GraphNode slots indexed by id, where each node names its parent by index.
 * Callers place nodes, flag them selected or deselected, then call resolveParent to walk up the
 * parent chain.
 */
package asi.edmsapi;

class NodeArray
{
    public GraphNode[] nodes = null;

    /**
     * Written only on failure, so after a successful resolveParent it still holds the value from
     * an earlier call.
     */
    int backtrackIndex = 0;

    public NodeArray(int size) 
    {
      nodes = new GraphNode[size];
    }

    public void setNode(int index, int parentId, String name)
    {
      nodes[index] = new GraphNode(index, parentId, name);
    }

    public void markSelected(int index)
    {
        GraphNode n = nodes[index];
        if (n != null)
        {
          n.matched = true;
          n.free = false;
          n.visited = true;
        }
    }

    public void markDeselected(int index)
    {
        GraphNode n = nodes[index];
        if (n != null)
        {
          n.matched = false;
          n.free = false;
          n.visited = true;
        }
    }

    public void resolveParent(int i)
    {
        GraphNode node = nodes[i];
        if (node != null) 
        {
          resolveNode(node.parentIndex, i);
        }
    }

    // resolves the node at parentIndex by walking up its ancestors;
    // on failure the asking node's index is kept in backtrackIndex
    private boolean resolveNode(int parentIndex, int nodeIndex)
    {
        GraphNode node = nodes[parentIndex];
        if (node == null) 
        {
          backtrackIndex = nodeIndex;
          return false;
        }
        GraphNode parentNode = nodes[node.parentIndex];
        if (node.visited) 
        {
            if (node.matched) 
            {
              return true;
            }
            else 
            {
              backtrackIndex = nodeIndex;
              return false;
            }
        }
        node.visited = true;
        if (node.matched) 
        {
            // An already matched node still walks its parents, so they get marked visited, but its
            // own answer is true whatever they return.
            resolveNode(parentNode == null ? node.parentIndex : parentNode.id, node.id);
            return true;
        }
        if (node.free) 
        {
            // E.g. resolveParent(3), where free node 2 has deselected parent 1: the inner call
            // fails at 1 and sets backtrackIndex to 2, then node 2 stays unmatched and the index
            // becomes 3.
            node.matched = resolveNode(parentNode == null ? node.parentIndex : parentNode.id, node.id);
            if (! node.matched) backtrackIndex = nodeIndex;
            return node.matched;
        }
        backtrackIndex = nodeIndex;
        return false;
    }

}
