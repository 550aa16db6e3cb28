package galdeNor.net;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An array of Exercise Elements, defining one group of exercise elements that should be displayed in the same editor tab.
 *
 */
public class TranslationUnit implements Iterable<ExerciseElement> {

	private String name;
	private int tabtype;
	private ArrayList<ExerciseElement> elements;
	
	public TranslationUnit(String identifier, int type){
		this.name=identifier;
		this.tabtype = type;
		elements = new ArrayList<ExerciseElement>();
	}
	
	public void addElement(ExerciseElement exel){
		elements.add(exel);
	}
	
	@Override
	public Iterator<ExerciseElement> iterator() {
		return elements.iterator();
	}

	public String getName() {
		return name;
	}

	public int getTabType() {
		return tabtype;
	}

	/**
	 * Same effect as addElement.
	 */
	public void add(ExerciseElement e) {
		this.elements.add(e);
	}

	/**
	 * Bring the array of Elements in a sort order that appropriately displays them within one tab.
	 * The tab might defined the order of elements in a split pane and the elements.
	 * @param mergelist
	 */
	public void sortElementsByMergeOrder(ArrayList<ArrayList<String>> mergelist){
		ArrayList<ExerciseElement> al = new ArrayList<ExerciseElement>();
				
		for (ArrayList<String> merge : mergelist){
			for (String id : merge){
				for (ExerciseElement e : elements){
					if (id.equals(e.getIdentifier())){
						// move the element to the end of the array al
						elements.remove(e);
						al.add(e);
						break;
					}
				}
			}
		}
		while (!elements.isEmpty()){
			ExerciseElement e = elements.remove(0);
			al.add(e);
		}
		
		
		elements=al;
	}

}
