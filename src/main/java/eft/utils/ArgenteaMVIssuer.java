/*
 * Defines issuer codes as three-digit strings from "201" to "215" and turns a code into the
 * matching upper-case issuer name for display. An unknown code maps to "SCONOSCIUTO".
 */
package eft.utils;

public class ArgenteaMVIssuer
{

  public static final String BLUETICKET    = "201";
  public static final String DAY           = "202";
  public static final String EDENRED       = "203";
  public static final String PELLEGRINI    = "204";
  public static final String QUITICKET     = "205";
  public static final String REPAS         = "206";
  public static final String RISTOMAT      = "207";
  public static final String SODEXO        = "208";
  public static final String AGAPE         = "209";
  public static final String LUNCHTIME     = "210";
  public static final String QUIWELFARE    = "211";
  public static final String EP            = "212";
  public static final String YESTICKET     = "213";
  public static final String PASSSHOPPING  = "214";
  public static final String MIG           = "215";

  /**
   * Matching is exact string equality, so "201" matches but "0201" or " 201" falls through to the
   * default.
   */
  public static String getIssuerName(String _issuerCode)
  {
    switch (_issuerCode)
    {
    case BLUETICKET:
      return "BLUETICKET";
    case DAY:
      return "DAY";
    case EDENRED:
      return "EDENRED";
    case PELLEGRINI:
      return "PELLEGRINI";
    case QUITICKET:
      return "QUITICKET";
    case REPAS:
      return "REPAS";
    case RISTOMAT:
      return "RISTOMAT";
    case SODEXO:
      return "SODEXO";
    case AGAPE:
      return "AGAPE";
    case LUNCHTIME:
      return "LUNCHTIME";
    case QUIWELFARE:
      return "QUIWELFARE";
    case EP:
      return "EP";
    case YESTICKET:
      return "YESTICKET";
    case PASSSHOPPING:
      return "PASSSHOPPING";
    case MIG:
      return "MIG";
    default:
      return "SCONOSCIUTO";
    }
  }
}
