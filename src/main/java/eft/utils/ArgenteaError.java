/*
 * Maps a three-digit error code string from the payment library to a bracketed Italian operator
 * message. A code not listed gets a generic "not coded" message that still shows the code in
 * brackets.
 */
package eft.utils;

public class ArgenteaError
{
  
  public static String getMsg(String _errorCode)
  {
    switch (_errorCode)
    {
    case "001":
      return "[001] Argentea Errore connessione socket verso il server remoto.";
    case "002":
      return "[002] Argentea Errore connessione del server remoto verso il centro servizi.";
    case "003":
      return "[003] Errore dati collegamento TCP con Server MultiUtility Argentea ";
    case "006":
      return "[006] Timeout pinpad.";
    case "007":
      return "[007] Pinpad assente.";
    case "008":
      return "[008] Transazione annullata da pinpad.";
    case "009":
      return "[009] Errore comunicazione pinpad.";
    case "011":
      return "[011] Transazione KO (KO da server remoto).";
    case "012":
      return "[012] Transazione annullata dalla cassa.";
    default:
      return "[" +
             _errorCode +
             "] Argentea Errore non codificato.";
    }
  }
}
