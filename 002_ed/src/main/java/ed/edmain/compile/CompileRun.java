/*
 * Turns the open project into one generated Java source through CompileFile, compiles it with the
 * system JavaCompiler, and starts the result as a separate JVM. compile writes the source and an
 * OS-specific start script and copies the cyvavo and font libraries into the project folder, or,
 * when writeJavaFile is false, compiles an in-memory object and writes none of these. It then
 * reports errors or success to EDProg's debug tabs and hands over the CodeBuilder so error lines
 * can be traced to tabs. run proceeds only after a successful compile and streams the program's
 * stderr and stdout into the error and warning tabs on two threads.
 */
package ed.edmain.compile;

import ed.edmain.ProjData;
import ed.edmain.tree.Tree;
import ed.edprog.EDProg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.lang3.SystemUtils;

public class CompileRun
{
	EDProg edProg;
	Tree tree;
	
	/**
	 * Replaced on every compile; its codeBuilder holds the line lookup that EDProg gets after a
	 * failed compile.
	 */
	CompileFile compileFile = null;
	/**
	 * Created the first time source must be shown and reused after that.
	 */
	SourceCode sourceCode = null;
	
	public CompileRun(EDProg edProg, Tree tree)
	{
		this.edProg = edProg;
		this.tree = tree;		
	}
	
	// Compile currently opened project code.
	// writeJavaFile to true, write the Java code to file during compile.
	// False, don't write, directly compile with Java memory object.
	boolean writeJavaFile = true;
	
	/**
	 * Assigned only once the compiler has run, so an exception earlier in compile leaves the
	 * previous value; run does nothing while it is false.
	 */
	public boolean compilationResult = false;
	
	/**
	 * Asks compile to open the generated source even when compilation succeeds.
	 */
	boolean showSource = false;
	
	/**
	 * The empty runFrom passed on keeps the showSource set here.
	 */
	public void compile(boolean showSource, CompileFile.TestOptions testOptions, boolean buildAll) throws Exception
	{
		this.showSource = showSource;
		compile("", testOptions, buildAll);
	}
	
	public void compile(String runFrom, CompileFile.TestOptions testOptions, boolean buildAll) throws Exception
	{
		// A non-empty runFrom turns off the source view, overriding anything the other overload
		// set.
		if (runFrom.length() > 0) showSource = false;
		
		StandardJavaFileManager fileManager = null;
		
		try
		{	
			if (ProjData.getProjectName().length() == 0) throw new Exception("Can't compile/run: empty project.");

	        // CompileFile walks the tree with the given test options and fills its codeBuilder
	        // with the whole program text.
	        compileFile = new CompileFile(edProg, tree, testOptions);
	        
	        // Iterates through the tree, and fills out codeBuilder.code. Whole Java text of code is located here.
	        compileFile.createList(runFrom);
	        
	        JavaFileObject fileInMemory = null;
	        File file = null;
	        // This one string is written to disk, compiled, and shown in the source view.
	        String fileStr = compileFile.codeBuilder.code.getStringBuilder().toString();
	        
	        // In-memory mode skips the source file, the start script and the library copies alike.
	        if (writeJavaFile == false)
	        {	        
	        	fileInMemory = new InMemoryJavaFileObject("testcompile/Test", fileStr);

	        }
	        else
	        {
		        // Write the generated Java code to file.
		        file = new File(ProjData.getInitialPath() + "/" + ProjData.getProjectNameCapitalized() + ".java");
	
		        // Error if we can't find our path.
		    	if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) throw new Exception("Can't find folder");

		    	BufferedWriter bw = null;
				
		    	try
				{
		    		// Append false overwrites any earlier file, and UTF-8 matches the -encoding
		    		// utf8 option given to the compiler.
		    		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
					bw.write(fileStr);
				}
				catch (Exception e) { }
				finally	{ if (bw != null) bw.close(); }

	        	// Write a batch/command/sh file, used to start the compiled Java program fast.
	        	String batchText = String.format("start javaw -cp \".;./lib/*;" +
	        																	  "./lib/graphics/lwjglnvg/*;"  +
	        																	  "./lib/sounds/*;" + 
	        																	  "./lib/sounds/asio/*;" +
	        																	  "./lib/sounds/portaudio/*;" +
	        																	  "./lib/eventbox/*;" +
	        																	  "./lib/eyetracking/*;" +
	        																	  "./lib/videos/*\" experiment.%s", ProjData.getProjectNameCapitalized());
	        	
	        	// The Windows script with its .bat extension is the default; Mac and Linux replace
	        	// both the text and the extension.
	        	String batchExt = ".bat";

	        	// The Mac script first changes to its own folder so the relative classpath
	        	// resolves, adds -XstartOnFirstThread, then quits Terminal when the program ends.
	        	if (SystemUtils.IS_OS_MAC)
	        	{
	        		batchText = String.format(String.join("\n", "#!/bin/sh", // This is recognized as bash/sh script.
	        													"cd \"$(dirname \"$0\")\"", // Make sure we start here.
	        													"java -cp \".:./lib/*:"                  +
	        																 "./lib/graphics/lwjglnvg/*:"    +
	        																 "./lib/sounds/*:"    				   +
	        																 "./lib/sounds/asio/*:"	  		  +
	        																 "./lib/sounds/portaudio/*:"		 +
		        															 "./lib/eventbox/*:"              +
																			 "./lib/eyetracking/*:"           +
	        																 "./lib/videos/*\" -XstartOnFirstThread experiment.%s", // Required for mac.
	        													"osascript -e 'tell application \"Terminal\" to quit'"), ProjData.getProjectNameCapitalized());
	        		
	        		batchExt = ".command";
	        	}
	        	else if (SystemUtils.IS_OS_LINUX)
	        	{
	        		// The Linux script passes -Dsun.java2d.xrender=false, the same flag run uses.
	        		batchText = String.format(String.join("\n", "#!/bin/sh",
	        													"java -cp \".:./lib/*:"                  +
	        																 "./lib/graphics/lwjglnvg/*:"    +
	        																 "./lib/sounds/*:"    			     +
	        																 "./lib/sounds/asio/*:"	  		    +
	        																 "./lib/sounds/portaudio/*:"		 +
	        																 "./lib/eventbox/*:"           		+
	        																 "./lib/eyetracking/*:"       	 	+
	        											    				 		       "./lib/videos/*\" -Dsun.java2d.xrender=false experiment.%s"), ProjData.getProjectNameCapitalized());
	        		
	        		batchExt = ".sh";
	        	}	        	
	        	
			    // Reset so the finally below closes only a writer opened for the script.
			    bw = null;
			    
			    File fileBatch = null;
			    
			    try
			    {	
			    	// The script is named after the project and sits beside the generated .java
			    	// file in the project folder.
			    	fileBatch = new File(ProjData.getInitialPath() + "/" + ProjData.getProjectNameCapitalized() + batchExt);
					
			    	bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileBatch, false), "UTF-8"));
					bw.write(batchText);
			    }
			    catch (Exception ex) { throw new Exception("Can't write compiled file: " + "*.class"); }
			    finally { if (bw != null) bw.close(); }
			    
			    // Error if we can't find our path.
			    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) throw new Exception("Can't find folder");			    
			    
			    try
			    {
			    	// Normally '/lib'; when the working directory is itself named lib it becomes
			    	// empty, so the source and existence-check paths gain no second lib level.
			    	String libFolder = "/lib";
			    			    	
			    	// If the current folder is 'lib', the libraries are looked up in it directly.
			    	Path path = Paths.get(System.getProperty("user.dir"));
			    	String tmp = path.getFileName().toString();
			    	
			    	if (tmp.equals("lib")) libFolder = "";
			    			    		    			    	
			    	// Copy cyvavo.jar to workspace folder.
			    	if (buildAll || !Files.exists(Paths.get(ProjData.getInitialPath() + libFolder + "/cyvavo.jar")))
			    	{
			    		// The contents of the cyvavo folder go into the project's lib folder;
			    		// since the check above looks for cyvavo.jar there, an existing copy is
			    		// refreshed only when buildAll is set.
			    		Path folderSrc  = Paths.get(ProjData.getStartupPath()  + libFolder + "/cyvavo");
				    	Path folderDest = Paths.get(ProjData.getInitialPath() + "/lib");

				    	// Copy cyvavo library to the current project's folder.
				    	copyFolder(folderSrc, folderDest, StandardCopyOption.REPLACE_EXISTING);	
			    	}
			    	
			    	// Copy our font library.			    	
			    	if (buildAll || !Files.exists(Paths.get(ProjData.getInitialPath() + libFolder + "/fonts")))
			    	{
			    		// Fonts follow the same rule: copied when missing or when buildAll is set,
			    		// overwriting existing files.
			    		Path folderSrc  = Paths.get(ProjData.getStartupPath()  + libFolder + "/fonts");
				    	Path folderDest = Paths.get(ProjData.getInitialPath() + "/lib/fonts");
				    	
				    	copyFolder(folderSrc, folderDest, StandardCopyOption.REPLACE_EXISTING);
			    	}						    	
				}
			    catch (Exception ex) { throw new Exception("Can't write cyvavo library folder:\n" + ex.getMessage()); }
			    finally	{ if (bw != null) bw.close(); }			                    	                
	        }
		    
	        // Compile (run).
	        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
	        
	        // ToolProvider returns null when the running Java has no compiler, so compiling needs
	        // a JDK.
	        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

	        fileManager = compiler.getStandardFileManager(diagnostics, null, null);
	        
	        List<String> optionList = new ArrayList<String>();

	        // Source encoding.
	        optionList.add("-encoding");
	        optionList.add("utf8");
	        
	        // Compile against the cyvavo libraries.
	        optionList.add("-classpath");
	        // The positional format joins the three jars with the platform separator, giving
	        // startup/cyvavo/cyvavo.jar, then eventbox.jar, then tobii.jar, separated by ';' on
	        // Windows or ':' elsewhere.
	        optionList.add(String.format("%2$s%1$s%3$s%1$s%4$s", File.pathSeparator,					   
        																								 ProjData.getStartupPath() + "/cyvavo/cyvavo.jar",
        																								 ProjData.getStartupPath() + "/cyvavo/eventbox/eventbox.jar",
        																								 ProjData.getStartupPath() + "/cyvavo/eyetracking/tobii.jar"));
	        	       
	        // Write back in same folder.
	        optionList.add("-d");
	        // Class files go under the project folder, where run starts the JVM; since run
	        // launches experiment.<Name>, they end up in an experiment subfolder there.
	        optionList.add(ProjData.getInitialPath());
	        
	        Iterable<? extends JavaFileObject> compilationUnit;
	        
	        // So we can test in memory.
	        if (writeJavaFile) compilationUnit = fileManager.getJavaFileObjectsFromFiles(Arrays.asList(file));
	        else compilationUnit = Arrays.asList(fileInMemory);
	        
	        // A null writer sends extra compiler output to System.err, and null classes means no
	        // classes are named for annotation processing.
	        JavaCompiler.CompilationTask task =	compiler.getTask(null, fileManager, diagnostics, optionList, null, compilationUnit);

	        // Compile!
	        compilationResult = task.call();
	        	      	        
	        if (!compilationResult)
	        {
	            // Only ERROR diagnostics are listed, each as 'line: message'; Debug parses the
	            // number before the first colon to find the tab and line.
	            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
	            {
	                if (diagnostic.getKind() != Diagnostic.Kind.ERROR) continue;

	                edProg.appendDebugError(String.format("%d: %s%n",
	                        diagnostic.getLineNumber(),
	                        diagnostic.getMessage(Locale.ENGLISH)));
	            }
	            
	            edProg.selectDebugTab(Debug.DebugType.ERROR);
	            
	            // Write error position to set where in code debugger is.
	            // Since the Java code we compile is one big text block, and this text block is different
	            // then users opened code tabs - this is needed.
	            edProg.setDebugLineInfo(compileFile.codeBuilder);
	        }
	        else
	        {
	        	// On success only a message is added and the output tab shown; the lookup is
	        	// passed on only after a failure.
	        	edProg.appendDebugOutput("Compilation successful");
	        	
	            edProg.selectDebugTab(Debug.DebugType.OUTPUT);
	        }
	        	     	    		    
	        // If an exception skips this line, the finally below still closes the file manager.
	        fileManager.close();
	        
	        // To see the compiled Java source.
        	if (this.sourceCode != null && this.sourceCode.isVisible())
	        {
        		// An open source window is refreshed on every compile; otherwise one is opened
        		// only after a failure or when showSource asks.
        		this.sourceCode.clear();
        		this.sourceCode.load(fileStr);
        	}
        	else if (compilationResult == false || showSource)
        	{
        		// Created lazily the first time source has to be shown.
        		if (this.sourceCode == null) this.sourceCode = new SourceCode(edProg);
		  			        		
        		this.sourceCode.load(fileStr);
        	}     
        }
        catch (Exception ex) { throw new Exception("Compile/Run:\n" + ex.getMessage()); }
        finally	{ try { if (fileManager != null) fileManager.close(); } catch (Exception ex) { } }
	}

	ArrayList<String> errorList = new ArrayList<String>();
	
	public void run(CompileFile.TestOptions testOptions) throws Exception
	{
		// Does nothing when the last compile failed or never ran.
		if (compilationResult == false) return;
		
		ProcessBuilder processBuilder = null;
		Process process = null;
		
		try
		{					
			if (ProjData.getProjectName().length() == 0) throw new Exception("Can't compile/run: empty project.");
						
			// Clear any errors / warnings.
			errorList.clear();

			// Each OS gets its own launcher and flags, but all use the same classpath of the
			// project folder plus every copied lib subfolder.
			if (SystemUtils.IS_OS_WINDOWS)
      {
        processBuilder = new ProcessBuilder("javaw",																				    
        																			"-cp",
        																			// javaw because we don't want a console to show up on windows machine.
        																			String.format(".%1$s" + 
						        																				 "./lib/*%1$s" + 
						        																				 "./lib/graphics/lwjglnvg/*%1$s" + 
						        																				 "./lib/sounds/*%1$s" +
						        																				 "./lib/sounds/portaudio/*%1$s" +
						        																				 "./lib/sounds/asio/*%1$s" +
						        																				 "./lib/eventbox/*%1$s" +
						        																				 "./lib/eyetracking/*%1$s"     +
        																								 "./lib/videos/*", 	File.pathSeparator),
        																			"experiment." + ProjData.getProjectNameCapitalized());
      }
      else if (SystemUtils.IS_OS_LINUX)
        processBuilder = new ProcessBuilder("java",																			    
																			"-cp",
																			String.format(".%1$s" + 
												        										  "./lib/*%1$s" + 
												        										  "./lib/graphics/lwjglnvg/*%1$s" +
												        										  "./lib/sounds/*%1$s" +
												        										  "./lib/sounds/portaudio/*%1$s" +
												        										  "./lib/sounds/asio/*%1$s" +
												        										  "./lib/eventbox/*%1$s" +
																														"./lib/eyetracking/*%1$s" +
																								 		"./lib/videos/*", File.pathSeparator),
																			"-Dsun.java2d.xrender=false", // GLFW resets the X error handler: an XRender error of a closed dialog would end the experiment
   																			"experiment." + ProjData.getProjectNameCapitalized());			
      else if (SystemUtils.IS_OS_MAC)
      	processBuilder = new ProcessBuilder("java",
      					 																	"-cp",
      					 																	String.format(".%1$s" + 
      																												 "./lib/*%1$s" + 
      																												 "./lib/graphics/lwjglnvg/*%1$s" +
      																												 "./lib/sounds/*%1$s" +
      																												 "./lib/sounds/portaudio/*%1$s" +
      																												 "./lib/sounds/asio/*%1$s" +
      																												 "./lib/eventbox/*%1$s" +
      																												 "./lib/eyetracking/*%1$s" +
      																												 "./lib/videos/*", File.pathSeparator),
      																					"-XstartOnFirstThread",
      																					"experiment." + ProjData.getProjectNameCapitalized());
          
      // This should not happen, though you never know.
      if (processBuilder == null) throw new Exception("CompileRun:\nCan't find OS.");
            
      processBuilder.directory(new File(ProjData.getInitialPath()));

      // start returns once the child is launched; run does not wait for it here.
      process = processBuilder.start();

      // Both pipes are drained on their own threads, since a child whose output buffer fills up
      // blocks until someone reads it.
      new Thread(new AsyncError(process.getErrorStream())).start();
      new Thread(new AsyncWarning(process.getInputStream())).start();
            
      // Only the GETHEADERS test waits for the program to end; otherwise run returns at once while
      // the reader threads keep going.
      if (testOptions == CompileFile.TestOptions.GETHEADERS) process.waitFor();
		}
		catch (Exception ex) 
		{ 
			// A process that was started is killed before the error is rethrown.
			if (process != null && process.isAlive()) process.destroy();
			
			throw new Exception("Error when compiling:\n" + ex.getMessage());
		}
	}
		
	/**
	 * Reads the child's stderr line by line until it closes, skipping LWJGL notices, tab-indented
	 * lines and two known platform messages, and sends every other line to the error tab, which it
	 * selects again on each line.
	 */
	class AsyncError implements Runnable
  {
      BufferedReader reader;

      /**
       * Without a charset argument, InputStreamReader decodes with the platform default.
       */
      public AsyncError(final InputStream stream) { reader = new BufferedReader(new InputStreamReader(stream)); } 

      @Override
      public void run()
      {
      	try
      	{
      		String line;
      		
      		while ((line = reader.readLine()) != null)
      		{    
      			// We can have warnings that we need to ignore.
      			if (line.startsWith("[LWJGL]") || line.startsWith("\t") || line.contains("[JRSAppKitAWT markAppIsDaemon]") ||
      					line.startsWith("AL lib: (EE) ALCwasapi")) continue;

            edProg.appendDebugError(line);            
            
            edProg.selectDebugTab(Debug.DebugType.ERROR);            
      		}
      	}
      	catch (Exception ex) { }
      }
  }
	
	/**
	 * Reads the child's stdout until it closes and puts each line into the warning tab, skipping
	 * only LWJGL notices and tab-indented lines, so ordinary program output shows up as warnings.
	 */
	class AsyncWarning implements Runnable
  {
      BufferedReader reader;

      public AsyncWarning(final InputStream stream) { reader = new BufferedReader(new InputStreamReader(stream)); } 

      @Override
      public void run()
      {
      	try
      	{
      		String line;
      		
      		while ((line = reader.readLine()) != null)
      		{    
      			if (line.startsWith("[LWJGL]") || line.startsWith("\t")) continue;
      			
            edProg.appendDebugWarning(line);            

            edProg.selectDebugTab(Debug.DebugType.WARNING);
      		}
      	}
      	catch (Exception ex) { }
      }
  }
	
	public static class InMemoryJavaFileObject extends SimpleJavaFileObject
  {
      private String contents = null;

      public InMemoryJavaFileObject(String className, String contents) throws Exception
      {
          super(URI.create("string:///" + className.replace('.','/') + Kind.SOURCE.extension), Kind.SOURCE);
          this.contents = contents;
      }

      @Override
      public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException { return contents; }
  } 
	
	// For copying folders and their content (cyvavo).
	public static void copyFolder(Path source, Path target, CopyOption... options) throws IOException
  {
      // Walks the source tree depth-first. Each directory is recreated under target at the same
      // relative path before its files are copied, so target need not exist beforehand, and files
      // are copied with the given options, such as REPLACE_EXISTING.
      Files.walkFileTree(source, new SimpleFileVisitor<Path>()
      {
          @Override
          public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs ) throws IOException
          {
              Files.createDirectories(target.resolve(source.relativize(dir)));

              return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException
          {
              Files.copy( file, target.resolve(source.relativize(file)), options);

              return FileVisitResult.CONTINUE;
          }
      });
  }
}
