/*
 * Asks LibArgentea for the receipt text of a ticket and splits it into BillingLine arrays.
 * processEFTTotBilling uses GetScontrinoDatiAgg and splits byte by byte up to the first NUL,
 * skipping empty lines. processEMVTotBilling uses GetScontrinoChiBPE and expects a '$'-separated
 * response whose fourth field holds the receipt. Either method returns an empty array, rather than
 * throwing, when anything fails.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

import it.lorralia.argentea.nativeInterface.LibArgentea;

import java.util.ArrayList;

public class ArgenteaTotals {
    
    public static BillingLine[] processEFTTotBilling(char[] _szTicket) {
        try {
            char[] _szBillingC = new char[2000];
            ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();
            BaseElvis.logger.info("Going to ask billing to EFTPOS...szTicket is <" + new String(_szTicket) + ">");
            char[] _szDatiAggC = new char[51];
            // Fills both the receipt buffer and an additional-data buffer; the additional data is
            // only logged.
            LibArgentea.GetScontrinoDatiAgg(0, _szTicket, _szBillingC, _szDatiAggC);
            String sBilling = new String(_szBillingC);
            BaseElvis.logger.info("EFT Billing is <" + sBilling + ">");
            String sDatiAgg = new String(_szDatiAggC);
            BaseElvis.logger.info("EFT Dati aggiuntivi is <" + sDatiAgg + ">");
        
            // Split into non-empty lines up to the first NUL
            byte[] scontrino = sBilling.getBytes();
            // Bytes come from the platform default charset. Lines are cut on byte positions and
            // rebuilt with the same charset.
            int readlen = scontrino.length;
            int e, currLineLength = 0, beginLineOffset = 0;
            // Stops at the first zero byte, which is where the unused part of the NUL-filled
            // buffer begins.
            for (e = 0; (e < readlen) && scontrino[e] != 0x00; e++) {
                // The first non-newline byte after a break marks where the next line starts.
                if ((scontrino[e] != 0x0A) && (currLineLength == 0)) { 
                    beginLineOffset = e; 
                }
                
                // For example, "AB\n\nC" followed by NULs yields exactly two lines, "AB" and "C".
                if (scontrino[e] == 0x0A) {  
                    // Consecutive newlines produce no empty lines; text after the last newline is
                    // added after the loop.
                    if (currLineLength != 0) {
                        byte[] rcptLine = new byte[currLineLength];
                        System.arraycopy(scontrino, beginLineOffset, rcptLine, 0, currLineLength);
                        _billingLines.add(new BillingLine(new String(rcptLine)));
                        currLineLength = 0;
                    }
                } else { 
                    currLineLength++; 
                }
            }
            // Adds a final line that has no newline after it.
            if (currLineLength != 0)
                _billingLines.add(new BillingLine(new String(scontrino, beginLineOffset, currLineLength)));
            return _billingLines.toArray(new BillingLine[_billingLines.size()]);
        } catch (Exception _e) {
            // Any failure, including in the native call, gives an empty receipt instead of an
            // exception.
            return new BillingLine[0];
        }
    }
    
    public static BillingLine[] processEMVTotBilling(char[] _szTicket) {
        try {
            char[] _szBillingC = new char[2000];
            ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();
            BaseElvis.logger.info("Going to ask billing to EFTPOS...szTicket is <" + new String(_szTicket) + ">");
            LibArgentea.GetScontrinoChiBPE(0, _szTicket, _szBillingC);
            // NULs are removed before splitting, so the last field does not carry buffer padding.
            String sBilling = new String(_szBillingC).replace("\0", "");
            BaseElvis.logger.info("BPE Billing is <" + sBilling + ">");
        
            // {result}${message}${amount}${billing}
            try {
                // For example, "OK$done$1000$L1\nL2" yields lines L1 and L2. A response with fewer
                // than four parts throws inside this try, and an empty array is returned.
                String[] _billingParts = sBilling.split("\\$");
                String _opResult = _billingParts[0]; // OK or ERROR Code
                if ("OK".equals(_opResult)) {
                    String _opResultMsg = _billingParts[1]; // Success message
                    String _amount = _billingParts[2];
                    String _billingData = _billingParts[3];
                    BaseElvis.logger.info("BPE Billing result OK! " + _opResultMsg + " - Total: " + _amount + ">");
                    for (String _line : _billingData.split("\n")) {
                        _billingLines.add(new BillingLine(_line));
                    }
                } else {
                    // Any result other than exactly "OK" produces an empty array.
                    BaseElvis.logger.info("BPE Billing result KO!");
                }
            } catch (Exception _e) {}
            
            return _billingLines.toArray(new BillingLine[_billingLines.size()]);
        } catch (Exception _e) {
            return new BillingLine[0];
        }
    }
    
}
