/*
 * Declares the operations a till can ask of a payment terminal driver. open comes first and hands
 * over the callback through which messages, receipt lines and results come back; each other call
 * starts one operation. All of them except close, PaymentCeliachia and CashBackPayment may throw
 * IOException.
 */
package eft;

import java.io.IOException;

/**
 * The terminal driver as the till loads it: the till hands its callback to open and then calls
 * the operations below.
 */
public interface EftTermIF {

  /**
   * The first two arguments are either a host and a TCP port or a serial port and a baud rate;
   * ExampleTill passes "localhost" with the configured POS port, and TestTill passes port 0.
   */
  public void open(EftCallbackIF cb, String ipAddrOrComPort, int ipPortOrBaudRate, int termid, int regid)
      throws IOException;

  public void ResendResult() throws IOException;

  public void Totals() throws IOException;

  public void PosStatus() throws IOException;

  public void EnableBilling(boolean enable) throws IOException;

  public void close();

  public void Select(int option) throws IOException;

  public void PanChecked(PanResult pr) throws IOException;

  public void Refund(int _amount) throws IOException;

  public void Void() throws IOException;

  public void UPBConfirm(int xact, String opid, boolean confirm) throws IOException;

  public void RefundEMV(int _amount) throws IOException;

  public void MobileCreditActivation(int amount, String code, String serialNo) throws IOException;

  public void GiftCardActivation(int _amount, String _code, String _serialNo) throws IOException;

  public void GiftCardPayment(int amount, String serialNo) throws IOException;

  public void askLastBilling() throws IOException;

  public void Payment(int amt) throws IOException;

  public void OnlineItemConfirm(String networkId, String productId, int amount) throws IOException;

  public void PaymentCeliachia(int amount, int xact_num);

  public void Payment88(int amount, int cardType, int discountableAmt) throws IOException;

  public void PaymentConadCard(int amount, int discountableAmt, int discountLimit) throws IOException;

  public void CashBackPayment(int amount, int cash);

  public void UPBOnlineRecharge(int xact, int amt, String EAN, String PhoneNum) throws IOException;

  public void UPBOfflineRecharge(int xact, int amt, String EAN, String PhoneNum) throws IOException;

}
