/*
 * Stand-in for javax.media.jai.ParameterBlockJAI (Java Advanced Imaging, served by no registry):
 * a parameter block whose parameters are set by name.
 */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.HashMap;
import java.util.Map;

public class ParameterBlockJAI extends ParameterBlock {
    private final Map<String, Object> named = new HashMap<String, Object>();

    /** The operation name is the one later given to JAI.create. */
    public ParameterBlockJAI(String operation) {
    }

    /**
     * Takes any name; JAI's rejects unknown ones.
     */
    public ParameterBlockJAI setParameter(String name, Object value) {
        named.put(name, value);
        return this;
    }

    /** The value set under name, or null. */
    Object get(String name) {
        return named.get(name);
    }
}
