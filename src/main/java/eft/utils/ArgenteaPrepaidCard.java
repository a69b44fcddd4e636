/*
 * Fetches prepaid-card receipt text from LibArgenteaGiftCard and turns it into BillingLine arrays
 * for printing. processBalanceBilling requests data with an empty operation id. It stores the
 * number before the first '=' in the shared static prepaidCardBalance and filters every line
 * through cleanLine. processBilling requests data for a caller-supplied operation id and wraps the
 * unfiltered lines in a dashed header, which shows the amount, and a dashed footer. In both
 * methods, non-empty error text from the library replaces the billing text. prepaidCardBalance is
 * meaningful only after processBalanceBilling has run.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

import it.lorralia.argentea.nativeInterface.LibArgenteaGiftCard;

import java.util.ArrayList;

public class ArgenteaPrepaidCard {
    
    /**
     * -1 means no balance is known. The value is static and public, so every caller shares the
     * last result of processBalanceBilling.
     */
    public static int prepaidCardBalance = -1;
    
    public static BillingLine[] processBalanceBilling() {
        // Resetting first means a call whose parse fails leaves -1 rather than a value from an
        // earlier card.
        prepaidCardBalance = -1;
        ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();
        // These are output buffers the native call fills. Only the billing and error buffers are
        // read afterward.
        char[] _pinIdC = new char[51];
        char[] _pinC = new char[51];
        char[] _pinExpireDateC = new char[51];
        char[] _pinAmountC = new char[51];
        char[] _pinTotalC = new char[51];
        char[] _pinFeesC = new char[51];
        char[] _pinTerminalIdC = new char[51];
        char[] _pinBilling1C = new char[2002];
        char[] _pinBilling2C_DEPR = new char[51];
        char[] _pinBilling3C_DEPR = new char[51];
        char[] _pinBilling4C_DEPR = new char[51];
        char[] _pinBilling5C_DEPR = new char[51];
        char[] _pinBilling6C_DEPR = new char[51];
        char[] _pinXACTIdC = new char[41];
        char[] _pinErrorC = new char[102];
        // The empty operation id is what separates this balance request from processBilling, which
        // passes the caller's id.
        LibArgenteaGiftCard.GetDatiOper("0001".toCharArray(), 0, "".toCharArray(), _pinIdC, _pinC, _pinExpireDateC, _pinAmountC, _pinTotalC, _pinFeesC, _pinTerminalIdC, _pinTerminalIdC, _pinBilling1C, _pinBilling2C_DEPR, _pinBilling3C_DEPR, _pinBilling4C_DEPR, _pinBilling5C_DEPR, _pinBilling6C_DEPR, _pinXACTIdC, _pinErrorC);
        try {
            // Waits 50 ms after the native call before reading the buffers. An interruption is
            // ignored and reading goes on.
            Thread.sleep(50);
        } catch (Exception _e) {}

        String _billingData = new String(_pinBilling1C);
        // Removing carriage returns as well means the later split on newline yields lines without
        // a trailing \r.
        _billingData = _billingData.replace("\0", "").replace("\r", ""); // Strip Nulls
        
        String _errorData = new String(_pinErrorC);
        _errorData = _errorData.replace("\0", "").replace("\r", ""); // Strip Nulls
            
        BaseElvis.logger.info("Balance Billing Data:");
        // The PAN is masked in the log as cleanLine masks it on the receipt.
        BaseElvis.logger.info(_billingData.replaceAll("(?m)^PAN:.*(.{7})$", "PAN: ************$1"));
                
        try {
            // The balance is the text before the first '='. For example, "1250=..." gives 1250.
            // Empty text or a non-numeric prefix throws, and the catch restores -1.
            prepaidCardBalance    = Integer.parseInt(_billingData.split("\\=")[0]);
        } catch (Exception _e) {
            prepaidCardBalance = -1;
        }
        
        // Any error text takes the place of the billing text, so the receipt shows the error lines
        // instead.
        if (_errorData.length() > 0) {
            try {
                // Lines for which cleanLine returns null are left out. An exception ends the loop
                // and keeps the lines added so far.
                for (String _line : _errorData.split("\n")) {
                    String _cleanLine = cleanLine(_line);
                    if (_cleanLine != null) {
                        _billingLines.add(new BillingLine(_cleanLine));
                    }
                }
            } catch (Exception _e) {}
        } else {
            try {
                for (String _line : _billingData.split("\n")) {
                    String _cleanLine = cleanLine(_line);
                    if (_cleanLine != null) {
                        _billingLines.add(new BillingLine(_cleanLine));
                    }
                }
            } catch (Exception _e) {}
        }
        
        return _billingLines.toArray(new BillingLine[_billingLines.size()]);
    }
    
    /**
     * Lines here are copied as received, without cleanLine. The amount in the header is formatted
     * from _amt by BillingLine.getFormattedAmount.
     */
    public static BillingLine[] processBilling(int _amt, char[] _idOperazione) {
        ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();
        char[] _pinIdC = new char[51];
        char[] _pinC = new char[51];
        char[] _pinExpireDateC = new char[51];
        char[] _pinAmountC = new char[51];
        char[] _pinTotalC = new char[51];
        char[] _pinFeesC = new char[51];
        char[] _pinTerminalIdC = new char[51];
        char[] _pinBilling1C = new char[2002];
        char[] _pinBilling2C_DEPR = new char[51];
        char[] _pinBilling3C_DEPR = new char[51];
        char[] _pinBilling4C_DEPR = new char[51];
        char[] _pinBilling5C_DEPR = new char[51];
        char[] _pinBilling6C_DEPR = new char[51];
        char[] _pinXACTIdC = new char[41];
        char[] _pinErrorC = new char[102];
        LibArgenteaGiftCard.GetDatiOper("0001".toCharArray(), 0, _idOperazione, _pinIdC, _pinC, _pinExpireDateC, _pinAmountC, _pinTotalC, _pinFeesC, _pinTerminalIdC, _pinTerminalIdC, _pinBilling1C, _pinBilling2C_DEPR, _pinBilling3C_DEPR, _pinBilling4C_DEPR, _pinBilling5C_DEPR, _pinBilling6C_DEPR, _pinXACTIdC, _pinErrorC);
        try {
            Thread.sleep(50);
        } catch (Exception _e) {}

        // This value is shown centred in the header, below the title.
        String _amount = BillingLine.getFormattedAmount(_amt) + " EUR";
        String _billingData = new String(_pinBilling1C);
        _billingData = _billingData.replace("\0", "").replace("\r", ""); // Strip Nulls
        
        String _errorData = new String(_pinErrorC);
        _errorData = _errorData.replace("\0", "").replace("\r", ""); // Strip Nulls
        
        // The 46 dashes match the width of 46 passed to getFormattedLine, so the header rows line
        // up.
        _billingLines.add(new BillingLine("----------------------------------------------"));
        _billingLines.add(BillingLine.getFormattedLine(46, "PREPAID CARD", "center"));
        _billingLines.add(BillingLine.getFormattedLine(46, _amount, "center"));
        _billingLines.add(new BillingLine("----------------------------------------------"));
        
        BaseElvis.logger.info("Prepaid Card Billing Data: ");
        BaseElvis.logger.info(_billingData);
        
        // Error text replaces the billing text here too; the header and footer are added either
        // way.
        if (_errorData.length() > 0) {
            try {
                for (String _line : _errorData.split("\n")) {
                    _billingLines.add(new BillingLine(_line));
                }
            } catch (Exception _e) {}
        } else {
            try {
                for (String _line : _billingData.split("\n")) {
                    _billingLines.add(new BillingLine(_line));
                }
            } catch (Exception _e) {}
        }
        
        // The closing rule is added even when no body lines were read, so the result always has at
        // least five lines.
        _billingLines.add(new BillingLine("----------------------------------------------"));
        return _billingLines.toArray(new BillingLine[_billingLines.size()]);
    }
    
    // Drops internal lines, blanks short ones and masks the PAN
    private static String cleanLine(String _line) {
        // Checks run in order. Marker lines and lines with certain prefixes are dropped first,
        // then short lines are blanked, then the PAN is masked.
        if (_line == null) return null;
        if (_line.trim().replace("\0", "").equals("9999=")) return null;
        if (_line.startsWith("TML:")) return null;
        if (_line.startsWith("ID:")) return null;
        if (_line.startsWith("Riservato")) return null;
        if (_line.startsWith("Saldo Cont.")) return null;
        // A line with fewer than three visible characters, such as "AB", becomes a single space,
        // so it stays as a blank receipt row.
        if (_line.trim().replace("\0", "").length() < 3) return " ";
        if (_line.startsWith("PAN:")) {
            // Only the last 7 characters are kept: "PAN: 1234567890123456" becomes "PAN:
            // ************0123456". A PAN line shorter than 7 characters throws, and the calling
            // loop catches that, ending the list there.
            return "PAN: ************" + _line.substring(_line.length() - 7);
        }
        return _line;
    }
}
