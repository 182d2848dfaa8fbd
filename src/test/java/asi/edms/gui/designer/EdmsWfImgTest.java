/*
 * Checks that a workflow template drawn by WorkflowDesigner survives saveTo and readModel, and
 * that EdmsWfImg renders the saved layout as a readable PNG. A task's step is marked in that
 * picture, and readModel refuses a layout that names another class. Each test builds WFAssignments
 * through the step helper, lets the designer lay them out or draws cells by hand, then feeds the
 * saved bytes to readModel or EdmsWfImg.init followed by loadSteps and loadImg. Headless AWT is
 * forced when no DISPLAY is set.
 */
package asi.edms.gui.designer;

import static org.junit.jupiter.api.Assertions.*;

import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class EdmsWfImgTest {

    /**
     * Fills only the fields the layout reads: id, the id of the step before, type, and the agree
     * and reject targets, plus the name shown in the cell.
     */
    private static WFAssignments step(int id, int prevId, int typeId, int agreeId, int rejectId, String name) {
        WFAssignments a = new WFAssignments();
        a.setWfAssignmentId(id);
        a.setPrevId(prevId);
        a.setTypeId(typeId);
        a.setAgreeId(agreeId);
        a.setRejectId(rejectId);
        a.setName(name);
        return a;
    }

    /** A template's steps laid out by the designer, saved, read back by readModel and drawn. */
    @Test
    void drawsSavedLayout() throws Exception {
        // Swing and image classes are created below, so without a display AWT must be headless,
        // and this has to be set before the toolkit first loads.
        if (System.getenv("DISPLAY") == null) {System.setProperty("java.awt.headless", "true");}
        WorkflowDefinition template = new WorkflowDefinition();
        List steps = new ArrayList();
        steps.add(step(1, 0, 1, 0, 0, "Review"));
        steps.add(step(2, 1, 2, 11, 12, "Approve"));
        steps.add(step(3, 11, 1, 0, 0, "Publish"));
        ((WFAssignments) steps.get(0)).setDuration(3);
        template.setAssignments(steps);

        WorkflowDesigner designer = new WorkflowDesigner();
        designer.applyGraph(template, null);
        assertTrue(designer.validateFlow());
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        designer.saveTo(layout);
        // The "(?s)" flag lets ".*" cross the line breaks of the saved XML, where the duration
        // property and its int value may sit on separate lines.
        assertTrue(layout.toString("UTF-8").matches("(?s).*\"duration\">\\s*<int>3</int>.*"), "step duration kept");

        MyGraphModel model = WorkflowDesigner.readModel(new ByteArrayInputStream(layout.toByteArray()));
        assertEquals(10, model.getRootCount()); // start, 3 steps, end and 5 links (the reject link ends at the end step)
        assertTrue(model.getRootAt(0) instanceof Submission);
        EdmsWfImg img = new EdmsWfImg();
        img.init(new ByteArrayInputStream(layout.toByteArray()), new int[] {-1, 0, 1}, template);
        // loadSteps returns five ints per cell, so 5 * 5 here means five records.
        int[] bounds = img.loadSteps();
        assertEquals(5 * 5, bounds.length);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.loadImg(png);
        assertNotNull(ImageIO.read(new ByteArrayInputStream(png.toByteArray())));
    }

    /** A task at the first step of a template drawn in a new designer window (its End cell second): the picture marks that step. */
    @Test
    void marksTheFirstStepOfADrawnTemplate() throws Exception {
        if (System.getenv("DISPLAY") == null) {System.setProperty("java.awt.headless", "true");}
        WorkflowDesigner designer = new WorkflowDesigner();
        // The "Step" command adds a cell; a new window already holds Start and End at roots 0 and
        // 1, so the new step is root 2.
        designer.actionPerformed(new ActionEvent(designer, 0, "Step"));
        MyCell start = (MyCell) designer.getModel().getRootAt(0), end = (MyCell) designer.getModel().getRootAt(1);
        MyCell review = (MyCell) designer.getModel().getRootAt(2);
        designer.link(start, review);
        designer.link(review, end);
        designer.loadTemplate(new WorkflowDefinition());
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        designer.saveTo(layout);
        WorkflowDefinition template = new WorkflowDefinition();
        List steps = new ArrayList();
        steps.add(step(1207, 0, 1, 0, 0, "Review"));
        template.setAssignments(steps);

        EdmsWfImg img = new EdmsWfImg();
        img.init(new ByteArrayInputStream(layout.toByteArray()), new int[] {-1, 0}, template);
        int[] cells = img.loadSteps();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.loadImg(png);
        java.awt.image.BufferedImage picture = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        int i = 0;
        // Walks the five-int records until one whose first value is 0, the record of the step the
        // task stands on.
        while (cells[i] != 0)
            i += 5;
        // Samples two pixels right of the record's second value, at the midpoint of its third and
        // fifth values, which lands on the cell's left border.
        assertEquals(EdmsWfImg.block.getRGB(), picture.getRGB(cells[i + 1] + 2, (cells[i + 2] + cells[i + 4]) / 2), "the current step's border");
    }

    /** A stored layout altered to build a step's name with a class and method that saveTo never writes is refused unread. */
    @Test
    void layoutNamingAnotherClassIsRefused() throws Exception {
        if (System.getenv("DISPLAY") == null) {System.setProperty("java.awt.headless", "true");}
        WorkflowDefinition template = new WorkflowDefinition();
        List steps = new ArrayList();
        steps.add(step(1, 0, 1, 0, 0, "Review"));
        template.setAssignments(steps);
        WorkflowDesigner designer = new WorkflowDesigner();
        designer.applyGraph(template, null);
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        designer.saveTo(layout);
        // Swaps the plain name element for an object element that builds the same text through
        // StringBuilder.append, so only the element kind differs.
        String altered = layout.toString("UTF-8").replace("<string>Review</string>",
            "<object class=\"java.lang.StringBuilder\"><string>Rev</string><void method=\"append\"><string>iew</string></void></object>");
        // Makes sure the replacement actually matched, so the refusal below can't pass against an
        // unchanged layout.
        assertNotEquals(layout.toString("UTF-8"), altered);
        assertThrows(org.xml.sax.SAXException.class, () -> WorkflowDesigner.readModel(new ByteArrayInputStream(altered.getBytes("UTF-8"))));
    }
}
