package galdeNor.gui;

/**	interface for elements that want to be handled by the standard algorithm
 * for the VerticalMultiSplit-panel. An element that does not implement this interface
 * will be scaled equally to other elements on the same level
 */
public interface VerticalMultiSplitElement {
	/**
	 * True lets the element share extra height with the others. False keeps its size.
	 */
	public boolean scaleMe(); 
}
