package galdeNor.plot2d;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Parser class provides a static method to parse a BufferedReader stream
 * of the LinePlot syntax.
 */
public class LinePlotParser {

    /**
     * Parses a BufferedReader stream of the LINEPLOT syntax into an
     * ArrayList of LinePlotFrame objects that contain all the frames and the
     * objects they contain.
     * The Method by itself reads every line seperately and parses it to the
     * ArrayList of the respective objects: LinePlotLine, LinePlotGraph and the
     * general object of the whole series of graphs, LinePlotFrame.
     * @param br the BufferedReader stream to get the LINEPLOT syntax from
     * @return result the ArrayList with the parsed frames
     * @throws IOException if the BufferedReader cannot be read or closed
     */
    public static ArrayList<LinePlotFrame> parsePlotInputFile(BufferedReader br) throws IOException {
        String strLine;
        ArrayList<LinePlotFrame> frames = new ArrayList<LinePlotFrame>();
        LinePlotFrame currentFrame = new LinePlotFrame();
        LinePlotGraph currentGraph = new LinePlotGraph();
        //Read all lines from the file
        while ((strLine = br.readLine()) != null) {
            String choppedLine[] = strLine.split(" ");
            if (choppedLine.length == 1 || choppedLine[0].equals("##")) {
                continue;
            }
            try {
                //1. COMMANDS
                if (choppedLine[0].equals("#")) {
                    //1.1. NEWFRAME
                    if (choppedLine[1].equals("newframe")) {
                        //add a new frame if there was eg a plain graph before
                        //that is not already added to the current frame
                        if (currentGraph.getLinesCount() > 0) {
                            currentFrame.addGraph(currentGraph);
                        }
                        if (currentFrame.getGraphsCount() > 0) {
                            frames.add(currentFrame);
                        }
                        //ad a new graph & a new frame - empty by default
                        currentGraph = new LinePlotGraph();
                        currentFrame = new LinePlotFrame();
                        //get the optionally specified duration of the new frame
                        if (choppedLine.length == 3) {
                            try {
                                currentFrame.setDuration(Integer.valueOf(choppedLine[2]));
                            } catch (NumberFormatException nfe) {
                                System.out.println("Parser warning: Ignoring invalid duration in: " + strLine);

                            }
                        }
                    } //1.2.LINESTYLE
                    else if (choppedLine[1].equals("linestyle")) {
                        //define new linestyledata may be  none/solid/dashed/dashdotted/...
                        if (choppedLine.length >= 3 && !choppedLine[2].equals("none")) {
                            if (choppedLine[2].equals("solid")) {
                                currentGraph.setLinestyle(LinePlotGraph.LINE_SOLID);
                            } else if (choppedLine[2].equals("dashed")) {
                                currentGraph.setLinestyle(LinePlotGraph.LINE_DASHED);
                            } else if (choppedLine[2].equals("dotted")) {
                                currentGraph.setLinestyle(LinePlotGraph.LINE_DOTTED);
                            } else if (choppedLine[2].equals("dash-dot")) {
                                currentGraph.setLinestyle(LinePlotGraph.LINE_DASH_DOT);
                            }
                        } else {
                            currentGraph.setLinestyle(LinePlotGraph.LINE_NONE);
                        }
                    } //1.3.COLOR
                    else if (choppedLine[1].equals("color")) {
                        Color newColor = Color.BLACK;
                        //new color found
                        //uncomplete color-command defines a black color of the following lines
                        if (choppedLine.length == 5) {
                            try {
                                newColor = new Color(Integer.valueOf(choppedLine[2]), Integer.valueOf(choppedLine[3]), Integer.valueOf(choppedLine[4]));
                            } catch (IllegalArgumentException iae) {
                                System.out.println("Parser warning: Ignoring invalid color code in: " + strLine);
                            }
                        }
                        //add the current graph & continue with the new one
                        if (currentGraph.getLinesCount() > 0) {
                            currentFrame.addGraph(currentGraph);
                            currentGraph = new LinePlotGraph();
                        }
                        currentGraph.setColor(newColor);
                    } //1.4. LEGEND
                    else if (choppedLine[1].equals("legend")) {
                        String[] choppedLegends = strLine.substring("# legend ".length()).split(",");
                        //try to match as many of the legends to the current frame as possible
                        int numberOfAddedLegends = 0;
                        for (int graphIndex = 0; graphIndex < currentFrame.getGraphsCount() && numberOfAddedLegends < choppedLegends.length; ++graphIndex) {
                            if (currentFrame.getGraph(graphIndex).getLegend().equals("")) {
                                currentFrame.getGraph(graphIndex).setLegend(choppedLegends[numberOfAddedLegends]);
                                ++numberOfAddedLegends;
                            }
                        }
                        //if some legends are left (= don't fit to the current frame) set them to the current graph
                        if (numberOfAddedLegends < choppedLegends.length) {
                            currentGraph.setLegend(choppedLegends[numberOfAddedLegends]);
                        }
                    } //1.5.SYMBOL
                    else if (choppedLine[1].equals("symbol")) {
                        if (choppedLine[2].equals("none")) {
                            currentGraph.setSymbol('\u0000');
                        } else {
                            currentGraph.setSymbol(strLine.charAt("# symbol ".length()));
                        }
                    } //1.6. TEXT
                    else if (choppedLine[1].equals("text")) {
                        Color newColor = currentGraph.getColor();
                        byte newLinestyle = currentGraph.getLinestyle();
                        char newSymbol = currentGraph.getSymbol();
                        //a text command needs x, y and the text content
                        if (choppedLine.length >= 5) {
                            try {
                                String textContent = strLine.substring("# text ".length() + choppedLine[2].length() + choppedLine[3].length() + 2);
                                LinePlotText text = new LinePlotText(Double.valueOf(choppedLine[2]), Double.valueOf(choppedLine[3]), textContent);
                                currentFrame.addText(text);
                            } catch (NumberFormatException nfe) {
                                System.out.println("Parser warning: Ignoring invalid text position in: " + strLine);
                            }
                        }
                        //add the current graph & continue with a new one in the same color, linestyle and symbol
                        if (currentGraph.getLinesCount() > 0) {
                            currentFrame.addGraph(currentGraph);
                            currentGraph = new LinePlotGraph();
                        }
                        currentGraph.setColor(newColor);
                        currentGraph.setLinestyle(newLinestyle);
                        currentGraph.setSymbol(newSymbol);
                    } //1.07 TITLE
                    else if (choppedLine[1].equals("title")) {
                        currentFrame.setTitle(strLine.substring("# title ".length()));

                    } //1.8 LABEL-X
                    else if (choppedLine[1].equals("x-label")) {
                        currentFrame.setLabelX(strLine.substring("# x-label ".length()));

                    } //1.9 LABEL-Y
                    else if (choppedLine[1].equals("y-label")) {
                        currentFrame.setLabelY(strLine.substring("# y-label ".length()));

                    } //1.10 RANGE-X
                    else if (choppedLine[1].equals("x-range")) {
                        currentFrame.setRangeX(Double.valueOf(choppedLine[2]), Double.valueOf(choppedLine[3]));
                        currentFrame.setRangeXsetByUser(true);
                    } //1.11 RANGE-Y
                    else if (choppedLine[1].equals("y-range")) {
                        currentFrame.setRangeY(Double.valueOf(choppedLine[2]), Double.valueOf(choppedLine[3]));
                        currentFrame.setRangeYsetByUser(true);
                    } //1.12 AXIS-SCALE
                    else if (choppedLine[1].equals("scale")) {
                        if (choppedLine[2].equals("lin-lin")) {
                            currentFrame.setScale(LinePlotFrame.SCALE_LIN_LIN);
                        } else if (choppedLine[2].equals("log-lin")) {
                            currentFrame.setScale(LinePlotFrame.SCALE_LOG_LIN);
                        } else if (choppedLine[2].equals("lin-log")) {
                            currentFrame.setScale(LinePlotFrame.SCALE_LIN_LOG);
                        } else if (choppedLine[2].equals("log-log")) {
                            currentFrame.setScale(LinePlotFrame.SCALE_LOG_LOG);
                        }
                    } //1.13 UNKNOWN COMMAND
                    else {
                        System.out.println("Parser warning: Ignoring unknown command \"" + strLine + "\"");
                    }
                } //2.DATA LINES
                else {
                    if (choppedLine.length == 4) {
                        try {
                            double x1 = Double.valueOf(choppedLine[0]);
                            double y1 = Double.valueOf(choppedLine[1]);
                            double x2 = Double.valueOf(choppedLine[2]);
                            double y2 = Double.valueOf(choppedLine[3]);
                            //try to determine automatically a good default data range for the current frame
                            if (!currentFrame.getRangeXsetByUser()) {
                                currentFrame.setRangeX(Math.min(x1, x2), Math.max(x1, x2));
                            }
                            if (!currentFrame.getRangeYsetByUser()) {
                                currentFrame.setRangeY(Math.min(y1, y2), Math.max(y1, y2));
                            }
                            //add line to the current graph
                            currentGraph.addLine(new LinePlotLine(x1, y1, x2, y2));

                        } catch (NumberFormatException nfe) {
                            System.out.println("Parser warning: Ignoring invalid point coordines in: " + strLine);
                        } catch (Exception e) {
                            System.out.println("Parser warning: Unknown error (" + e.getMessage() + ") in: " + strLine);
                        }
                    } else {
                        System.out.println("Parser warning: Ignoring unrecognized line \"" + strLine + "\"");
                    }
                }
            } catch (IndexOutOfBoundsException ioobe) {
                System.out.println("Parser warning: Not enough arguments in: " + strLine);
            } catch (NumberFormatException nfe) {
                System.out.println("Parser warning: Ignoring invalid number in: " + strLine);
            }
        }
        //close file
        br.close();
        //add the last graph being read (plain) if some remains
        if (currentGraph.getLinesCount() > 0) {
            currentFrame.addGraph(currentGraph);
        }
        //add the last frame being read (may contain graphs) if some remain
        if (currentFrame.getGraphsCount() > 0) {
            frames.add(currentFrame);
        }
        return frames;
    }
}
