package eft;

/**
 * What the till hands to open: the driver reports messages, receipt lines and the outcome of each
 * operation through it.
 */
public interface EftCallbackIF {

  public void message(String text);

  public void billing(BillingLine[] lines);

  /**
   * In the tests result is 0 on success, 1 on refusal, cancel or library error, and -1 for a zero
   * electronic voucher.
   */
  public void response(int result, String message, String pan, String receiptCount, String authCode,
      String cardName, int cardType, String acquirerId, String stan, int cashback, int amount);

  public void OnlineItemConfirmResponse(int result, String message);

  public void PrepaidCardBalanceResponse(int result, String balance);

  public void SetPMVProgressive(long progressive);

}
