package eft;

/**
 * Connection settings and merchant credentials as mutable statics; the placeholder values must be
 * replaced per installation.
 */
public class EFTArgenteaConfig
{

  public static String RUPP_ECOMM       = "YOUR_RUPP_ECOMM"; //Debit cards Number
  public static String IPSSASERVER      = "192.168.1.150"; //SSA server Name
  public static String IP_POS           = "192.168.1.151"; //IP Server MPOS 
  public static int PORT_POS       = 40001; //Server process port BPE
  public static int PORT_POS_BPE   = 2571;

  public static String RUPP            = "YOUR_RUPP";     // Debit credit cards Number 
  public static String MERCHANT_SERVER = "YOUR_MERCHANT_CODE";     // SSA codMerchant
  public static String ENC_KEY         = "YOUR_ENC_KEY";  // 3DES secret key
  
  public static String RUPP_GIFT = "YOUR_RUPP_GIFT"; //Gif cards Number
  public static String MERCHANT_SERVER_GIFT = "YOUR_MERCHANT_CODE_GIFT"; // GIFT SSA codMerchant
  public static String ENC_KEY_GIFT   =   "YOUR_ENC_KEY_GIFT"; // 3DES secret key
  
  public static String  IP1 =   "192.168.1.150";
  public static String  IP2 =   "192.168.1.150";
  public static String  IP3 =   "192.168.1.150";
  public static String  IP4 =   "192.168.1.150";
  
  /**
   * PORT1 to PORT4 pair with IP1 to IP4 by number.
   */
  public static int  PORT1 =  4009; 
  public static int  PORT2 =  4003;
  public static int  PORT3 =  4002;
  public static int  PORT4 =  4002;

  public static String IP_SERVER_NEW_PROTOCOL_EN = "192.168.1.150"; //IP server Passpos
  public static int PORTA_SERVER_NEW_PROTOCOL_EN = 4009;

}
