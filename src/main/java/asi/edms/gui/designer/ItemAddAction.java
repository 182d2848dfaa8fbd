/*
 * Opens a search dialog over the designer dialog and, as that dialog's selection listener, appends
 * each picked operator to the designer's operator list unless an equal entry is already there.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.ItemSelectionListener;
import asi.advclt.propertyimport.gui.SearchView;
import asi.edms.data.OperatorUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

class ItemAddAction implements ActionListener, ItemSelectionListener{
    DesignerDialog owner = null;
    SearchView dialog = null;

    ItemAddAction(DesignerDialog owner){
          this.owner = owner;
    }

    public void actionPerformed(ActionEvent event){

        try{
            dialog = new SearchView(owner, this);
            dialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
            // A failure while building or showing the search dialog is printed and shown to the
            // user as an info message, not rethrown.
            JOptionPane.showMessageDialog(owner, ex.getMessage(),"Info",JOptionPane.INFORMATION_MESSAGE);
        }

    }

    public void itemSelected(OperatorUser operator){
        // The operator list must use a DefaultListModel, or this cast throws ClassCastException.
        DefaultListModel model = ((DefaultListModel)owner.getOperatorList().getModel());

        if(!containsItem(model, operator))
            model.addElement(operator);
    }

    private boolean containsItem(DefaultListModel model, OperatorUser operator){
        boolean result = false;
        Object obj = null;

        // An indexOf hit returns at once; otherwise the loop below compares by operator.equals, so
        // duplicates are judged by equals.
        if(model.indexOf(operator)>-1)
            return true;

        for(int i=0;i<model.getSize();i++){
            if( operator.equals(model.elementAt(i))){
                result = true;
                break;
            }
        }
        
        return result;
    }
}
