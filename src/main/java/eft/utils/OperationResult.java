/*
 * Holds the outcome of a native card or voucher operation. It is either filled field by field
 * after the empty constructor or parsed from a dash-separated response. Each of the nine fields is
 * parsed in its own try, so a short or malformed response keeps the defaults for the fields that
 * are missing and logs a warning for each. billing is never set here and stays null unless a
 * caller assigns it.
 */
package eft.utils;

import eft.BillingLine;

import elvisutils.BaseElvis;

public class OperationResult {
    
    // Generic success flag / message
    public String status        = "OK";
    /**
     * Set from status during parsing: true only when status equals "OK", ignoring case.
     */
    public boolean success      = true;
    
    // Result data from JNI response
    public String resultCode;
    public String description;
    public String codeline;
    /**
     * Stays 0 when field 4 is missing or not an integer.
     */
    public int value            = 0;
    public String provider;
    public String xactID;
    /**
     * Boolean.parseBoolean makes this true only for the text "true", in any case, and false
     * otherwise.
     */
    public boolean requireCommit;
    public String issuer;

    public BillingLine[] billing;
    
    public OperationResult() {}
    
    public OperationResult(String _responseData) {
        try {
            // A field that itself contains '-' shifts every later field. For example,
            // "OK-00-Done-123-500-P-X1-true-7" gives value 500, requireCommit true and issuer
            // getIssuerName("7").
            String[] _responseParts = _responseData.split("\\-");
            // {status}-{resultCode}-{result}-{codeline}-{value}-{provider}-{xactID}-{requireCommit}-{issuer}
            try {status = _responseParts[0];           success = "OK".equalsIgnoreCase(status);} catch (Exception _e) {BaseElvis.logger.warning("Failed to parse status / success from _responseParts[0]");}
            try {resultCode = _responseParts[1];}                                                             catch (Exception _e) {BaseElvis.logger.warning("Failed to parse resultCode from _responseParts[1]");}
            try {description = _responseParts[2];}                                                            catch (Exception _e) {BaseElvis.logger.warning("Failed to parse description from _responseParts[2]");}
            try {codeline = _responseParts[3];}                                                               catch (Exception _e) {BaseElvis.logger.warning("Failed to parse codeline from _responseParts[3]");}
            // A non-numeric field, such as "5,00", throws and leaves value at its previous
            // setting.
            try {value = Integer.parseInt(_responseParts[4]);}                                                catch (Exception _e) {BaseElvis.logger.warning("Failed to parse value from _responseParts[4]");}
            try {provider = _responseParts[5];}                                                               catch (Exception _e) {BaseElvis.logger.warning("Failed to parse provider from _responseParts[5]");}
            try {xactID = _responseParts[6];}                                                                 catch (Exception _e) {BaseElvis.logger.warning("Failed to parse xactID from _responseParts[6]");}
            try {requireCommit = Boolean.parseBoolean(_responseParts[7]);}                                    catch (Exception _e) {BaseElvis.logger.warning("Failed to parse requireCommit from _responseParts[7]");}
            try {issuer = ArgenteaMVIssuer.getIssuerName(_responseParts[8]);}                                 catch (Exception _e) {BaseElvis.logger.warning("Failed to parse issuer from _responseParts[8]");}
            
            // A null issuer or codeline throws inside this try and leaves value as parsed.
            try {
                // Issuer 203 (EDENRED, held by name): amount is taken from the last 4 digits of the barcode
                if (isFromIssuer(ArgenteaMVIssuer.getIssuerName(ArgenteaMVIssuer.EDENRED)) && (codeline.length() == 26) && codeline.matches("[0-9]+")) {
                    BaseElvis.logger.info("Found special EDENRED PMV, parsing amount from Barcode...");
                    // A codeline ending in "0850" sets value to 850, replacing the parsed field 4.
                    value = Integer.parseInt(codeline.substring(codeline.length() - 4));
                }
            } catch (Exception _e2) {}
        } catch (Exception _e) {
            BaseElvis.logger.warning("Failed to parse BillingResponse from _responseData");
            success = false;
            description = "ERRORE INTERNO";
        }
    }
    
    private boolean isFromIssuer(String _issuer) {
        // issuer must be non-null; the caller's try catches the exception when it is null.
        return issuer.equalsIgnoreCase(_issuer);
    }
}
