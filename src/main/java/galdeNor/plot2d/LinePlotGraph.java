package galdeNor.plot2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

// <editor-fold defaultstate="collapsed" desc="Class Documentation">
/**
 * This class represents a graph, a whole set of lines.
 * Each LinePlotGraph object represents a complete graph visible on the
 * LinePlotPlotter. All graph objects are stored in a LinePlotFrame object,
 * which represents the whole content of one frame.
 *
 */
// </editor-fold>
public class LinePlotGraph {

    // <editor-fold defaultstate="collapsed" desc="Field">
    /**
     * the size of the symbols
     */
    private static int S = 3;
    //list which contains the lines of the graph
    private ArrayList<LinePlotLine> lines = new ArrayList<LinePlotLine>();
    //color of the graph
    private Color color = Color.BLACK;
    //legend of the graph
    private String legend = "";
    //symbol drawn at the line end points ('\u0000' = no symbol)
    private char symbol = '\u0000';
    //linestyle of the graph
    private byte linestyle = LINE_SOLID;
    //none,solid,dashed,dotted,dash-dot
    /**
     * No line is drawed in the graph
     */
    public static final byte LINE_NONE = 0;
    /**
     * a line is drawed in the graph
     */
    public static final byte LINE_SOLID = 1;
    /**
     * an interrupted line is drawed in the graph
     */
    public static final byte LINE_DASHED = 2;
    /**
     * a dotted line is drawed in the graph
     */
    public static final byte LINE_DOTTED = 3;
    /**
     * a dash dotted line is drawed in the graph
     */
    public static final byte LINE_DASH_DOT = 4;
    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="draw param">
    private static final float dash[][] = {
        {0.000001f, 1000000.0f}, {1.0f, 0.0f}, {3.0f, 7.0f, 4.0f, 0.0f}, {1.0f, 4.0f}, {3.0f, 4.0f, 1.0f, 4.0f, 4.0f, 0.0f}
    };
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Draw method">
    /**
     * Draws a complete graph on the LinePlotPlotter using the transformation
     * parameters passed
     * @param g Graphics object to draw in
     * @param minX Values of the canvas origin transformed to user space
     * @param minY Values of the canvas origin transformed to user space
     * @param maxX right edge of the canvas
     * @param maxY upper edge of the canvas
     * @param scaleX the ratio of the x-axis
     * @param scaleY the ratio of the y-axis
     * @param axisScale defines the type of the axis
     */
    public void paintGraph(Graphics2D g, double minX, double minY, double maxX, double maxY, double scaleX, double scaleY, byte axisScale) {
        double x1, x2, y1, y2;
        //get and set color of the graph to the canvas
        g.setColor(this.getColor());
        //draw each line of the graph
        Iterator<LinePlotLine> iterGraph = lines.iterator();
        while (iterGraph.hasNext()) {
            LinePlotLine line = iterGraph.next();
            //Get the points' coordinates
            x1 = line.getX1();
            y1 = line.getY1();
            x2 = line.getX2();
            y2 = line.getY2();

            if ((axisScale == LinePlotFrame.SCALE_LOG_LIN) || (axisScale == LinePlotFrame.SCALE_LOG_LOG)) {
                if ((x1 > 0) && (x2 > 0)) {
                    x1 = Math.log10(x1);
                    x2 = Math.log10(x2);
                } else {
                    System.out.println("skipped x: " + x1 + "/" + x2);
                    continue;
                }
            }
            if ((axisScale == LinePlotFrame.SCALE_LIN_LOG) || (axisScale == LinePlotFrame.SCALE_LOG_LOG)) {
                if ((y1 > 0) && (y2 > 0)) {
                    y1 = Math.log10(y1);
                    y2 = Math.log10(y2);
                    System.out.println("drawed y: " + y1 + "/" + y2);
                } else {
                    System.out.println("skipped y: " + y1 + "/" + y2);
                    continue;
                }
            }

            //the method drawLineClipped clips the line to the window and draws it then on the window.
            //symbols are drawn only at end points inside the window
            drawLineClipped(g, x1, y1, x2, y2, minX, minY, maxX, maxY, scaleX, scaleY);
            if (cohenSutherlandIsInsideCode(x1, y1, minX, minY, maxX, maxY) == 0) {
                drawSymbol(g, (int) ((x1 - minX) * scaleX), (int) ((y1 - minY) * scaleY));
            }
            if (cohenSutherlandIsInsideCode(x2, y2, minX, minY, maxX, maxY) == 0) {
                drawSymbol(g, (int) ((x2 - minX) * scaleX), (int) ((y2 - minY) * scaleY));
            }
        }
    }
    /**
     * this method is used to draw different symbols on the canvas.
     * @param g the Graphic object
     * @param x position of the symbol on the x-axis
     * @param y position of the symbol on the y-axis
     */
    private void drawSymbol(Graphics2D g, int x, int y) {
        switch (symbol) {
            case '.':
                g.drawLine(x, y, x, y);
                break;
            case 's':
                g.drawRect(x - S, y - S, 2 * S, 2 * S);
                break;
            case 'x':
                g.drawLine(x + S, y + S, x - S, y - S);
                g.drawLine(x - S, y + S, x + S, y - S);
                break;
            case '+':
                g.drawLine(x, y + S, x, y - S);
                g.drawLine(x - S, y, x + S, y);
                break;
            case '*':
                g.drawLine(x, y + S, x, y - S);
                g.drawLine(x - S, y, x + S, y);
                g.drawLine(x - S, y - S, x + S, y + S);
                g.drawLine(x - S, y + S, x + S, y - S);
                break;
            case 'o':
                g.drawOval(x-S, y-S, 2*S, 2*S);
                break;
            case 'd':
                g.drawPolygon(new int[]{x-S,x,x+S,x},new int[]{y,y-S,y,y+S},4);
                break;
            case '^':
                g.drawPolygon(new int[]{x-S,x+S,x},new int[]{y-S,y-S,y+S},3);
                break;
            case 'v':
                g.drawPolygon(new int[]{x-S,x+S,x},new int[]{y+S,y+S,y-S},3);
                break;
        }
    }

    /**
     *this method clips the line with the Cohen-Sutherland-method. Coordinates of
     *the line will be calculated and then draw in the range of the canvas.
     *       Cohen-Sutherland-method
    |          |          |
    | 1001     | 1000     |    1000  top
     ----------------------    0100  bottom
    |          |          |    0010  right
    | 0001     | 0000     |    0001  left
     ----------------------
    |          |          |
    |  0101    | 0100     |
     *
     *input of coordinates
     *1. calculation of the  region-code for the points
     *    accepted, when the LOR of Point1 and Point2 == 0
     *2. rejected, when the LAND of Point1 and Point2 != 0
     *3. Point outside of the window or not rejected and not accepted
     *  3a calculation of the intersection
     *  3b assignment of the outsider by the revised intersection
     *  3c calculation of the region-code for revised points
     *4. draw line
     *
     * @param g the Graphic object
     * @param x1v first x-value
     * @param y1v first y-value
     * @param x2v second x-value
     * @param y2v second y-value
     * @param xmin coordinates of the canvas origin transformed to user space
     * @param ymin coordinates of the canvas origin transformed to user space
     * @param xmax right edge of the canvas
     * @param ymax upper edge of the canvas
     * @param zoomFactorX the ratio set for the x-axis
     * @param zoomFactorY the ratio set for the y-axis
     */
    private void drawLineClipped(Graphics2D g, double x1v, double y1v,
            double x2v, double y2v, double xmin, double ymin, double xmax,
            double ymax, double zoomFactorX, double zoomFactorY) {
        double x1 = x1v;
        double y1 = y1v;
        double x2 = x2v;
        double y2 = y2v;
        int LEFT = 1;
        int RIGHT = 2;
        int BOTTOM = 4;
        int TOP = 8;

        int outcode1 = cohenSutherlandIsInsideCode(x1, y1, xmin, ymin, xmax, ymax);
        int outcode2 = cohenSutherlandIsInsideCode(x2, y2, xmin, ymin, xmax, ymax);
        boolean accept = false;

        while (true) {
            if ((outcode1 | outcode2) == 0) {
                accept = true;
                break;
            } else if ((outcode1 & outcode2) != 0) {
                accept = false;
                break;
            } else {
                double x = 0, y = 0;
                int outcodeOut = (outcode1 != 0) ? outcode1 : outcode2;

                if ((outcodeOut & TOP) != 0) {
                    x = x1 + (x2 - x1) * (ymax - y1) / (y2 - y1);
                    y = ymax;
                } else if ((outcodeOut & BOTTOM) != 0) {
                    x = x1 + (x2 - x1) * (ymin - y1) / (y2 - y1);
                    y = ymin;
                } else if ((outcodeOut & RIGHT) != 0) {
                    y = y1 + (y2 - y1) * (xmax - x1) / (x2 - x1);
                    x = xmax;
                } else if ((outcodeOut & LEFT) != 0) {
                    y = y1 + (y2 - y1) * (xmin - x1) / (x2 - x1);
                    x = xmin;
                }

                if (outcodeOut == outcode1) {
                    x1 = x;
                    y1 = y;
                    outcode1 = cohenSutherlandIsInsideCode(x1, y1, xmin, ymin, xmax, ymax);
                } else {
                    x2 = x;
                    y2 = y;
                    outcode2 = cohenSutherlandIsInsideCode(x2, y2, xmin, ymin, xmax, ymax);
                }
            }
        }

        if (accept) {

            BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash[this.linestyle], 0.0f);
            g.setStroke(dashed);
            g.drawLine((int) ((x1 - xmin) * zoomFactorX), (int) ((y1 - ymin) * zoomFactorY), (int) ((x2 - xmin) * zoomFactorX), (int) ((y2 - ymin) * zoomFactorY));
            g.setStroke(new BasicStroke(1.0f));
        }
    }

    /**
     * calculates the region-code for the parameters x1 and y1
     * @param x1 x-value
     * @param y1 y-value
     * @param xmin coordinates of the origin/left edge of the canvas
     * @param ymin coordinates of the origin/bottom edge of the canvas
     * @param xmax right edge of the canvas
     * @param ymax upper edge of the canvas
     * @return region-code of the parameters x1 and y1
     */
    private static int cohenSutherlandIsInsideCode(double x1, double y1,
            double xmin, double ymin, double xmax, double ymax) {
        int INSIDE = 0; // 0000
        int LEFT = 1; // 0001
        int RIGHT = 2; // 0010
        int BOTTOM = 4; // 0100
        int TOP = 8; // 1000
        int code = INSIDE;

        if (x1 < xmin) // to the left of clip window
        {
            code += LEFT;
        } else if (x1 > xmax) // to the right of clip window
        {
            code += RIGHT;
        }
        if (y1 < ymin) // below the clip window
        {
            code += BOTTOM;
        } else if (y1 > ymax) // above the clip window
        {
            code += TOP;
        }
        return code;
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Operations">
    /**
     * Paints a Symbol and the name and color of the graph to the legend
     * of the canvas. Every incoming legend is listed in order of flow.
     * @param g Graphics object
     * @param legendIndex Numerates the input legend stream
     * @return the breadth of the legend to determine where the prt is plotted next
     */
    public int paintLegend(Graphics2D g, int legendIndex) {
        //if the LinePlotGraph object doesn't contain a legend return length 0
        if (legend.equals("")) {
            return 0;
        }
        //LEGEND LINE-part
        //Change color of canvas to set color
        g.setColor(this.color);
        //draw line with the given linestyle
        BasicStroke linestyledObject = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash[this.linestyle], 0.0f);
        g.setStroke(linestyledObject);
        g.drawLine(3, legendIndex * 12 + 7, 13, legendIndex * 12 + 7);
        g.setStroke(new BasicStroke(1.0f));
        //LEGEND SYMBOL-part
        //draw symbol
        drawSymbol(g, 8, legendIndex * 12 + 7);
        //LEGEND TEXT-part
        g.setColor(Color.black);
        //Write text with an 16px offset from the redefined origin
        g.drawString(legend, 16, (legendIndex + 1) * 12);
        return 16 + g.getFontMetrics().stringWidth(legend) + 2;
    }

    /**
     * adds the object input to the lines array
     * @param input object to add
     */
    public void addLine(LinePlotLine input) {
        lines.add(input);
    }

    /**
     * replaces the item at i position by object input
     * @param input object to add
     * @param i position
     */
    public void setLine(LinePlotLine input, int i) {
        lines.set(i, input);
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Getter/Setter">
    /**
     * returns the content of the array lines
     * @return lines
     */
    public ArrayList<LinePlotLine> getLines() {
        return lines;
    }

    /**
     * Sets the color of the graph
     * @param color defines the color of the graph
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * gets the color of the graph
     * @return color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the linestyle of the graph
     * @param linestyle defines the type of the linestyle
     */
    public void setLinestyle(byte linestyle) {
        this.linestyle = linestyle;
    }

    /**
     * gets the linestyle of the current Graph object
     * @return linestyle
     */
    public byte getLinestyle() {
        return linestyle;
    }

    /**
     * sets the legend of the current Graph object
     * @param legend
     */
    public void setLegend(String legend) {
        this.legend = legend;
    }

    /**
     * gets the legend of the current Graph object
     * @return legend
     */
    public String getLegend() {
        return legend;
    }

    /**
     * returns the symbol of the current Graph object
     * @return symbol (a char variable)
     */
    public char getSymbol() {
        return symbol;
    }

    /**
     * sets the symbol of the current Graph object
     * @param symbol sets the symbol of the current Graph object
     */
    public void setSymbol(char symbol) {
        this.symbol = symbol;
    }

    /**
     * returns the number (int) of the lines in the lines array,
     * which represents the graph. (lines.size())
     * @return lines.size()
     */
    public int getLinesCount() {
        return lines.size();
    }
    //</editor-fold>
}
