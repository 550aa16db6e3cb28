/*
 * Swing panel for choosing which C function names are forbidden, editing the compiler and linker
 * flag strings, and setting a running time in seconds. Names move between two list models, known
 * and forbidden, which addToList keeps sorted case-insensitively; moves happen through the add and
 * remove buttons or the custom text field. Both lists start empty, so a caller must call
 * setForbiddenFunctions before the panel is usable. Each edit sets ischanged, which callers poll
 * through isConfigurationChanged and clear with resetChangedFlag. The OK button applies nothing
 * itself: it only notifies registered listeners with a "CloseWizard" event.
 */
package cyteVo.wizards.C;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import cyteVo.gui.NumericField;
import cyteVo.gui.SearchTextField;
import cyteVo.locale.Locale;

/**
 * Configuration panel for forbidden C functions, compiler and linker flags
 * and the running time.
 */
public
class ConfigGUI extends JPanel
    implements ActionListener {
	/**
	 * Supplies every visible text through keyed lookups of the form "CGUI.*".
	 */
	private Locale locale = new Locale();
    /**
     * Running time in seconds; together with the two bounds below it is passed to NumericField as
     * its initial value, minimum and maximum.
     */
    public static final int DEFAULT_RUNNING_TIME= 20;
    private static int MAX_RUNNING_TIME= 300;
    private static int MIN_RUNNING_TIME= 10;
    
    /**
     * Notified only when OK is pressed, in registration order.
     */
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
    
    /**
     * Sorted forbidden names; forbiddenCalls reads them back in display order.
     */
    private DefaultListModel forbidden;
    private JList forbiddenList;
    /**
     * Sorted catalogue names that are not currently forbidden.
     */
    private DefaultListModel known;
    private JList knownCmds;
    private JButton add;
    private JButton remove;
    private SearchTextField knownsearch;
    private SearchTextField forbiddensearch;
    private JButton reset;
    private JButton ok;

    private JTextField custom;
    private JTextField compilerflags;
    private JTextField linkerflags;
    
    private NumericField runningtime;
    
    /**
     * Initial text of the flag fields, also restored by reset.
     */
    public static final String defaultcompilerflags = "-Wall -ansi -pedantic";
    public static final String defaultlinkerflags = "-lm";
    
    /*
     * Panels
     */
    private JPanel filterpanel;
    private JPanel flagspanel;
    private JPanel timepanel;
    
    
    /*
     * State
     */
    private boolean ischanged;
    
    /**
     * @return The configuration part of the GUI. 
     */
    private JPanel createFilterPanel(){
    	// Grid: column 0 holds the known list (rows 1–3), the custom label and field (rows 4–5)
    	// and its search box (row 6). Column 1 holds the add and remove buttons. Column 2 holds
    	// the forbidden list, spanning rows 1–5, with its search box in row 6.
    	GridBagLayout gbl=new GridBagLayout();
        filterpanel = new JPanel();
        
        JLabel label = new JLabel(locale.__("CGUI.full_list"));
        GridBagConstraints gbc=new GridBagConstraints(0,0,1,1,100.0,2.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label,gbc);
        filterpanel.add(label);
        
        label = new JLabel(locale.__("CGUI.forbidden_list"));
        gbc=new GridBagConstraints(2,0,1,1,100.0,2.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label,gbc);
        filterpanel.add(label);
        
        known = new DefaultListModel();
        knownCmds = new JList(known);
        
        gbc=new GridBagConstraints(0,1,1,3,100.0,100.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,0,0,0),0,0);
        JScrollPane js=new JScrollPane(knownCmds);
        gbl.setConstraints(js,gbc);
        filterpanel.add(js);
        
        forbidden = new DefaultListModel();
        forbiddenList = new JList(forbidden);
        gbc=new GridBagConstraints(2,1,1,5,100.0,100.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,0,0,0),0,0);
        js=new JScrollPane(forbiddenList);
        gbl.setConstraints(js,gbc);
        filterpanel.add(js);
        
        add = new JButton(locale.__("CGUI.add"));
        gbc=new GridBagConstraints(1,2,1,1,50.0,25.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(add,gbc);
        add.addActionListener(this);
        filterpanel.add(add);
        
        remove = new JButton(locale.__("CGUI.remove"));
        gbc=new GridBagConstraints(1,3,1,1,50.0,25.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(remove,gbc);
        remove.addActionListener(this);
        filterpanel.add(remove);
        
        knownsearch=new SearchTextField(locale.__("CGUI.search"));
        gbc=new GridBagConstraints(0,6,1,1,50.0,2.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(knownsearch,gbc);
        knownsearch.addActionListener(this);
        filterpanel.add(knownsearch);
        
        forbiddensearch=new SearchTextField(locale.__("CGUI.search"));
        gbc=new GridBagConstraints(2,6,1,1,50.0,2.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(forbiddensearch,gbc);
        forbiddensearch.addActionListener(this);
        filterpanel.add(forbiddensearch);
        
        label = new JLabel(locale.__("CGUI.addCustom"));
        gbc=new GridBagConstraints(0,4,1,1,50.0,2.0,
            GridBagConstraints.SOUTH,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label,gbc);
        filterpanel.add(label);
        
        custom = new JTextField();
        gbc=new GridBagConstraints(0,5,1,1,50.0,25.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(custom,gbc);
        custom.addActionListener(this);
        filterpanel.add(custom);
        
        // Constraints were stored in gbl per component with setConstraints, so installing the
        // layout after the components are added still places them correctly.
        filterpanel.setLayout(gbl);
        filterpanel.setBorder(BorderFactory.createTitledBorder(locale.__("CGUI.filter_title")));
        return filterpanel;
    }
    
    
    /**
     * Each flag row has a right-aligned label in column 0 and a stretching text field in column 1.
     * Only pressing Enter in a field marks the configuration changed; typing alone does not.
     */
    private JPanel createFlagsPanel(){
        GridBagLayout gbl=new GridBagLayout();
        flagspanel = new JPanel();
        
        JLabel label = new JLabel(locale.__("CGUI.compiler_flags"));
        GridBagConstraints gbc=new GridBagConstraints(0,0,1,1,50.0,25.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label,gbc);
        flagspanel.add(label);      
        
        compilerflags=new JTextField(defaultcompilerflags);
        gbc=new GridBagConstraints(1,0,1,1,50.0,25.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(compilerflags,gbc);
        compilerflags.addActionListener(this);
        flagspanel.add(compilerflags);
        
        label = new JLabel(locale.__("CGUI.linker_flags"));
        gbc=new GridBagConstraints(0,1,1,1,50.0,25.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label, gbc);
        flagspanel.add(label);
        
        linkerflags=new JTextField(defaultlinkerflags);
        gbc=new GridBagConstraints(1,1,1,1,50.0,25.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(linkerflags,gbc);
        linkerflags.addActionListener(this);
        flagspanel.add(linkerflags);
        
        flagspanel.setLayout(gbl);
        flagspanel.setBorder(BorderFactory.createTitledBorder(locale.__("CGUI.flags_title")));
        return flagspanel;
    }
    
    private JPanel createTimePanel(){
        GridBagLayout gbl=new GridBagLayout();        
        timepanel = new JPanel();
        
        JLabel label = new JLabel(locale.__("CGUI.runningtime"));
        GridBagConstraints gbc=new GridBagConstraints(0,0,1,1,25.0,100.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label,gbc);
        timepanel.add(label);
        
        // Starts at DEFAULT_RUNNING_TIME; Enter in this field marks the configuration changed.
        runningtime=new NumericField(DEFAULT_RUNNING_TIME,
        		MIN_RUNNING_TIME, MAX_RUNNING_TIME);
        gbc=new GridBagConstraints(1,0,1,1,50.0,100.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        runningtime.addActionListener(this);
        gbl.setConstraints(runningtime,gbc);
        timepanel.add(runningtime);
        
        label = new JLabel(locale.__("CGUI.seconds"));
        gbc=new GridBagConstraints(2,0,1,1,50.0,100.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(label,gbc);
        timepanel.add(label);
        
        timepanel.setLayout(gbl);
        timepanel.setBorder(BorderFactory.createTitledBorder(locale.__("CGUI.time_title")));
        return timepanel;        
    }
    
    /**
     * Stacks the filter, flags and time panels in rows 0–2 across both columns, with vertical
     * weights 70/20/20, and puts reset and OK side by side in row 3. No names are loaded here.
     */
    public ConfigGUI()
    {
        GridBagLayout gbl=new GridBagLayout();
        
        JPanel panel=createFilterPanel();
        GridBagConstraints gbc=new GridBagConstraints(0,0,2,1,100.0,70.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(panel,gbc);
        add(panel);
        
        panel=createFlagsPanel();
        gbc=new GridBagConstraints(0,1,2,1,100.0,20.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(panel,gbc);
        add(panel);
        
        panel=createTimePanel();
        gbc=new GridBagConstraints(0,2,2,1,100.0,20.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(panel,gbc);
        add(panel);
        
        
        /*
         * Buttons
         */
        reset=new JButton(locale.__("CGUI.reset"));
        gbc=new GridBagConstraints(0,3,1,1,50.0,10.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(reset,gbc);
        add(reset);
        reset.addActionListener(this);
        ok=new JButton(locale.__("CGUI.ok"));
        gbc=new GridBagConstraints(1,3,1,1,50.0,10.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),0,0);
        gbl.setConstraints(ok,gbc);
        add(ok);
        ok.addActionListener(this);
                
        setLayout(gbl);
    }
    
    
    
    /**
     * @return The currently forbidden functions.
     */
    public String[]
    forbiddenCalls() {
        // Copies the forbidden model into a new array, so the caller gets a sorted snapshot that
        // later edits do not alter.
        int len=forbidden.getSize();
        String[] funcs = new String[len];
        for(int i=0; i<len;i++){
            funcs[i]=(String)forbidden.getElementAt(i);
        }
        return funcs;
    }
    
    /**
     * Updates the GUI with the new forbidden functions.
     * 
     * @param funcs
     *            The forbidden functions to set.
     */
    public void setForbiddenFunctions(final String[] funcs) {
    	// Rebuilds both lists from scratch. The given names go into the forbidden list, sorted and
    	// with exact duplicates dropped. Every catalogue name not in funcs goes into the known
    	// list. A name in funcs that is not in the catalogue appears only in the forbidden list.
    	// This method does not set ischanged; reset sets it separately.
    	forbidden.removeAllElements();
    	known.removeAllElements();
        for(String s: funcs){
        	addToList(forbidden, s);
        }
        
        // Linear membership test, so the cost is catalogue size times the length of funcs.
        for(String s: CFunctionList.CFunctions){
            boolean ispresent=false;
            for(String t: funcs){
                if(t.equals(s)){
                    ispresent = true;
                    break;
                }
            }
            if(!ispresent) {
            	addToList(known, s);
            }
        }
    }
    
    /**
     * Adds newfunc to model. Assumes that the model is sorted.
     * 
     * @param model
     * @param newfunc
     */
    private void addToList(final DefaultListModel model, final String newfunc){
        // Scans the sorted model: an exact match stops the scan without inserting, and the first
        // element greater than newfunc (ignoring case) gets newfunc inserted before it. Example:
        // [fopen, printf] plus "gets" gives "fopen" vs "gets" < 0, then "printf" > 0, so the
        // result is [fopen, gets, printf]. On an empty model, or when no element is greater, the
        // name is appended. Names differing only in case compare as 0, so both are kept, with the
        // new one placed after.
        int len = model.getSize();

        boolean found = false;
        for(int j=0;j<len;j++){
            String s  = (String)model.get(j);
            if(s.equals(newfunc)){
                found = true;
                break;
            }
            if(s.compareToIgnoreCase(newfunc)>0){
                model.add(j, newfunc);
                found = true;
                break;
            }
        }
        if(!found){
            //Add at end
            model.add(len, newfunc);
        }
    }
    
    /**
     * Selects and scrolls to the first entry that starts with search (case-sensitive), then stops.
     * Elements may be Strings or String arrays, in which case the first array entry is matched. An
     * empty search matches the first entry of a non-empty list. If nothing matches, the default
     * toolkit beeps.
     */
    private void searchInList(final JList list, final String search){
        ListModel model=list.getModel();
        final int size=model.getSize();
        for(int i=0;i<size;i++){
            String txt=null;
            Object o=model.getElementAt(i);
            if(o instanceof String)
                txt=(String)o;
            else
            if(o instanceof String[])
                txt=((String[])o)[0];
            if(txt!=null&& txt.startsWith(search)){
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                return;
            }
        }
        Toolkit.getDefaultToolkit().beep();
    }
    
    
    /**
     * Returns the field text exactly as it stands, without any checking.
     */
    public String getCompilerFlags() {
        return compilerflags.getText();
}
    public String getLinkerFlags() {
        return linkerflags.getText();
    }
    /**
     * Delegates to NumericField for the current value.
     */
    public int getRunningTime() {
	return runningtime.get();
}

    /**
     * These setters mark the configuration changed even when the new value equals the old one.
     */
    public void setCompilerFlags(final String flags) {
    	ischanged = true;
        compilerflags.setText(flags);
    }
    public void setLinkerFlags(final String flags) {
    	ischanged = true;
        this.linkerflags.setText(flags);
    }
    
    public void setRunningTime(final int time) {
    	ischanged = true;
    	runningtime.set(time);
    }
    /**
     * Moves the functions in values to the "forbidden" list.
     * 
     * @param values
     *            The functions to add to the list. Assumes they are String
     *            objects.
     */
    private void
    addToForbidden(final Object[] values) {
        // Each value is inserted into the sorted forbidden list and removed from known by equals.
        // Values must be Strings or the cast throws.
        for(Object o: values){
        	String newfunc=(String)o;
        	addToList(forbidden, newfunc);        	
        	known.removeElement(newfunc);
        }      
        ischanged = true;
    }
    
    /**
     * Removes the functions in values from the "forbidden" list. Functions that
     * are known C functions are added back to the known list.
     * 
     * @param values
     *            The functions to remove from the forbidden list.
     */
    private void
    removeFromForbidden(final Object[] values) {
        // Only names found in the catalogue return to the known list. Any other name simply
        // disappears.
        for(Object o: values){
        	String s = (String)o;
        	
        	forbidden.removeElement(s);
        	
        	//Add to known-list
            for(String k: CFunctionList.CFunctions){
                if(k.equals(s)){
                	addToList(known, s);
                	break;
                }
            }
        }
        ischanged = true;
    }
    
    
    @Override
    public void
    actionPerformed(final ActionEvent ev)
    {
        // An empty selection yields an empty array, so nothing moves, yet ischanged is still set.
        // The selection is cleared afterwards.
        if(ev.getSource()==add){
            this.addToForbidden(knownCmds.getSelectedValues());
            knownCmds.clearSelection();
            ischanged = true;
        }
        else if(ev.getSource()==remove){
            this.removeFromForbidden(forbiddenList.getSelectedValues());
            forbiddenList.clearSelection();
            ischanged = true;
        }
        else if(ev.getSource()==reset){
            // Restores the default forbidden set, the flags and the running time. Each setter also
            // marks the configuration changed.
            setForbiddenFunctions(CFunctionList.forbiddenFunctions);
            setCompilerFlags(defaultcompilerflags);
            setLinkerFlags(defaultlinkerflags);
            setRunningTime(DEFAULT_RUNNING_TIME);
            ischanged = true;
        }
        else if(ev.getSource()==custom){
        	// The field text is inserted as typed and the field is not cleared. A known name
        	// leaves the known list.
        	addToList(forbidden, custom.getText());
        	known.removeElement(custom.getText());
        	ischanged = true;
        }
        else if(ev.getSource()==compilerflags){
            // The flag text is read later through the getters; Enter only records that something
            // changed.
            ischanged = true;
        }
        else if(ev.getSource()==linkerflags){
        	ischanged = true;
        }
        else if(ev.getSource()==ok){
            // Does not clear ischanged; callers use resetChangedFlag for that.
            triggerActionEvent();
        }
        else if(ev.getSource()==knownsearch){
            // The search box delivers its text as the action command.
            searchInList(knownCmds,ev.getActionCommand());
        }
        else if(ev.getSource()==forbiddensearch){
            searchInList(forbiddenList,ev.getActionCommand());
        }
        else if(ev.getSource()==runningtime){
        	ischanged = true;
        }
    }
    
    private void triggerActionEvent(){
        // Event id 0 with command "CloseWizard". Listeners run synchronously on the calling
        // thread.
        ActionEvent ae=new ActionEvent(this,0,"CloseWizard");
        for(ActionListener al : listeners) {
        	al.actionPerformed(ae);
        }
    }
    
    
    /**
     * The same listener may be added twice and is then called twice; remove drops one occurrence.
     */
    public void addActionListener(ActionListener al){
        listeners.add(al);
    }
    
    public void removeActionListener(ActionListener al){
        listeners.remove(al);
    }

	/**
	 * @return True if configuration has changed since
	 *         the last call to resetChangedFlag().
	 */
	public boolean isConfigurationChanged() {		
		// Also true after setter calls made by the program itself, not only after user edits.
		return ischanged;
	}

	public void resetChangedFlag() {
		ischanged=false;		
	}
}
