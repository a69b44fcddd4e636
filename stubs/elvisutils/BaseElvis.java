/*
 * Stand-in for the till's utility class elvisutils.BaseElvis, which the till itself provides:
 * only the shared logger that the driver writes to.
 */
package elvisutils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseElvis {

  public static final ElvisLogger logger = new ElvisLogger();

  /**
   * A java.util.logging logger, printing through the root handlers, that also logs exceptions.
   */
  public static class ElvisLogger extends Logger {

    ElvisLogger() {
      super("elvisutils", null);
      setParent(Logger.getLogger(""));
    }

    public void logException(Exception _e) {
      log(Level.SEVERE, String.valueOf(_e), _e);
    }
  }
}
