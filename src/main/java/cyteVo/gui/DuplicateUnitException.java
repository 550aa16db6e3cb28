package cyteVo.gui;

/**
 * Checked exception with no message or data; its type alone signals the duplicate.
 */
public class DuplicateUnitException extends Exception {} /** exception used when two translation units with same identifier are detected */
