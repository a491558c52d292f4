package cz.dalnevel.unitcheck.eclipse.util;

import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceConsole;

/**
 * The one trace console of the plugin: the path view shows it, and the result panel and the
 * transition table write exceptions, paths and snapshots into it.
 */
public class StackTraceConsole {

  private static StackTraceConsole instance;

  private final JavaStackTraceConsole console = new JavaStackTraceConsole();

  private StackTraceConsole() {
  }

  public static synchronized StackTraceConsole getInstance() {
    if (instance == null) {
      instance = new StackTraceConsole();
    }
    return instance;
  }

  public JavaStackTraceConsole inner() {
    return console;
  }

  /**
   * Replaces the console's text; called on the UI thread.
   */
  public void setContent(String content) {
    console.getDocument().set(content);
  }
}
