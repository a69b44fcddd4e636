/*
 * Checks the receipt helpers: buffer cleaning and date turning, amount and line formatting, and
 * the reading of dash-separated operation results.
 */
package eft.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eft.BillingLine;

import org.junit.jupiter.api.Test;

class ReceiptRulesTest {

  @Test
  void parserCleansBuffersAndTurnsExpiryDates() {
    assertEquals("103", ArgenteaParser.cleanString(new char[] {' ', '1', '0', '3', '\0', '\0'}));
    assertEquals("", ArgenteaParser.cleanString(new char[5]));
    assertEquals("31/01/2028", ArgenteaParser.parseDate("20280131"));
    // Month 13 fails to parse, so the text comes back unchanged, as does a date already in
    // dd/MM/yyyy.
    assertEquals("20281341", ArgenteaParser.parseDate("20281341"));
    assertEquals("31/01/2028", ArgenteaParser.parseDate("31/01/2028"));
  }

  @Test
  void billingLinesPadAndAmountsUseCommas() {
    assertEquals("12,50", BillingLine.getFormattedAmount(1250));
    assertEquals("0,05", BillingLine.getFormattedAmount(5));
    assertEquals("1234,00", BillingLine.getFormattedAmount(123400));
    // Centring 3 characters in 10 puts the odd space on the right: 3 spaces before and 4 after.
    assertEquals("   ABC    ", BillingLine.getFormattedLine(10, "ABC", "center").getText());
    assertEquals("ABC       ", BillingLine.getFormattedLine(10, "ABC").getText());
    assertEquals("       ABC", BillingLine.getFormattedLine(10, "ABC", "right").getText());
    assertEquals("PIN:  1234", BillingLine.getFormattedLine(10, new String[] {"PIN:", "1234"}).getText());
    // Two parts that overflow the width, 4 plus 9 characters in 10, are joined with no gap and not
    // cut.
    assertEquals("S/N:123456789", BillingLine.getFormattedLine(10, new String[] {"S/N:", "123456789"}).getText());
  }

  @Test
  void operationResultReadsFullAndShortResponses() {
    // Fields are split on dashes; the sixth field is not checked, and the issuer comes from the
    // last one.
    OperationResult _full = new OperationResult("KO-05-BUONO USATO-ABC123-500-PROV-77-true-208");
    assertFalse(_full.success);
    assertEquals("05", _full.resultCode);
    assertEquals("BUONO USATO", _full.description);
    assertEquals("ABC123", _full.codeline);
    assertEquals(500, _full.value);
    assertEquals("77", _full.xactID);
    assertTrue(_full.requireCommit);
    assertEquals("SODEXO", _full.issuer);

    OperationResult _short = new OperationResult("OK-00-TICKET APERTO");
    assertTrue(_short.success);
    assertEquals("TICKET APERTO", _short.description);
    assertNull(_short.codeline);
    assertEquals(0, _short.value);

    // The same codeline yields 750 when the last field is 203 but 0 when it is 208, so the value
    // depends on that field.
    assertEquals(750, new OperationResult("OK-00-X-12345678901234567890120750-0-P-1-false-203").value);
    assertEquals(0, new OperationResult("OK-00-X-12345678901234567890120750-0-P-1-false-208").value);
  }
}
