/*
 * Checks paper meal vouchers and electronic vouchers. Paper vouchers report the ticket's steps as
 * messages and hand the till a new progressive through SetPMVProgressive, while electronic
 * vouchers answer the receipt total. Each paper payment ends by closing its ticket, whether
 * refused or not.
 */
package eft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MealVoucherJobsTest {

  @Test
  void paperVoucherRealignsThenPaysAndClosesTheTicket() throws Exception {
    TestTill _till = new TestTill();
    // A progressive of -1 is first realigned to 2, and closing the ticket raises it to 3; the
    // receipt is exactly one line.
    _till.eft.UPBPaperMealService(10, 750, "11111111111111111111110750", -1);
    assertTrue(_till.calls.contains("message [OK] ALLINEAMENTO: PROGRESSIVO RIALLINEATO"));
    assertTrue(_till.calls.contains("progressive 2"));
    assertTrue(_till.calls.contains("message [OK] TICKET 10 CHIUSO"));
    assertTrue(_till.calls.contains("progressive 3"));
    assertEquals(" - BUONO PASTO (OK): 7,50 EUR\n", _till.receipt());
    assertEquals("response 0 Transazione eseguita! 750", _till.last());
  }

  @Test
  void paperVoucherReverseFreesTheVoucher() throws Exception {
    TestTill _till = new TestTill();
    String _code = "22222222222222222222220500";
    _till.eft.UPBPaperMealService(20, 500, _code, 5);
    _till.calls.clear();
    _till.eft.UPBPaperMealServiceReverse(21, 500, _code, 7);
    // The reverse, sent with progressive 7, hands back 8 just before its response, and afterwards
    // the same voucher code pays again.
    assertEquals("progressive 8", _till.calls.get(_till.calls.size() - 2));
    assertEquals("response 0 Pagemento Buono Pasto annullato con successo! 0", _till.last());
    _till.eft.UPBPaperMealService(22, 500, _code, 8);
    assertEquals("response 0 Transazione eseguita! 500", _till.last());
  }

  @Test
  void electronicVoucherAnswersTheReceiptTotal() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.UPBElectronicMealService(30, 1500);
    assertTrue(_till.receipt().contains("IMPORTO EUR 15,00\n"));
    assertEquals("response 0 Transazione eseguita! 1500", _till.last());
  }

  @Test
  void electronicVoucherRefund() throws Exception {
    TestTill _till = new TestTill();
    _till.eft.UPBElectronicMealService(40, 1000);
    _till.calls.clear();
    // The refund of 400 is printed as a storno of electronic vouchers and answered with its own
    // amount.
    _till.eft.RefundEMV(400);
    assertTrue(_till.receipt().contains("STORNO BUONI PASTO ELETTRONICI\n"));
    assertEquals("response 0 Transazione eseguita! 400", _till.last());
  }

  @Test
  void refusedVouchersAnswerAnErrorAndCloseTheTicket() throws Exception {
    TestTill _till = new TestTill();
    String _code = "33333333333333333333330750";
    _till.eft.UPBPaperMealService(50, 750, _code, 1);
    _till.calls.clear();
    // A code already paid is refused with result 1 and amount 0, yet the ticket is still closed.
    _till.eft.UPBPaperMealService(51, 750, _code, 3);
    assertTrue(_till.calls.contains("message [KO] BUONO EDENRED: BUONO GIA UTILIZZATO"));
    assertTrue(_till.calls.contains("message [OK] TICKET 51 CHIUSO"));
    assertEquals("response 1 Transazione Fallita! 0", _till.last());

    _till.calls.clear();
    _till.eft.UPBPaperMealService(52, 750, "", 5);
    assertTrue(_till.calls.contains("message [OK] TICKET 52 CHIUSO"));
    assertEquals("response 1 Codice buono mancante. 0", _till.last());

    _till.eft.UPBPaperMealServiceReverse(53, 750, "44444444444444444444440750", 5);
    assertEquals("response 1 [011] Transazione KO (KO da server remoto). 0", _till.last());
    // A zero electronic amount answers -1, unlike the other refusals here, which answer 1.
    _till.eft.UPBElectronicMealService(54, 0);
    assertEquals("response -1 [011] Transazione KO (KO da server remoto). 0", _till.last());
    // A refund of 1000000000 is refused with result 1.
    _till.eft.RefundEMV(1000000000);
    assertEquals("response 1 [011] Transazione KO (KO da server remoto). 0", _till.last());
  }
}
