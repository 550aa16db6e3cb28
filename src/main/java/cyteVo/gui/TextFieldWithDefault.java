package cyteVo.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * This class defines a JTextField that can take a default value.
 * When the edit field gains the focus and the value in the
 * field equals the default value, it is cleared.
 * When the edit field looses the focus an no value was added, 
 * the default value is restored.
 */
public class TextFieldWithDefault extends JTextField implements FocusListener {
    
    /** 
     * contains the default value filled into the edit when no
     * value was given.
     */
    private String defaultvalue;
    
    /**
     * Constructor - no default value
     */
    public TextFieldWithDefault() {
        super();
        // The field listens to its own focus changes.
        super.addFocusListener(this);
    }
    
    /**
     * Constructor - default value
     * @param initial the default value 
     */
    public TextFieldWithDefault(String initial) {
        super(initial);
        defaultvalue = initial;
        super.addFocusListener(this);
    }
    
    /**
     * set the default value
     * @param def the default value
     */
    public void setDefault(String def) {
        // The text on display is not changed; only later focus changes use the new default.
        defaultvalue = def;
    }
    
    /**
     * when the field gains the focus, it is cleared when its contents 
     * equals the default value
     */
    @Override
    public void focusGained(FocusEvent ev) {
        // With no default, defaultvalue is null and equals never matches, so nothing is cleared.
        // Text the user typed that equals the default is cleared as well.
        if (getText().equals(defaultvalue)) {
            setText("");
        }
    }
    
    /**
     * when the field loses the focus and is empty, the default
     * value is restored
     * @param ev ignored
     */
    @Override
    public void focusLost(FocusEvent ev) {
        if (getText().equals("") && defaultvalue != null) {
            setText(defaultvalue);
        }
    }
}
