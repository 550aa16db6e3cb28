/*
 * Moves the text of editor components between the GUI and files or strings. Tab panes are stored
 * as ZIP archives that hold a folder entry per tab and one numbered entry per saved editor; the
 * archive is written to a file picked in the shared chooser, or kept in memory as Base64 text. A
 * single split is stored as its editors' texts joined into one plain file. The file-based public
 * methods first ask for a file outside any privileged block, then do the file work inside
 * AccessController.doPrivileged and report failures in dialogs. The saveall checkbox, shown in the
 * save dialog, decides whether visible read-only editors are written too.
 */
package galdeNor;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.bind.DatatypeConverter;

import galdeNor.gui.EditorInterface;
import galdeNor.gui.ExtensibleFileChooser;
import galdeNor.gui.UnitTabPane;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.locale.Locale;

/*
 * Helper class carrying out a number of file operations.
 */
public class FileOperations {
    
    /*
     * ZIP filter
     */
    private static class ZIPFilter extends FileFilter {
        
        private Locale locale;
    
        public ZIPFilter() {
            locale = new Locale();
        }

        @Override
        public String getDescription() {
            return locale.__("ZIPFilter.description");
        }

        /**
         * Accepts every directory so the user can navigate, and a file only if the text after its
         * last dot is zip in any case: Work.ZIP passes, while .zip, zip. and work.zip.bak do not.
         */
        @Override
        public boolean accept(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');
            
            if (f.isDirectory())
                return true;             
            if (i > 0 &&  i < s.length() - 1)
                ext = s.substring(i + 1).toLowerCase();
            if ("zip".equals(ext))
                return true;
            return false;
        }
    }
    
    /*
     * Locale providing internationalisation.
     */
    private Locale locale;
    
    /*
     * The file chooser we are using.
     */
    private ExtensibleFileChooser chooser;
    
    /*
     * The parent panel.
     */
    private Container parent;
    
    /*
     * Select whether to save all tabs or fields.
     */
    private JCheckBox saveall;
    
    /*
     * Constructor.
     */
    public FileOperations(Container c) {
        FileFilter zipfilter;
        
        locale = new Locale();
        // The ZIP filter is both added and made current, so the dialogs open showing ZIP files.
        zipfilter = new ZIPFilter();
        parent = c;
        chooser = new ExtensibleFileChooser();
        chooser.addChoosableFileFilter(zipfilter);
        chooser.setFileFilter(zipfilter);
        // One checkbox instance is reused across dialogs, so its state carries over between saves;
        // the saveSecured methods read it after the dialog has closed.
        saveall = new JCheckBox(locale.__("UserPanel.save_all"));
    }
    
    /*
     * Ask to save the given entry.
     */
    private File selectDestination(boolean allfields) {
        
        // When allfields is set every editor is written anyway and the checkbox would change
        // nothing, so it is taken off the dialog; otherwise it lets the user add visible read-only
        // fields.
        if (allfields)
            chooser.removeChooserComponent();
        else
            chooser.addChooserComponent(saveall);
        // Returns null when the dialog is cancelled or when the user answers anything but yes to
        // either confirmation; callers then write nothing.
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return AccessController.doPrivileged(new PrivilegedAction<File>() {            
                public File run() {
                    File target = chooser.getSelectedFile();
                    String name = target.getName();
                    int i = name.lastIndexOf('.');
                    String ext = null;
                    // This is the same extension test as in ZIPFilter, so a name with no dot or
                    // ending in a dot has no extension and triggers the confirmation.
                    if (i > 0 &&  i < name.length() - 1)
                        ext = name.substring(i + 1).toLowerCase();
                    if (!"zip".equals(ext)) {
                        if (JOptionPane.showConfirmDialog(parent, 
                                locale.___2("UserPanel.file_not_zip", target.getName())) != JOptionPane.YES_OPTION)
                        return null;
                    }
                    // The overwrite question comes after the extension question, so an existing
                    // non-ZIP name produces two dialogs.
                    if (target.exists() && JOptionPane.showConfirmDialog(parent, 
                            locale.___2("UserPanel.file_exists", target.getName())) != JOptionPane.YES_OPTION)
                        return null;                
                    return target;
                }
            });
        } else
            return null;
    }
    
    /*
     * Select a file to read from.
     */
    private File selectSource() {
        // Removes the checkbox an earlier save dialog may have left, because it has no meaning
        // when opening a file.
        chooser.removeChooserComponent();
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return AccessController.doPrivileged(new PrivilegedAction<File>() {            
                public File run() {
                   return chooser.getSelectedFile();
                }
            });
        } else
            return null;
    }
    
    /*
     * Save documents in split to the given stream.
     */
    private void saveTo(VerticalMultiSplit split, BufferedWriter out, boolean allfields, boolean include) throws IOException {
        // An editor is written if it is editable, if allfields is set, or if it is visible while
        // include is set; texts follow each other with no separator.
        for (Component c : split) {
            if (c instanceof EditorInterface) {
                EditorInterface sce = (EditorInterface)c;
                if ((sce.isEditable() || allfields) || (sce.isVisible() && include)) 
                    out.write(sce.getText());
            }
        }
    }
    
    /*
     * Load from input stream
     */
    private String loadFrom(BufferedReader in) throws IOException {
        
        String text = "";
        String line = null;
        
        // readLine strips line endings and one newline is added per line, so CRLF becomes LF and a
        // last line without a newline gains one; empty input gives an empty string.
        while ((line = in.readLine()) != null) {
            line += '\n';
            text += line;
        }
        return text;
    }
    
    /*
     * Save everything to the given output stream.
     */
    private void save(OutputStream fout, UnitTabPane tabs, boolean allfields, boolean include) 
            throws IOException {
        ZipOutputStream zout = null;
        OutputStreamWriter osw = null;
        BufferedWriter bo = null;
        // Counts only unnamed tabs, so tabs named A, empty and empty become folders A, Source_1
        // and Source_2; load repeats this naming to find the tab again.
        int cnt = 1;
        
        try {
            zout = new ZipOutputStream(fout);
            for (VerticalMultiSplit vms : tabs) {
                String name = vms.getName();
                int entry = 0;
                if (name == null || "".equals(name)) {
                    name = "Source_" + cnt;
                    cnt++;
                }
                // A folder entry is written for every tab even when none of its editors is saved;
                // tab names must differ, because ZipOutputStream rejects a duplicate entry name
                // with a ZipException.
                ZipEntry ze = new ZipEntry(name+"/");
                zout.putNextEntry(ze);
                zout.closeEntry();
                for (Component c : vms) {
                    if (c instanceof EditorInterface) {
                        // The number counts every editor in the tab, saved or not, so numbers can
                        // have gaps: with a read-only first editor and an editable second, only
                        // name/2 is written.
                        entry++;
                        EditorInterface sce = (EditorInterface)c;
                        if ((sce.isEditable() || allfields) || 
                                (sce.isVisible() && include)) {
                            ze = new ZipEntry(name+"/"+entry);
                            zout.putNextEntry(ze);
                            // The writers wrap zout and are flushed but not closed, because
                            // closing them would close the whole archive. They use the platform
                            // default charset, as the reader in load does.
                            osw = new OutputStreamWriter(zout);
                            bo = new BufferedWriter(osw);
                            bo.write(sce.getText());
                            bo.flush();
                            osw.flush();
                            zout.closeEntry();
                        }
                    }
                }
            }
        } finally {
            // Closing the ZIP stream writes the archive's central directory and also closes fout.
            if (zout != null)
                zout.close();
        }
    }
    
    /*
     * Save given tabs as an encoded string. Returns the string.
     */
    public String saveToString(UnitTabPane tabs, boolean allfields, boolean include) {
        
        ByteArrayOutputStream bos;
        
        bos = new ByteArrayOutputStream();
        try {
            // Any IOException, such as one from a duplicate tab name, makes this method return
            // null rather than a partial archive.
            save(bos, tabs, allfields, include);
        } catch (IOException iox) {
            return null;
        }
        // The ZIP bytes are Base64-encoded so they fit in a String; loadFromString reverses this.
        return DatatypeConverter.printBase64Binary(bos.toByteArray());
    }
    
    /*
     * Save the given VerticalSplit as a string and return the string.
     */
    public String saveToString(VerticalMultiSplit vms, boolean allfields, boolean include) {
        
        StringWriter stos;
        BufferedWriter bw;
        
        // Unlike the tab variant, the result is the plain joined editor text, with no ZIP
        // structure and no encoding.
        stos = new StringWriter();
        bw = new BufferedWriter(stos);
        try {
            saveTo(vms, bw, allfields, include);
            // The flush is required because the BufferedWriter holds text until flushed and is
            // never closed here.
            bw.flush();
        } catch (IOException ioex) {
            return null;
        }
        return stos.toString();
    }
    
    /*
     * Write tabs to a zip file.
     */
    public void save(UnitTabPane tabs, boolean allfields) {
        // A null target from a cancelled or declined dialog is passed on, and saveSecured then
        // does nothing.
        final File target = selectDestination(allfields);

        AccessController.doPrivileged(new PrivilegedAction<Object>() {            
            public Object run() {
                saveSecured(target, tabs, allfields);
                return null;
            }
        });
    }
    
    /*
     * Save the given tabs in the target specified earlier.
     */
    private void saveSecured(File target, UnitTabPane tabs, boolean allfields) {
        
        FileOutputStream fout = null;
        // The checkbox holds the user's last choice; when allfields is true its value has no
        // effect on what is written.
        boolean include = saveall.isSelected();
                
        if (target != null) {
        
            try {
                fout = new FileOutputStream(target);    
                save(fout, tabs, allfields, include);
            } catch (FileNotFoundException fnfex) {
                // FileNotFoundException, also raised when the target cannot be created, must be
                // caught before the wider IOException; both show the same message.
                JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.saving_failed", target.getName(), 
                        fnfex.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.saving_failed", target.getName(), ex.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
            } finally {
                try {
                    // save normally closes this stream already through the ZIP stream, and a
                    // second close of a FileOutputStream has no effect.
                    if (fout != null)
                        fout.close();
                } catch (IOException iox) {
                    JOptionPane.showMessageDialog(parent, 
                            locale.___3("UserPanel.saving_failed", target.getName(), iox.getLocalizedMessage()),
                            locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /*
     * Write multi split to a file.
     */
    public void save(VerticalMultiSplit split, boolean allfields) {
        // As in the tab version, only the write runs privileged, and a null target is ignored by
        // saveSecured.
        final File target = selectDestination(allfields);
        
        AccessController.doPrivileged(new PrivilegedAction<Object>() {            
            public Object run() {
                saveSecured(target, split, allfields);
                return null;
            }
        });
    }
    
    /*
     * Write file to selected file, operating in doPrivileged block.
     */
    private void saveSecured(File target, VerticalMultiSplit split, boolean allfields) {
        
        BufferedWriter out;
        FileWriter fwout;
        boolean include = saveall.isSelected();

        if (target != null) {
        
            out = null;
            fwout = null;
            try {                
                fwout = new FileWriter(target);                
                out = new BufferedWriter(fwout);
                // The file receives the plain joined text, not a ZIP archive, written in the
                // platform default charset.
                saveTo(split, out, allfields, include);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.saving_failed", target.getName(), ex.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
            } finally {
                try {
                    // Closing the BufferedWriter also closes fwout, so the following close has no
                    // effect; both closes are guarded for when construction failed.
                    if (out != null)
                        out.close();
                    if (fwout != null)
                        fwout.close();
                } catch (IOException io) {
                    JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.saving_failed", target.getName(), io.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
    
    /*
     * Load from given input stream and set the set tabs.
     */
    private void load(InputStream fin, UnitTabPane utp, boolean allfields) 
            throws IOException  {
        
        ZipInputStream zin = null;
        ZipEntry ze = null;
        
        try {
            zin = new ZipInputStream(fin);
            // Entries are handled in archive order; folder entries ending in a slash are skipped
            // without a message.
            while ((ze = zin.getNextEntry()) != null) {
                VerticalMultiSplit vms = null;
                String name = ze.getName();
                // cnt restarts for each entry because the tab scan below recomputes the Source_N
                // names from the first tab every time.
                int cnt = 1;
                if (!name.endsWith("/")) {
                    int i = name.lastIndexOf('/');
                    String elementstr = null;
                    boolean foundentry = false;
                    // Splits at the last slash: Source_2/3 gives tab Source_2 and element 3, and
                    // a/b/3 gives tab a/b. A name with no slash, or with only a leading slash,
                    // leaves elementstr null and leads to the warning.
                    if (i > 0 && i < name.length() - 1) {
                        elementstr = name.substring(i + 1);
                        name = name.substring(0, i);
                    }
                    if (elementstr != null) {
                        int element = 0;
                        try {
                            element = Integer.parseInt(elementstr);
                        } catch (NumberFormatException nfe) {}
                        if (element > 0) {
                            for (VerticalMultiSplit vvms : utp) {
                                String tabname = vvms.getName();                       
                                if (tabname == null || "".equals(tabname)) {
                                    tabname = "Source_" + cnt;
                                    cnt++;
                                }
                                if (tabname.equals(name)) {
                                    vms = vvms;
                                    break;
                                }                        
                            }
                            // If no tab has that name, vms stays null and the entry is reported as
                            // unknown.
                            if (vms != null) {

                                int entry = 0;
                                // get the entry
                                for (Component c : vms) {
                                    if (c instanceof EditorInterface) {
                                        entry++;
                                        EditorInterface sce = (EditorInterface)c;
                                        // Editors are numbered as in save, read-only ones
                                        // included, but a read-only editor is filled only when
                                        // allfields is set; otherwise its entry is reported as
                                        // unknown.
                                        if (sce.isEditable() || allfields) {
                                            if (entry == element) {                                                
                                                // The reader is not closed because that would close
                                                // zin. loadFrom stops at the end of the current
                                                // entry, because ZipInputStream reports end of
                                                // stream there.
                                                InputStreamReader isr = new InputStreamReader(zin);
                                                BufferedReader br = new BufferedReader(isr);
                                                String text = loadFrom(br);
                                                sce.setText(text);
                                                foundentry = true;
                                            }
                                        }                    
                                    }
                                }
                            }
                        } 
                    }
                    // One warning dialog is shown for each unmatched entry, and loading goes on
                    // with the next entry.
                    if (!foundentry)
                        JOptionPane.showMessageDialog(parent, 
                                locale.___2("UserPanel.unknown_entry", name),
                                locale.__("UserPanel.saving_title"), JOptionPane.WARNING_MESSAGE);                
                }
                // Skips any unread data of this entry before the next getNextEntry call.
                zin.closeEntry();
            }
        } finally {
            if (zin != null)
                zin.close();
        }
    }
    
    /*
     * Read back the multi split. The result set replaces the existing. This is 
     * done only with editable fields unless allfields is set.
     */
    public void load(UnitTabPane utp, boolean allfields) {
        
        // A null source from a cancelled dialog is passed on and ignored by loadSecured.
        final File target = selectSource();
        
        AccessController.doPrivileged(new PrivilegedAction<Object>() {            
            public Object run() {
                loadSecured(target, utp, allfields);
                return null;
            }
        });
    }
    
    /*
     * Load from target, has to be run in secured block.
     */
    private void loadSecured(File target, UnitTabPane utp, boolean allfields) {
        
        FileInputStream fin = null;
        
        if (target != null) {
            try {                
                fin = new FileInputStream(target);                
                // Editors are filled entry by entry, so if reading fails midway the fields already
                // set keep their new text.
                load(fin, utp, allfields);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.loading_failed", target.getName(), ex.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
            } finally {
                try {
                    if (fin != null)
                        fin.close();
                } catch (IOException io) {    
                    JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.loading_failed", target.getName(), io.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
    
    /*
     * Load tabs from a string.
     */
    public void loadFromString(String encoded, UnitTabPane utp, boolean allfields) throws IOException {
        // Null is rejected explicitly; unlike the file-based load, IOExceptions from a damaged
        // archive reach the caller instead of a dialog.
        if (encoded == null)
            throw new IllegalArgumentException("argument to loadfromString cannot be null");
        load(new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(encoded)), utp, allfields);
    }

    /*
     * Read back the editor. The result set replaces the existing
     */
    public void load(VerticalMultiSplit split) {
        
        // Only the split's active editor receives the whole file text.
        final File target = selectSource();
        
        AccessController.doPrivileged(new PrivilegedAction<Object>() {            
            public Object run() {
                loadSecured(target, split);
                return null;
            }
        });
    }
    
    /*
     * Load from target, has to be run in secured block.
     */
    private void loadSecured(File target, VerticalMultiSplit split) {

        BufferedReader in;
        FileReader fwin;
        
        if (target != null) {
        
            in = null;
            fwin = null;
            String text;
            try {
                fwin = new FileReader(target);
                in = new BufferedReader(fwin);
                text = loadFrom(in);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.loading_failed", target.getName(), ex.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
                // This return is needed because text is assigned only on success; the finally
                // block still closes the reader before the method leaves.
                return;
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (fwin != null)
                        fwin.close();
                } catch (IOException io) {
                    JOptionPane.showMessageDialog(parent, 
                        locale.___3("UserPanel.loading_failed", target.getName(), io.getLocalizedMessage()),
                        locale.__("UserPanel.saving_title"), JOptionPane.ERROR_MESSAGE);
                }
            }
            // Without an active editor the text that was read is discarded. If closing fails after
            // a successful read, an error is shown but the text is still set.
            EditorInterface sce = split.getActiveEdit();
            if (sce != null)
                sce.setText(text);
       }
    }
}
