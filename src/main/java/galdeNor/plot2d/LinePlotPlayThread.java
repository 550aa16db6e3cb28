package galdeNor.plot2d;

import javax.swing.JToggleButton;

/**
 * Thread to play animation plays a animation regarding the duration of the actual frame.
 * It steps through the frames of the Plotter starting at the current frame
 * and deselects the play-ToggleButton when finished.
 */
class LinePlotPlayThread implements Runnable {

    private LinePlotPlotter plotter;
    private LinePlot linePlot;
    private JToggleButton framePlay;

    public LinePlotPlayThread(LinePlotPlotter plotter, LinePlot linePlot, JToggleButton framePlay) {
        this.plotter = plotter;
        this.linePlot = linePlot;
        this.framePlay = framePlay;
    }

    @Override
    public void run() {
        for (int i = this.plotter.getCurrentFrame(); i < this.plotter.getFramesCount(); i++) {
            linePlot.updateControlUI();
            try {
                Thread.sleep(this.plotter.getCurrentFrameDuration());
            }catch (InterruptedException ex) {
                // An interrupt ends playback early; the UI update and button deselect below still
                // run.
                break;
            }
            // Advance only while a next frame exists, so playback stops on the last frame instead
            // of stepping past the end.
            if(i+1 < this.plotter.getFramesCount()) this.plotter.incCurrentFrame();
        }
        linePlot.updateControlUI();
        framePlay.getModel().setSelected(false);
    }
}
