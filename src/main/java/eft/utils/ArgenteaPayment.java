/*
 * Asks the native library for the payment receipt of a ticket, along with an additional-data
 * buffer that is only logged. It then splits the receipt text into one BillingLine per non-empty
 * line. Any exception along the way yields an empty array.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

import it.lorralia.argentea.nativeInterface.LibArgentea;

import java.util.ArrayList;

public class ArgenteaPayment
{

  public static int TYPE_SATISPAY             = 2;
  public static int TYPE_SATISPAY_QRCODE      = 4;
  

  public static BillingLine[] processBilling(char[] _szTicket)
  {
    try
    {
      char[]                        _szBillingC              = new char[2000];
      ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();
      
      BaseElvis.logger.info("Going to ask billing to EFTPOS..." + "szTicket is <" + new String(_szTicket) + ">");

      char[] _szDatiAggC = new char[51];
      
      LibArgentea.GetScontrinoDatiAgg(0,
                                                 _szTicket,
                                                 _szBillingC,
                                                 _szDatiAggC);
      
      String sBilling = new String(_szBillingC);
      // Every "TOTALE" in the receipt is rewritten to "T0T." (with a zero) before logging and
      // splitting, so printed lines carry the rewritten text.
      sBilling = sBilling.replaceAll("TOTALE", "T0T.");
      
      BaseElvis.logger.info("Billing is <" + sBilling + ">");
      
      String sDatiAgg = new String(_szDatiAggC);
      
      BaseElvis.logger.info("Dati aggiuntivi is <" + sDatiAgg + ">");
      
      // The bytes use the platform default charset. The unused NUL tail of the 2000-char buffer
      // encodes as zero bytes in common charsets and ends the scan below.
      byte[] scontrino =  sBilling.getBytes();
      
      int readlen = scontrino.length;

      int currLineLength = 0;
      int beginLineOffset = 0;
      for(int e=0; e<readlen; e++) {
        if(scontrino[e]==0) 
          break; //fine scontrino
        
        // beginLineOffset marks the first byte of each line, so "A\n\nB" yields the lines "A" and
        // "B" and drops the blank line.
        if(scontrino[e]!='\n' && currLineLength == 0) beginLineOffset = e;
        if(scontrino[e]=='\n') {
          // Blank lines are skipped; text after the last newline is added after the loop.
          if(currLineLength!=0) { // non e' una riga vuota
            byte[] rcptLine = new byte[currLineLength];
            System.arraycopy(scontrino, beginLineOffset, rcptLine, 0, currLineLength);
            _billingLines.add(new BillingLine(new String(rcptLine)));
            currLineLength = 0;
          }
        } else {
          currLineLength++;
        }
        }
      if (currLineLength != 0)
        _billingLines.add(new BillingLine(new String(scontrino, beginLineOffset, currLineLength)));
      
      return _billingLines.toArray(new BillingLine[_billingLines.size()]);
    }
    catch (Exception e)
    {
      return new BillingLine[0];
    }
  }
}
