package LORDELIA;

import General.CommandLineParam;

import UniCart.Const;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

//------------------------------------------------------------------------------
public class Lordelia {
  // Command line parameters for all applications
  private static final String[] KEYS = {
            // common keys
            "sd", "h",
  };
  /**
   * Must line up index by index with KEYS: each key's type sits at the same position.
   */
  private static final CommandLineParam.KeyType[] KEY_TYPES = {
            // common keys
            CommandLineParam.KeyType.VALUE_ONLY,
            CommandLineParam.KeyType.KEY_ONLY   // keys to show help
  };
  private static String shareDir;
  
  // Verify list of keys
  static {
    // Fails class loading if KEYS and KEY_TYPES differ in length, before any argument is parsed.
    if (KEYS.length != KEY_TYPES.length)
      throw new RuntimeException("KEYS.length != KEY_TYPES.length");
  }
  
  //----------------------------------------------------------------------------
  public Lordelia(Lordelia_ControlPar cp) {
    Processor processor = new Processor(null, cp);
    
    // Console mode comes from the presence of the -c key, read by Lordelia_ControlPar.
    if (!cp.isConsoleMode()) {
      // GUI application: create main frame w/ all buttons
      new MainFrame(cp, processor);
    } else {
      // Console (i.e., batch) application:
      cp.setBatchMode(true);
      // Batch processing runs to completion here, so the output streams can be closed right after.
      // Either stream may be null if it failed to open.
      processor.loadAndProcess();
      if (cp.logOutput !=null)
        cp.logOutput.close();
      if (cp.listOutput !=null)
        cp.listOutput.close();
    }
  } // Lordelia::Lordelia

  //----------------------------------------------------------------------------
  public static void main(String[] args) {
    // -sd is parsed and checked first so the share directory can be applied before the control
    // parameters are built.
    setStartModes(args);      // to extract additional params
    SetConst.set();
    if (shareDir != null)
      Const.setShareResourcesDir(shareDir);
    
    // Conveyor initialization:
    new Lordelia(new Lordelia_ControlPar(args));
  } // Lordelia::main

  /**
   * Parse start parameters & set application options
   * In case of input error the error message displayed and the application 
   * terminated
   */
  private static void setStartModes(String[] args) {
    CommandLineParam p = new CommandLineParam(args);
    String errMsg = p.checkKeyParams(KEYS, KEY_TYPES);
    if (errMsg !=null)
      showHelpAndExit(errMsg);

    if (p.isKeyExists("sd")) {
      shareDir = p.getKeyValue("sd");
      // A relative -sd is turned into a canonical absolute path. Anything that is not an existing
      // directory is an error.
      if (new File(shareDir).isDirectory()) {
        try {shareDir = new File(shareDir).getCanonicalPath();}
        catch (IOException e) {errMsg = e.toString();}
      } else 
        errMsg = "Illegal directory " + shareDir + " does not exist";
    }
    // some parameters have errors
    if (errMsg != null) {
      System.out.println(errMsg);
      System.out.print("type <Enter> key to exit");
      // Waits for Enter so the message stays visible before exiting with code 1.
      try {System.in.read();} catch (IOException err) {};
      System.exit(1);
    }

    // -h is checked only after -sd is validated, so an invalid -sd exits with code 1 even when -h
    // is given.
    if (p.isKeyOnlyExists("h"))
      showHelpAndExit(null);
  } // Lordelia::setStartModes
  
  /**
  * Print help message & finish the application in case of user's request or
  * in case of input error
  * @param errMsg error message (in case of command line parameters error)
  */
  private static void showHelpAndExit(String errMsg) {
    // in case of input error
    if (errMsg !=null) {
      System.out.println(errMsg);
      System.out.println();
    }

    // print help message
    System.out.println("Sample calls: ");
    System.out.println();
    System.out.println("LORDELIA.exe");
    System.out.println("LORDELIA.exe -sd:<share resources dir>");
    System.out.println();
    System.out.println("-sd         Shared resources directory");
    System.out.println("-h          print this help and terminate");
    System.out.println();

    // exit: 1 after an input error
    printMessageAndExit(null, errMsg == null ? 0 : 1);
  } // Lordelia::showHelpAndExit
  
  /**
   * Wait for user response before exit
   * @param msg - message to print
   * @param exitCode - code to return
   */
  static void printMessageAndExit(String msg, int exitCode) {
    // Blocks until a line is entered, then ends the JVM with exitCode. Help alone exits with 0.
    if (msg !=null)
      System.out.println(msg);
    System.out.print("type <Enter> key to exit");
    Scanner scanner = new Scanner(System.in);
    scanner.nextLine();
    System.exit(exitCode);
  }
}
