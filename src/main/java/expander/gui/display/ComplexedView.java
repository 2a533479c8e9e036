/*
 * Lays out several display panels in nested split panes and treats them as one printable, pageable
 * document. The constructor builds a tree of SplitTreeNode objects and JSplitPanes from a
 * pre-order split map. addView then walks that tree along a location path and puts a view into a
 * leaf panel, recording it in the views list and in the name table. The views list drives page
 * numbering, printing and getSubviewNames, and the name table drives saveAsImg, so views must be
 * added with addView after construction for any of these to see them.
 */
package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;

import expander.events.DlgListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class ComplexedView extends DisplayPanel implements Pageable {
    
    /**
     * Root of the split tree built by the constructor; it stays null after the no-argument
     * constructor, in which case addView always returns -1.
     */
    private SplitTreeNode rootSplit = null;
    /**
     * Views in the order they were added; this order sets the page order for printing and the
     * order of getSubviewNames.
     */
    private Vector views = new Vector();
    /**
     * Maps each view's name to the view for saveAsImg; a later view with the same name replaces
     * the earlier entry.
     */
    protected Hashtable nameToViewHash = new Hashtable();
    private Dimension prefDim = new Dimension(700, 700);
    protected JFrame ownerFrame;

    protected DlgListener dlgListener;
    
    public String[] getSubviewNames() {
        String[] res = new String[views.size()];
        for (int i=0; i<res.length; i++) {
            res[i] = ((JPanel)views.get(i)).getName();
        }
        return res;
    }
    
    /**
     * One node of the split tree: a split node has two sons, son_a in the left or top pane and
     * son_b in the right or bottom pane, and a leaf holds its view in bgPanel.
     */
    private class SplitTreeNode {
        int splitType = NO_SPLIT;
        SplitTreeNode son_a = null;
        SplitTreeNode son_b = null;
        JPanel viewPanel = null;
        JPanel bgPanel = null;
    }
    
    /**
     * Builds no split tree and sets no layout.
     */
    public ComplexedView() {
    }
    
    public static final String[] FORMAT_NAMES = DisplayPanel.FORMAT_NAMES;
    
    /**
     * Codes used in the constructor's view map.
     */
    public static final int NO_SPLIT = 0;
    public static final int VERT_SPLIT = 1;
    public static final int HORIZ_SPLIT = 2;
    
    /**
     * Steps of addView's location path: LEFT and TOP both go to son_a, while RIGHT and any other
     * value, BOTTOM included, go to son_b.
     */
    public static final int LEFT= 0;
    public static final int RIGHT= 1;
    public static final int TOP= 2;
    public static final int BOTTOM = 3;
    
        
    /**
     * Builds the split tree from inViewMap, read in pre-order with a stack of pending second sons.
     * Example: {HORIZ_SPLIT, NO_SPLIT, VERT_SPLIT, NO_SPLIT, NO_SPLIT} splits the root left and
     * right, leaves the left pane whole, and splits the right pane top and bottom. inDevision is
     * indexed like inViewMap, and only its entries at split positions are read, as divider
     * proportions.
     */
    public ComplexedView(JFrame owner, int[] inViewMap, double[] inDevision) {     
        
        setLayout(new GridLayout(1, 1));
        
        ownerFrame = owner;
        
        SplitTreeNode iterNode = rootSplit = new SplitTreeNode();
        Vector unattendedNodes = new Vector();
        
        // Container.add returns its argument, so bgPanel is the single panel filling the
        // GridLayout(1,1) and the root's content panel.
        JPanel bgPanel = (JPanel)add(new JPanel(new BorderLayout()));
        JPanel iterPanel = bgPanel;
        
        // The view map is a pre-order description of the split tree
        for (int i=0; i<inViewMap.length; i++) {
            // The type is stored before the switch so that leaves are marked NO_SPLIT; an unknown
            // code changes nothing else and is overwritten by the next entry.
            iterNode.splitType = inViewMap[i];
            switch (inViewMap[i]) {
                case NO_SPLIT: {
                    // An empty stack means every leaf has been described, so any remaining entries
                    // are ignored.
                    if (unattendedNodes.size()==0) 
                        return;
                    iterNode = (SplitTreeNode)unattendedNodes.remove(0);
                    iterPanel = iterNode.bgPanel;
                    break;
                } 
                case VERT_SPLIT:
                case HORIZ_SPLIT: {
                    iterNode.son_a = new SplitTreeNode();
                    iterNode.son_b = new SplitTreeNode();
                    // VERT_SPLIT maps to JSplitPane.VERTICAL_SPLIT, which stacks the panes top and
                    // bottom.
                    int newSplitType = (inViewMap[i]==VERT_SPLIT)?JSplitPane.VERTICAL_SPLIT:JSplitPane.HORIZONTAL_SPLIT;
                    JSplitPane newSplit = (JSplitPane)iterPanel.add(new JSplitPane(newSplitType));
                    if (inDevision != null) {
                        // setDividerLocation(double) and setResizeWeight both throw
                        // IllegalArgumentException for values outside 0 to 1.
                        newSplit.setDividerLocation(inDevision[i]);
                        newSplit.setResizeWeight(inDevision[i]);
                    }
                    // The first component added to a JSplitPane with no constraint takes the left
                    // or top side, so son_a gets the first pane and son_b the second.
                    iterPanel = new JPanel(new BorderLayout());
                    newSplit.add(iterPanel);
                    iterNode.son_b.bgPanel = new JPanel(new BorderLayout());
                    newSplit.add(iterNode.son_b.bgPanel);
                    iterNode.son_a.bgPanel = iterPanel;

                    // Pushing son_b onto the front and descending into son_a gives the depth-first
                    // order the map is written in.
                    unattendedNodes.add(0, iterNode.son_b);
                    iterNode = iterNode.son_a;       
                    break;
                }
                default:
                    break;
            }
        }
    }
    
   
    /**
     * Saves each named view as an image file named by inDirLoc followed directly by the view name,
     * so inDirLoc needs its trailing separator, and every name must be one given to addView. It
     * stops at the first failed save and returns false, leaving any files already written.
     */
    public boolean saveAsImg(ArrayList inViewNames, String inFormat, String inDirLoc){
        int numOfViewsToSave = inViewNames.size();
        DisplayPanel view_i;
        String name;
        int format = DisplayPanel.getFormatType(inFormat);
        for (int i=0; i<numOfViewsToSave; i++) {
           name = inViewNames.get(i).toString();
           view_i = (DisplayPanel)nameToViewHash.get(name);
           if (!view_i.saveImageToFile(inDirLoc+name, 100, format)) {
               return false;
           }
        }
        return true;
    }
    
       
    /**
     * Places inView in the leaf reached by following inLocMap from the root and returns its index
     * in views, or -1 if the path leaves the tree or ends at a split node. Example: with a root
     * split whose sons are leaves, {LEFT} reaches son_a, while {LEFT, RIGHT} walks past a leaf to
     * null.
     */
    public int addView(DisplayPanel inView, JToolBar inToolBar, String inViewName, int[] inLocMap, boolean withScroll) {
        
        SplitTreeNode node = rootSplit;
        
        inView.setName(inViewName);        
        
        for (int i=0; i<inLocMap.length && node != null; i++) {
            switch (inLocMap[i]) {
                case LEFT: {
                    node = node.son_a;
                    break;
                }
                 case TOP: {
                    node = node.son_a;
                    break;
                }
                 case RIGHT: {
                    node = node.son_b;
                    break;
                 }
                 default: {
                     node = node.son_b;
                     break;
                 }
            }
        }
        
        if (node == null) return -1;
        
        if (node.splitType != NO_SPLIT) 
            return -1;
        
        // A leaf that already holds a view has that view dropped from views and its panel cleared,
        // so the new view replaces it and later views move down one index.
        if (node.viewPanel != null) {
           views.remove(node.viewPanel);
           node.bgPanel.removeAll();
        }
        
        node.viewPanel = inView;
        
        if (withScroll) {
            JScrollPane scroll = new JScrollPane(inView);
            // The vertical scroll bar shows even when the view fits.
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            node.bgPanel.add(scroll, "Center");
        }
        else {
            node.bgPanel.add(inView, "Center");
        }
        if (inToolBar != null) node.bgPanel.add(inToolBar, "North");
        node.bgPanel.repaint();
        // The returned index is the view's position at the end of views.
        int viewInd = views.size();
        views.add(inView);
        nameToViewHash.put(inView.getName(), inView);

        return viewInd;        
    }
    
    public void setDlgListener(DlgListener listener) {
        dlgListener = listener;
    }    
    
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageInd) throws PrinterException {
        
        // The pages of all views are numbered one after another in views order.
        int numOfPages = getNumberOfPages();
        if (pageInd >= numOfPages) return Printable.NO_SUCH_PAGE;
        
        // Find the view holding the requested page and the page index within it
        DisplayPanel relevantView=null;
        int viewsVecSize = views.size();
        // Example: with views of 2 and 3 pages and pageInd 3, counter becomes 2 and then 5, so the
        // second view prints its page 3 - 2 = 1.
        int indInView=0, prevCounter, counter=0;
        for (int i=0; i<viewsVecSize; i++) {
            relevantView = (DisplayPanel)views.get(i);
            prevCounter = counter;
            counter += relevantView.getNumberOfPages();
            if (pageInd < counter) {
                indInView = pageInd-prevCounter;
                break;
            }            
        }
        
        if (relevantView==null) return Printable.NO_SUCH_PAGE;
        
        return relevantView.print(g, pageFormat, indInView);        
    }

    @Override
    public int getNumberOfPages() {
        int res = 0;
        int numOfViews = this.views.size();
        for (int i=0; i<numOfViews; i++) {
            res += (((DisplayPanel)views.get(i))).getNumberOfPages();
        }
        return res;        
    }

    /**
     * Every page gets a new default PageFormat, whichever view it belongs to.
     */
    @Override
    public PageFormat getPageFormat(int pageInd) {
        int numOfPages = getNumberOfPages();
        if (pageInd >= numOfPages) throw new IndexOutOfBoundsException();
        return new PageFormat();
    }

    /**
     * Returns this view itself, so printing each page goes through print, which forwards it to the
     * right subview.
     */
    @Override
    public Printable getPrintable(int pageInd) throws IndexOutOfBoundsException {
        int numOfPages = getNumberOfPages();
        if (pageInd >= numOfPages) throw new IndexOutOfBoundsException();
        
        return this;
    }
}
