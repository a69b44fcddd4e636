/*
 * Builds the receipt lines for a gift card operation. It asks the native gift card library for the
 * operation's data by operation id, then prints a 46-column header with the amount. That is
 * followed by either the library's error text or the receipt text from the billing buffer, and a
 * closing rule. Of the filled buffers, only the billing and error buffers are read back.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

import it.lorralia.argentea.nativeInterface.LibArgenteaGiftCard;

import java.util.ArrayList;

public class ArgenteaGiftCard
{

  /**
   * _amt is in cents, so 2500 prints as "25,00 EUR".
   */
  public static BillingLine[] processBilling(int    _amt,
                                              char[] _idOperazione)
  {
    ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();

    // These are fixed-size output buffers the native call writes into; unwritten slots stay NUL,
    // which is stripped when the text is read.
    char[] _pinIdC                = new char[51];
    char[] _pinC                  = new char[51];
    char[] _pinExpireDateC        = new char[51];
    char[] _pinAmountC            = new char[51];
    char[] _pinTotalC             = new char[51];
    char[] _pinFeesC              = new char[51];
    char[] _pinTerminalIdC        = new char[51];
    char[] _pinBilling1C          = new char[2002];
    char[] _pinBilling2C_DEPR     = new char[51];
    char[] _pinBilling3C_DEPR     = new char[51];
    char[] _pinBilling4C_DEPR     = new char[51];
    char[] _pinBilling5C_DEPR     = new char[51];
    char[] _pinBilling6C_DEPR     = new char[51];
    char[] _pinXACTIdC            = new char[41];
    char[] _pinErrorC             = new char[102];

    char[] _codCassa = "0001".toCharArray();

    LibArgenteaGiftCard.GetDatiOperBP(_codCassa,
                                              0L,
                                              _idOperazione,
                                              _pinIdC,
                                              _pinC,
                                              _pinExpireDateC,
                                              _pinAmountC,
                                              _pinTotalC,
                                              _pinFeesC,
                                              _pinTerminalIdC,
                                              _pinTerminalIdC,
                                              _pinBilling1C,
                                              _pinBilling2C_DEPR,
                                              _pinBilling3C_DEPR,
                                              _pinBilling4C_DEPR,
                                              _pinBilling5C_DEPR,
                                              _pinBilling6C_DEPR,
                                              _pinXACTIdC,
                                              _pinErrorC);

    try
    {
      // Pauses 50 ms before reading the buffers; an interruption is swallowed and the method
      // carries on.
      Thread.sleep(50);
    }
    catch (Exception ee)
    {

    }

    // PRINT TEXT ON TICKET

    String _amount                       = BillingLine.getFormattedAmount(_amt)
                                           + " EUR";
    // NUL padding and carriage returns are removed, so only '\n' separates receipt lines.
    String _billingData                      = new String(_pinBilling1C)
                                               .replace("\0", "")
                                               .replace("\r", "");
    String _errorData                        = new String(_pinErrorC)
                                               .replace("\0", "")
                                               .replace("\r", "");

    _billingLines.add(new BillingLine("----------------------------------------------"));
    _billingLines.add(BillingLine.getFormattedLine(46, "GIFT CARD", "center"));
    _billingLines.add(BillingLine.getFormattedLine(46, _amount, "center"));
    _billingLines.add(new BillingLine("----------------------------------------------"));

    BaseElvis.logger.info("GiftCard billing data: ");
    BaseElvis.logger.info(_billingData);
    
    // Any error text replaces the receipt body entirely, after the same header.
    if (_errorData.length() > 0)
    {
      try
      {
        for (String _line : _errorData.split("\n"))
        {
          _billingLines.add(new BillingLine(_line));
        }
      }
      catch (Exception ee)
      {
      }
    }
    else
    {
      try
      {
        // Keeps the third '$' field as the receipt. With fewer than three fields the index throws,
        // the catch swallows it, and no receipt lines are added.
        if (_billingData.split("\\$")[2] != null)
          _billingData = _billingData.split("\\$")[2];

        for (String _line : _billingData.split("\n"))
        {
          _billingLines.add(new BillingLine(_line));
        }
      }
      catch (Exception ee)
      {
      }
    }

    _billingLines.add(new BillingLine("----------------------------------------------"));

    return _billingLines.toArray(new BillingLine[_billingLines.size()]);
  }
}
