package galdeNor.plot2d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import galdeNor.gui.Plotter;
import galdeNor.locale.Locale;

/**
 * A panel that displays XY line plots together with controls to step
 * through the plot frames and to reset the plot view.
 */
public class LinePlot extends JPanel implements Plotter {

    /**
     * The plotter panel used to draw plot.
     */
    private LinePlotPlotter plotter;
    
    /**
     * Field initializers run in textual order, so locale must be declared above reset, which uses
     * it.
     */
    private Locale locale = new Locale();
    
    /**
     * A JButton in control region south of component that resets the plot view
     * to the default value.
     */
    private JButton reset = new JButton(locale.__("LinePlot.Reset"));

    /**
     * A JButton in control region south of component that moves to the next
     * frame, if it exists.
     */
    private JButton frameNext = new JButton(">>");
    
    /**
     * A JButton in control region south of component that moves to the previous
     * frame, if it exists.
     */
    private JButton framePrev = new JButton("<<");

    /**
     * A JButton in control region south of component that moves to the first
     * frame, if it exists.
     */
    private JButton frameFirst = new JButton("|<");

    /**
     * A JButton in control region south of component that moves to the last
     * frame, if it exists.
     */
    private JButton frameLast = new JButton(">|");

    /**
     * A JToggleButton in control region south of component that starts the
     * animated playback of all plot frames.
     */
    private JToggleButton framePlay = new JToggleButton(" > ", false);
    
    /**
     * The TextField containing the frame number. Also allows user to set the
     * active frame manually by editing the text.
     */
    private JTextField frameSelector = new JTextField(3);

    /**
     * A JLabel that indicates the maximum number of frames.
     */
    private JLabel frameMax = new JLabel();
    
    /**
     * A JPanel control region south of component added to LinePlot panel.
     */
    private JPanel toolbar = new JPanel();

    /**
     * The thread executing the animation of all frames.
     */
    private Thread playThread;
    
    public LinePlot(BufferedReader plotStringFromFile) throws IOException
    {
        plotter = new LinePlotPlotter();
        // The frames must be loaded before updateControlUI below reads the frame count.
        plotter.loadNewPlotfile(plotStringFromFile);
        
        frameNext.setToolTipText(locale.__("LinePlot.NextPlotFrame"));
        framePrev.setToolTipText(locale.__("LinePlot.PreviousPlotFrame"));
        frameFirst.setToolTipText(locale.__("LinePlot.FirstPlotFrame"));
        frameLast.setToolTipText(locale.__("LinePlot.LastPlotFrame"));
        framePlay.setToolTipText(locale.__("LinePlot.PlayPlotFrame"));
        Insets margin = new Insets(1, 1, 1, 1);
        frameFirst.setMargin(margin);
        framePrev.setMargin(margin);
        framePlay.setMargin(margin);
        frameNext.setMargin(margin);
        frameLast.setMargin(margin);
        
        frameSelector.setHorizontalAlignment(SwingConstants.RIGHT);
        
        frameNext.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                plotter.incCurrentFrame();
                stopPlayAnimation();
                updateControlUI();
            }
        });
        
        framePrev.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                stopPlayAnimation();
                plotter.decCurrentFrame();
                updateControlUI();
            }
        });
        
        
        frameFirst.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                stopPlayAnimation();
                plotter.setCurrentFrame(0);
                updateControlUI();
            }
        });
        
        frameLast.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                stopPlayAnimation();
                // The last frame has index count - 1. The button is hidden when there is at most
                // one frame.
                plotter.setCurrentFrame(plotter.getFramesCount() - 1);
                updateControlUI();
            }
        });

        framePlay.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // stop simulation if there was already one running
                if (playThread != null) {
                    playThread.interrupt();
                }
                if (framePlay.getModel().isSelected()) {
                    // repeat sequence if on last frame
                    if (plotter.getCurrentFrame() + 1 == plotter.getFramesCount())
                    {
                        plotter.setCurrentFrame(0);
                    }
                    
                    // creates and starts a thread discharging frames
                    playThread = new Thread(new LinePlotPlayThread(plotter, 
                            LinePlot.this, framePlay));
                    playThread.start();
                }
            }
        });

        frameSelector.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Any typing in the field stops playback.
                stopPlayAnimation();
                
                // validate user-input and react accoudingly
                if (!frameSelector.getText().matches("\\d+")) {
                    frameSelector.setBackground(Color.RED);
                    return;
                }
                int frameIndex = 0;
                try {
                    frameIndex = Integer.parseInt(frameSelector.getText());
                } catch (NumberFormatException nfe) {
                    frameSelector.setBackground(Color.RED);
                    return;
                }
                // The field is 1-based: typing 3 selects index 2. Typing 0 or a value above the
                // count marks the field red and leaves the frame unchanged.
                if (0 < frameIndex && frameIndex <= plotter.getFramesCount()) {
                    plotter.setCurrentFrame(frameIndex - 1);
                    updateControlUI();
                } else {
                    frameSelector.setBackground(Color.RED);
                }
            }
        });
        
        reset.setToolTipText(locale.__("LinePlot.ResetView"));
        reset.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                stopPlayAnimation();
                plotter.resetCurrentFrame();
            }
        });
        updateControlUI();
        
        // adding all interface components
        toolbar.setLayout(new FlowLayout());
        toolbar.add(frameFirst);
        toolbar.add(framePrev);
        toolbar.add(framePlay);
        toolbar.add(frameNext);
        toolbar.add(frameLast);
        toolbar.add(frameSelector);
        toolbar.add(frameMax);
        toolbar.add(reset);
        
        setLayout(new BorderLayout());
        add(plotter, BorderLayout.CENTER);
        add(toolbar, BorderLayout.SOUTH);
    }
    
    /**
     * Method to update control UI, called by UI elements.
     */
    public final void updateControlUI() {
        // With one frame or none, all navigation controls are hidden and only reset stays.
        if (plotter.getFramesCount() <= 1) {
            frameFirst.setVisible(false);
            framePrev.setVisible(false);
            framePlay.setVisible(false);
            frameNext.setVisible(false);
            frameLast.setVisible(false);
            frameSelector.setVisible(false);
            frameMax.setVisible(false);
        } else {
            frameFirst.setVisible(true);
            framePrev.setVisible(true);
            framePlay.setVisible(true);
            frameNext.setVisible(true);
            frameLast.setVisible(true);
            frameSelector.setVisible(true);
            frameMax.setVisible(true);
        }
        // The text is rewritten only when it differs, so the content is not replaced while the
        // user is typing a valid number.
        if (!frameSelector.getText().equals(""+(plotter.getCurrentFrame() + 1)))
        {
            frameSelector.setText("" + (plotter.getCurrentFrame() + 1));
        }
        // Null restores the default look after a red error marking.
        frameSelector.setBackground(null);
        frameMax.setText("/ " + plotter.getFramesCount());
        // Next is disabled on the last frame and previous on the first, so neither can step out of
        // range.
        if (plotter.getCurrentFrame()+1 < plotter.getFramesCount()) {
            frameNext.setEnabled(true);
        } else {
            frameNext.setEnabled(false);
        }
        if (plotter.getCurrentFrame() > 0) {
            framePrev.setEnabled(true);
        } else {
            framePrev.setEnabled(false);
        }
    }
    
    /**
     * playThread is left set. Interrupting a finished thread later has no effect.
     */
    private void stopPlayAnimation() {
        if (playThread != null) {
            playThread.interrupt();
        }
        framePlay.getModel().setSelected(false);
    }

    @Override
    public JComponent getGUI() {
        return this;
    }

    @Override
    public void paintPlot(Graphics g) {
        // Clears the plot area to white before the plotter draws over it.
        Dimension d = getPlotSize();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, d.width, d.height);
        plotter.paint(g);
    }

    @Override
    public Dimension getPlotSize() {
        // getSize(null) returns a new Dimension instead of filling one passed in.
        return plotter.getSize(null);
    }
}
