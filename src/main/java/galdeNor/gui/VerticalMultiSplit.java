/*
 * Keeps an ordered list of child components and shows them top to bottom as a chain of nested
 * vertical JSplitPanes, which rethinkContent rebuilds from the list. Adding, inserting, replacing
 * or removing children changes only the list, so the display follows only after rethinkContent is
 * called. This panel becomes the action listener of every EditorInterface child, so their
 * linecount, clipboard, undo/redo and goto commands return through actionPerformed. Mouse clicks
 * and presses on children pick the active editor that paste uses. Every method that touches the
 * list locks on contents except iterator, getElementCount and indexOf.
 */
package galdeNor.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.MutableTreeNode;

/** stack-up panel for the editable areas found in the working areas of the
 * GUI. The elements are stacked vertically in nested split panes.
 */
public class VerticalMultiSplit extends JPanel
					    implements ActionListener,
					    	       MouseListener, Iterable<Component>{
	
//---static content---
	public static final int SOURCE = 0;
	public static final int HEADER = 1;
	public static final int DATA =   2;
	
//---instance content---		
	private ArrayList<Component> contents = new ArrayList<Component>();
	/**
	 * Mouse listeners given to addMouseListener; add and add(idx, c) attach each one to the new
	 * child, so only children added after a listener is registered receive it.
	 */
	private ArrayList<MouseListener> listeners = new ArrayList<MouseListener>();
	/**
	 * Raised by add and lowered by remove, while set adjusts it only for EditorInterface
	 * components; getElementCount reads contents.size() and not this field.
	 */
	private int elementCount = 0;
	/**
	 * Root of the split-pane chain currently placed in this panel, or null when none is placed.
	 */
	private Component top;
	/**
	 * Editor that paste acts on; cleared when it is removed or when the layout is rebuilt.
	 */
	private EditorInterface active = null; //active element
	/**
	 * Receives both undo and redo commands with the original event.
	 */
	private ActionListener undo;
	private GotoFrame gotoframe; //for goto action
	private String name; //for display in tree-views
	private MutableTreeNode node; //for use in tree-views
	private int tabtype; //tab type
	
	/**
	 * The goto dialog reports back to this panel, so the line the user chooses arrives in
	 * actionPerformed; toString and getName return null until setName is called.
	 */
	public VerticalMultiSplit(ActionListener undolistener){
		undo = undolistener;
		gotoframe = new GotoFrame();
		name = null;
		gotoframe.addActionListener(this);
		gotoframe.setLocationRelativeTo(this);
	};
	
	public VerticalMultiSplit(ActionListener undolistener, String n){
			undo = undolistener;
			gotoframe = new GotoFrame();
			name = n;
			gotoframe.addActionListener(this);
			gotoframe.setLocationRelativeTo(this);
		};
	
	/**
	 * The child is wired but not laid out; this panel listens to its mouse events so a click makes
	 * it active.
	 */
	public Component add(Component c){
		synchronized(contents){
			contents.add(c);
			c.addMouseListener(this);
			for(MouseListener ml : listeners){
				c.addMouseListener(ml);
			}	
			if(c instanceof EditorInterface) {
                                ((EditorInterface)c).addActionListener(this);
                        }
			++elementCount;
		};
		return c;
	}
	
	/**
	 * Same wiring as add(c), but inserted at idx; ArrayList throws IndexOutOfBoundsException when
	 * idx is outside 0..size.
	 */
	public Component add(int idx, Component c){
            synchronized(contents){
                    contents.add(idx, c);
                    c.addMouseListener(this);
                    for(MouseListener ml : listeners){
                            c.addMouseListener(ml);
                    }
                    if(c instanceof EditorInterface) {
                            ((EditorInterface)c).addActionListener(this);
                    }
                    ++elementCount;
            };
            return c;
    }
	
	@Override
	public void remove(Component c){
		// Children that were never in the list are left untouched; the listeners from the
		// listeners list stay attached to the child.
		synchronized(contents){
			if(contents.remove(c)){
				if(c == active){
					active = null;
				}
				c.removeMouseListener(this);
				if(c instanceof EditorInterface) {
                                        ((EditorInterface)c).removeActionListener(this);
                                }
				--elementCount;
			}
		}
	}
	
	public boolean isEmpty(){
		boolean empty = false;
                synchronized(contents){
                    empty = contents.isEmpty();
                };
		return empty;		
	}
	
	public Component get(int offset){
		Component component = null;
                synchronized(contents){
                    component = contents.get(offset);
                };
		return component;
	}
	
	public Component set(int index, Component c){
		Component component = null;
                // The new component is wired before it replaces the old one, and the returned old
                // one is unwired; mouse listeners are not changed here.
                synchronized(contents){			
			if((c != null) && (c instanceof EditorInterface)){
				((EditorInterface)c).addActionListener(this);
				++elementCount;
			};
			c = contents.set(index, c);
			if((c != null) && (c instanceof EditorInterface)) {
				((EditorInterface)c).removeActionListener(this);
				--elementCount;
			}
			component = c;
                };
		return component;
	}
	
	public void rethinkContent(){ 
		synchronized(contents){
			GridBagLayout gbl = new GridBagLayout();
			Component hang = null;
			int lineOffset = 0;
			int elements = 0;
			boolean first = false;
			// Detaching the old tree also clears active, so the loop below selects the active
			// editor again.
			removeContents();
			for(Component c : contents){
				boolean weightme = false;
				//set first line in elements:
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					// Each editor's first line is the sum of the line counts before it, e.g.
					// editors of 10 and 5 lines start at 0 and 10, and a third starts at 15.
					sce.setFirstLine(lineOffset);
					lineOffset += sce.getLineCount();
					if(sce.isTextEditable() && (active == null)){
						active = sce;
					}
				};
				//'weightme' is true for anything not a VMSElement!
				if(c instanceof VerticalMultiSplitElement){
					VerticalMultiSplitElement vmse = (VerticalMultiSplitElement)c;
					weightme = vmse.scaleMe();
				} else {
					weightme = true;
				}
				// first records that the very first element asks not to be scaled.
				if(!weightme && (elements==0)){
					first = true;			
				}
				elements++;
				// Each new element becomes the bottom of a new split whose top holds everything
				// built so far, so the first element ends up nested deepest.
				if(hang != null){
					JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, hang, c);
					if(weightme){
						// With a fixed first element, weight 0.0 gives all extra height to the
						// second element.
						if((elements == 2 ) && first){
							split.setResizeWeight(0.0);
						}else{
							// The top side holds elements-1 children, so it gets that share of
							// extra height; e.g. the third element gives weight 2/3, leaving three
							// scaling elements equal shares.
							split.setResizeWeight((elements-1.0)/elements);
						}
					}else{
						// Weight 1.0 hands all extra height to the top, keeping this non-scaling
						// element at its own size.
						split.setResizeWeight(1.0);
					}
					hang = split;						
				}else{
					hang = c;
				}
			}
			top = hang;
			if(top != null){
				// Weights of 100 and BOTH fill let the root split fill the whole panel.
				GridBagConstraints gbc = new GridBagConstraints(
								0,0,1,1,100.0,100.0,GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0);
				gbl.setConstraints(top, gbc);
				super.add(top);
			}
			this.setLayout(gbl);
		}
		// Validation runs outside the lock, after the new layout manager is set.
		this.validate();
	}

	private void removeContents(){ 
		synchronized(contents){
			if(top != null){
				super.remove(top);
				top = null;
				active = null;
			}
		}
	}
	
	//determines, whether changes exist in any document:
	public boolean isChanged(){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					if(sce.isDocumentChanged()) { return true;}
				}
			}
			return false;
		}
	}

        //checks whether a template document has been changed:
        public boolean isTemplateChanged(){
                synchronized(contents){
                        for(Component c : contents){
                                if(c instanceof EditorInterface){
                                        EditorInterface sce = (EditorInterface)c;
                                        // Only editors whose isEditable() is false count here.
                                        if(!sce.isEditable() && sce.isDocumentChanged()) { return true;}
                                }
                        }
                        return false;
                }
        }
		
	//reset change-flags to "unset"
	public void resetChangedFlag(){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					sce.resetChangedFlag();
				}
			}
		}
	}	
		
	
	/** Set syntax elements on all editors.
	 * 
	 * @param syntax - syntax elements passed to each editor.*/
	
	public void setSyntax(String syntax){
		synchronized(contents){
			for(Component c: contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					sce.setSyntax(syntax);
				}
			}
		}
	}
	
	@Override
	public void removeAll(){
		synchronized(contents){
			while(!contents.isEmpty()){
				// Going through remove unwires each child; the displayed split tree and top stay
				// until rethinkContent runs.
				remove(contents.get(0));
			}
		}
	}
	
	/**
	 * Acts on every editor in list order, not just the active one; editors that are not
	 * text-editable copy instead of cut.
	 */
	public void cut(){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					if(sce.isTextEditable()){
						sce.cut();
					}else{
						sce.copy();
					}
				}
			}
		}
	}
	
	public void copy(){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					sce.copy();
				}
			}
		}
	}
	
	public void paste(){
		// Paste goes to one editor only, found through getActiveEdit.
		EditorInterface sce = getActiveEdit();
		if(sce != null){
			sce.paste();
		}
	}
	
	public EditorInterface getActiveEdit(){
		EditorInterface active;
                synchronized(contents){
                    // The scan does not stop at a match, so with no active editor the last
                    // text-editable one wins, unlike rethinkContent, which picks the first.
                    if(this.active == null){
                            for(Component c : contents){
                                    if(c instanceof EditorInterface){
                                            EditorInterface sce = (EditorInterface)c;
                                            if(sce.isTextEditable()){
                                                    this.active = sce;
                                            }
                                    }
                            }
                    };
                    active = this.active;
                };
		return active;
	}
	
	@Override
	public void setEnabled(boolean onoff){
		super.setEnabled(onoff);
		synchronized(contents){
			for(Component c : contents){
				c.setEnabled(onoff);
			}
		}
	}
	
	@Override
	public void setCursor(Cursor cur){
		super.setCursor(cur);
		synchronized(contents){
			for(Component c : contents){
				c.setCursor(cur);
			}
		}
	}
	
	public void enableLineNumbering(boolean onoff){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					sce.enableLineNumbering(onoff);
				}
			}
		}
	}
	
	// move each element whose identifier matches 'element' to 'line'
	public void gotoLine(String element, int line){ 
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					// Every matching editor moves, not just the first; element must not be null.
					if(element.equals(sce.getIdentifier())){
							sce.gotoLine(line);
					}
				}
			}
		}
	}
	
	public void gotoLine(String element, int line, int column){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					if(element.equals(sce.getIdentifier())){
							sce.gotoLine(line, column);
					}
				}
			}
		}
	}
	
	public Iterator<Component> iterator(){
		// Returns the list's own iterator without locking; adding or removing children while
		// iterating makes ArrayList throw ConcurrentModificationException.
		return contents.iterator();
	}
	
	public int getElementCount(){
		return contents.size();
	}
	
	//----- interface for tree elements ----------
	
        @Override
	public String getName(){
		return name;
	}
	
        @Override
	public void setName(String newname){
		name = newname;
	}
	
        @Override
	public String toString(){
		return name;
	}
	
	public int getTabType(){
		return tabtype;
	}
	
	public MutableTreeNode getTreeNode(){
		return node;
	}
	
	public void setTreeNode(MutableTreeNode node){
		this.node = node;
	}
	
	public void setTabType(int type){
		tabtype = type;
	}
	
	/**
	 * Returns the first editor whose identifier equals id, or null when none matches.
	 */
	public EditorInterface findEditorByIdentifier(String id){
		synchronized(contents){
			for(Component c : contents){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface)c;
					if(id.equals(sce.getIdentifier())){
						return sce;
					}
				}
			}
			return null;
		}
	}
	
	public int indexOf(EditorInterface comp){
            return contents.indexOf(comp);
        }
	
	//------ mouse listeners --------------------
	
        @Override
	public void mouseClicked(MouseEvent e) {
		// Only events whose source is an EditorInterface change the active editor.
		if(e.getSource() instanceof EditorInterface){
			active = (EditorInterface)e.getSource();
		}
	}
	
        @Override
	public void mouseEntered(MouseEvent e) {
		
	}
	
        @Override
	public void mouseExited(MouseEvent e) {
		
	}
	
        @Override
	public void mousePressed(MouseEvent e) {
		if(e.getSource() instanceof EditorInterface){
			active = (EditorInterface)e.getSource();
		}
	}
	
        @Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
        @Override
	public void addMouseListener(MouseListener ml){
		synchronized(contents){
			super.addMouseListener(ml);
			listeners.add(ml);
		}
	}
	
        @Override
	public void removeMouseListener(MouseListener ml){
		synchronized(contents){
			super.removeMouseListener(ml);
			listeners.remove(ml);
		}
	}
	
	//----- action-listener interface (handle menu commands ---------
	
        @Override
	public void actionPerformed(ActionEvent ae) {
		synchronized(contents){
			// A goto result maps a line counted across all editors to one editor.
			if(ae.getSource() == gotoframe){
				int line = gotoframe.getTargetLine();
				// Target lines are 1-based; values below 1 are ignored and the dialog stays open.
				if(line >= 1){
					int linetop = 1;
					int lineend = 0;
					for(Component c : contents){
						if(c instanceof EditorInterface){
							EditorInterface sce = (EditorInterface)c;
							lineend = linetop + sce.getLineCount();
							if(sce.isTextEditable() &&
									(line >= linetop) &&
									(line < lineend || line == lineend && c == contents.get(contents.size() - 1))){
								sce.gotoLine(line - linetop);
								gotoframe.setVisible(false);
								// When no editor matches, the dialog stays visible.
								return;
							}
							linetop = lineend;
						}
					}
				}
			}else{
				String cmd = ae.getActionCommand();
				//Linecount-Action is generated by each element, whenever it
				//changes the content of its first line. We accumulate the lines:
				if("linecount".equals(cmd)){
					// Renumbers first lines the same way rethinkContent does, without rebuilding
					// the layout.
					int lines = 0;
					for(Component c : contents){
						if(c instanceof EditorInterface){
							EditorInterface sce = (EditorInterface)c;
							sce.setFirstLine(lines);
							lines += sce.getLineCount();
						}
					}
				} else if("keyboard_cut".equals(cmd)){
					cut();
				}else if("keyboard_copy".equals(cmd)){
					copy();
				}else if("keyboard_paste".equals(cmd)){
					paste();
				}else if("undo".equals(cmd)){
					undo.actionPerformed(ae);
				}else if("redo".equals(cmd)){
					// Redo is forwarded like undo; the undo listener tells them apart by the
					// event's command.
					undo.actionPerformed(ae);
				}else if("goto".equals(cmd)){
					// Only shows the dialog; the chosen line arrives later as an event from
					// gotoframe.
					gotoframe.setVisible(true);
				}
				
			}
		}		
	}
}
