/*
 * Fetches the EMV receipt for a ticket from the native library, logs it, and turns it into
 * BillingLines while summing amounts into the shared static totalEMVAmount, which each call resets
 * first. The '$'-separated response carries a result, a message, amounts in field 2 and receipt
 * text in field 5. A KO result returns an empty array.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

import it.lorralia.argentea.nativeInterface.LibArgentea;

import java.util.ArrayList;

public class ArgenteaEMV
{

  public static int   totalEMVAmount;

  public ArgenteaEMV()
  {
    totalEMVAmount = 0;
  }

  public static BillingLine[] processBilling(char[] _szTicket)
  {
    totalEMVAmount = 0; // resetta variabile

    char[]                        _szBilling   = new char[2000];
    ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();

    LibArgentea.GetScontrino(0, _szTicket, _szBilling);

    String csvBilling = new String(_szBilling).replace("\0", "").replace("\r", "");

    BaseElvis.logger.info("BPE Scontrino: ");
    BaseElvis.logger.info(csvBilling);

    String[] csvColumns = csvBilling.split("\\$");

    String _result = csvColumns[0].trim();
    String _message = csvColumns[1].trim();

    if ("KO".equals(_result))
    {
      BaseElvis.logger.info("BPE Scontrino: " + _message);
      return _billingLines.toArray(new BillingLine[_billingLines.size()]);
    }

    // Parse amounts

    try
    {
      // Amounts are count|value pairs after an ignored first item: "x|2|500|1|1000" adds 2*500 +
      // 1*1000 = 2000. A parse failure is logged and the partial sum is kept.
      String[] _amountParts = csvColumns[2].split("\\|");
      for (int i = 2; i < _amountParts.length; i += 2)
      {
        int emvCountPerType = Integer.parseInt(_amountParts[i - 1]);
        totalEMVAmount += Integer.parseInt(_amountParts[i]) * emvCountPerType;
      }
      BaseElvis.logger.info("BPE Total Amount: " + totalEMVAmount);
    }
    catch (Exception ex)
    {
      BaseElvis.logger.logException(ex);
    }

    // Parse billing data

    try
    {
      String[] _scontrino = csvColumns[5].split("\n");
      for (String _bl : _scontrino)
      {
        _billingLines.add(new BillingLine(_bl));
      }
    }
    catch (Exception ex)
    {
      BaseElvis.logger.logException(ex);
    }

    return _billingLines.toArray(new BillingLine[_billingLines.size()]);
  }
}
