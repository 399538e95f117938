/*
 * Implements the engine's graphics backend on a GLFW window, an OpenGL context, NanoVG vector
 * drawing and an OpenAL audio context. The caller first runs init to create the hidden window and
 * its input callbacks, then renderLoop on the thread that should own the GL context. renderLoop
 * creates the GL, NanoVG and audio contexts, redraws the current Flow page's invalidated controls,
 * and swaps buffers under a lock it shares with swapBuffers and cleanup. The drawing and text
 * helpers emit NanoVG paths, so they must run inside a begin/end frame pair. Text lives as named
 * native UTF-8 blocks in the nested Resources class and is wrapped in batches of three rows
 * through the static rows and lineh buffers.
 */
package cyvavo.engine.graphics.openglnanovg;

import cyvavo.engine.Debug;
import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Flow;
import cyvavo.engine.Timing;
import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.controls.VUControl;
import cyvavo.engine.controls.VideoControl;
import cyvavo.engine.controls.eyeTracking.TobiiCalibrateControl;
import cyvavo.engine.controls.eyeTracking.TobiiFixationControl;
import cyvavo.engine.controls.eyeTracking.TobiiTrackStatusControl;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.FontRec;
import cyvavo.engine.graphics.Graphics;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.graphics.vsynclistener.VSyncListenerInitiator;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import eyetracking.tobii.Tobii;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWFramebufferSizeCallback;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.nanovg.NVGColor;
import org.lwjgl.nanovg.NVGLUFramebuffer;
import org.lwjgl.nanovg.NVGPaint;
import org.lwjgl.nanovg.NVGTextRow;
import org.lwjgl.nanovg.NanoVG;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Callback;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.Platform;

import static org.lwjgl.glfw.Callbacks.glfwFreeCallbacks;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.nanovg.NanoVG.*;
import static org.lwjgl.nanovg.NanoVGGL3.*;
import static org.lwjgl.openal.ALC10.*;
import static org.lwjgl.opengl.GL11C.*;
import static org.lwjgl.opengl.GL30.glBlitFramebuffer;
import static org.lwjgl.stb.STBImage.stbi_image_free;
import static org.lwjgl.stb.STBImage.stbi_load_from_memory;
import static org.lwjgl.system.MemoryStack.stackPush;
import static org.lwjgl.system.MemoryUtil.NULL;

public class GraphicsNanoVG implements IGraphics {
    /**
     * Each GLFW callback object is kept in a field so it stays reachable; glfwFreeCallbacks in
     * cleanup releases the ones attached to the window.
     */
    GLFWErrorCallback errorCallback;
    GLFWKeyCallback keyCallback;
    GLFWMouseButtonCallback mouseButtonCallback;
    GLFWCursorPosCallback cursorPosCallback;
    GLFWFramebufferSizeCallback fsCallback;
    Callback debugProc;

    /**
     * NanoVG context handle. It is NULL (0) until renderLoop calls nvgCreate, so every drawing,
     * font and image method needs renderLoop to have started first.
     */
    long vg;
    /**
     * Static so the static statCheckForExit can query it without an instance; it holds the handle
     * of the window most recently created by init.
     */
    static long window;
    /**
     * Logical size: framebuffer pixels divided by the content scale. renderLoop recomputes it on
     * every iteration and publishes it to BaseControl and Graphics.
     */
    int width = 0;
    int height = 0;
    /**
     * Windowed-mode fractions of the monitor, used when neither dimension is configured; on a
     * 1920x1080 monitor they give a 768x810 window.
     */
    double widthDefault = 0.4;
    double heightDefault = 0.75;


    /**
     * Guards finished together with buffer swapping, so a swap never starts after cleanup has
     * marked the instance finished and gone on to destroy the window.
     */
    Object lock = new Object();
    boolean vsync=true;
    /**
     * Framebuffer size in pixels, first read in init and then updated by the framebuffer-size
     * callback. On macOS the callback multiplies it by the content scale.
     */
    int framebufferWidth, framebufferHeight;
    /**
     * Window content scale from GLFW. Outside macOS, cursor positions are divided by it so that
     * input matches the logical width and height.
     */
    float contentScaleX, contentScaleY;
    boolean useFullScreen = false;
    ExperimentBuild experimentBuild;
    Flow flow;
    boolean finished = false;
    Resources resources = new Resources();
    /**
     * Placeholder until init replaces it with the primary monitor's refresh rate, which is also
     * passed to glfwSetWindowMonitor in full-screen mode.
     */
    int refreshRate = 60;
    /**
     * Configured screen size. Values below 1 are treated as fractions of the monitor, and 0 means
     * derive the size, so the fields are rewritten during init.
     */
    double userWidth, userHeight;
    VSyncListenerInitiator vSyncListenerInitiator;
    /**
     * Set when the current iteration produced something to show. The swap block at the end of each
     * renderLoop iteration consumes it and clears it.
     */
    boolean swap;
    /**
     * Created lazily the first time a video starts playing in renderLoop, and holds each video
     * started there.
     */
    ArrayList<VideoControl> videoControls;
    long deviceAL, contextAL;
    /**
     * While true, renderLoop leaves the page invalidated, so the page is redrawn and swapped on
     * every iteration, as video and eye-tracking displays need.
     */
    boolean continuousRenderingBusy;
    /**
     * Static flag raised when the window size changes after the first frame. The next drawn frame
     * re-initialises every invalidated control and runs the page's after-init step again.
     */
    static boolean repaint = false;
    /**
     * One-shot request, consumed by the next swap in renderLoop.
     */
    public boolean screenShot = false;
    /**
     * Static off-screen NanoVG framebuffer. fboCreate replaces it and fboDelete releases it and
     * sets it back to null.
     */
    private static NVGLUFramebuffer fb;
    /**
     * Image paint filled in by imageToFBO and reused by fillPaint, so fillPaint paints whatever
     * imageToFBO set up last.
     */
    NVGPaint img = NVGPaint.create();

    /**
     * Only stores its collaborators and does no GLFW or GL work. init and then renderLoop must
     * follow before anything is drawn.
     */
    public GraphicsNanoVG(ExperimentBuild experimentBuild, Flow flow){
        this.experimentBuild = experimentBuild;
        this.flow = flow;
    }

    /**
     * Setting this to true makes renderLoop leave its loop at the next check and skips any swap
     * that has not yet entered the locked block.
     */
    @Override
    public void setFinished(boolean value){
        finished = value;
    }
    /**
     * Shuts down in dependency order: stop rendering, let the experiment clean up, release the
     * framebuffer and NanoVG while the context still exists, then the window, GLFW and finally
     * OpenAL.
     */
    @Override
    public void cleanup() throws Exception {
        // Stop rendering before releasing resources
        synchronized (lock) {
            // Taking the lock means a swap already in progress finishes first, and any later swap
            // sees finished and skips glfwSwapBuffers on the window destroyed below.
            finished = true;
        }

        experimentBuild.cleanup();
        // The off-screen framebuffer is deleted before nvgDelete because nvgluDeleteFramebuffer
        // still needs the NanoVG context.
        if (fb != null) fboDelete();

        // Releases the native memory behind every text block.
        Resources.free(vg);

        // If renderLoop never ran, vg is still NULL and the NanoVG delete is skipped.
        if (vg != NULL)
            nvgDelete(vg);

        GL.setCapabilities(null);

        // Release window callbacks and window
        glfwFreeCallbacks(window);
        glfwDestroyWindow(window);

        //Terminate GLFW and release the GLFW error callback
        glfwTerminate();
        // glfwSetErrorCallback returns the previously installed callback (the print callback from
        // init), which is then freed. requireNonNull throws if no callback had been set.
        Objects.requireNonNull(glfwSetErrorCallback(null)).free();

        // The OpenAL context is destroyed before its device is closed, the reverse of the order
        // used in initializeAL.
        alcDestroyContext(contextAL);
        alcCloseDevice(deviceAL);
    }
    public void waitForEvents(){
        glfwWaitEvents();
    }

    /**
     * Blocks until either finished is set or the window is asked to close. glfwWaitEvents sleeps
     * between events, so a change to finished is only noticed after some event arrives.
     */
    @Override
    public void checkForEnd() {
            while(!finished && !glfwWindowShouldClose(window)){
                glfwWaitEvents();
            }
            return;
    }

    /**
     * Polls first so that pending key events, such as the close shortcut, are processed before the
     * close flag is read.
     */
    public static boolean statCheckForExit(){
        glfwPollEvents();
        return glfwWindowShouldClose(window);
    }

    /**
     * Does not poll; it relies on renderLoop or another caller having processed events recently.
     */
    @Override
    public boolean checkForExit() {
        return glfwWindowShouldClose(window);
    }

    @Override
    public int getWidth(){
        return width;
    }
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Hidden keeps the pointer free but invisible over the window. Disabled hides it and locks it
     * to the window. Normal restores it.
     */
    @Override
    public void hideCursor(){
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_HIDDEN);
    }
    @Override
    public void disableCursor(){
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_DISABLED);
    }
    @Override
    public void showCursor(){
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_NORMAL);
    }
    /**
     * Reads the cursor in window coordinates and truncates it to whole units. Unlike the mouse
     * callbacks, it does not divide by the content scale.
     */
    @Override
    public Point getCursorPosition(){
        DoubleBuffer xBuffer = BufferUtils.createDoubleBuffer(1);
        final DoubleBuffer yBuffer = BufferUtils.createDoubleBuffer(1);
        glfwGetCursorPos(window,xBuffer, yBuffer);
        return new Point((int)(xBuffer.get(0)),(int)(yBuffer.get(0)));
    }
    @Override
    public int getRefreshRate(){
        return refreshRate;
    }

    /**
     * Reads the configured size and full-screen flag, creates the window, registers input and
     * resize callbacks, and publishes the logical size. No GL context is made current here;
     * renderLoop does that.
     */
    @Override
    public void init(boolean debugGraphic) throws Exception{
        useFullScreen = Graphics.getFullScreen();
        userWidth = Graphics.getScreenWidth();
        userHeight = Graphics.getScreenHeight();

        // The print callback is kept so cleanup can free it after unregistering it.
        glfwSetErrorCallback(errorCallback = GLFWErrorCallback.createPrint(System.err));

        // Initialize GLFW. Most GLFW functions will not work before doing this.
        if ( !glfwInit() )
            throw new IllegalStateException("Unable to initialize GLFW");
        // On macOS only a forward-compatible 3.3 core profile is requested. The Retina framebuffer
        // is turned off, so the framebuffer is created at window size.
        if(Platform.get() == Platform.MACOSX){
            glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
            glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
            glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
            glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
            glfwWindowHint(GLFW_COCOA_RETINA_FRAMEBUFFER, GLFW_FALSE);
        }
        else if(Platform.get() == Platform.LINUX){
            glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
            glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
            // compatibility profile: VideoControl draws with fixed-function calls
            glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_COMPAT_PROFILE);
        }

        // The window stays hidden until renderLoop has finished setting up GL, NanoVG, audio and
        // fonts.
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);

        final String header = "ED - Experiment Designer";

        long monitor = glfwGetPrimaryMonitor();
        final GLFWVidMode vidMode = glfwGetVideoMode(monitor);
        this.refreshRate = vidMode.refreshRate();

        // Monitor height divided by width, used below to derive a missing window dimension; for
        // 1920x1080 it is 0.5625.
        double aspectRatio = (double)vidMode.height()/(double)vidMode.width();

        // A value below 1 becomes a fraction of the monitor: 0.5 on a 1920-wide monitor gives 960.
        // Zero stays zero and is handled by the branches below.
        if(userWidth < 1){
            userWidth *= vidMode.width();
        }
        if(userHeight < 1){
            userHeight *= vidMode.height();
        }

        // In full screen a zero dimension takes the monitor's size; any other value is truncated
        // to an int.
        if(useFullScreen) {
            if(userWidth == 0){
                width = vidMode.width();
            }
            else{
                width = (int)userWidth;
            }
            if(userHeight == 0){
                height = vidMode.height();
            }
            else
                height = (int)userHeight;

            // The window is created on the monitor, and glfwSetWindowMonitor then reapplies the
            // size together with the monitor's refresh rate.
            window = glfwCreateWindow(width, height, header, monitor, NULL);
            glfwSetWindowMonitor(window, monitor, 0, 0, width, height, this.refreshRate);
        }
        else{
            // Windowed cases. If both sizes are 0, the default fractions are used. If one is 0, it
            // is derived from the other through the monitor's aspect ratio: a height of 540 with
            // ratio 0.5625 gives a width of 960.
            if(userWidth == 0 && userHeight == 0){
                userWidth = vidMode.width()*widthDefault;
                userHeight = vidMode.height()*heightDefault;
                window = glfwCreateWindow((int) userWidth, (int)userHeight, header, NULL, NULL);
            }
            else if(userWidth == 0){
                userWidth = userHeight / aspectRatio;
                window = glfwCreateWindow((int) userWidth, (int)userHeight, header, NULL, NULL);
            }
            else if(userHeight == 0)
            {
                userHeight = userWidth*aspectRatio;
                window = glfwCreateWindow((int) userWidth, (int)userHeight, header, NULL, NULL);
            }
            else
            {
                window = glfwCreateWindow((int) userWidth, (int)userHeight, header, NULL, NULL);
            }

            // Windowed mode always places the window at 50,50 on the desktop.
            glfwSetWindowPos(window, 50,50);
        }

        // Setup a key callback. It will be called every time a key is pressed,
        // repeated or released.
        glfwSetKeyCallback(window, keyCallback = new GLFWKeyCallback() {
            @Override
            public void invoke(long window, int key, int scancode, int action, int mods) {
                // Close Experiment on Linux
                if (Platform.get() == Platform.LINUX)
                {
                    // On Linux the physical key states are checked, so any left or right
                    // combination of Shift, Alt and Control closes the window and also marks the
                    // experiment finished.
                    if ((glfwGetKey(window, GLFW_KEY_LEFT_SHIFT) == GLFW_PRESS ||
                            glfwGetKey
                                    (
                                            window,
                                            GLFW_KEY_RIGHT_SHIFT
                                    ) == GLFW_PRESS
                    )
                            &&
                            (glfwGetKey(window, GLFW_KEY_LEFT_ALT) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_ALT) == GLFW_PRESS)
                            &&
                            (glfwGetKey(window, GLFW_KEY_LEFT_CONTROL) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_CONTROL) == GLFW_PRESS))
                    {
                        glfwSetWindowShouldClose(window, true);
                        Events.experimentFinished = true;
                    }
                }
                // Close with ctrl-alt-shift
                if(mods == GLFW_MOD_SHIFT + GLFW_MOD_CONTROL + GLFW_MOD_ALT){
                    // The modifier flags are separate bits, so their sum matches only when exactly
                    // Shift, Control and Alt are held and no other modifier bit is set.
                    glfwSetWindowShouldClose(window, true);
                }
                // Every key event is queued for the engine, including the one that triggered
                // closing.
                Events.appendKey(key, scancode, action, mods);
            }
        });

        glfwSetMouseButtonCallback(window, mouseButtonCallback = new GLFWMouseButtonCallback() {
            @Override
            public void invoke(long window, int button, int action, int mods) {
                // Outside macOS the pixel position is divided by the content scale to give logical
                // coordinates; at scale 1.5, a cursor at 1500 becomes 1000. On macOS the position
                // is passed unchanged.
                DoubleBuffer xBuffer = BufferUtils.createDoubleBuffer(1);
                final DoubleBuffer yBuffer = BufferUtils.createDoubleBuffer(1);
                glfwGetCursorPos(window,xBuffer, yBuffer);
                if(Platform.get() != Platform.MACOSX) {
                    Events.appendMouseButton(xBuffer.get(0) / contentScaleX, yBuffer.get(0) / contentScaleY, button, action, mods);
                }
                else{
                    Events.appendMouseButton(xBuffer.get(0), yBuffer.get(0), button, action, mods);
                }
            }
        });

        glfwSetCursorPosCallback(window, cursorPosCallback = new GLFWCursorPosCallback() {
            @Override
            public void invoke(long window, double xpos, double ypos) {
                boolean isClick = false;
                // The move is tagged as a click while the left button is held, which lets drags be
                // told apart from plain moves.
                if(glfwGetMouseButton(window, GLFW_MOUSE_BUTTON_LEFT) == GLFW_PRESS){
                    isClick = true;
                }
                if(Platform.get() != Platform.MACOSX) {
                    Events.appendMouseMove(xpos / contentScaleX, ypos / contentScaleY, isClick);
                }
                else{
                    Events.appendMouseMove(xpos, ypos, isClick);
                }
            }
        });

        // On macOS the reported size is multiplied by the content scale. The compound assignment
        // truncates the float result to int, so 800 at scale 2.0 becomes 1600.
        glfwSetFramebufferSizeCallback(window, (window, w, h) -> {
            framebufferWidth = w;
            framebufferHeight = h;
            if(Platform.get() == Platform.MACOSX){
                framebufferWidth *= contentScaleX;
                framebufferHeight *= contentScaleY;
            }
        });
        // Only the fields are updated here; renderLoop picks up the new scale when it recomputes
        // width and height on its next iteration.
        glfwSetWindowContentScaleCallback(window, (window, xscale, yscale) -> {
            contentScaleX = xscale;
            contentScaleY = yscale;
        });

        // Get the thread stack and push a new frame
        try ( MemoryStack stack = stackPush() ) {
            IntBuffer pWidth = stack.mallocInt(1); // int*
            IntBuffer pHeight = stack.mallocInt(1); // int*
            FloatBuffer contentscaleX = stack.mallocFloat(1);
            FloatBuffer contentscaleY = stack.mallocFloat(1);

            // The initial framebuffer size and content scale are read once here; the callbacks
            // above keep them current afterwards.
            glfwGetFramebufferSize(window, pWidth, pHeight);
            framebufferWidth = pWidth.get(0);
            framebufferHeight = pHeight.get(0);

            glfwGetWindowContentScale(window, contentscaleX, contentscaleY);
            contentScaleX = contentscaleX.get(0);
            contentScaleY = contentscaleY.get(0);

            // setIcon allocates from this same stack frame, so the icon data must fit into the
            // MemoryStack space that remains.
            setIcon(stack);

        }
        // Logical size is pixels divided by scale; a 2880x1620 framebuffer at scale 1.5 gives
        // 1920x1080.
        width = (int)(framebufferWidth/contentScaleX);
        height = (int)(framebufferHeight/contentScaleY);

        Graphics.setScreenWidth(width);
        Graphics.setScreenHeight(height);
    }

    /**
     * Reads the PNG from the classpath, decodes it to RGBA with stb_image, hands it to GLFW as the
     * window icon and frees the decoded pixels.
     */
    void setIcon(MemoryStack stack) throws Exception {
        IntBuffer pWidth = stack.mallocInt(1); // int*
        IntBuffer pHeight = stack.mallocInt(1); // int*
        IntBuffer comp = stack.mallocInt(1); // int*
        GLFWImage.Buffer glfwImages = GLFWImage.mallocStack(1, stack);

        try {
            // A missing resource yields a null stream, so the read below fails and the catch turns
            // that into the Graphics.setIcon exception.
            InputStream in = this.getClass().getClassLoader().getResourceAsStream("cyvavo/icons/EDOrigBold.png");

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = in.read(data, 0, data.length)) != -1)
                buffer.write(data, 0, nRead);

            byte[] icon = buffer.toByteArray();
            // The encoded bytes are copied into stack memory and rewound, because stb_image reads
            // from a direct buffer starting at its position.
            ByteBuffer iconBuf = stack.malloc(icon.length);
            iconBuf.put(icon);
            iconBuf.position(0);

            // Four components are requested, so the pixels are always RGBA as a GLFW icon needs,
            // whatever the PNG's own channel count.
            ByteBuffer imgBuffer = stbi_load_from_memory(iconBuf, pWidth, pHeight,comp, 4);

            // Check for null pointer
            if (imgBuffer != null) {
                glfwImages.position(0);
                glfwImages.width(pWidth.get(0));
                glfwImages.height(pHeight.get(0));
                imgBuffer.position(0);
                glfwImages.pixels(imgBuffer);
                glfwImages.position(0);

                glfwSetWindowIcon(window, glfwImages);
            } else {
                throw new NullPointerException("Failed to load window icon");
            }

            stbi_image_free(imgBuffer);

        }
        catch (Exception ex) {
            // Only the message is carried over; the original exception's stack trace is not
            // attached.
            throw new Exception("Graphics.setIcon:\n" + ex.getMessage());
        }
    }
    @Override
    public VSyncListenerInitiator getVSyncListenerInitiator(){
        return vSyncListenerInitiator;
    }

    /**
     * Opens the default audio device, creates a context, makes it current, and loads the OpenAL
     * capabilities from that device. renderLoop calls it once, and cleanup releases the context
     * and device.
     */
    void initializeAL()
    {
        deviceAL = alcOpenDevice((ByteBuffer)null);
        ALCCapabilities deviceCaps = ALC.createCapabilities(deviceAL);

        contextAL = alcCreateContext(deviceAL, (IntBuffer)null);
        alcMakeContextCurrent(contextAL);
        AL.createCapabilities(deviceCaps);

    }

    @Override
    public void setContinuousRenderingBusy(boolean value){
        continuousRenderingBusy = value;
    }

    @Override
    public boolean getRepaint(){
        return repaint;
    }

    /**
     * Runs on the calling thread for the program's lifetime. It makes the GL context current
     * there, so all GL and NanoVG calls must come from this thread. Each iteration updates the
     * size, redraws the page if needed, swaps if anything requested it, and polls events.
     */
    @Override
    public void renderLoop() throws Exception{
        try {
            // A fresh initiator is created on every run; its listeners are run after each buffer
            // swap.
            vSyncListenerInitiator = new VSyncListenerInitiator();

            glfwMakeContextCurrent(window);

            // Set the swap interval from the v-sync setting
            switch (Graphics.getVertSync())
            {
                case OFF:
                    glfwSwapInterval(GLFW_FALSE);
                    break;
                case WAIT_1:
                    glfwSwapInterval(GLFW_TRUE);
                    break;
                case WAIT_2:
                    glfwSwapInterval(2);
                    break;
            }

            // GL.createCapabilities has to follow glfwMakeContextCurrent, and nvgCreate needs the
            // GL functions it loads.
            GL.createCapabilities();

            vg = nvgCreate(NVG_ANTIALIAS);
            if (vg == NULL)
                throw new RuntimeException("Could not init nanovg.");

            initializeAL();

            // Fonts are loaded only now, because nvgCreateFontMem needs the NanoVG context created
            // above.
            experimentBuild.preloadFonts();

            // Restarts GLFW's timer at zero just before the window appears.
            glfwSetTime(0);

            glfwShowWindow(window);
            swap = false;

            // A previous size of 0 means no size has been applied yet, so the first pass sets up
            // the viewport without raising repaint.
            int prevWidth = 0;
            int prevHeight = 0;
            continuousRenderingBusy = false;

            while(!finished){
                // Recomputed on every iteration because the framebuffer and scale callbacks may
                // have changed the underlying values during the last event poll.
                width = (int)(framebufferWidth/contentScaleX);
                height = (int)(framebufferHeight/contentScaleY);

                if(prevWidth != width || prevHeight != height){
                    // Only a later size change raises repaint, so the first frame is drawn through
                    // the normal invalidate path.
                    if(prevWidth != 0){
                        repaint = true;
                    }
                    prevWidth = width;
                    prevHeight = height;
                    BaseControl.setWindowSize(width, height);
                    Graphics.setScreenWidth(width);
                    Graphics.setScreenHeight(height);
                    // The viewport is set in framebuffer pixels outside macOS and in logical units
                    // on macOS.
                    if(Platform.get()!=Platform.MACOSX)
                        glViewport(0, 0, framebufferWidth, framebufferHeight);
                    else
                        glViewport(0, 0, width, height);
                }

                try {

                    Flow.Status status = flow.checkStatus();

                    // A frame is drawn only while the flow is running and the page is past INIT
                    // and not ENDED, and only if the page is invalidated or a repaint is pending.
                    // Otherwise the iteration goes straight to the swap check and polling.
                    if (status == Flow.Status.RUNNING && flow.getCurPageStatus() != Page.Status.INIT && flow.getCurPageStatus() != Page.Status.ENDED && (flow.getCurPage().getInvalidate() || repaint)) {
                        // The device pixel ratio is the larger of the two scale factors, so NanoVG
                        // renders at full resolution while drawing in logical units.
                        nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));

                        Debug.writeLineInternal("flow_invalidate" + "\t" + Timing.getTimeStampAsString());

                        // An opaque page is cleared to its background colour. A transparent page
                        // copies the front buffer into the back buffer, so the previous frame
                        // stays under the new drawing.
                        if (!flow.getCurPage().getTransparent()) {
                            ColorB color = new ColorB(flow.getCurPage().backColor);
                            glClearColor(color.getR(), color.getG(), color.getB(), color.getA());
                            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
                        } else {
                            copyBuffer();
                        }

                        boolean audioInvalidate = false;

                        // Only invalidated controls are drawn. Controls with delayed building are
                        // skipped but still request a swap.
                        for (BaseControl control : flow.getControls()) {
                            if (control.invalidate && !control.getDelayControlBuild()) {
                                switch (control.controlType) {
                                    // An idle video is started, registered, rendered and switches
                                    // on continuous rendering. A playing video renders its next
                                    // frame. A stopped video is no longer invalidated and switches
                                    // continuous rendering off.
                                    case VIDEO:
                                        if (((VideoControl) control).getStatus() == VideoControl.Status.IDLE) {
                                            ((VideoControl) control).play();
                                            if (videoControls == null) videoControls = new ArrayList<>();
                                            videoControls.add(((VideoControl) control));
                                            ((VideoControl) control).render();
                                            continuousRenderingBusy = true;
                                        } else if (((VideoControl) control).getStatus() != VideoControl.Status.STOPPED) {
                                            ((VideoControl) control).render();
                                        } else {
                                            ((VideoControl) control).invalidate = false;
                                            continuousRenderingBusy = false;
                                        }
                                        break;

                                    // An idle meter is started only once. On repaint it is
                                    // re-initialised before its graphic is drawn, and drawing it
                                    // always requests a swap.
                                    case VU_METER:
                                        if (((VUControl) control).getStatus() == VUControl.Status.IDLE) {
                                            ((VUControl) control).start();
                                        }
                                        if(repaint){
                                            control.init(true);
                                        }
                                        control.getGraphicUpdatedControl();
                                        swap = true;
                                        break;

                                    // Without an enabled tracker the page ends at once. Otherwise
                                    // an idle control is started and rendered with continuous
                                    // rendering on, and it keeps rendering until its status is
                                    // STOPPED.
                                    case EYETRACKER_TOBII_TRACKSTATUS:
                                        if(!Tobii.getEnabled()){
                                            flow.getCurPage().setEndStatus();
                                        }
                                        else {
                                            if (((TobiiTrackStatusControl) control).getStatus() == TobiiTrackStatusControl.Status.IDLE) {
                                                ((TobiiTrackStatusControl) control).start();
                                                ((TobiiTrackStatusControl) control).render();
                                                continuousRenderingBusy = true;
                                            } else if (((TobiiTrackStatusControl) control).getStatus() != TobiiTrackStatusControl.Status.STOPPED)
                                                ((TobiiTrackStatusControl) control).render();
                                        }
                                        break;

                                    // Without an enabled tracker the page ends. Otherwise an idle
                                    // control is started and the page is ended in the same pass,
                                    // so nothing is drawn for it here.
                                    case EYETRACKER_TOBII_CALIBRATE:
                                        if(!Tobii.getEnabled()) {
                                            flow.getCurPage().setEndStatus();
                                        }
                                        else {
                                            if (((TobiiCalibrateControl) control).getStatus() == TobiiCalibrateControl.Status.IDLE) {
                                                ((TobiiCalibrateControl) control).start();
                                                flow.getCurPage().setEndStatus();
                                            }
                                        }
                                        break;

                                    // Behaves like the track-status case, except that the page
                                    // ends once the fixation control reports STOPPED.
                                    case EYETRACKER_TOBII_FIXATION:
	                                    if(!Tobii.getEnabled()) {
		                                    flow.getCurPage().setEndStatus();
	                                    }
	                                    else {
                                            if (((TobiiFixationControl) control).getStatus() == TobiiFixationControl.Status.IDLE) {
                                                ((TobiiFixationControl) control).start();
                                                ((TobiiFixationControl) control).render();
                                                continuousRenderingBusy = true;
                                            } else if (((TobiiFixationControl) control).getStatus() != TobiiFixationControl.Status.STOPPED)
                                                ((TobiiFixationControl) control).render();
                                            else {
                                                flow.getCurPage().setEndStatus();
                                            }
	                                    }
                                        break;

                                    // Ordinary controls are re-initialised on repaint, drawn
                                    // through getGraphicUpdatedControl, and always request a swap.
                                    default:
                                        if(repaint){
                                            control.init(true);
                                        }
                                        control.getGraphicUpdatedControl();
                                        swap = true;
                                }
                            }
                            else if(control.invalidate && control.getDelayControlBuild()){
                                swap = true;
                            }
                        }

                        // Run the page's after-init step once controls have been built, or again on repaint
                        if ((swap && !flow.getCurPage().getAfterInitDone()) || repaint) {
                            flow.getCurPage().afterInitFunc();
                            flow.getCurPage().setAfterInitDone(true);
                        }
                        // Because && binds tighter than ||, this reads (!swap && !audioInvalidate)
                        // || continuousRenderingBusy. With audioInvalidate false, swap is always
                        // true after this line.
                        if (!swap && !audioInvalidate || continuousRenderingBusy) {
                            swap = true;
                        }
                        // Continuous rendering keeps the page invalidated, so the next iteration
                        // draws again; this is what keeps video and eye-tracking frames coming.
                        if (!continuousRenderingBusy) {
                            flow.getCurPage().setInvalidate(false);
                        }
                        nvgEndFrame(vg);
                        // The repaint request is cleared after one full redraw.
                        repaint = false;
                    }
                }
                catch(Exception ex){
                    throw new Exception(ex.getMessage());
                }

                // Pending vsync listeners force a swap even when nothing was drawn, so they still
                // run right after a buffer swap.
                if(vSyncListenerInitiator.count()>0 && !swap){
                    swap = true;
                }

                if(swap) {
                    synchronized (lock) {
                        if(!finished) {
                            // The one-shot screenshot is saved before glfwSwapBuffers, using the
                            // logical width and height, to stimuli/screenShot.png.
                            if(screenShot){
                                screenShot = false;
                                Screenshot.saveScreenShotGL(getWidth(),getHeight(),false, "stimuli/screenShot.png");
                            }
                            Debug.writeLineInternal("swap_before_SYNC" + "\t" + Timing.getTimeStampAsString());
                            glfwSwapBuffers(window);
                            // glFinish blocks until all submitted GL work has completed, so the
                            // after-swap timestamp and the listeners follow the swap rather than
                            // just its submission.
                            glFinish();
                            vSyncListenerInitiator.executeAll();
                            Debug.writeLineInternal("swap_after_SYNC" + "\t" + Timing.getTimeStampAsString());
                        }
                    }
                    swap = false;
                }
                // Input, resize and scale callbacks run here, on the render thread, once per
                // iteration.
                glfwPollEvents();
            }
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Only sets the flag. The image is written at the next swap in renderLoop, which happens only
     * after something requests a swap.
     */
    @Override
    public void setScreenShot() {
        screenShot = true;
    }

    /**
     * Clears colour, depth and stencil to the current page's background colour.
     */
    @Override
    public void clearFrame() throws Exception{
        ColorB color = new ColorB(flow.getCurPage().backColor);
        glClearColor(color.getR(), color.getG(), color.getB(), color.getA());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
    }

    @Override
    public void clearFrame(Color color){
        ColorB colorB = new ColorB(color.getRed(),color.getGreen(),color.getBlue(),color.getAlpha());
        glClearColor(colorB.getR(), colorB.getG(), colorB.getB(), colorB.getA());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
    }

    /**
     * Replaces any existing off-screen framebuffer, sized in pixels outside macOS and in logical
     * units on macOS, and throws if NanoVG cannot create it.
     */
    @Override
    public void fboCreate(){
        if(fb != null) nvgluDeleteFramebuffer(vg,fb);
        if(Platform.get() != Platform.MACOSX) {
            fb = nvgluCreateFramebuffer(vg, framebufferWidth, framebufferHeight, 0);
        }
        else{
            fb = nvgluCreateFramebuffer(vg, width, height, 0);
        }
        if(fb == null){
            throw new RuntimeException("Could not create FBO.");
        }
    }

    /**
     * Resetting fb to null lets cleanup know there is nothing left to delete.
     */
    @Override
    public void fboDelete(){
        nvgluDeleteFramebuffer(vg,fb);
        fb = null;
    }

    /**
     * Binds the off-screen framebuffer, clears colour and stencil (not depth) to the given colour,
     * and opens a NanoVG frame at logical size. fboEndFrame must close it.
     */
    @Override
    public void fboBeginFrame(ColorB color){
        nvgluBindFramebuffer(vg,fb);
        glClearColor(color.getNVG().r(), color.getNVG().g(),color.getNVG().b(),color.getNVG().a());
        glClear(GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
        NanoVG.nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));
    }
    /**
     * Same as the overload above but without clearing, so drawing is added on top of what the
     * framebuffer already holds.
     */
    @Override
    public void fboBeginFrame(){
        nvgluBindFramebuffer(vg,fb);
        NanoVG.nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));
    }

    /**
     * Ends the NanoVG frame and binds null, which returns drawing to the default framebuffer.
     */
    @Override
    public void fboEndFrame(){
        NanoVG.nvgEndFrame(vg);
        nvgluBindFramebuffer(vg,null);
    }

    /**
     * Paints the off-screen framebuffer's texture as a full-window rectangle at full opacity. It
     * must run inside an open frame and after fboCreate.
     */
    @Override
    public void imageToFBO(){
        NanoVG.nvgImagePattern(vg, 0, 0, width, height, 0.0f, fb.image(), 1f, img);
        NanoVG.nvgBeginPath(vg);
        NanoVG.nvgRect(vg,0,0,width,height);
        NanoVG.nvgFillPaint(vg, img);
        NanoVG.nvgFill(vg);
    }
    /**
     * Fills the current path with the image paint most recently set up by imageToFBO.
     */
    @Override
    public void fillPaint(){
        NanoVG.nvgFillPaint(vg, img);
    }
    @Override
    public void fill(){
        NanoVG.nvgFill(vg);
    }

    /**
     * Lets other code force or cancel the swap that renderLoop checks at the end of its iteration.
     */
    @Override
    public void setSwap(boolean isSwap){
        swap = isSwap;
    }

    /**
     * Opens a NanoVG frame at logical size with the same pixel ratio renderLoop uses, for drawing
     * outside renderLoop's own frame; endFrame closes it.
     */
    @Override
    public void beginFrame(){
        nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));
    }

    @Override
    public void endFrame(){
            nvgEndFrame(vg);
    }

    /**
     * Copies the front buffer into the back buffer, so a new frame starts from the last one shown.
     * glBlitFramebuffer needs at least OpenGL 3.0.
     */
    @Override
    public void copyBuffer(){
        glReadBuffer(GL_FRONT);
        glDrawBuffer(GL_BACK);
        if(Platform.get() != Platform.MACOSX) {
            glBlitFramebuffer(0, 0, framebufferWidth, framebufferHeight,
                    0, 0, framebufferWidth, framebufferHeight, GL_COLOR_BUFFER_BIT, GL_NEAREST);
        }
        else{
            glBlitFramebuffer(0, 0, width, height,
                    0, 0, width, height, GL_COLOR_BUFFER_BIT, GL_NEAREST);
        }
    }
    /**
     * Performs the same guarded swap as renderLoop, but without the glFinish, logging or
     * screenshot.
     */
    @Override
    public void swapBuffers() throws Exception {
        synchronized (lock){
            if(!finished) {
                glfwSwapBuffers(window);
                vSyncListenerInitiator.executeAll();
            }
        }
    }
    @Override
    public void pollEvents() {
        glfwPollEvents();
    }

    /**
     * Converts the AWT colour and delegates.
     */
    @Override
    public void drawLine(double x, double y, double width, double height,
                         int lineWidth, Color lineColor){
        drawLine(x, y, width, height,lineWidth, new ColorB(lineColor));
    }

    /**
     * width and height are offsets from the start point, not a size: (10,10,50,0) draws a
     * horizontal line to (60,10). lineColor is used without a null check.
     */
    @Override
    public void drawLine(double x, double y, double width, double height, int lineWidth, ColorB lineColor) {
        NanoVG.nvgBeginPath(vg);
        NanoVG.nvgMoveTo(vg, (float)x, (float)y);
        NanoVG.nvgLineTo(vg, (float)x+(float)width, (float)y+(float)height);
        NanoVG.nvgStrokeColor(vg, lineColor.getNVG());
        NanoVG.nvgStrokeWidth(vg, lineWidth);
        NanoVG.nvgStroke(vg);
    }

    @Override
    public void drawRectangle(RectangleD rect, Color backColor, int lineWidth, Color lineColor) {
        drawRectangle(rect, new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }
    @Override
    public void drawRectangle(RectangleD rect, ColorB backColor, int lineWidth, ColorB lineColor){
        drawRectangle(rect.x, rect.y, rect.width, rect.height, backColor, lineWidth, lineColor);
    }
    @Override
    public void drawRectangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor){
        drawRectangle(x,y,width,height,new ColorB(backColor), lineWidth,new ColorB(lineColor));
    }

    /**
     * Either colour may be null to skip that part. The outline is stroked before the fill, so an
     * opaque fill covers the inner half of the outline.
     */
    @Override
    public void drawRectangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor){
        NanoVG.nvgBeginPath(vg);
        NanoVG.nvgRect(vg,(float)x,(float)y,(float)width,(float)height);

        if(lineColor != null) {
            NanoVG.nvgStrokeColor(vg, lineColor.getNVG());
            NanoVG.nvgStrokeWidth(vg, lineWidth);
            NanoVG.nvgStroke(vg);
        }

        if(backColor != null){
            NanoVG.nvgFillColor(vg, backColor.getNVG());
            NanoVG.nvgFill(vg);
        }
    }

    @Override
    public void drawRectangleGradient(RectangleD rect, Color backColorStart, Color backColorEnd, int lineWidth, Color lineColor){
        drawRectangleGradient(rect, new ColorB(backColorStart), new ColorB(backColorEnd), lineWidth, new ColorB(lineColor));
    }
    @Override
    public void drawRectangleGradient(RectangleD rect, ColorB backColorStart, ColorB backColorEnd, int lineWidth, ColorB lineColor){
        drawRectangleGradient(rect.x, rect.y, rect.width, rect.height, backColorStart, backColorEnd, lineWidth, lineColor);
    }
    public void drawRectangleGradient(double x, double y, double width, double height, Color backColorStart, Color backColorEnd, int lineWidth, Color lineColor){
        drawRectangleGradient(x,y,width,height, new ColorB(backColorStart), new ColorB(backColorEnd), lineWidth, new ColorB(lineColor));
    }
    /**
     * The gradient runs diagonally from the top-left corner to the bottom-right corner. The fill
     * is always drawn, while the outline is skipped when lineColor is null.
     */
    public void drawRectangleGradient(double x, double y, double width, double height, ColorB backColorStart, ColorB backColorEnd, int lineWidth, ColorB lineColor){
        NVGPaint bg = NVGPaint.create();
        nvgLinearGradient(vg, (float)x, (float)y, (float)(x+width), (float)(y+height),
                backColorStart.getNVG(), backColorEnd.getNVG(), bg);
        NanoVG.nvgBeginPath(vg);
        NanoVG.nvgRect(vg,(float)x,(float)y,(float)width,(float)height);

        if(lineColor != null) {
            NanoVG.nvgStrokeColor(vg, lineColor.getNVG());
            NanoVG.nvgStrokeWidth(vg, lineWidth);
            NanoVG.nvgStroke(vg);
        }

        NanoVG.nvgFillPaint(vg, bg);
        NanoVG.nvgFill(vg);
    }
    @Override
    public void drawRectangleRounded(double x, double y, double width, double height, double radius,  Color backColor, int lineWidth, Color lineColor){
        drawRectangleRounded(x, y, width,height, radius, new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }
    /**
     * Works like drawRectangle with rounded corners of the given radius.
     */
    @Override
    public void drawRectangleRounded(double x, double y, double width, double height, double radius, ColorB backColor, int lineWidth, ColorB lineColor){
        NanoVG.nvgBeginPath(vg);

        NanoVG.nvgRoundedRect(vg,(float)x,(float)y,(float)width,(float)height,(float)radius);

        if(lineColor != null) {
            NanoVG.nvgStrokeColor(vg, lineColor.getNVG());
            NanoVG.nvgStrokeWidth(vg, lineWidth);
            NanoVG.nvgStroke(vg);
        }

        if(backColor != null){
            NanoVG.nvgFillColor(vg, backColor.getNVG());
            NanoVG.nvgFill(vg);
        }
    }
    @Override
    public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor, int rotate){
        drawTriangle(x, y, width, height, new ColorB(backColor), lineWidth, new ColorB(lineColor), rotate);
    }
    @Override
    public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor){
        drawTriangle(x,y,width,height, new ColorB(backColor),lineWidth, new ColorB(lineColor), 0);
    }
    @Override
    public void drawTriangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor){
        drawTriangle(x, y,width,height, backColor, lineWidth,lineColor,0);
    }
    /**
     * Rotates a point about a centre by an angle in radians. Because screen y grows downwards, a
     * positive angle turns clockwise on screen: (1,0) about (0,0) by π/2 becomes (0,1).
     */
    public Point2D.Float translateCoordinates(float x, float y, float centerX, float centerY, float angle){
        double newX = centerX + (x - centerX) * Math.cos(angle) - (y - centerY) * Math.sin(angle);
        double newY = centerY + (x - centerX) * Math.sin(angle) + (y - centerY) * Math.cos(angle);
        return new Point2D.Float((float)newX, (float)newY);
    }

    /**
     * (x,y) is the bottom-left corner; the base runs to (x+width, y) and the apex sits at
     * (x+width/2, y-height). For 0,100,60,80 the corners are (0,100), (60,100) and (30,20). rotate
     * is in degrees about the centre (30,60), and 90 moves (0,100) to (-10,30).
     */
    @Override
    public void drawTriangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor, int rotate){
        float x1 = (float)x;
        float y1 = (float)y;
        float x2 = (float)(x + width);
        float y2 = (float)(y);
        float yTop = (float)(y-height);
        float xTop = (float)(x1 + width/2);

        if(rotate != 0){
            final float angle = (float)(rotate*Math.PI/180);
            final float centerX = (float)(x+width/2);
            final float centerY = (float)(y-height/2);
            Point2D.Float dp = translateCoordinates(x1, y1, centerX, centerY, angle);
            x1 = dp.x;
            y1 = dp.y;
            dp = translateCoordinates(x2, y2, centerX, centerY, angle);
            x2 = dp.x;
            y2 = dp.y;
            dp = translateCoordinates(xTop, yTop, centerX, centerY, angle);
            xTop = dp.x;
            yTop = dp.y;
        }

        // The outline is always stroked, so lineColor must be set; the fill that follows is
        // optional.
        NanoVG.nvgBeginPath(vg);
        NanoVG.nvgStrokeWidth(vg, lineWidth);
        NanoVG.nvgStrokeColor(vg, lineColor.getNVG());
        NanoVG.nvgMoveTo(vg,x1,y1);
        NanoVG.nvgLineTo(vg,xTop,yTop);
        NanoVG.nvgLineTo(vg,x2,y2);
        NanoVG.nvgLineTo(vg,x1,y1);
        NanoVG.nvgStroke(vg);

        if(backColor != null){
            NanoVG.nvgFillColor(vg, backColor.getNVG());
            NanoVG.nvgFill(vg);
        }
    }

    @Override
    public void drawCircle(double x, double y, double radius, Color backColor, int lineWidth, Color lineColor){
        drawCircle(x,y,radius, new ColorB(backColor),lineWidth, new ColorB(lineColor));
    }

    /**
     * (x,y) is the centre. Either colour may be null, and the outline is stroked before the fill.
     */
    @Override
    public void drawCircle(double x, double y, double radius, ColorB backColor, int lineWidth, ColorB lineColor){
        NanoVG.nvgBeginPath(vg);
        NanoVG.nvgCircle(vg, (float)x, (float)y,(float)radius);
        if(lineColor != null) {
            NanoVG.nvgStrokeColor(vg, lineColor.getNVG());
            NanoVG.nvgStrokeWidth(vg, lineWidth);
            NanoVG.nvgStroke(vg);
        }
        if(backColor != null){
            NanoVG.nvgFillColor(vg, backColor.getNVG());
            NanoVG.nvgFill(vg);
        }
    }

    // Helper function to fill an NVGColor from 0-255 components
    NVGColor rgba(int r, int g, int b, int a, NVGColor color) {
        // Maps 0–255 components to NanoVG's 0–1 floats, so 128 becomes about 0.502. It writes into
        // the given colour and returns that same object.
        color.r(r/255.0f);
        color.g(g/255.0f);
        color.b(b/255.0f);
        color.a(a/255.0f);

        return color;
    }

    /**
     * pos is a 0–1 fraction across the track. With h=21 the centre line is y+10 and the knob
     * radius is 9, and pos 0.5 with w=200 puts the knob at x+100. The knob is filled solid and
     * then shaded with a translucent white-to-black gradient.
     */
    @Override
    public void drawSlider(float pos, float x, float y, float w, float h, ColorB backColor, ColorB knobColor, ColorB knobLineColor, int knobLineWidth) throws Exception{
        try ( NVGPaint knob = NVGPaint.calloc()) {
            float cy = y+(int)(h*0.5f);
            float kr = (int)(h*0.5f);

            // Saving and restoring leaves no fill, stroke or paint settings behind for later
            // drawing.
            NanoVG.nvgSave(vg);

            // Slot
            NanoVG.nvgBeginPath(vg);
            NanoVG.nvgRoundedRect(vg, x, cy-2, w, 4, 2);
            NanoVG.nvgFillColor(vg, backColor.getNVG());
            NanoVG.nvgFill(vg);

            // Knob
            NanoVG.nvgLinearGradient(vg, x, cy-kr, x, cy+kr, new ColorB(255,255,255,128).getNVG(), new ColorB(0,0,0,128).getNVG(), knob);
            NanoVG.nvgBeginPath(vg);

            NanoVG.nvgCircle(vg, x+(int)(pos*w), cy, kr-1);
            NanoVG.nvgFillColor(vg, knobColor.getNVG());
            NanoVG.nvgFill(vg);
            NanoVG.nvgFillPaint(vg, knob);
            NanoVG.nvgFill(vg);
            NanoVG.nvgBeginPath(vg);
            NanoVG.nvgCircle(vg, x+(int)(pos*w), cy, kr-1);
            NanoVG.nvgStrokeColor(vg, knobLineColor.getNVG());
            NanoVG.nvgStrokeWidth(vg, knobLineWidth);
            NanoVG.nvgStroke(vg);

            NanoVG.nvgRestore(vg);
        }
        catch (Exception ex){
            throw new Exception("drawSlider:\n" + ex.getMessage());
        }
    }

    /**
     * Returns a NanoVG horizontal alignment flag, or 0 if no case matches.
     */
    public int getHorizTextAlign(TextControl.HorizAlign horizAlign){
        switch(horizAlign){
            case LEFT:
                return NVG_ALIGN_LEFT;
            case CENTER:
                return NVG_ALIGN_CENTER;
            case RIGHT:
                return NVG_ALIGN_RIGHT;
        }
        return 0;
    }
    /**
     * CENTER maps to NVG_ALIGN_MIDDLE. The horizontal and vertical flags are separate bits, so
     * callers can add them together.
     */
    public int getVertTextAlign(TextControl.VertAlign vertAlign){
        switch(vertAlign){
            case TOP:
                return NVG_ALIGN_TOP;
            case CENTER:
                return NVG_ALIGN_MIDDLE;
            case BOTTOM:
                return NVG_ALIGN_BOTTOM;
        }
        return 0;
    }

    /**
     * Draws a single line at the vertical middle of the h-high box, with the given alignment
     * flags. It does not save or restore, so the font and alignment settings stay in effect
     * afterwards.
     */
    @Override
    public void drawLabel(String text, float x, float y, float w, float h, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign, Font font, ColorB textColor){
        NanoVG.nvgFontSize(vg, font.getSize());
        NanoVG.nvgFontFace(vg, font.getName());
        NanoVG.nvgFillColor(vg, textColor.getNVG());
        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);

        NanoVG.nvgTextAlign(vg, align);
        NanoVG.nvgText(vg, x, y + h * 0.5f, text);
    }

    @Override
    public void drawTextBox(String text, double x, double y, double width, double height, Font font, Color textColor, Color backColor){
        drawTextBox(text, x, y, width, height, font, new ColorB(textColor), new ColorB(backColor));
    }

    /**
     * (x,y) is the centre: the optional background rectangle is centred on it, and the single-line
     * text is centred both ways.
     */
    @Override
    public void drawTextBox(String text, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor){
        NanoVG.nvgFontSize(vg, font.getSize());
        NanoVG.nvgFontFace(vg, font.getName());
        NanoVG.nvgBeginPath(vg);
        if(backColor != null){
            NanoVG.nvgRect(vg, (float)(x-width/2), (float)(y-height/2), (float)width, (float)height);
            NanoVG.nvgFillColor(vg, backColor.getNVG());
            NanoVG.nvgFill(vg);
        }
        NanoVG.nvgFillColor(vg, textColor.getNVG());
        NanoVG.nvgTextAlign(vg,NVG_ALIGN_MIDDLE | NVG_ALIGN_CENTER);
        NanoVG.nvgText(vg, (float)x, (float)y, text);
    }

    /**
     * Wraps the named text block, which must already have been added, to width; width 0 means no
     * wrapping. It returns the resulting height in the y field and the line height in the height
     * field, with the widest row as the width when no width was given.
     */
    @Override
    public RectangleD measureDropDown(String name, double x, double y, double width, double height, Font font, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign){
        nvgSave(vg);
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        // The line height is written into the shared lineh buffer, which the row loop below and
        // the result both read.
        nvgTextMetrics(vg, null, null, lineh);

        long start = MemoryUtil.memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        int nrows = 0;
        int totalRows = 0;
        if(width == 0){
            width = Integer.MAX_VALUE;
        }
        float maxwidth = 0;
        float lineWidth = 0;
        // Each call writes up to three rows into the shared rows buffer and returns how many it
        // wrote, 0 at the end of the text. start moves past the last row, so text with 7 rows
        // gives 3, 3, 1 and then 0.
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)width, MemoryUtil.memAddress(rows), 3)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);
                lineWidth = row.width();
                if(lineWidth > maxwidth) maxwidth = lineWidth;
            }
            start = rows.get(nrows - 1).next();
            totalRows += nrows;
        }

        // The total text height is rows times line height: 7 rows at 20 give 140, which is used
        // only when no height was given.
        float textHeight = totalRows*lineh.get(0);
        if(height == 0) {
            height = textHeight;
        }
        if(width == Integer.MAX_VALUE){
            width = maxwidth;
        }

        nvgRestore(vg);

        return new RectangleD(0,height,width,lineh.get(0));
    }

    /**
     * Measures raw text rather than a named block, using a temporary native UTF-8 copy that is
     * freed before returning. It returns the row count in x, the widest row as width and rows
     * times line height as height.
     */
    @Override
    public RectangleD measureText(String text, double width, Font font, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign){
        nvgSave(vg);
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);
        ByteBuffer buffer = MemoryUtil.memUTF8(text);

        long start = MemoryUtil.memAddress(buffer);
        long end = start + buffer.remaining();

        int nrows = 0;
        int totalRows = 0;
        if(width == 0){
            width = Integer.MAX_VALUE;
        }
        float maxWidth = 0;
        float lineWidth = 0;
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)width, MemoryUtil.memAddress(rows), 3)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);
                lineWidth = row.width();
                if(lineWidth > maxWidth) maxWidth = lineWidth;
            }
            start = rows.get(nrows - 1).next();
            totalRows += nrows;
        }
        float textHeight = totalRows*lineh.get(0);
        float height = textHeight;
        width = maxWidth;
        nvgRestore(vg);
        MemoryUtil.memFree(buffer);
        return new RectangleD(totalRows,0,width,height);
    }
    /**
     * Returns a box centred on (x,y), using the given size where it is nonzero and the measured
     * text size otherwise: x=400, width 200, height 100 gives (300, 350, 200, 100).
     */
    @Override
    public RectangleD measureText(String name, double x, double y, double width, double height, Font font, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign){
        nvgSave(vg);
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = MemoryUtil.memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        int nrows = 0;
        int totalRows = 0;
        if(width == 0){
            width = Integer.MAX_VALUE;
        }
        float maxwidth = 0;
        float lineWidth = 0;
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)width, MemoryUtil.memAddress(rows), 3)) != 0){
            for(int i=0; i<nrows; i++) {
                NVGTextRow row = rows.get(i);
                lineWidth = row.width();
                if(lineWidth > maxwidth) maxwidth = lineWidth;
            }
            start = rows.get(nrows-1).next();
            totalRows+=nrows;
        }

        float textHeight = totalRows*lineh.get(0);
        if(height == 0) {
            height = textHeight;
        }
        if(width == Integer.MAX_VALUE){
            width = maxwidth;
        }

        nvgRestore(vg);

        return new RectangleD(x-width/2,y-height/2,width,height);

    }

    /**
     * First pass: find the widest wrapped row. Second pass: draw each row at x, starting at y and
     * moving down one line height per row. A zero height becomes a single line height. The
     * returned rectangle is centred on (x,y) with its values truncated to whole numbers.
     */
    @Override
    public RectangleD drawText(String name, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor, TextControl.HorizAlign horizAlign,
                            TextControl.VertAlign vertAlign, ColorB borderColor, int borderWidth){
        nvgSave(vg);
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = MemoryUtil.memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        int nrows = 0;
        if(width == 0){
            width = Integer.MAX_VALUE;
        }
        float maxwidth = 0;
        float lineWidth = 0;
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)width, MemoryUtil.memAddress(rows), 3)) != 0){
            for(int i=0; i<nrows; i++) {
                NVGTextRow row = rows.get(i);
                lineWidth = row.width();
                if(lineWidth > maxwidth) maxwidth = lineWidth;
            }
            start = rows.get(nrows-1).next();
        }

        start = MemoryUtil.memAddress(Resources.textBlocks.get(name));
        end = start + Resources.textBlocks.get(name).remaining();
        nrows = 0;
        if(height == 0) {
            height = lineh.get(0);
        }
        if(width == Integer.MAX_VALUE){
            width = maxwidth;
        }

        RectangleD rectangle = new RectangleD();
        rectangle.x = (int)(x-width/2);
        rectangle.y = (int)(y-height/2);
        rectangle.width = (int)width;
        rectangle.height = (int)height;

        if(backColor != null) {
            nvgBeginPath(vg);
            nvgRect(vg, (float) (x - width / 2), (float) (y - height / 2), (float) width, (float) height);
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }
        // When backColor is set, the border strokes the same rectangle path built for the
        // background.
        if(borderWidth > 0){
            nvgStrokeColor(vg, borderColor.getNVG());
            nvgStrokeWidth(vg, borderWidth);
            nvgStroke(vg);
        }
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)width, MemoryUtil.memAddress(rows), 3)) != 0){
            for(int i=0; i<nrows; i++) {
                NVGTextRow row = rows.get(i);
                nvgBeginPath(vg);
                nvgFillColor(vg, textColor.getNVG());
                // Every row except the final row of the whole text is drawn in full. The final row
                // is drawn one byte shorter unless it is empty.
                if(i<nrows-1 || rows.get(nrows-1).next() < end) {
                    nnvgText(vg, (float) x, (float) y, row.start(), row.end());
                }
                else{
                    if(row.start()!=row.end()) {
                        nnvgText(vg, (float) x, (float) y, row.start(), row.end() - 1);
                    }
                    else{
                        nnvgText(vg, (float) x, (float) y, row.start(), row.end());
                    }
                }

                // y moves down one line height per row, and each row is positioned by the vertical
                // alignment flag.
                y += lineh.get(0);
            }
            start = rows.get(nrows-1).next();
        }

        nvgRestore(vg);

        return rectangle;
    }
    /**
     * Rows are always laid out top-aligned; xAlign, yAlign, horizAlign and vertAlign only decide
     * where x and the first row's y land. With useMetrics the given width and height define the
     * box; without it the box fits the text. Margins widen the returned and filled rectangle on
     * every side.
     */
    @Override
    public RectangleD drawText(String name, double x, double y, double width, double height, BaseControl.XAlign xAlign, BaseControl.YAlign yAlign, Font font, ColorB textColor, ColorB backColor, TextControl.HorizAlign horizAlign,
                            TextControl.VertAlign vertAlign, ColorB borderColor, int borderWidth, double marginHoriz, double marginVert, boolean useMetrics) {
        nvgSave(vg);
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(TextControl.VertAlign.TOP);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = MemoryUtil.memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        int nrows = 0;
        double textWidth = width;
        if(textWidth == 0){
            textWidth = Integer.MAX_VALUE;
        }
        float maxwidth = 0;
        float lineWidth = 0;
        int totalRows = 0;
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)textWidth, MemoryUtil.memAddress(rows), rows.remaining())) != 0){
            for(int i=0; i<nrows; i++) {
                NVGTextRow row = rows.get(i);
                lineWidth = row.width();
                if(lineWidth > maxwidth) maxwidth = lineWidth;
            }
            totalRows+=nrows;
            start = rows.get(nrows-1).next();
        }

        start = MemoryUtil.memAddress(Resources.textBlocks.get(name));
        // The drawing pass stops one byte before the end of the block, unlike the measuring pass
        // above.
        end = start + Resources.textBlocks.get(name).remaining()-1;
        nrows = 0;
        double textHeight = totalRows*lineh.get(0);
        if(!useMetrics){
            textWidth = maxwidth;
        }
        else{
            textWidth = width;
        }
        // The box height grows to fit the wrapped text; it is never less than rows times line
        // height.
        if(textHeight>height){
            height = textHeight;
        }
        // xAlign shifts x from the box's anchor to its centre, and horizAlign then moves it to the
        // text's own anchor. With x=100, width 200 and both set to LEFT, x goes to 200 and back to
        // 100, the left edge.
        switch (xAlign){
            case LEFT:
                x += textWidth/2;
                break;
            case RIGHT:
                x -= textWidth/2;
                break;
        }
        switch (horizAlign){
            case LEFT:
                x -= textWidth/2;
                break;
            case RIGHT:
                x += textWidth/2;
                break;
        }

        double rectY = y;
        double rectHeight = textHeight;

        // Without metrics, y becomes the top of the text block: it moves up by the full text
        // height for a BOTTOM anchor and by half for CENTER.
        if(!useMetrics) {
            switch (yAlign) {
                case BOTTOM:
                    y -= textHeight;
                    break;
                case CENTER:
                    y -= textHeight / 2;
                    break;
            }
        }
        else {
            // With metrics, y first becomes the box centre from yAlign, then the top of the text
            // inside the box from vertAlign. For y=0, yAlign TOP, height 100, text height 40 and
            // vertAlign CENTER, y becomes 50 and then 30.
            switch (yAlign) {
                case TOP:
                    y += height/2;
                    break;
                case BOTTOM:
                    y -= height/2;
                    break;
            }
            switch (vertAlign) {
                case TOP:
                    y -= height/2;
                    break;
                case CENTER:
                    y -= textHeight / 2;
                    break;
                case BOTTOM:
                    y += height/2 - textHeight;
                    break;
            }
        }

        // With metrics and a nonzero height, the background spans the whole box measured from the
        // anchor. Otherwise it hugs the text, starting at the text's top.
        if(useMetrics && height != 0){
            rectHeight = height;
            switch (yAlign){
                case BOTTOM:
                    rectY -= height;
                    break;
                case CENTER:
                    rectY -= height / 2;
                    break;
            }
        }
        else{
            rectY = y;
        }

        nvgTextBounds(vg,(float)x,(float)y,Resources.textBlocks.get(name),bounds);
        RectangleD rectangle;

        // For CENTER, x is the text's centre; for LEFT, its left edge; for anything else, its
        // right edge, so the rectangle's left side is found from that.
        if(horizAlign == TextControl.HorizAlign.CENTER){
            rectangle = new RectangleD((x - textWidth/2) - marginHoriz, rectY - marginVert, textWidth + 2*marginHoriz, rectHeight + 2*marginVert);
        }
        else if(horizAlign == TextControl.HorizAlign.LEFT){
            rectangle = new RectangleD((x) - marginHoriz, rectY - marginVert, textWidth + 2*marginHoriz, rectHeight + 2*marginVert);
        }
        else{
            rectangle = new RectangleD((x-textWidth) - marginHoriz, rectY - marginVert, textWidth + 2*marginHoriz, rectHeight + 2*marginVert);
        }

        if(backColor != null) {
            nvgBeginPath(vg);
            nvgRect(vg, (float) (rectangle.x), (float) (rectangle.y), (float) (rectangle.width), (float) (rectangle.height));
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

        if(borderWidth > 0){
            nvgStrokeColor(vg, borderColor.getNVG());
            nvgStrokeWidth(vg, borderWidth);
            nvgStroke(vg);
        }
        // Rows are drawn top-aligned at x, one line height apart, starting at the y computed
        // above.
        while((nrows = nnvgTextBreakLines(vg, start, end, (float)textWidth, MemoryUtil.memAddress(rows), 3)) != 0){
            for(int i=0; i<nrows; i++) {
                NVGTextRow row = rows.get(i);
                nvgBeginPath(vg);
                nvgFillColor(vg, textColor.getNVG());
                nnvgText(vg, (float) x, (float)y, row.start(), row.end());
                y += lineh.get(0);
            }
            start = rows.get(nrows-1).next();
        }
        nvgRestore(vg);

        return rectangle;
    }

    /**
     * Replaces any block with the same name, so the old native buffer is released first.
     */
    @Override
    public void addTextBlock(String name, String text) throws Exception{
        try{
            Resources.addTextBlock(name,text);
        }
        catch(Exception ex){
            throw new Exception ("addTextBlock: " + name + "\n" + ex.getMessage());
        }
    }

    /**
     * A null result from the lookup is returned as an empty string; a missing name throws.
     */
    @Override
    public String getTextFromTextBlock(String name) throws Exception{
        try{
            String s = Resources.getTextFromTextBlock(name);
            return s != null ? s : "";
        }
        catch(Exception ex){
            throw new Exception ("getTextFromTextBlock: " + name + "\n" + ex.getMessage());
        }
    }

    /**
     * Measures text wrapped to width (truncated to int) at (x,y). NanoVG's xmin, ymin, xmax, ymax
     * are turned into position and size. Font settings stay changed afterwards.
     */
    @Override
    public RectangleD getBounds(double x, double y, double width, Font font, String text){
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());
        nvgTextBoxBounds(vg, (float)x,(float)y, (int)width, text, bounds);
        RectangleD rect = new RectangleD(bounds.get(0), bounds.get(1), (bounds.get(2)-bounds.get(0)), (bounds.get(3)-bounds.get(1)));
        return rect;
    }

    /**
     * Frees the block's native memory; drawing or measuring under that name afterwards needs a new
     * addTextBlock.
     */
    @Override
    public void removeTextBlock(String name){
        Resources.freeTextBlock(name);
    }

    @Override
    public void removeImage(int imageID) {
        NanoVG.nvgDeleteImage(vg,imageID);
    }

    /**
     * The file must exist, and its length is passed as the size hint for loading. A font whose
     * name is already registered is skipped in Resources.addFont.
     */
    @Override
    public void addFont(String name, String fontPath) throws Exception{
        try{
            File file = new File(fontPath);
            if(file.exists()){
                Resources.addFont(vg, fontPath,name,(int)file.length());
            }
            else{
                throw new Exception("Can`t add font: " + name + "\n" + "At location: " + fontPath);
            }
        }
        catch (Exception ex){
            throw new Exception("addFont:\n" + ex.getMessage());
        }
    }

    /**
     * Reads the whole file into a direct buffer one byte larger than the file. The spare byte
     * leaves room after the data, so the final read can return -1 and end the loop; flip then sets
     * the limit to the bytes read, so 1000 bytes give capacity 1001 and limit 1000.
     */
    public ByteBuffer imageToByteBuffer(String fileName) throws Exception {
        try {
            ByteBuffer buffer;

            Path path = Paths.get(fileName);
            if (Files.isReadable(path)) {
                try (SeekableByteChannel fc = Files.newByteChannel(path)) {
                    buffer = BufferUtils.createByteBuffer((int) fc.size() + 1);
                    while (fc.read(buffer) != -1) ;
                }
            }
            else {
                throw new Exception("Can`t read file: " + fileName);
            }
            buffer.flip();
            return buffer;
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Returns a two-element list, width first and height second, for a NanoVG image.
     */
    @Override
    public ArrayList<Integer> getImageSize(int imageID){
        try (MemoryStack stack = stackPush()) {
            IntBuffer pWidth = stack.mallocInt(1);
            IntBuffer pHeight = stack.mallocInt(1);

            nvgImageSize(vg, imageID, pWidth, pHeight);

            ArrayList<Integer> arList = new ArrayList<>();
            arList.add(pWidth.get());
            arList.add(pHeight.get());

            return arList;
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * The image is decoded from memory with no image flags. NanoVG returns 0 on failure, which
     * becomes an exception naming the path.
     */
    @Override
    public int addImage(String path) throws Exception{
        try {
            int imageID;

            ByteBuffer image = imageToByteBuffer(path);
            imageID = nvgCreateImageMem(vg, 0, image);
            if (imageID == 0) {
                throw new Exception("Could not load file: " + path);
            }

            return imageID;
        }
        catch (Exception ex){
            throw ex;
        }
    }
    /**
     * The image is stretched to w×h, and backColor's alpha becomes its opacity, so 0.5 draws it
     * half transparent. A nonzero r rounds the corners with that radius.
     */
    @Override
    public void drawImage(int imageID, double x, double y, double w, double h, ColorB backColor, float r){
        float angle = 0;
        try ( NVGPaint imagePaint = NVGPaint.calloc();) {
            NanoVG.nvgImagePattern(vg, (float)x, (float)y, (float)w, (float)h, angle, imageID, backColor.getNVG().a(), imagePaint);
            NanoVG.nvgBeginPath(vg);

            if(r==0) {
                NanoVG.nvgRect(vg, (float)x, (float)y, (float)w, (float)h);
            }
            else{
                NanoVG.nvgRoundedRect(vg,(float)x, (float)y, (float)w, (float)h, r);
            }

            NanoVG.nvgFillPaint(vg, imagePaint);
            NanoVG.nvgFill(vg);
        }
    }

    /**
     * Adds every preloaded font through addFont; the first failure stops the loop and propagates.
     */
    @Override
    public void preloadFonts(FontPreload fontPreload) throws Exception{
        for(Map.Entry<String,FontRec> fontRec:fontPreload.getFonts().entrySet()){
            addFont(fontRec.getValue().fontName,fontRec.getValue().path);
        }
    }

    /**
     * Static registries shared by every instance and call. Font data is kept here so the memory
     * handed to NanoVG stays referenced, and text blocks are native UTF-8 buffers addressed
     * directly by the text routines.
     */
    static class Resources {
        static HashMap<String, ByteBuffer> fontBuffer = new HashMap<>();
        static List<Integer> fonts = new ArrayList<>();
        static HashMap<String, ByteBuffer> textBlocks = new HashMap<>();

        /**
         * Only the first registration of a name loads data; the buffer and the returned font index
         * are stored before the -1 failure check.
         */
        public static void addFont(long vg, String path, String name, int size) throws Exception {
            try {
                if (!fontBuffer.containsKey(name)) {
                    ByteBuffer buf = IOUtil.ioResourceToByteBuffer(path,size);
                    fontBuffer.put(name, buf);
                    int font = nvgCreateFontMem(vg, name, buf, 0);
                    fonts.add(font);

                    if (font == -1) {
                        throw new Exception("Could not add font: " + name);
                    }
                }
            }
            catch (Exception ex) {
                throw new Exception("Graphics.Resources.addFont():\nFailed to load resource: " + name + "\n" + ex.getMessage(),ex);
            }
        }

        /**
         * memUTF8 allocates native memory, which freeTextBlock or free must release with memFree.
         */
        public static void addTextBlock(String name, String text) throws Exception{
            try{
                if(textBlocks.containsKey(name)){
                    freeTextBlock(name);
                }
                textBlocks.put(name,MemoryUtil.memUTF8(text));
            }
            catch (Exception ex){
                throw new Exception("Graphics.Resources.addTextBlock():\nFailed to add textblock: " + name + "\n" + ex.getMessage(),ex);
            }
        }

        /**
         * Decodes the stored native bytes back into a Java string; a missing name throws, wrapped
         * with the name.
         */
        public static String getTextFromTextBlock(String name) throws Exception{

            try{
                if(textBlocks.containsKey(name)){
                    return MemoryUtil.memUTF8(textBlocks.get(name));
                }
                else{
                    throw new Exception("Can't find textblock");
                }
            }
            catch (Exception ex){
                throw new Exception("Graphics.Resources.getTextFromTextBlock():\nFailed to get text: " + name + "\n" + ex.getMessage(),ex);
            }
        }

        /**
         * Frees the native buffer before dropping the map entry; an unknown name is ignored.
         */
        public static void freeTextBlock(String name){
            if(textBlocks.containsKey(name)){
                MemoryUtil.memFree(textBlocks.get(name));
                textBlocks.remove(name);
            }
        }
        /**
         * Frees every text block buffer but leaves the entries in the map, so no block may be read
         * after this runs.
         */
        public static void free(long vg) {
            for(ByteBuffer buffer: textBlocks.values()){
                MemoryUtil.memFree(buffer);
            }
        }
    }

    /**
     * Shared one-element buffer that nvgTextMetrics fills with the line height. Because it is
     * static, text measuring and drawing must not run on several threads at once.
     */
    private static final FloatBuffer lineh = BufferUtils.createFloatBuffer(1);
    /**
     * Holds three rows, matching the maximum row count passed to every text-breaking loop.
     */
    private static final NVGTextRow.Buffer rows = NVGTextRow.create(3);

    /**
     * Four floats (xmin, ymin, xmax, ymax) filled by nvgTextBounds and nvgTextBoxBounds.
     */
    FloatBuffer bounds = BufferUtils.createFloatBuffer(4);

}
