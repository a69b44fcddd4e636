/*
 * Runs card and wallet payments, totals, confirm and failure answers through a fresh TestTill per
 * test, and checks the receipt lines and the last callback each one leaves. The connected flag is
 * static, so every driver instance shares it.
 */
package eft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eft.utils.ArgenteaStatus;

import it.lorralia.argentea.nativeInterface.PinpadFault;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CardJobsTest {

  @Test
  void openLoadsTheLibrariesAndAbortCloses() throws Exception {
    TestTill _till = new TestTill();
    assertTrue(EFTArgentea._connected);
    _till.eft.Abort();
    assertFalse(EFTArgentea._connected);
    assertEquals("message Utilizzare tasto annulla da pinpad", _till.last());
  }

  @Test
  void cardPayment() throws Exception {
    TestTill _till = new TestTill();
    // Amounts are in cents: 1250 is printed as IMPORTO EUR 12,50 and answered back as 1250.
    _till.eft.PaymentArgentea(1250, 1, 7, false);
    assertTrue(_till.receipt().contains("PAGAMENTO CARTA\n"));
    assertTrue(_till.receipt().contains("IMPORTO EUR 12,50\n"));
    assertEquals("response 0 Transazione eseguita! 1250", _till.last());
  }

  @Test
  void satispayPayment() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.PaymentSatispay(750, 2, 7, false);
    assertTrue(_till.receipt().contains("PAGAMENTO SATISPAY\n"));
    assertTrue(_till.receipt().contains("IMPORTO EUR 7,50\n"));
    assertEquals("response 0 Transazione eseguita! 750", _till.last());
  }

  @Test
  void totalsCountTheAcceptedPayments() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.Totals();
    int[] _before = totals(_till.receipt());
    _till.calls.clear();
    // Of these four calls, only the 1000 card payment raises the count, since a zero amount is
    // refused, as the refusal test shows. The 1500 voucher less the 500 refund raises the voucher
    // net by 1000.
    _till.eft.PaymentArgentea(1000, 3, 7, false);
    _till.eft.PaymentArgentea(0, 4, 7, false);
    _till.eft.UPBElectronicMealService(5, 1500);
    _till.eft.RefundEMV(500);
    // Clearing here leaves only the second Totals' lines for totals() to match.
    _till.calls.clear();
    _till.eft.Totals();
    int[] _after = totals(_till.receipt());
    assertEquals(_before[0] + 1, _after[0]);
    assertEquals(_before[1] + 1000, _after[1]);
    assertEquals(_before[2] + 1000, _after[2]);
    assertEquals("response 0 Transazione eseguita! -1", _till.last());
  }

  @Test
  void confirmAlwaysAnswersOk() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.UPBConfirm(5, "OP1", false);
    assertEquals("response 0 CONFIRM OK! 0", _till.last());
  }

  @Test
  void refusalCancelAndLibraryErrorAnswerOne() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.PaymentArgentea(0, 6, 7, false);
    assertEquals("response 1 [011] Transazione KO (KO da server remoto). 0", _till.last());
    // Each call makes only the next operation fail: 111 ends it as cancelled on the pinpad, and
    // 1012 ends it as a library error whose message the response takes from ArgenteaStatus.
    PinpadFault.next(111);
    _till.eft.PaymentArgentea(1000, 7, 7, false);
    assertEquals("response 1 Annullato! 0", _till.last());
    PinpadFault.next(1012);
    _till.eft.PaymentSatispay(1000, 8, 7, false);
    assertTrue(_till.last().startsWith("response 1 "));
    assertTrue(_till.last().endsWith(ArgenteaStatus.getMsg(1012) + " 0"));
  }

  /** The card payments' count and sum, and the electronic vouchers' net, in cents, on the totals receipts. */
  private static int[] totals(String _receipt) {
    // (?s) turns DOTALL on midway, so .* can skip the lines between the card figures and NETTO.
    // For example, "PAGAMENTI: 2\nIMPORTO EUR 12,50\n...NETTO EUR 3,00\n" gives {2, 1250, 300}.
    Matcher _m = Pattern.compile("PAGAMENTI: (\\d+)\nIMPORTO EUR (\\d+),(\\d\\d)\n(?s).*NETTO EUR (\\d+),(\\d\\d)\n").matcher(_receipt);
    assertTrue(_m.find(), _receipt);
    return new int[] {Integer.parseInt(_m.group(1)), Integer.parseInt(_m.group(2)) * 100 + Integer.parseInt(_m.group(3)),
        Integer.parseInt(_m.group(4)) * 100 + Integer.parseInt(_m.group(5))};
  }
}
