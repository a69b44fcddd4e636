/*
 * Drives the driver by hand. main opens it with this class as callback, so every callback prints
 * one line. It then turns each input line into a reflective call on EFTArgentea through call,
 * prints any failure, and goes on with the next line.
 */
package eft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The till's part, as an example: prints every callback, opens the driver, then reads one
 * operation a line from standard input (a public method of EFTArgentea and its arguments,
 * separated by spaces, "" for an empty string), calls it, and closes at the end of input.
 */
public class ExampleTill implements EftCallbackIF {

  public static void main(String[] args) throws Exception {
    EFTArgentea _eft = new EFTArgentea();
    _eft.open(new ExampleTill(), "localhost", EFTArgenteaConfig.PORT_POS, 1, 1);
    BufferedReader _in = new BufferedReader(new InputStreamReader(System.in));
    // Blank lines are skipped, and trimming before the split keeps leading spaces from producing
    // an empty first word, so "  Totals" still calls Totals.
    for (String _line; (_line = _in.readLine()) != null;) {
      if (_line.isBlank())
        continue;
      String[] _words = _line.trim().split("\\s+");
      try {
        call(_eft, _words[0], Arrays.copyOfRange(_words, 1, _words.length));
      } catch (Exception _e) {
        // Catches bad numbers, unmatched names and errors thrown inside the called method, which
        // arrive here wrapped in InvocationTargetException.
        System.out.println("error: " + _line + ": " + _e);
      }
    }
    _eft.close();
  }

  /**
   * Takes the first public method whose name and parameter count match, inherited ones included;
   * among overloads with the same count, the order of getMethods decides. Arguments come from a
   * split on whitespace, so no string argument can hold a space.
   */
  private static void call(EFTArgentea _eft, String _name, String[] _args) throws Exception {
    for (Method _method : EFTArgentea.class.getMethods()) {
      Class<?>[] _types = _method.getParameterTypes();
      if (!_method.getName().equals(_name) || _types.length != _args.length)
        continue;
      Object[] _values = new Object[_args.length];
      for (int i = 0; i < _args.length; i++) {
        String _arg = "\"\"".equals(_args[i]) ? "" : _args[i];
        // Only int, long and boolean are converted, and boolean parsing gives false for anything
        // but "true" in any case. Every other type gets the string, so a parameter such as
        // PanResult makes invoke fail.
        if (_types[i] == int.class)
          _values[i] = Integer.parseInt(_arg);
        else if (_types[i] == long.class)
          _values[i] = Long.parseLong(_arg);
        else if (_types[i] == boolean.class)
          _values[i] = Boolean.parseBoolean(_arg);
        else
          _values[i] = _arg;
      }
      _method.invoke(_eft, _values);
      return;
    }
    throw new NoSuchMethodException(_name + " with " + _args.length + " arguments");
  }

  public void message(String text) {
    System.out.println("message: " + text);
  }

  public void billing(BillingLine[] lines) {
    System.out.println("billing:");
    for (BillingLine _line : lines)
      System.out.println("  " + _line.getText());
  }

  public void response(int result, String message, String pan, String receiptCount, String authCode,
      String cardName, int cardType, String acquirerId, String stan, int cashback, int amount) {
    System.out.println("response: " + result + ", " + message + ", " + pan + ", " + receiptCount + ", " + authCode + ", "
        + cardName + ", " + cardType + ", " + acquirerId + ", " + stan + ", " + cashback + ", " + amount);
  }

  public void OnlineItemConfirmResponse(int result, String message) {
    System.out.println("OnlineItemConfirmResponse: " + result + ", " + message);
  }

  public void PrepaidCardBalanceResponse(int result, String balance) {
    System.out.println("PrepaidCardBalanceResponse: " + result + ", " + balance);
  }

  public void SetPMVProgressive(long progressive) {
    System.out.println("SetPMVProgressive: " + progressive);
  }
}
