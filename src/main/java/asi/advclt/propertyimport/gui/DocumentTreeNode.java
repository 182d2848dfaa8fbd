/*
 * Tree node that keeps a ResourceInfo as its user object and uses the resource's name as its
 * label. A node built with null returns null from toString.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.data.ResourceInfo;

import javax.swing.tree.DefaultMutableTreeNode;

public class DocumentTreeNode extends DefaultMutableTreeNode {
    private ResourceInfo document = null;

    public DocumentTreeNode(ResourceInfo doc) {
        super(doc);
        document = doc;
    }

    public ResourceInfo getDocument() {
        return document;
    }

    public String toString() {
        String documentName = null;
        if (document != null) {
            documentName = document.getName();
        }
        return documentName;
    }
}
