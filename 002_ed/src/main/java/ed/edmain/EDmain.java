/*
 * Builds the main editor window: a frame with a tree view of the experiment, Expand and Collapse
 * buttons, a status bar and a menu bar whose actions open tool dialogs or compile, run and export
 * the experiment. The constructor creates EDProg before Tree because Tree takes it, then gives
 * EDProg's tabs the tree, and then builds a CompileRun over both, so all three share one tree and
 * one program window. Project menus stay disabled through toggleMenu until a file is created or
 * opened. Recent files come from Preferences, and preferences are written when the window closes.
 * main starts everything on the Swing event thread.
 */
package ed.edmain;

import ed.edmain.about.About;
import ed.edmain.about.EDHelp;
import cyvavo.engine.web.Browser;
import ed.edmain.compile.CompileFile;
import ed.edmain.compile.CompileRun;
import ed.edmain.html.Html;
import ed.edmain.io.FileHandling;
import ed.edmain.preferences.Preferences;
import ed.edmain.preferences.PreferencesIO;
import ed.edmain.preferences.ShowPreferences;
import ed.edmain.tools.ConfigSounds;
import ed.edmain.tools.ConvertPictures;
import ed.edmain.tools.CopyAllNeededStimFromList;
import ed.edmain.tools.CreateFileList;
import ed.edmain.tools.RenameFileInFolder;
import ed.edmain.tools.ScaleAudio;
import ed.edmain.tools.ShowIPA;
import ed.edmain.tools.analyze.AnalyzeSelfPaced;
import ed.edmain.tools.analyze.MergeResults;
import ed.edmain.tools.analyze.SetResultColumns;
import ed.edmain.tree.CodeLib;
import ed.edmain.tree.NodeRec;
import ed.edmain.tree.Tree;
import ed.edmain.userinfo.Options;
import ed.edmain.userinfo.UserInfo;
import ed.edprog.EDProg;
import ed.edprog.FindAndReplace;
import ed.eventbox.EventBoxGUI;

import cyvavo.engine.Results;
import cyvavo.engine.userdata.UserData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.SystemUtils;

public class EDmain implements KeyListener {

    static final long serialVersionUID = 42L;
    public JFrame frame;
    Tree tree;
    EDProg edProg;
    JPanel panel;
    CompileRun compileRun;
    /**
     * Size of this frame in pixels as (width, height): 35% of screen width by 90% of screen
     * height, so a 1920x1080 screen gives (672, 972).
     */
    public Point edSize;
    Preferences preferences;
    /**
     * Gap in pixels between this frame's right edge and the EDProg frame's left edge, used when
     * the window first opens.
     */
    public int spaceBetweenED_EDProg = 10;
    EDHelp edHelp;
    /**
     * These menus, plus the Save, Save as and Close items, are switched on and off together by
     * toggleMenu.
     */
    JMenu editMenu, runMenu, projectMenu, htmlMenu;
    JMenuItem saveMenuItem, saveAsMenuItem, closeMenuItem;
    /**
     * Recent file items sit at the start of this submenu, followed by a separator and the Clear
     * item as its last two entries; clearRecentFilesMenu depends on that layout.
     */
    JMenu openRecentMenu;
    /**
     * Shows the project name after a fixed "Project: " prefix.
     */
    JLabel statusLabel;

    /**
     * Builds and shows both windows. Any exception during setup is caught and shown in a plain
     * dialog, and the steps after it are skipped, so the window may be left half built.
     */
    public EDmain() {
        try {
            ProjData.setStartupPath();
            preferences = new Preferences();
            JFrame.setDefaultLookAndFeelDecorated(false);
            frame = new JFrame();

            // set frame width
            Point scrSize = EDTools.getScreenSize(frame);
            // Fractions of the screen: on 1920x1080 this gives 672 for this frame, 1152 for EDProg
            // and 972 for both heights; the casts truncate any fractional pixel.
            int winWidthED = (int) (0.35 * scrSize.x);
            int winWidthProg = (int) (0.6 * scrSize.x);
            int winHeight = (int) (0.9 * scrSize.y);
            edSize = new Point(winWidthED, winHeight);

            frame.setSize(winWidthED, winHeight);

            frame.setTitle("ED - Experiment Designer");
            frame.setLocation(10, 10);
            // With EXIT_ON_CLOSE, the windowClosing listener below still runs before the process
            // exits, so preferences are saved first.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            panel = new JPanel(new BorderLayout());

            EDTools.setIcon(frame, "ed/icons/EDOrigBold.png");

            // First create EDProg, then Tree
            edProg = new EDProg(this, winWidthProg, winHeight);
            tree = new Tree(this, edProg);

            edProg.tabs.setTree(tree);

            // CompileRun works on the same edProg and tree instances that the menus use.
            compileRun = new CompileRun(edProg, tree);

            JScrollPane treeView = new JScrollPane(tree.getTree());

            panel.add(treeView, BorderLayout.CENTER);

            JPanel rightPanel = new JPanel();
            rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
            rightPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

            JButton buttonExpand = new JButton("Expand");
            buttonExpand.setAlignmentX(Component.CENTER_ALIGNMENT);
            // Expands every node of the Swing tree held in tree.tree; Collapse below does the
            // reverse.
            buttonExpand.addActionListener(e -> Tree.setTreeExpandedState(tree.tree, true));

            // invisible button using the Doulos SIL font
            JButton fakeButton = new JButton("");
            fakeButton.setFont(new Font("Doulos SIL", Font.PLAIN, 18));
            fakeButton.setMaximumSize(new Dimension(0, 0));
            rightPanel.add(fakeButton);

            JButton buttonCollapse = new JButton("Collapse");
            buttonCollapse.setAlignmentX(Component.CENTER_ALIGNMENT);

            buttonCollapse.addActionListener(e -> Tree.setTreeExpandedState(tree.tree, false));

            // A JButton's maximum size defaults to its preferred size. Giving Expand the size of
            // the wider Collapse button makes the two buttons the same width in the vertical box.
            buttonExpand.setMaximumSize(buttonCollapse.getMaximumSize());

            rightPanel.add(Box.createRigidArea(new Dimension(0, 15)));
            rightPanel.add(buttonExpand);
            rightPanel.add(Box.createRigidArea(new Dimension(0, 15)));
            rightPanel.add(buttonCollapse);
            // Width is the Collapse button plus 20 pixels of margin. The height of 0 does not
            // matter, because BorderLayout.EAST stretches the panel to the full height.
            rightPanel.setPreferredSize(new Dimension(buttonCollapse.getMaximumSize().width + 20, 0));
            rightPanel.add(Box.createRigidArea(new Dimension(0, 15)));

            panel.add(rightPanel, BorderLayout.EAST);

            frame.add(panel);

            // Must follow frame.setSize, because the status panel takes its preferred width from
            // the frame's current width; it goes into the frame's SOUTH slot.
            createStatusLabel();

            // Builds the menus, fills the recent files list and leaves project menus disabled.
            createMenuBar(frame);

            frame.addWindowListener(new WindowListener() {
                @Override
                public void windowOpened(WindowEvent we) {
                    // Puts EDProg beside this frame with the same top edge: with x = 10 and width
                    // 672, EDProg starts at 10 + 672 + 10 = 692.
                    edProg.frame.setLocation(frame.getX() + frame.getWidth() + spaceBetweenED_EDProg, frame.getY());
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    // Runs both for the title bar close button and for File > Exit, which sends
                    // this same event.
                    PreferencesIO.write();

                    // The help window exists only if Help was opened at least once.
                    if (edHelp != null)
                        edHelp.dispose();
                }

                @Override
                public void windowClosed(WindowEvent e) {
                }

                @Override
                public void windowIconified(WindowEvent e) {
                }

                @Override
                public void windowDeiconified(WindowEvent e) {
                }

                @Override
                public void windowActivated(WindowEvent e) {
                }

                @Override
                public void windowDeactivated(WindowEvent e) {
                }
            });

            frame.setVisible(true);

            // make cut, copy & paste work...
            if (SystemUtils.IS_OS_MAC) {
                InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK), "select-all");
            }

            // The code library is built after the frame is visible and is added to the tree as its
            // final step.
            CodeLib codeLib = new CodeLib(edProg, tree);
            tree.addLibCode(codeLib);
        } catch (Exception ex) {
            // Only the exception's message is shown here, whereas the menu handlers pass the
            // exception through EDTools.getError.
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK ) == KeyEvent.CTRL_DOWN_MASK) {
            e.getKeyCode();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    public Tree getTree() { return tree; }

    @SuppressWarnings("unchecked")
    void clearRecentFilesMenu() {
        int count = openRecentMenu.getItemCount() - 2;
        for (int i = 0; i < count; i++)
            openRecentMenu.remove(0);
    }

    @SuppressWarnings("unchecked")
    void addRecentFilesMenu() {
        for (int i = 0; i < Preferences.getRecentFiles().size(); i++) {
            String path = (String) Preferences.getRecentFiles().get(i);
            if (path.length() == 0) {
                break;
            }
            JMenuItem eMenuItem = new JMenuItem((String) Preferences.getRecentFiles().get(i));
            openRecentMenu.insert(eMenuItem, i);
            // Each item opens the path stored as its own text; the project menus are enabled after
            // the open attempt.
            eMenuItem.addActionListener(event -> {
                FileHandling fh = new FileHandling(this, edProg);
                if (fh.openFile(FileHandling.HandlingType.Open, ((JMenuItem) event.getSource()).getText()))
                    ;
                toggleMenu(true);
            });;
        }
    }


    /**
     * Builds the File, Edit, Run, Project, Html, Tools and Help menus. Each action creates its own
     * FileHandling or dialog, and most catch any exception and show it through EDTools.getError.
     * The project menus end up disabled.
     */
    private void createMenuBar(JFrame frame) throws Exception {
        JMenuBar menuBar = new JMenuBar();

        //Build the first menu.
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenuItem eMenuItem = new JMenuItem("New");
        eMenuItem.setMnemonic(KeyEvent.VK_N);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        eMenuItem.addActionListener(event -> {
            FileHandling fh = new FileHandling(this, edProg);
            // Only a successfully created file gets the initial code inserted into all tabs and
            // enables the menus.
            if (fh.openFile(FileHandling.HandlingType.New, null)) {
                edProg.tabs.insertAllInitCode();
                toggleMenu(true);
            }
        });
        fileMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Open");
        eMenuItem.setMnemonic(KeyEvent.VK_O);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        eMenuItem.addActionListener(event -> {
            FileHandling fh = new FileHandling(this, edProg);
            // After a successful open, the recent list is rebuilt by clearing the old items and
            // reading Preferences again.
            if (fh.openFile(FileHandling.HandlingType.Open, null)) {
                toggleMenu(true);
                clearRecentFilesMenu();
                addRecentFilesMenu();
            }
        });
        fileMenu.add(eMenuItem);

        fileMenu.addSeparator();

        //Recent files
        openRecentMenu = new JMenu("Open Recent");
        eMenuItem = new JMenuItem("Recent File List");
        // Called while the submenu is still empty, so the items take indices 0 and up before the
        // separator and Clear item are appended.
        addRecentFilesMenu();

        openRecentMenu.addSeparator();

        eMenuItem = new JMenuItem("Clear Recent File List");
        eMenuItem.addActionListener(event -> {
            // Empties the stored list first and then removes the menu items, so the menu matches
            // the preferences.
            Preferences.clearRecentFiles();
            clearRecentFilesMenu();
        });
        openRecentMenu.add(eMenuItem);

        fileMenu.add(openRecentMenu);

        fileMenu.addSeparator();

        saveMenuItem = new JMenuItem("Save");
        saveMenuItem.setMnemonic(KeyEvent.VK_S);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        // Each action builds a fresh FileHandling, so no file state is kept in this class between
        // menu uses.
        saveMenuItem.addActionListener(event -> {
            FileHandling fh = new FileHandling(this, edProg);
            fh.saveToFile(FileHandling.HandlingType.Save);
        });
        fileMenu.add(saveMenuItem);
        saveAsMenuItem = new JMenuItem("Save as");
        saveAsMenuItem.setMnemonic(KeyEvent.VK_A);
        saveAsMenuItem.addActionListener(event -> {
            FileHandling fh = new FileHandling(this, edProg);
            fh.saveToFile(FileHandling.HandlingType.SaveAs);
        });
        fileMenu.add(saveAsMenuItem);

        fileMenu.addSeparator();

        closeMenuItem = new JMenuItem("Close");
        closeMenuItem.setMnemonic(KeyEvent.VK_C);
        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.CTRL_MASK));
        // Closes the project and disables the project menus again.
        closeMenuItem.addActionListener(event -> {
            FileHandling fh = new FileHandling(this, edProg);
            fh.close();
            toggleMenu(false);
        });
        fileMenu.add(closeMenuItem);

        fileMenu.addSeparator();

        eMenuItem = new JMenuItem("Exit");
        eMenuItem.setMnemonic(KeyEvent.VK_E);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
        eMenuItem.addActionListener(event -> {
            // Sends a closing event instead of exiting directly, so the windowClosing listener
            // saves preferences and disposes help, and then EXIT_ON_CLOSE ends the process.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        fileMenu.add(eMenuItem);

        menuBar.add(fileMenu);

        // search and replace in EDProg
        editMenu = new JMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);
        eMenuItem = new JMenuItem("Find in all objects");
        eMenuItem.setMnemonic(KeyEvent.VK_R);
        eMenuItem.addActionListener(event -> {
            try {
                new FindAndReplace(edProg);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        editMenu.add(eMenuItem);
        eMenuItem = new JMenuItem("Preferences");
        eMenuItem.addActionListener(event -> {
            try {
                new ShowPreferences(frame, edProg);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        editMenu.add(eMenuItem);

        menuBar.add(editMenu);

        runMenu = new JMenu("Run");
        runMenu.setMnemonic(KeyEvent.VK_R);

        eMenuItem = new JMenuItem("Run");
        eMenuItem.setMnemonic(KeyEvent.VK_R);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        eMenuItem.addActionListener(event -> {
            try {
                run();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        runMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Run from");
        eMenuItem.setMnemonic(KeyEvent.VK_C);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        eMenuItem.addActionListener(event -> {
            try {
                runFrom();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        runMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Compile");
        eMenuItem.setMnemonic(KeyEvent.VK_C);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        eMenuItem.addActionListener(event -> {
            try {
                // Compile (F6) passes buildAll false; the Build item below passes true.
                compile(false);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        runMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Build");
        eMenuItem.setMnemonic(KeyEvent.VK_C);
        eMenuItem.addActionListener(event -> {
            try {
                compile(true);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        runMenu.add(eMenuItem);

        runMenu.addSeparator();

        eMenuItem = new JMenuItem("Run EDWeb");
        eMenuItem.setMnemonic(KeyEvent.VK_C);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        eMenuItem.addActionListener(event -> {
            try {
                // Exports the full HTML experiment first. If a local EDWeb path is set, the files
                // are copied and the browser opens the localhost URL; otherwise it opens the
                // configured server path. Both URLs end with "/webexperiments/users" plus the
                // project's HTML folder.
                new Html(tree, edProg, Html.HTMLTestOptions.Full);
                if (Preferences.getEDWebLocalPath().length() > 0) { // run from local server
                    Html.CopyFilesToHtmlExperiment();
                    new Browser("http://localhost/webexperiments/users" + ProjData.getHtmlFolder());
                } else {
                    new Browser(Preferences.getEDWebServerPath() + "/webexperiments/users" + ProjData.getHtmlFolder());
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        runMenu.add(eMenuItem);

        runMenu.addSeparator();

        eMenuItem = new JMenuItem("Test - load only");
        eMenuItem.addActionListener(event -> {
            try {
                // Compiles and runs with the LOADONLY option; run() always recompiles for this
                // option.
                run(CompileFile.TestOptions.LOADONLY);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        runMenu.add(eMenuItem);

        menuBar.add(runMenu);

        projectMenu = new JMenu("Project");
        projectMenu.setMnemonic(KeyEvent.VK_P);

        eMenuItem = new JMenuItem("Design UserData");
        eMenuItem.setMnemonic(KeyEvent.VK_D);
        eMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));

        eMenuItem.addActionListener(event -> {
            try {
                UserInfo userInfo = new UserInfo(frame);
                userInfo.showDesign();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        projectMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("View UserData");
        eMenuItem.setMnemonic(KeyEvent.VK_V);

        eMenuItem.addActionListener(event -> {
            try {
                UserData userData = new UserData(UserInfo.getUserInfo(), frame);
                userData.showDialog();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        projectMenu.add(eMenuItem);

        projectMenu.addSeparator();

        eMenuItem = new JMenuItem("Result Manager");
        eMenuItem.setMnemonic(KeyEvent.VK_V);

        eMenuItem.addActionListener(event -> {
            try {
                // Clears the debug output, compiles and runs with GETHEADERS, and refreshes the
                // debug view. It then starts EDmainClosure2 with this instance on a separate
                // thread, so the menu handler returns without waiting for it.
                edProg.clearDebug();
                run(CompileFile.TestOptions.GETHEADERS);
                edProg.refreshDebug();
                new Thread(new EDmainClosure2(this)).start();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        projectMenu.add(eMenuItem);

        projectMenu.addSeparator();

        JMenu toolsMenu = new JMenu("Tools");
        eMenuItem = new JMenuItem("Change background");
        eMenuItem.addActionListener(event -> {
            // The action is just constructing the object; the reference is not kept. The same
            // holds for the Options item and for most entries in the Tools menu.
            ChangeBackground cb = new ChangeBackground(frame, edProg);
        });
        toolsMenu.add(eMenuItem);

        projectMenu.add(toolsMenu);

        projectMenu.addSeparator();

        eMenuItem = new JMenuItem("Options");
        eMenuItem.setMnemonic(KeyEvent.VK_O);
        eMenuItem.addActionListener(event -> {
            Options um = new Options(frame);
        });
        projectMenu.add(eMenuItem);

        menuBar.add(projectMenu);

        htmlMenu = new JMenu("Html");
        htmlMenu.setMnemonic(KeyEvent.VK_H);
        eMenuItem = new JMenuItem("Export");
        eMenuItem.setMnemonic(KeyEvent.VK_E);
        eMenuItem.addActionListener(event -> {
            try {
                new Html(tree, edProg, Html.HTMLTestOptions.Full);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        htmlMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Export: Test - load only");
        eMenuItem.addActionListener(event -> {
            try {
                new Html(tree, edProg, Html.HTMLTestOptions.LoadOnly);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        htmlMenu.add(eMenuItem);
        menuBar.add(htmlMenu);

        JMenu allToolsMenu = new JMenu("Tools");
        allToolsMenu.setMnemonic(KeyEvent.VK_T);
        eMenuItem = new JMenuItem("Tree screenshot");
        eMenuItem.addActionListener(event -> {
            try {
                // Paints the centre panel (tree view and buttons, but not the menu bar or status
                // bar) into an RGB image the size of the panel. A zero-size panel makes the
                // BufferedImage constructor throw, and the handler below shows that error.
                BufferedImage bufImage = new BufferedImage(panel.getSize().width, panel.getSize().height, BufferedImage.TYPE_INT_RGB);
                panel.paint(bufImage.createGraphics());

                // The file is named after the project, as <project>_TreeView.jpg in the project's
                // initial path; ImageIO.write overwrites any file already there.
                File imageFile = new File(ProjData.getInitialPath() + File.separator + ProjData.getProjectName() + "_TreeView.jpg");
                imageFile.createNewFile();

                ImageIO.write(bufImage, "jpeg", imageFile);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Convert *.tmp to *.edr");
        eMenuItem.addActionListener(event -> {
            try {
                File file;
                file = EDTools.openFile("ED tmp result file", "tmp");
                // A null file from the open dialog skips the conversion. The Results instance is
                // built with two nulls and used only for convertTmpToEdr.
                if (file != null) {
                    Results results = new Results(null, null);
                    results.convertTmpToEdr(file.getPath());
                }

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Create file list");
        eMenuItem.addActionListener(event -> {
            try {
                CreateFileList cfl = new CreateFileList(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Convert pictures");
        eMenuItem.addActionListener(event -> {
            try {
                ConvertPictures cp = new ConvertPictures(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Rename files in folder");
        eMenuItem.addActionListener(event -> {
            try {
                RenameFileInFolder rf = new RenameFileInFolder(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Copy all needed stimuli from list");
        eMenuItem.addActionListener(event -> {
            try {
                CopyAllNeededStimFromList cas = new CopyAllNeededStimFromList(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Scale audio & make stereo");
        eMenuItem.addActionListener(event -> {
            try {
                ScaleAudio sa = new ScaleAudio(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        JMenu menuAnalyze = new JMenu("Analyze");

        eMenuItem = new JMenuItem("Self paced data");
        eMenuItem.addActionListener(event -> {
            try {
                AnalyzeSelfPaced asp = new AnalyzeSelfPaced(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        menuAnalyze.add(eMenuItem);

        eMenuItem = new JMenuItem("Select result columns by file");
        eMenuItem.addActionListener(event -> {
            try {
                SetResultColumns src = new SetResultColumns(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        menuAnalyze.add(eMenuItem);

        eMenuItem = new JMenuItem("Merge all results");
        eMenuItem.addActionListener(event -> {
            try {
                MergeResults mr = new MergeResults(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        menuAnalyze.add(eMenuItem);

        allToolsMenu.add(menuAnalyze);

        eMenuItem = new JMenuItem("IPA chart");
        eMenuItem.addActionListener(event -> {
            try {
                ShowIPA ipa = new ShowIPA(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        allToolsMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("Test");
        eMenuItem.addActionListener(event -> {
            try {
                Test t = new Test(edProg);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });

        JMenu eventBoxMenu = new JMenu("EventBox");
        eMenuItem = new JMenuItem("EventBox Test");
        eMenuItem.addActionListener(event -> {
            try {
                EventBoxGUI ebg = new EventBoxGUI(frame);
                ebg.show();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        eventBoxMenu.add(eMenuItem);
        allToolsMenu.add(eventBoxMenu);

        JMenu soundMenu = new JMenu("Sound");
        eMenuItem = new JMenuItem("Sound configuration");
        eMenuItem.addActionListener(event -> {
            try {
                ConfigSounds cs = new ConfigSounds(frame);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        soundMenu.add(eMenuItem);
        allToolsMenu.add(soundMenu);

        menuBar.add(allToolsMenu);

        // Help
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        eMenuItem = new JMenuItem("Help");
        eMenuItem.setMnemonic(KeyEvent.VK_F1);
        eMenuItem.addActionListener(event -> {
            try {
                // The help window is created the first time and reused afterwards; windowClosing
                // disposes it.
                if (edHelp == null) {
                    edHelp = new EDHelp();
                }
                edHelp.show();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        helpMenu.add(eMenuItem);

        eMenuItem = new JMenuItem("About");
        eMenuItem.setMnemonic(KeyEvent.VK_F1);
        eMenuItem.addActionListener(event -> {
            try {
                About about = new About(frame);
                about.showDialog();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        });
        helpMenu.add(eMenuItem);

        menuBar.add(helpMenu);

        // Until a file is created or opened, only File (without Save, Save as and Close), Tools
        // and Help can be used.
        toggleMenu(false);

        //Finally, add the menu bar to the frame.
        frame.setJMenuBar(menuBar);
    }

    /**
     * Switches the Edit, Run, Project and Html menus and the Save, Save as and Close items
     * together; the other File items, Tools and Help are never changed here.
     */
    void toggleMenu(boolean value) {
        editMenu.setEnabled(value);
        runMenu.setEnabled(value);
        projectMenu.setEnabled(value);
        htmlMenu.setEnabled(value);
        saveMenuItem.setEnabled(value);
        saveAsMenuItem.setEnabled(value);
        closeMenuItem.setEnabled(value);
    }

    @SuppressWarnings("unchecked")
    public void compile(boolean buildAll) throws Exception {
        // Clears the debug output and compiles with NONE test options. The first argument is true
        // here, while run() passes false.
        edProg.clearDebug();
        compileRun.compile(true, CompileFile.TestOptions.NONE, buildAll);
    }

    @SuppressWarnings("unchecked")
    public void runFrom() throws Exception {
        // find top node of selected node
        String nodeSel = "";
        if (tree.getSelectedNode() == null)
            nodeSel = "";
        else {
            DefaultMutableTreeNode treeNode = tree.getSelectedNode();
            while (true) {
                if (treeNode.getParent() == tree.getRoot())
                    break;
                treeNode = (DefaultMutableTreeNode) treeNode.getParent();
            }
            NodeRec nodeRec = (NodeRec) treeNode.getUserObject();
            // The expression is "new " plus a type prefix and the node name. A top-level list
            // named Main gives "new List_Main", and HTML nodes use the Page_ prefix like pages.
            // Any other node type leaves "".
            switch (nodeRec.type) {
                case LIST:
                    nodeSel = "new List_" + nodeRec.name;
                    break;
                case PAGE:
                    nodeSel = "new Page_" + nodeRec.name;
                    break;
                case CODE:
                    nodeSel = "new Code_" + nodeRec.name;
                    break;
                case HTML:
                    nodeSel = "new Page_" + nodeRec.name;
                    break;
            }
        }
        edProg.clearDebug();
        // Compiles starting from the chosen node and then runs. Unlike run(), this always
        // recompiles and never auto-saves.
        compileRun.compile(nodeSel, CompileFile.TestOptions.NONE, false);
        compileRun.run(CompileFile.TestOptions.NONE);
    }

    public void run() throws Exception {
        run(CompileFile.TestOptions.NONE);
    }

    public void run(CompileFile.TestOptions testOptions) throws Exception {
        edProg.clearDebug();
        // LOADONLY and GETHEADERS always recompile with their option. For any other option,
        // compilation happens only when the AlwaysCompile preference is set or the last
        // compilation result is false, so an earlier successful compile is reused.
        if (testOptions == CompileFile.TestOptions.LOADONLY || testOptions == CompileFile.TestOptions.GETHEADERS) {
            compileRun.compile(false, testOptions, false);
        } else {
            if (Preferences.getAlwaysCompile() || !compileRun.compilationResult) // compile unless already compiled
                compileRun.compile(false, CompileFile.TestOptions.NONE, false);
        }

        // The run always uses the caller's test options, even when the compile step was skipped.
        compileRun.run(testOptions);

        // With AutoSave on, the project is saved after every run, including LOADONLY and
        // GETHEADERS runs.
        if (Preferences.getAutoSave()) {
            new FileHandling(this,edProg).saveToFile(FileHandling.HandlingType.Save);
        }
    }

    void createStatusLabel() {
        JPanel statusPanel = new JPanel();
        // The 16-pixel height fixes the bar's height; the width follows the frame width at
        // creation time.
        statusPanel.setPreferredSize(new Dimension(this.frame.getWidth(), 16));
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        this.statusLabel = new JLabel("Project: ");
        this.statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        statusPanel.add(this.statusLabel);
        this.frame.add(statusPanel, BorderLayout.SOUTH);
    }

    void setStatusLabel(String label) {
        // Keeps the "Project: " prefix that the label was created with.
        statusLabel.setText("Project: " + label);
    }

    public static void main(String[] args) {
        /* This is how you always add a Swing GUI to an event Dispatch thread */
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The new instance is not stored; it stays reachable through the listeners
                // attached to its windows.
                new EDmain();
            }
        });
    }
}
