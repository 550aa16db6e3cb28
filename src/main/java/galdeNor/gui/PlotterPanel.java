/*
 * Loads a result element's body text into a plot viewer and shows it in a scroll pane, next to
 * buttons for moving the plot into a separate window and for saving it as an image. Grid and
 * contour data also get a combo box of plot types. loadPlot picks a parser from the result's kind,
 * and setPlotType later re-parses the same stored body with another parser. pullOut and pullIn
 * move the scroller, combo box and save button between this panel and the frame, and each time
 * they call buildGUI to rebuild the grid-bag layout. The separate flag records which container
 * currently holds those components, and saveGraphics paints the current plot into an RGB image
 * that ImageIO writes out.
 */
package galdeNor.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import galdeNor.gridplot.GridPlot;
import galdeNor.gridplot.GridPlotParser;
import galdeNor.locale.Locale;
import galdeNor.net.RestException;
import galdeNor.net.ResultElement;
import galdeNor.plot2d.LinePlot;
import galdeNor.plot3d.gui.RenderFrame;
import galdeNor.plot3d.parser.BoxTriangleScanner;
import galdeNor.plot3d.parser.InterpolatedTriangleScanner;
import galdeNor.plot3d.parser.TriangleScanner;

/**
 * GUI building block to display plots
 *
 */

public class PlotterPanel extends JPanel implements ActionListener, WindowListener {

	private Locale locale = new Locale();
	private Plotter plot;

	private JScrollPane scroller;
	private JComboBox plottype;
	private JButton full, close, save;
	private JFrame frame;
	private JComboBox format;
	/**
	 * True while the scroller, combo box and save button sit in the frame; actionPerformed and
	 * setPlotType read it to choose which container to change.
	 */
	private boolean separate = false;
	private ResultElement result;
	private ExtensibleFileChooser chooser;
	private ImageTypeFilter filter;
	/**
	 * Appended as the last entry of the format combo box; when it is selected, saveGraphics keeps
	 * the chosen file name unchanged.
	 */
	private String byannex; // special option for "save by annex"
	
	/**
	 * These values must match the order in which addPlotTypeChooser adds its items, because
	 * actionPerformed passes the selected index straight to setPlotType.
	 */
	private static final int GRIDPLOT = 0;
	private static final int BOXPLOT = 1;
	private static final int INTERPOLATED = 2;

	/**
	 * Creates a new, empty Plotter panel
	 *
	 */
	public PlotterPanel() {
		JPanel typepanel = new JPanel();
		BorderLayout layout = new BorderLayout();
		typepanel.setLayout(layout);
		
		typepanel.add(new JLabel(locale.__("PlotterPanel.gfx_type")), BorderLayout.WEST);
		
		chooser = new ExtensibleFileChooser();
		filter = new ImageTypeFilter();
		chooser.setFileFilter(filter);
		format = new JComboBox(filter.annexArray());
		byannex = locale.__("PlotterPanel.gfx_by_annex");
		format.addItem(byannex);
		format.setSelectedItem(byannex);
		
		typepanel.add(format, BorderLayout.EAST);
		typepanel.add(new JLabel(" "), BorderLayout.SOUTH);
		
		// When the chooser does not take the extra panel, format becomes null, and saveGraphics
		// then appends no suffix to the file name.
		if (! chooser.addChooserComponent(typepanel)) {
			format = null;
		}

		full = new JButton(locale.__("PlotterPanel.extract"));
		full.addActionListener(this);
		add(full);

		// The close button is added only to the frame, where it takes the layout cell that the
		// full button holds in this panel.
		close = new JButton(locale.__("PlotterPanel.pullin"));
		close.addActionListener(this);
		
		save = new JButton(locale.__("PlotterPanel.save"));
		save.addActionListener(this);
		add(save);
	
		// The frame is built once and reused for every pull-out; this panel listens to its window
		// events so that closing it brings the components back.
		frame = new JFrame(locale.__("PlotterPanel.window_title"));
		frame.getContentPane().add(close);
		frame.addWindowListener(this);
		frame.setSize(640, 480);
	}

	/**
	 * Button at column 1, combo box at column 0 and save button at column 2 of row 0; the scroller
	 * spans all three columns of row 1, and its vertical weight of 95 against 5 gives it most of
	 * the height. Constraints are set only for components that exist, and the layout is installed
	 * last.
	 */
	private void buildGUI(Container c, JButton button) {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints(1, 0, 1, 1, 50.0, 5.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);

		gbl.setConstraints(button, gbc);
		if (scroller != null) {
			gbc = new GridBagConstraints(0, 1, 3, 1, 100.0, 95.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(scroller, gbc);
		}
		if (plottype != null) {
		    gbc = new GridBagConstraints(0, 0, 1, 1, 50.0, 5.0,
		            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		            new Insets(0, 0, 0, 0), 0, 0);
	        gbl.setConstraints(plottype, gbc);
		}
		gbc = new GridBagConstraints(2, 0, 1, 1, 50.0, 5.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
	      gbl.setConstraints(save, gbc);
	      
		  c.setLayout(gbl);
	}
	
	private void addPlotTypeChooser() {
	    // Items go in the same order as the GRIDPLOT, BOXPLOT and INTERPOLATED indices.
	    plottype = new JComboBox<String>();
	    plottype.addItem(locale.__("PlotterPanel.gridplot"));
	    plottype.addItem(locale.__("PlotterPanel.box"));
	    plottype.addItem(locale.__("PlotterPanel.interpolated"));
	    plottype.addActionListener(this);
	    add(plottype);
	}

	/**
	 * Loads a plot result element.
	 */
	public void loadPlot(ResultElement r) throws RestException {
	    
	    // Kept so that setPlotType can parse the same body again with a different parser.
	    result = r;
	    // A 2D body may turn out to be a grid plot or a line plot, and only the grid plot gets the
	    // type chooser; a contour result always gets it.
	    if (r.is2DPlot()) {
	    	plot = create2DPlot(new BufferedReader(new StringReader(r.getBody())));
	    	if (plot instanceof GridPlot) {
	    	    addPlotTypeChooser();
	    	}
	    } else if (r.is3DPlot()) {
	        plot = create3DPlot(new BufferedReader(new StringReader(r.getBody())));
	    } else if (r.isContourPlot()) {
	        plot = createContourPlot(new BufferedReader(new StringReader(r.getBody())));
	        addPlotTypeChooser();
	    }
		// The scroller and layout are set up only once a viewer exists.
		if (plot != null) {
			scroller = new JScrollPane(plot.getGUI());
			add(scroller);
			buildGUI(this, full);
			validate();
		}
	        
	}

	/**
	 * 2D plot types include GridPlot and Lineplot
	 */
	private Plotter create2DPlot(BufferedReader r) throws RestException {

	    try {
	        // The mark lets reset go back to the start of the body after the first line has been
	        // read; if that line is longer than 256 characters, reset can fail, and its
	        // IOException becomes a RestException.
	        r.mark(256);
	        String line = r.readLine();
	        
	        // A first line of "GridPlot", in any letter case, picks the grid parser and is
	        // consumed; otherwise the reader is reset so that LinePlot sees the body from its
	        // first line.
	        if ("GridPlot".equalsIgnoreCase(line)) {
	            GridPlotParser parser = new GridPlotParser();
	            return new GridPlot(parser.parseFile(r), parser.getMinColor(), parser.getMaxColor());
	        } else {
	            r.reset();
	            return new LinePlot(r);
	        }
	        
	    } catch (IOException io) {
	        throw new RestException(io);
	    }

	}

	/**
	 * Contour plot types
	 */
	private Plotter createContourPlot(BufferedReader r) throws RestException {

	    try {
	        r.mark(256);
	        String line = r.readLine();
	        
	        // The header is optional here: without it, the reader is reset and the parser starts
	        // at the first line.
	        if (! "GridPlot".equalsIgnoreCase(line)) {
	            r.reset();
	        }
	        GridPlotParser parser = new GridPlotParser();
            return new GridPlot(parser.parseFile(r), parser.getMinColor(), parser.getMaxColor());
	        
	    } catch (IOException io) {
	        throw new RestException(io);
	    }
	    
	}

	/**
	 * 3D plot built from triangle data
	 */
	private Plotter create3DPlot(BufferedReader r) throws RestException {

	    try {
	    	// Unlike the box and interpolated variants, this one reads the body without checking
	    	// for a header line.
	    	TriangleScanner scanner = new TriangleScanner();
		    return new RenderFrame(scanner.parseFile(r), scanner.CoordinateTypeOf());
	    } catch (IOException io) {
	        throw new RestException(io);
	    }

	}

	/**
	 * 3D plot type: box plot
	 */
	private Plotter create3DBoxPlot(BufferedReader r) throws RestException {

	    try {
	        r.mark(256);
	        String line = r.readLine();
	        
	        // A leading "GridPlot" line is skipped, as in createContourPlot, so grid data can go
	        // to the triangle scanner.
	        if (! "GridPlot".equalsIgnoreCase(line)) {
	            r.reset();
	        }
	        BoxTriangleScanner scanner = new BoxTriangleScanner();
		    return new RenderFrame(scanner.parseFile(r), scanner.CoordinateTypeOf());
	    } catch (IOException io) {
	        throw new RestException(io);
	    }

	}

	/**
	 * 3D plot type: interpolated plot
	 */
	private Plotter create3DInterpolatedPlot(BufferedReader r) throws RestException {

	    try {
	        r.mark(256);
	        String line = r.readLine();
	        
	        if (! "GridPlot".equalsIgnoreCase(line)) {
	            r.reset();
	        }
	        InterpolatedTriangleScanner scanner = new InterpolatedTriangleScanner();
		    return new RenderFrame(scanner.parseFile(r), scanner.CoordinateTypeOf());
	    } catch (IOException io) {
	        throw new RestException(io);
	    }

	}

	private void pullOut() {
	    // Nothing is moved while no plot has been loaded.
	    if (scroller == null) return;

        // Each component is removed from this panel before it is added to the frame's content
        // pane.
        remove(scroller);
		full.setText(locale.__("PlotterPanel.pullin"));
		frame.getContentPane().add(scroller);
		if (plottype != null) {
		    remove(plottype);
		    frame.getContentPane().add(plottype);
		}
		
		remove(save);
		frame.getContentPane().add(save);
		
		// The close button, added to the frame in the constructor, takes the button cell in the
		// frame's layout.
		buildGUI(frame.getContentPane(), close);
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
		validate();

		// The flag is set only after the move, so the next click on full calls pullIn.
		separate = true;
	}

	/**
	 * Called from the full and close buttons and from both window-close events; it hides the
	 * frame, moves the components back and restores the full button's label.
	 */
	private void pullIn() {

	    if (frame != null) {
	        frame.setVisible(false);
	        frame.getContentPane().remove(scroller);
	        add(scroller);
			if (plottype != null) {
			    frame.getContentPane().remove(plottype);
			    add(plottype);
			}
			frame.getContentPane().remove(save);
			add(save);
	        full.setText(locale.__("PlotterPanel.extract"));

			buildGUI(this, full);
			validate();
		}
		separate = false;
	}

	/**
	 * Exchanges the plot panel with one of the selected plot type.
	 */
	private void setPlotType(int type) {
	    // Without a loaded result there is nothing to parse again, so the call does nothing.
	    if (result != null) {
	        Plotter p = null;
	        try {
	            switch (type) {
	            case GRIDPLOT:
	                // The grid view uses the contour parser for contour results and the 2D path
	                // for others.
	                p = result.isContourPlot() ? createContourPlot(new BufferedReader(new StringReader(result.getBody())))
	                        : create2DPlot(new BufferedReader(new StringReader(result.getBody())));
	                break;
	            case BOXPLOT:
	                p = create3DBoxPlot(new BufferedReader(new StringReader(result.getBody())));
	                break;
	            case INTERPOLATED:
	                p = create3DInterpolatedPlot(new BufferedReader(new StringReader(result.getBody())));
	                break;
	            }
	        } catch (RestException re) {
	            
	        }
	        if (p != null) {
	            // The new scroller replaces the old one in whichever container holds it now, as
	            // recorded by separate, and the layout is rebuilt for that container.
	            JScrollPane newscroller = new JScrollPane(p.getGUI());
	            plot = p;
	            if (separate) {
	                frame.getContentPane().remove(scroller);
	                frame.getContentPane().add(newscroller);
	                scroller = newscroller;
	                buildGUI(frame.getContentPane(), close);
	                frame.getContentPane().validate();
	            } else {
	                remove(scroller);
	                add(newscroller);
	                scroller = newscroller;
	                buildGUI(this, full);
	                validate();
	            }
	        }
	        
	    }
	    
	}

	public void actionPerformed(ActionEvent ev) {
	    
		// The full button toggles between the two places; the close button only pulls the
		// components back in.
		if (ev.getSource() == full) {
			if (separate) {
				pullIn();
			} else {
				pullOut();
			}

		} else if (ev.getSource() == close) {
		    pullIn();
			
		} else if (ev.getSource() == plottype) {
		    setPlotType(plottype.getSelectedIndex());
		} else if (ev.getSource() == save) {
		    saveGraphics();
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	/**
	 * Both close events call pullIn so the components return to this panel however the frame is
	 * closed.
	 */
	public void windowClosed(WindowEvent e) {
		pullIn();
	}

	public void windowClosing(WindowEvent e) {
		pullIn();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Saves current plot graphics.
	 */
	public void saveGraphics() {
	    // Saving needs a plot to paint; with none loaded, no dialog is shown.
	    if (plot != null) {
	    	if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
	    		String annex = null;
	    		File target = chooser.getSelectedFile();
	    		String targetname = target.toString();

	    		if (format != null) {
	    			Object t = format.getSelectedItem();
	    			if (t != null && t instanceof String) {
	    				annex = (String)t;
	    			}
	    		}
	    		
	    		// Example: with "jpg" selected and the name "plot", the target becomes "plot.jpg";
	    		// "plot.jpg" stays unchanged, and the by-annex entry never changes the name.
	    		if (annex != null && !annex.equals(byannex) && targetname != null) {
	    			annex = "." + annex;
	    			if (! targetname.endsWith(annex)) {
	    				targetname = targetname + annex;
	    				target = new File(targetname);
	    			}
	    		}		

	    		// Any answer other than OK cancels the save when the file already exists.
	    		if (target.exists()) {
	    			if (JOptionPane.showConfirmDialog(this, 
	                        	locale.___2("UserPanel.file_exists", target.getName()
	                        	)) != JOptionPane.OK_OPTION) {
	    				return;
	    			}
	    		}
	    		try { // annex = suffix expected by ImageIO
	    			// This local String shadows the format combo box for the rest of the try
	    			// block. The writer type is the text after the last dot in the file name, e.g.
	    			// "graph.jpg" gives "jpg"; with no dot at all it is "png".
	    			String format = target.getName();
	    			int idx = format.lastIndexOf('.');
	    			if (idx >= 0) {
	    				format = format.substring(idx+1);
	    			} else {
	    				format = "png";
	    			}
	    			// For a suffix no writer accepts, such as "plot.txt", the user sees an error
	    			// dialog and nothing is written.
	    			Iterator<ImageWriter> iter = ImageIO.getImageWritersBySuffix(format);

	    			if (iter.hasNext()) {
	    				// The image takes the plot's own size rather than the on-screen size, and
	    				// TYPE_INT_RGB has no alpha channel.
	    				Dimension dim = plot.getPlotSize();
	    				BufferedImage bufferedImage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);

	    				plot.paintPlot(bufferedImage.getGraphics());
	    				ImageIO.write(bufferedImage, format, target);
	    			} else {
	    				JOptionPane.showMessageDialog(this, 
	    						locale.___2("PlotterPanel.unknown_format", format),
	    						locale.__("UserPanel.saving_title"),
	    						JOptionPane.ERROR_MESSAGE);
	    			}
	    		}
	    		catch (IOException ex) {
	    			// Write failures show the file name and the exception's message.
	    			JOptionPane.showMessageDialog(this, locale.___3("PlotterPanel.saving_failed",
	    					target.getName(), ex.getLocalizedMessage()), 
	    					locale.__("UserPanel.saving_title"),
	                        JOptionPane.ERROR_MESSAGE);
	    		}
	    	}
	    } // if plot != null
	}
}
