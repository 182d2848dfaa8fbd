package asi.edmsapi;

class NodeArray
{
    public GraphNode[] nodes = null;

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
        GraphNode n1 = nodes[i];
        if (n1 != null) 
        {
          resolveNode(n1.parentIndex, i);
        }
    }

    // resolves the node at parentIndex by walking up its ancestors;
    // on failure the asking node's index is kept in backtrackIndex
    private boolean resolveNode(int parentIndex, int nodeIndex)
    {
        GraphNode n1 = nodes[parentIndex];
        if (n1 == null) 
        {
          backtrackIndex = nodeIndex;
          return false;
        }
        GraphNode parentNode = nodes[n1.parentIndex];
        if (n1.visited) 
        {
            if (n1.matched) 
            {
              return true;
            }
            else 
            {
              backtrackIndex = nodeIndex;
              return false;
            }
        }
        n1.visited = true;
        if (n1.matched) 
        {
            resolveNode(parentNode == null ? n1.parentIndex : parentNode.id, n1.id);
            return true;
        }
        if (n1.free) 
        {
            n1.matched = resolveNode(parentNode == null ? n1.parentIndex : parentNode.id, n1.id);
            if (! n1.matched) backtrackIndex = nodeIndex;
            return n1.matched;
        }
        backtrackIndex = nodeIndex;
        return false;
    }

}
