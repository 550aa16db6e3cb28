/*
 * Holds the entry list and default forbidden set for ConfigGUI's filter.
 */
package cyteVo.wizards.Java;

public interface JavaMethodList {
	static String[] Methods = {
		"java.awt.**", 
		"javax.swing.**"
		};
	
	static String[] forbiddenMethods = {
		"java.awt.**", "javax.swing.**"
		};
}
