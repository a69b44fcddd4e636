/*
 * Builds the 42-column receipt for a mobile top-up operation. It reads the operation's data by id
 * from the native top-up library and cleans the PIN, serial, expiry date, terminal id and
 * transaction id with ArgenteaParser. It also splits an optional provider name off the billing
 * text. The receipt shows the provider, amount and PIN, then serial and expiry, then the ids, then
 * either the library's error text or the receipt body, and ends with a fixed footer.
 */
package eft.utils;

import eft.BillingLine;

import it.lorralia.argentea.nativeInterface.LibArgenteaRicariche;

import java.util.ArrayList;

public class ArgenteaMobileCredit
{

  public static BillingLine[] processBilling(int    _amt,
                                              char[] _idOperazione)
  {
    ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();

    char[] _pinIdC                = new char[51];
    char[] _pinC                  = new char[51];
    char[] _pinExpireDateC        = new char[51];
    char[] _pinAmountC            = new char[51];
    char[] _pinTotalC             = new char[51];
    char[] _pinFeesC              = new char[51];
    char[] _pinTerminalIdC        = new char[51];
    char[] _pinDescriptionC       = new char[51];
    char[] _pinBilling1C          = new char[2002];
    char[] _pinBilling2C_DEPR     = new char[51];
    char[] _pinBilling3C_DEPR     = new char[51];
    char[] _pinBilling4C_DEPR     = new char[51];
    char[] _pinBilling5C_DEPR     = new char[51];
    char[] _pinBilling6C_DEPR     = new char[51];
    char[] _pinXACTIdC            = new char[41];
    char[] _pinErrorC             = new char[102];

    char[] _codCassa = "0001".toCharArray();

    LibArgenteaRicariche.GetDatiOper(_codCassa,
                                  0L,
                                  _idOperazione,
                                  _pinIdC,
                                  _pinC,
                                  _pinExpireDateC,
                                  _pinAmountC,
                                  _pinTotalC,
                                  _pinFeesC,
                                  _pinTerminalIdC,
                                  _pinDescriptionC,
                                  _pinBilling1C,
                                  _pinBilling2C_DEPR,
                                  _pinBilling3C_DEPR,
                                  _pinBilling4C_DEPR,
                                  _pinBilling5C_DEPR,
                                  _pinBilling6C_DEPR,
                                  _pinXACTIdC,
                                  _pinErrorC);

    // Pauses 50 ms before reading the buffers; an interruption is swallowed.
    try
    {
      Thread.sleep(50);
    }
    catch (Exception ee)
    {

    }

    // PRINT TEXT ON TICKET
    String _amount               = BillingLine.getFormattedAmount(_amt) + " EUR";
    // PIN grouped in blocks of four characters
    String _pin                  = ArgenteaParser.cleanString(_pinC)
                                   .replaceAll("(.{4})", "$1 ")
                                   .trim();
    
    String _pinId                = ArgenteaParser.cleanString(_pinIdC);
    String _pinExpireDate        = ArgenteaParser.parseDate(ArgenteaParser.cleanString(_pinExpireDateC));
    String _pinTerminalId        = ArgenteaParser.cleanString(_pinTerminalIdC);
    String _pinXACTId            = ArgenteaParser.cleanString(_pinXACTIdC);
                    
    // NUL padding and carriage returns are removed, so only '\n' separates receipt lines.
    String _billingData          = new String(_pinBilling1C)
                                   .replace("\0", "")
                                   .replace("\r", "");
    
    String _errorData                        = new String(_pinErrorC)
                                               .replace("\0", "")
                                               .replace("\r", "");
    // On error the provider split is skipped and the error text later replaces the receipt body.
    // The PIN and id rows are still printed from their buffers.
    boolean _isError                         = _errorData.length() > 0;

    String _szProvider = "";
    
    if (!_isError)
    {
      try
      {
        // Data looks like "provider#receipt"; with no '#' the second index throws before the
        // provider is set, and the raw data is kept as receipt.
        if (_billingData.split("#")[1] != null)
        {
          // Only the first two '#' parts are used: "p#a#b" gives provider "p" and body "a", and
          // "b" is dropped.
          _szProvider = _billingData.split("#")[0];
          _billingData = _billingData.split("#")[1];
        }
      }
      catch (Exception ee)
      {
          
      }
    }

    _billingLines.add(new BillingLine("------------------------------------------"));
    // The provider row appears only when the '#' split succeeded with a non-empty first part.
    if (_szProvider.length() > 0)
      _billingLines.add(BillingLine.getFormattedLine(42, _szProvider.toUpperCase(), "center"));
    _billingLines.add(BillingLine.getFormattedLine(42, "RICARICA:", "center"));
    _billingLines.add(BillingLine.getFormattedLine(42, _amount, "center"));
    // In this two-column row "PIN:" takes 4 columns and the grouped PIN is right-aligned in the
    // remaining 38.
    _billingLines.add(BillingLine.getFormattedLine(42, new String[] {"PIN:", _pin}));
    _billingLines.add(new BillingLine("------------------------------------------"));
    _billingLines.add(BillingLine.getFormattedLine(42, new String[] {"S/N:",              _pinId}));
    _billingLines.add(BillingLine.getFormattedLine(42, new String[] {"Data di scadenza:", _pinExpireDate}));
    _billingLines.add(new BillingLine("------------------------------------------"));
    _billingLines.add(BillingLine.getFormattedLine(42, new String[] {"ID Terminale:",       _pinTerminalId}));
    _billingLines.add(BillingLine.getFormattedLine(42, new String[] {"ID Transazione:",       _pinXACTId}));
    _billingLines.add(new BillingLine("------------------------------------------"));
    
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
        for (String _line : _billingData.split("\n"))
        {
          _billingLines.add(new BillingLine(_line));
        }
      }
      catch (Exception ee)
      {
      }
    }

    // The footer lines are fixed text, added on every path whether or not there was an error.
    _billingLines.add(new BillingLine("------------------------------------------"));
    _billingLines.add(new BillingLine("Servizio Ricariche"));
    _billingLines.add(new BillingLine("Powered by Euronet"));

    return _billingLines.toArray(new BillingLine[_billingLines.size()]);
  }
}
