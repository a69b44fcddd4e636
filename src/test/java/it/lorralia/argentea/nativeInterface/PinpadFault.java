package it.lorralia.argentea.nativeInterface;

/**
 * The test's own call into the stand-in payment library: the next operation ends with the
 * pinpad's cancel (status 111) or with a library error result over 1000.
 */
public class PinpadFault {

  /**
   * Called right before the operation that should fail.
   */
  public native static void next(int _statusOrResult);
}
