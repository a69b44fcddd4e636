/*
 * Exercises mobile top-ups and gift and prepaid cards. Activations answer through the confirm
 * callback, balances through the balance callback and payments through response, and a card's
 * balance carries over between calls on the same serial within one test. Unknown or empty serials
 * answer result 1, and a failed balance query answers through response rather than the balance
 * callback.
 */
package eft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elvisutils.BaseElvis;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class GiftCardJobsTest {

  @Test
  void mobileTopUpPrintsThePinAndConfirms() throws Exception {
    TestTill _till = new TestTill();
    // The top-up sends a confirmation message. Its receipt prints the operator, the amount, a PIN
    // in four groups of four digits, the serial, an expiry 365 days from today as dd/MM/yyyy and a
    // ten-digit transaction id.
    _till.eft.MobileCreditActivation(1000, "VODAFONE", "3331234567");
    assertTrue(_till.calls.contains("message INVIO CONFERMA RICARICA..."));
    String _receipt = _till.receipt();
    assertTrue(_receipt.contains("VODAFONE"));
    assertTrue(_receipt.contains("10,00 EUR"));
    assertTrue(_receipt.matches("(?s).*\nPIN: +\\d{4} \\d{4} \\d{4} \\d{4}\n.*"), _receipt);
    assertTrue(_receipt.matches("(?s).*\nS/N: +3331234567\n.*"), _receipt);
    String _expiry = LocalDate.now().plusDays(365).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    assertTrue(_receipt.matches("(?s).*\nData di scadenza: +" + _expiry + "\n.*"), _receipt);
    assertTrue(_receipt.matches("(?s).*\nID Transazione: +\\d{10}\n.*"), _receipt);
    assertEquals("confirm 0 RICARICA ATTIVATA!", _till.last());

    _till.calls.clear();
    _till.eft.MobileCreditActivation(500, "", "3337654321");
    // With an empty operator name, the receipt's second line is left as the bare label.
    assertEquals("RICARICA:", _till.receipt().split("\n")[1].trim());
    assertEquals("confirm 0 RICARICA ATTIVATA!", _till.last());
  }

  @Test
  void giftCardActivationCreditsTheCard() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.GiftCardActivation(5000, "GC50", "GIFT01");
    assertTrue(_till.calls.contains("message TEST ATTIVAZIONE GIFT CARD OK!"));
    assertTrue(_till.receipt().contains("GIFT CARD GIFT01\n"));
    assertEquals("confirm 0 GIFT CARD ATTIVATA!", _till.last());
    _till.eft.PrepaidCardBalance("GIFT01");
    assertEquals("balance 0 50,00 EUR", _till.last());
  }

  @Test
  void prepaidCardActivation() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.PrepaidCardActivation(2500, "PP25", "PREPAID01");
    assertTrue(_till.calls.contains("message TEST ATTIVAZIONE PREPAID CARD OK!"));
    assertTrue(_till.receipt().contains("RICARICA EUR 25,00\n"));
    assertEquals("confirm 0 PREPAID CARD ATTIVATA!", _till.last());
  }

  @Test
  void prepaidCardBalanceMasksThePan() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.PrepaidCardActivation(5000, "PP50", "PREPAID02");
    _till.calls.clear();
    // Collects every message logged through the shared BaseElvis logger during the balance query
    // only. This lets the test check that 700000 shows up neither there nor on the receipt, while
    // the PAN is printed as twelve asterisks followed by its last seven characters.
    List<String> _log = new ArrayList<String>();
    Handler _handler = new Handler() {
      public void publish(LogRecord record) {
        _log.add(record.getMessage());
      }
      public void flush() {}
      public void close() {}
    };
    BaseElvis.logger.addHandler(_handler);
    _till.eft.PrepaidCardBalance("PREPAID02");
    // The handler is removed right away because the logger is static and would otherwise keep
    // collecting during later tests.
    BaseElvis.logger.removeHandler(_handler);
    assertTrue(_till.receipt().contains("PAN: ************EPAID02"), _till.receipt());
    assertFalse(_till.receipt().contains("700000"));
    assertFalse(_log.toString().contains("700000"), _log.toString());
    assertEquals("balance 0 50,00 EUR", _till.last());
  }

  @Test
  void prepaidCardPaymentLowersTheBalance() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.PrepaidCardActivation(5000, "PP50", "PREPAID03");
    // 5000 activated less 1200 paid leaves 38,00 EUR.
    _till.eft.PrepaidCardPayment(1200, "PREPAID03");
    assertTrue(_till.receipt().contains("PAGAMENTO EUR 12,00\n"));
    assertEquals("response 0 Transazione eseguita! 1200", _till.last());
    _till.eft.PrepaidCardBalance("PREPAID03");
    assertEquals("balance 0 38,00 EUR", _till.last());
  }

  @Test
  void giftCardPaymentPaysThroughTheCard() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.GiftCardActivation(3000, "GC30", "GIFT02");
    _till.eft.GiftCardPayment(1000, "GIFT02");
    assertEquals("response 0 Transazione eseguita! 1000", _till.last());
    _till.eft.PrepaidCardBalance("GIFT02");
    assertEquals("balance 0 20,00 EUR", _till.last());
  }

  @Test
  void paymentIsCappedAtTheBalanceAndUnknownOrRefusedCardsAnswerAnError() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.PrepaidCardActivation(600, "PP6", "PREPAID04");
    // Asking 1000 of a card holding 600 pays, and answers, only 600, and leaves 0,00 EUR.
    _till.eft.PrepaidCardPayment(1000, "PREPAID04");
    assertEquals("response 0 Transazione eseguita! 600", _till.last());
    _till.eft.PrepaidCardBalance("PREPAID04");
    assertEquals("balance 0 0,00 EUR", _till.last());

    _till.eft.PrepaidCardBalance("UNKNOWN");
    assertEquals("response 1 [011] Transazione KO (KO da server remoto). 0", _till.last());
    _till.eft.PrepaidCardPayment(100, "UNKNOWN");
    assertEquals("response 1 [011] Transazione KO (KO da server remoto). 0", _till.last());
    // An empty serial fails both kinds of activation through the confirm callback with result 1.
    _till.eft.GiftCardActivation(1000, "GC10", "");
    assertEquals("confirm 1 [011] Transazione KO (KO da server remoto).", _till.last());
    _till.eft.MobileCreditActivation(1000, "VODAFONE", "");
    assertEquals("confirm 1 [011] Transazione KO (KO da server remoto).", _till.last());
  }
}
