/*
 * Looks up workflow assignments in one shared list by their links: each assignment has its own id,
 * a prevId naming the step it follows, and agree and reject ids for branch targets, with 0 meaning
 * no link. Each lookup is a linear scan, and all but findNextId return the first match.
 * resolveNextId finds what runs after an assignment: a direct follower if there is one, otherwise
 * resolveTarget walks back through the links to a step to continue from. setAssignments must
 * supply the list first, because only findAssignmentById, findNextId and resolveTarget accept a
 * null list.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;

import java.util.List;

public class AssignmentTable
{
    private List assignments = null;

    public void setAssignments( List assignments )
    {
        this.assignments = assignments;
    }

    public WFAssignments findAssignmentById( int id )
    {
        if ( assignments == null )
            return null;

        for ( int i = 0; i < assignments.size(); i++ )
        {
            WFAssignments a = (WFAssignments) assignments.get( i );
            if ( a.getWfAssignmentId() == id )
                return a;
        }

        return null;
    }

    /**
     * Returns the prevId of the assignment with this id, or 0 when no assignment has it.
     */
    public int findPrevId( int id )
    {
        for ( int i = 0; i < assignments.size(); i++ )
        {
            WFAssignments a = (WFAssignments) assignments.get( i );
            if ( a.getWfAssignmentId() == id )
                return a.getPrevId();
        }

        return 0;
    }

    public WFAssignments findByPrevId( int prevId )
    {
        for ( int i = 0; i < assignments.size(); i++ )
        {
            WFAssignments a = (WFAssignments) assignments.get( i );
            if ( a.getPrevId() == prevId )
                return a;
        }

        return null;
    }

    /**
     * Matches the id against an assignment's own id, agree id or reject id, so it also finds the
     * assignment that branches to a target id; list order decides which match wins.
     */
    public WFAssignments findByAnyId( int id )
    {
        for ( int i = 0; i < assignments.size(); i++ )
        {
            WFAssignments a = (WFAssignments) assignments.get( i );

            if ( a.getWfAssignmentId() == id
                || a.getAgreeId() == id
                || a.getRejectId() == id )
            {
                return a;
            }
        }

        return null;
    }

    /**
     * Unlike the other lookups it keeps scanning and returns the last assignment whose prevId
     * matches, or 0.
     */
    private int findNextId( int assignmentId )
    {
        int nextId = 0;

        if ( assignments != null )
        {
            for ( int i = 0; i < assignments.size(); i++ )
            {
                WFAssignments a = (WFAssignments) assignments.get( i );
                if ( a.getPrevId() == assignmentId )
                {
                    nextId = a.getWfAssignmentId();
                }
            }
        }

        return nextId;
    }

    /**
     * Returns the id of the first assignment that branches to this id through agree or reject, or
     * 0 when none does.
     */
    public int findParentId( int id )
    {
        for ( int i = 0; i < assignments.size(); i++ )
        {
            WFAssignments assignment = (WFAssignments) assignments.get( i );

            if ( assignment.getAgreeId() == id
                || assignment.getRejectId() == id )
            {
                return assignment.getWfAssignmentId();
            }
        }

        return 0;
    }

    public int getParentTypeId( int id )
    {
        for ( int i = 0; i < assignments.size(); i++ )
        {
            WFAssignments assignment = (WFAssignments) assignments.get( i );

            if ( assignment.getAgreeId() == id
                || assignment.getRejectId() == id )
            {
                return assignment.getTypeId();
            }
        }

        return 0;
    }

    // Follows the previous and parent links from the given assignment until
    // a following assignment or a type 3 step is found.
    public int resolveTarget( int assignmentId )
    {
        int res = 0;

        if ( assignments == null )
            return res;

        int cur = assignmentId;

        // Example: A (id 5, type 3) is followed by B (id 7, prevId 5), and nothing follows 7. For
        // 7 no follower exists, B is found, prev is 5, findByAnyId(5) returns A of type 3, so 5 is
        // returned.
        while ( cur != 0 )
        {
            WFAssignments b = findByPrevId( cur );
            if ( b != null )
                return b.getWfAssignmentId();

            WFAssignments current = findAssignmentById( cur );
            if ( current != null )
            {
                int prev = findPrevId( cur );
                while ( prev > 0 )
                {
                    b = findByAnyId( prev );
                    if ( b == null )
                    {
                        return 0;
                    }

                    int at = b.getTypeId();
                    int aid = b.getWfAssignmentId();
                    if ( at == 3 )
                    {
                        return b.getWfAssignmentId();
                    }
                    else
                    if ( at == 2 
                          && aid != prev )
                    {
                        // prev was reached as a branch target of a type 2 step rather than as that
                        // step itself, so the outer loop restarts from that step to find what
                        // follows it.
                        cur = aid;
                        break;
                    }
                    else
                    {
                        prev = findPrevId( b.getWfAssignmentId() );
                    }
                }

                if ( prev == 0 )
                {
                    return res;
                }
            }
            else
            {
                // cur is not an assignment id, so it is treated as a branch target: a type 3
                // parent is returned, otherwise the search climbs to the parent, and a missing
                // parent (0) ends the loop with 0.
                int parentId = findParentId( cur );
                int parentType = getParentTypeId( cur );
                if ( parentType == 3 )
                {
                    return parentId;
                }
                else
                {
                    cur = findParentId( cur );
                }
            }
        }

        return res;
    }

    /**
     * Example: if an assignment has prevId 7, resolveNextId(7) returns that assignment's id
     * without calling resolveTarget.
     */
    public int resolveNextId( int assignmentId )
    {
        int nextId = findNextId( assignmentId );
        if ( nextId == 0 )
            nextId = resolveTarget( assignmentId );
        return nextId;
    }
}
