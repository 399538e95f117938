/*
 * Adds two submenus, Graphics and GraphicsContainer, to the editor's context menu, and records
 * each template in the shared dictionary. Each item's template uses "<>" where the instance name
 * goes. When clicked, the template is passed to the CustomPopup's createInstanceName together with
 * a control type (GRAPHICS for single shapes, GRAPHICS_CONTAINER for containers), and the result
 * is inserted at the caret. While building the menu, addGraphicsContainerMenu also puts each raw
 * template into dictPopup under a "Menu->Item" key, so the caller's dictionary maps menu paths to
 * unprocessed templates.
 */
package ed.edprog.contextmenu;

import cyvavo.engine.controls.BaseControl;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * popup menu for graphics and graphics containers
 */
public class GraphicsContainerPopup
{
    RSyntaxTextArea textArea;
    CustomPopup cp;
    /**
     * Owned by the caller and filled by addGraphicsContainerMenu; values are the raw templates
     * with "<>" still in place, not the names createInstanceName would produce.
     */
    Hashtable<String, String> dictPopup;
    JPopupMenu popup;

    /**
     *  constructor
     *  @param textArea the active editor
     */
    public GraphicsContainerPopup(CustomPopup customPopup, RSyntaxTextArea textArea,
        Hashtable<String, String> dictPopup, JPopupMenu popup)
    {
        // Only stores references; the menus and dictionary entries are created by
        // addGraphicsContainerMenu.
        this.cp= customPopup;
        this.textArea= textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }

    /**
     * Each call adds new menu entries, but the dictionary keys are the same each time, so
     * Hashtable.put just replaces the earlier values while the popup shows duplicates.
     */
    public void addGraphicsContainerMenu()
    {
        //***** graphics control
        JMenu graphicsMenu= new JMenu("Graphics");
        // rectangle
        JMenuItem graphicsRectMenu= new JMenuItem("Rectangle");

        // The raw template goes through createInstanceName only when clicked, with the GRAPHICS
        // type, and the caret is also read at that moment.
        graphicsRectMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(rectangleStr, BaseControl.ControlType.GRAPHICS),
                this.textArea.getCaretPosition()));
        graphicsMenu.add(graphicsRectMenu);
        // Keys take the form "submenu->item", for example "Graphics->Rectangle"; Hashtable rejects
        // null keys or values, so each template must be initialised before this runs.
        this.dictPopup.put("Graphics->Rectangle", rectangleStr);

        JMenuItem graphicsRectRoundMenu= new JMenuItem("Rectangle rounded");
        graphicsRectRoundMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(rectangleRoundedStr, BaseControl.ControlType.GRAPHICS),
                this.textArea.getCaretPosition()));
        graphicsMenu.add(graphicsRectRoundMenu);
        this.dictPopup.put("Graphics->Rectangle rounded", rectangleRoundedStr);

        JMenuItem graphicsCircleMenu= new JMenuItem("Circle");
        graphicsCircleMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(circleStr, BaseControl.ControlType.GRAPHICS),
                this.textArea.getCaretPosition()));
        graphicsMenu.add(graphicsCircleMenu);
        this.dictPopup.put("Graphics->Circle", circleStr);

        JMenuItem graphicsTriangleMenu= new JMenuItem("Triangle");
        graphicsTriangleMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(triangleStr, BaseControl.ControlType.GRAPHICS),
                this.textArea.getCaretPosition()));
        graphicsMenu.add(graphicsTriangleMenu);
        this.dictPopup.put("Graphics->Triangle", triangleStr);

        JMenuItem graphicsLineMenu= new JMenuItem("Line");
        graphicsLineMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(lineStr, BaseControl.ControlType.GRAPHICS),
                this.textArea.getCaretPosition()));
        graphicsMenu.add(graphicsLineMenu);
        this.dictPopup.put("Graphics->Line", lineStr);

        // The Graphics submenu is attached after all five of its items, so they appear in the
        // order added.
        this.popup.add(graphicsMenu);

        //***** graphics container control
        JMenu graphContainerMenu= new JMenu("GraphicsContainer");
        // graphics container
        JMenuItem graphicsContainerControlMenu= new JMenuItem("Graphics container");

        // Same pattern as the shape items but with GRAPHICS_CONTAINER as the control type passed
        // to createInstanceName.
        graphicsContainerControlMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(graphContainerStr, BaseControl.ControlType.GRAPHICS_CONTAINER),
                this.textArea.getCaretPosition()));
        graphContainerMenu.add(graphicsContainerControlMenu);
        // The key prefix is "Graphics_Container", not the visible label "GraphicsContainer";
        // lookups must use this exact string.
        this.dictPopup.put("Graphics_Container->Graphics container", graphContainerStr);

        // The submenu joins the popup before its second item is added; it still shows that item
        // because the popup holds this same JMenu object.
        this.popup.add(graphContainerMenu);

        JMenuItem graphicsMeasureMenu= new JMenuItem("Measuring grid");
        graphicsMeasureMenu.addActionListener(event->
            this.textArea.insert(this.cp.createInstanceName(graphMeasureStr, BaseControl.ControlType.GRAPHICS_CONTAINER),
                this.textArea.getCaretPosition()));
        graphContainerMenu.add(graphicsMeasureMenu);
        this.dictPopup.put("Graphics_Container->Measuring grid", graphMeasureStr);

    } //addGraphicsContainerMenu

    //***** formats
    static String rectangleStr= String.join("\n",
                "GraphicsControl <>= new GraphicsControl(\"<>\");",
                "<>.drawRectangle(0.5, 0.5, 0.25, 0.25, XAlign.CENTER, YAlign.CENTER, Color.BLUE, 3, Color.BLACK);",
                "this.addControl(<>);", "");

    /**
     * Same as the rectangle template plus one extra argument, 0.1, placed before the alignments.
     */
    static String rectangleRoundedStr= String.join("\n",
                "GraphicsControl <>= new GraphicsControl(\"<>\");",
                "<>.drawRectangleRounded(0.5, 0.5, 0.25, 0.25, 0.1, XAlign.CENTER, YAlign.CENTER, Color.BLUE, 3, Color.BLACK);",
                "this.addControl(<>);", "");

    /**
     * A circle takes a centre and a single size value (0.5, 0.5, 0.2) and no alignment arguments.
     */
    static String circleStr= String.join("\n",
                "GraphicsControl <>= new GraphicsControl(\"<>\");",
                "<>.drawCircle(0.5, 0.5, 0.2, Color.BLUE, 3, Color.BLACK);",
            "this.addControl(<>);", "");

    static String triangleStr= String.join("\n",
                "GraphicsControl <>= new GraphicsControl(\"<>\");",
                "<>.drawTriangle(0.5, 0.5, 0.25, 0.25, XAlign.CENTER, YAlign.CENTER, Color.BLUE, 3, Color.BLACK);",
                "this.addControl(<>);", "");

    /**
     * The only shape template whose coordinates are all whole numbers: 10, 10 to 500, 500, with
     * width 3.
     */
    static String lineStr= String.join("\n",
                "GraphicsControl <>= new GraphicsControl(\"<>\");",
                "<>.drawLine(10, 10, 500, 500, 3, Color.BLACK);",
                "this.addControl(<>);", "");

    /**
     * Draws five shapes into one container and adds only that container; here the alignments are
     * written as BaseControl.XAlign and BaseControl.YAlign.
     */
    static String graphContainerStr = String.join("\n",
                "GraphicsContainerControl <>= new GraphicsContainerControl(\"<>\");",
                "<>.drawLine(10, 10, 0.4, 0.5, 3, Color.BLACK);",
                "<>.drawRectangle(0.3, 0.3, 0.25, 0.25, BaseControl.XAlign.CENTER, BaseControl.YAlign.CENTER, Color.BLUE, 3, Color.YELLOW);",
                "<>.drawRectangleRounded(0.65, 0.65, 0.25, 0.25, 10, BaseControl.XAlign.CENTER, BaseControl.YAlign.CENTER, Color.BLUE, 3, Color.RED);",
                "<>.drawCircle(0.75, 0.3, 0.05, Color.BLUE, 3, Color.CYAN);",
                "<>.drawTriangle(0.9, 0.8, 0.15, 0.15, BaseControl.XAlign.CENTER, BaseControl.YAlign.CENTER, Color.BLUE, 3, Color.MAGENTA);",
                "this.addControl(<>);", "");

    /**
     * Three vertical lines at x 0.25, 0.5 and 0.75, running from 0 to 1, and three horizontal
     * lines at the same y values split the area into a 4 by 4 grid of equal cells, each drawn with
     * width 1.
     */
    static String graphMeasureStr = String.join("\n",
                "GraphicsContainerControl <>= new GraphicsContainerControl(\"<>\");",
                "<>.drawLine(0.25, 0, 0.25, 1, 1, Color.BLACK);",
                "<>.drawLine(0.5, 0, 0.5, 1, 1, Color.BLACK);",
                "<>.drawLine(0.75, 0, 0.75, 1, 1, Color.BLACK);",
                "<>.drawLine(0, 0.25, 1, 0.25, 1, Color.BLACK);",
                "<>.drawLine(0, 0.5, 1, 0.5, 1, Color.BLACK);",
                "<>.drawLine(0, 0.75, 1, 0.75, 1, Color.BLACK);",
                "this.addControl(<>);", "");


} //GraphicsContainerPopup
