/*
 * Records each callback as one string in calls, in arrival order, so tests can read the last
 * answer or rebuild the receipt. response keeps only the result, message and amount.
 */
package eft;

import java.util.ArrayList;
import java.util.List;

/**
 * The till's part in the tests: opens the driver with itself as callback and records each call.
 */
class TestTill implements EftCallbackIF {

  final List<String> calls = new ArrayList<String>();
  final EFTArgentea eft = new EFTArgentea();

  TestTill() throws Exception {
    eft.open(this, "localhost", 0, 1, 1);
  }

  String last() {
    // Throws IndexOutOfBoundsException when nothing has been recorded yet.
    return calls.get(calls.size() - 1);
  }

  String receipt() {
    StringBuilder _receipt = new StringBuilder();
    // Joins only billing entries, cutting the eight-character "billing " prefix and ending each
    // line with a newline, so three billing lines give three lines of text.
    for (String _call : calls)
      if (_call.startsWith("billing "))
        _receipt.append(_call.substring(8)).append('\n');
    return _receipt.toString();
  }

  public void message(String text) {
    calls.add("message " + text);
  }

  public void billing(BillingLine[] lines) {
    for (BillingLine _line : lines)
      calls.add("billing " + _line.getText());
  }

  public void response(int result, String message, String pan, String receiptCount, String authCode,
      String cardName, int cardType, String acquirerId, String stan, int cashback, int amount) {
    calls.add("response " + result + " " + message + " " + amount);
  }

  public void OnlineItemConfirmResponse(int result, String message) {
    calls.add("confirm " + result + " " + message);
  }

  public void PrepaidCardBalanceResponse(int result, String balance) {
    calls.add("balance " + result + " " + balance);
  }

  public void SetPMVProgressive(long progressive) {
    calls.add("progressive " + progressive);
  }
}
