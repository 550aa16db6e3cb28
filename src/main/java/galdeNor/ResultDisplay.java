package galdeNor;

import java.awt.Container;

import galdeNor.gui.PlotterPanel;
import galdeNor.gui.SourceCodeEditor;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.net.RestException;
import galdeNor.net.Result;
import galdeNor.net.ResultElement;

/*
 * Displays data in a result structure.
 */
public class ResultDisplay {
    
    /*
     * Panel where the displays go.
     */
    private Container parent;
    
    /*
     * Constructor of class.
     */
    public ResultDisplay(Container par) {
        parent = par;
    }
    
    /*
     * Load the display elements from the result into output panel. This 
     * clears any existing elements first. Throw RestException if something
     * goes wrong, leaving the output panel empty.
     */
    public void loadResult(VerticalMultiSplit output, Result result) 
            throws RestException {
        
        try {
            // Old elements are cleared first, so the panel shows only this result.
            output.removeAll();
            for (ResultElement element : result) {
                if (element.isText()) {
                    String body = element.getBody();
                    // Text elements with a null or empty body are skipped rather than shown as
                    // empty editors.
                    if (body != null && !"".equals(body)) {
                        output.add(new SourceCodeEditor(false, null, null, 
                                element.getBody(), null, element.getIdentifier()));
                    }
                } else if (element.isPlot()) {
                    // Elements that are neither text nor plot are ignored.
                    PlotterPanel pp = new PlotterPanel();
                    pp.loadPlot(element);
                    output.add(pp);
                }
            }
            // A relayout is needed after adding components.
            output.validate();
        } catch (RestException re) {
            // A failed plot load leaves the panel empty rather than partly filled.
            output.removeAll();
            throw re;
        }
    }
    
}
