/*
 * Calls the native GetDatiOperBP, parses the dash-separated text it writes to the billing buffer
 * into an OperationResult, and for DEMAT_PMV operations attaches a one-line receipt. The native
 * return code and the other buffers are only logged. Success and the amount come from the parsed
 * text, not from the return code. Receipt lines are left unset for other operation types.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

import it.lorralia.argentea.nativeInterface.LibArgenteaGiftCard;

import java.util.ArrayList;

public class GetDatiOperBP {
    
    // {status}-{resultCode}-{result}-{codeline}-{value}-{provider}-{xactID}-{requireCommit}-{issuer}
    public static OperationResult execute(int _operationType) {
        char[] _pinIdC = new char[51];
        char[] _pinC = new char[51];
        char[] _pinExpireDateC = new char[51];
        char[] _pinAmountC = new char[51];
        char[] _pinTotalC = new char[51];
        char[] _pinFeesC = new char[51];
        // Takes the buffer slot after the terminal id, and its text is only logged.
        char[] _serviceDescr = new char[51];
        char[] _pinTerminalIdC = new char[51];
        char[] _pinBilling1C = new char[2002];
        char[] _pinBilling2C_DEPR = new char[51];
        char[] _pinBilling3C_DEPR = new char[51];
        char[] _pinBilling4C_DEPR = new char[51];
        char[] _pinBilling5C_DEPR = new char[51];
        char[] _pinBilling6C_DEPR = new char[51];
        char[] _pinXACTIdC = new char[41];
        char[] _pinErrorC = new char[102];
        // The integer returned here is logged only; it does not affect the result.
        int result = LibArgenteaGiftCard.GetDatiOperBP("0001".toCharArray(),
                                 0,  
                                 "".toCharArray(), 
                                 _pinIdC,
                                 _pinC,  
                                 _pinExpireDateC,
                                 _pinAmountC,
                                 _pinTotalC,
                                 _pinFeesC,
                                 _pinTerminalIdC,
                                 _serviceDescr,
                                 _pinBilling1C, 
                                 _pinBilling2C_DEPR, 
                                 _pinBilling3C_DEPR, 
                                 _pinBilling4C_DEPR, 
                                 _pinBilling5C_DEPR, 
                                 _pinBilling6C_DEPR, 
                                 _pinXACTIdC, 
                                 _pinErrorC);
        String _responseData = new String(_pinBilling1C);
        // Removing carriage returns too keeps \r out of the last parsed field.
        _responseData = _responseData.replace("\0", "").replace("\r", ""); // Strip Nulls
        BaseElvis.logger.info("PMV SCONTRINO: " + result);
        BaseElvis.logger.info("_serviceDescr: " + new String(_serviceDescr));
        BaseElvis.logger.info("_pinAmountC: " + new String(_pinAmountC));
        BaseElvis.logger.info("_pinBilling2C_DEPR: " + new String(_pinBilling2C_DEPR));
        BaseElvis.logger.info("_pinBilling3C_DEPR: " + new String(_pinBilling3C_DEPR));
        BaseElvis.logger.info("_pinBilling4C_DEPR: " + new String(_pinBilling4C_DEPR));
        BaseElvis.logger.info("_pinBilling5C_DEPR: " + new String(_pinBilling5C_DEPR));
        BaseElvis.logger.info("_pinBilling6C_DEPR: " + new String(_pinBilling6C_DEPR));
        BaseElvis.logger.info("_responseData: " + _responseData);
        
        // The constructor parses each field separately and does not throw, so _result is always
        // usable here.
        OperationResult _result = new OperationResult(_responseData);
        
        if (_operationType == ArgenteaOPType.DEMAT_PMV) {
            // Applies only when the response gave no amount. A 26-digit numeric pin is taken to
            // carry the amount in its last four digits: a pin ending "0700" sets value to 700. The
            // constructor applies a similar rule to codeline for one specific issuer.
            if (_result.value == 0) {
                try {
                    String _pin = new String(_pinC).replace("\0", "");
                    if ((_pin.length() == 26) && _pin.matches("[0-9]+")) {
                        BaseElvis.logger.info("Found special EDENRED PMV, parsing amount from Barcode...");
                        _result.value = Integer.parseInt(_pin.substring(_pin.length() - 4));
                    }
                } catch (Exception _e) {}
            }
            ArrayList<BillingLine> _billingLines = new ArrayList<BillingLine>();
            // The single receipt line shows the status and the amount formatted by
            // BillingLine.getFormattedAmount.
            _billingLines.add(new BillingLine(" - BUONO PASTO (" + _result.status + "): " + BillingLine.getFormattedAmount(_result.value) + " EUR"));
            _result.billing = _billingLines.toArray(new BillingLine[_billingLines.size()]);
        }
        
        return _result;
    }
}
