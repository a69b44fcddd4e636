/*
 * Drives card, Satispay, totals, meal-voucher, mobile-credit and gift/prepaid-card operations
 * through the native payment libraries, and reports progress and outcomes to an EftCallbackIF.
 * Each public operation fires one native request that fills the shared _szTicket buffer, then
 * blocks in waitOPResult. That method polls the matching status getter once a second and turns the
 * status code into callback messages, billing and a response. The callback must be set through
 * open before any operation runs, because the operation paths report through it. Several flows
 * chain steps in a fixed order: test then real activation or payment, balance before prepaid
 * payment, and open ticket, dematerialisation, close ticket for paper vouchers, with the voucher
 * progressive pushed back through SetPMVProgressive.
 */
package eft;

import eft.utils.ArgenteaEMV;
import eft.utils.ArgenteaError;
import eft.utils.ArgenteaGiftCard;
import eft.utils.ArgenteaMobileCredit;
import eft.utils.ArgenteaOPType;
import eft.utils.ArgenteaParser;
import eft.utils.ArgenteaPayment;
import eft.utils.ArgenteaPrepaidCard;
import eft.utils.ArgenteaStatus;
import eft.utils.ArgenteaTotals;
import eft.utils.GetDatiOperBP;
import eft.utils.OperationResult;

import elvisutils.BaseElvis;
import elvisutils.LoadPropFromDb;

import it.lorralia.argentea.nativeInterface.LibArgentea;
import it.lorralia.argentea.nativeInterface.LibArgenteaGiftCard;
import it.lorralia.argentea.nativeInterface.LibArgenteaRicariche;

import java.io.IOException;

/**
 * Most state is per instance, but _connected and _billingEnabled are static, so every instance in
 * the JVM shares them.
 */
public class EFTArgentea implements EftTermIF {

  /**
   * Cash-register code passed to every mobile-credit and gift-card request and to their status and
   * error getters in waitOPResult, so a request and its polling use the same value.
   */
  private char[] _codCassa_DEPR = "0001".toCharArray(); // * Deprecato da Argentea,
  // ma obbligatorio per altre
  // operazioni**
  private EftCallbackIF _callback;
  /**
   * Per instance, so repeated open calls on one instance load the two native libraries only once,
   * while a new instance runs System.load again.
   */
  private boolean _libLoaded = false;
  /**
   * Static: set by initialize after the libraries load and cleared by close; a new open on any
   * instance first calls close when it is set.
   */
  static boolean _connected = false;
  static boolean _billingEnabled = true;
  /**
   * Eleven-char buffer that the native requests fill and the status getters and billing parsers
   * read back; every operation shares it, so operations must not overlap. The meal-voucher flows
   * replace it with an empty buffer before their second request.
   */
  private char[] _szTicket = new char[11];
  /**
   * Set by PaymentArgentea and PaymentSatispay from tid; Totals passes it to RichiestaTotali, so
   * it is still -1 if no payment has run on this instance.
   */
  private int _posId = -1;
  /**
   * Passed unchanged into the success responses, together with _STAN, cardType and acquirerId.
   */
  private String _PAN;
  private String _STAN;
  private int cardType;
  private String acquirerId;

  /**
   * Loads the configuration at construction, so EFTArgenteaConfig values such as RUPP are in place
   * before open and before any voucher request builds its parameter string.
   */
  public EFTArgentea() {
    loadConfig();
  }

  @Override
  public void open(EftCallbackIF cb, String ipAddrOrComPort, int ipPortOrBaudRate, int termid, int regid)
      throws IOException {
    BaseElvis.logger.info("EFT Argentea Open : " + cb);
    // Stored before initialize, so the callback is available even if the native libraries fail to
    // load; the address, port and id arguments are not used.
    this._callback = cb;
    this.initialize();
  }

  /**
   * Does nothing for this terminal and sends no callback response.
   */
  @Override
  public void ResendResult() throws IOException {
  }

  /**
   * Runs the EFT totals and then, only if they succeed, the BPE totals, and finally sends one
   * summary response.
   */
  @Override
  public void Totals() throws IOException {

    boolean _eftTotalsResult = false;
    boolean _emvTotalsResult = false;
    boolean _pmvTotalsResult = true;

    BaseElvis.logger.info("ArgenteaTotals START");
    BaseElvis.logger.info("ArgenteaTotals WAIT for result of RichiestaTotali...");
    // Uses _posId from the last payment on this instance and an empty char array as the second
    // argument.
    LibArgentea.RichiestaTotali(this._posId, "".toCharArray(), false);
    // Blocks until status 109, which sends the EFT totals billing, or until a failure; failures
    // have already sent their own code-1 response from waitOPResult before the summary below.
    _eftTotalsResult = this.waitOPResult(ArgenteaOPType.EFT_TOTALS, -1, -1, null, null, -1);

    if (_eftTotalsResult) {
      try {
        // Short pause before the second request reuses the library and the _szTicket buffer.
        Thread.sleep(300);
      } catch (Exception e) {
      }
      BaseElvis.logger.info("ArgenteaTotals SUCCESS for RichiestaTotali!");
      BaseElvis.logger.info("ArgenteaTotals WAIT for result of TotaliBPE...");
      LibArgentea.TotaliBPE(_szTicket);
      _emvTotalsResult = this.waitOPResult(ArgenteaOPType.EFT_EMV_TOTALS, -1, -1, null, null, -1);
      if (_emvTotalsResult)
        BaseElvis.logger.info("ArgenteaTotals SUCCESS for TotaliBPE!");
    }

    // _pmvTotalsResult starts true and is not changed, so the outcome rests on the two waits.
    // Example: EFT totals succeed but BPE totals fail, so the summary is code 1 with "Operazione
    // fallita!".
    if (_eftTotalsResult && _emvTotalsResult && _pmvTotalsResult)
      this._callback.response(0, "Transazione eseguita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, -1);
    else
      this._callback.response(1, "Operazione fallita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, -1);
    BaseElvis.logger.info("PaymentArgentea END!");

  }

  @Override
  public void PosStatus() throws IOException {
  }

  @Override
  public void EnableBilling(boolean enable) throws IOException {
    // Writes the static field, so the flag applies to every instance.
    _billingEnabled = enable;
  }

  @Override
  public void close() {
    BaseElvis.logger.info("##Argentea CLosing comm. ");
    // Only clears the static flag; no native call is made and the loaded libraries stay loaded.
    _connected = false;
  }

  /**
   * Select, PanChecked, Refund, Void and PPinit do nothing here and send no response.
   */
  @Override
  public void Select(int option) throws IOException {
  }

  @Override
  public void PanChecked(PanResult pr) throws IOException {
  }

  @Override
  public void Refund(int _amount) throws IOException {
  }

  @Override
  public void Void() throws IOException {
  }

  public void PPinit() throws IOException {
  }

  public void Abort() throws IOException {
    // A running native operation is not stopped here: the connection flag is cleared and the
    // operator is asked, through the callback, to cancel on the pinpad.
    BaseElvis.logger.warning("ABORT INVOKED!!! try close and send message back to SAM to abort from pinpad");
    this.close();
    this._callback.message("Utilizzare tasto annulla da pinpad");
  }

  public void PaymentArgentea(int amount, int xact, int tid, boolean isBpe) throws IOException {

    // Remembered so a later Totals call targets the same terminal id.
    this._posId = tid;

    BaseElvis.logger.info("PaymentArgentea START:");
    BaseElvis.logger.info("  PaymentArgentea Amount: " + amount);
    BaseElvis.logger.info("  PaymentArgentea XACT: " + xact);
    BaseElvis.logger.info("  PaymentArgentea POS ID: " + this._posId);

    // The request's own return value is not checked; the outcome is known only from polling.
    LibArgentea.Pagamento(xact, 0, amount, 150, _szTicket);
    BaseElvis.logger.info("PaymentArgentea WAIT for result...");
    // Return value ignored: waitOPResult itself sends the billing and the response on status 105
    // or 107, and the error response otherwise.
    this.waitOPResult(ArgenteaOPType.PAYMENT, amount, xact, null, null, -1);
    BaseElvis.logger.info("PaymentArgentea END!");
  }

  public void PaymentSatispay(int amount, int xact, int tid, boolean isBpe)
      throws IOException {
    // Overwrites _posId the same way as a card payment, so Totals after a Satispay payment uses
    // this tid.
    this._posId = tid;

    BaseElvis.logger.info("PaymentSatispay START:");
    BaseElvis.logger.info("  PaymentSatispay Amount: " + amount);
    BaseElvis.logger.info("  PaymentSatispay XACT: " + xact);
    BaseElvis.logger.info("  PaymentSatispay POS ID: " + this._posId);

    // Satispay QR-code payment through the advanced call with empty expiry, pin and flag fields;
    // it is then polled exactly like a card payment, so the PAYMENT branches of waitOPResult
    // produce its billing and response.
    LibArgentea.PagamentoADV(
        ArgenteaPayment.TYPE_SATISPAY_QRCODE,
        amount,
        "".toCharArray(), // codice scadenza
        "".toCharArray(), // pin code
        "".toCharArray(), // flag
        _szTicket);

    BaseElvis.logger.info("PaymentSatispay WAIT for result...");

    this.waitOPResult(ArgenteaOPType.PAYMENT, amount, xact, null, null, -1);
    BaseElvis.logger.info("PaymentSatispay END!");
  }

  /**
   * Paper meal voucher: open ticket, dematerialise, then close ticket inside waitOPResult. The
   * progressive must be known first, so -1 triggers a realignment.
   */
  public void UPBPaperMealService(
      int _xact,
      int _amount,
      String _code,
      long _mealVoucherProgressive)
      throws IOException {

    // A value of -1 becomes 1 after a successful realignment request; any other value is kept as
    // given.
    _mealVoucherProgressive = this.checkProgressives(_mealVoucherProgressive);

    BaseElvis.logger.info("PMV Payment START:");
    BaseElvis.logger.info("  PMV Payment Amount: " + _amount);
    BaseElvis.logger.info("  PMV Payment XACT: " + _xact);
    BaseElvis.logger.info("  PMV Payment CODE: " + _code);
    BaseElvis.logger.info("  PMV Payment PROGRESSIVE: " + _mealVoucherProgressive);

    // These are the same receipt and device values that waitOPResult rebuilds for CloseTicketBC:
    // String.valueOf(_xact) and the same device string.
    char[] _codScontrino = String.valueOf(_xact).toCharArray();
    char[] _codDevice = "1234567890".toCharArray();
    BaseElvis.logger.info("PMV Payment OpenTicketBC...");
    int openResult = LibArgenteaGiftCard.OpenTicketBC(_mealVoucherProgressive, _codScontrino, _codDevice, _szTicket);
    // A nonzero return is only logged; the flow goes on to poll and dematerialise in either case.
    if (openResult == 0)
      BaseElvis.logger.info("PMV Payment OpenTicketBC: success!");
    else
      BaseElvis.logger.severe("ERROR on PMV Payment OpenTicketBC!");

    // Result ignored: OPEN_TICKET_BC ends on 107 with the GetDatiOperBP outcome, or on an error
    // path that has already sent a response, and the dematerialisation below runs in both cases.
    this.waitOPResult(ArgenteaOPType.OPEN_TICKET_BC, _amount, _xact, _code, null, _mealVoucherProgressive);

    try {
      // Pause before the next request on the same library.
      Thread.sleep(300);
    } catch (Exception e) {
    }

    // Builds dash-terminated KEY=value pairs. Example: _code "ABC", progressive 5 and _xact 12
    // give COUP_CODE=ABC-PROG=5-CASSA=<RUPP>-COD_DEV=1234567890-COD_SCON=12-RFU_1=-RFU_2=-.
    String _inputParam = "";
    _inputParam += "COUP_CODE=" + _code + "-";
    _inputParam += "PROG=" + _mealVoucherProgressive + "-";
    _inputParam += "CASSA=" + EFTArgenteaConfig.RUPP + "-";
    _inputParam += "COD_DEV=1234567890-";
    _inputParam += "COD_SCON=" + _xact + "-";
    _inputParam += "RFU_1=-";
    _inputParam += "RFU_2=-";

    // Replaces the shared buffer with an empty one before the request fills it.
    _szTicket = new char[11];
    LibArgenteaGiftCard.DematerializzazioneBP(_inputParam.toCharArray(), _szTicket);
    BaseElvis.logger.info("PMV Payment [" + _inputParam + "] WAIT for result...");
    // On 107 this advances the progressive twice around CloseTicketBC and sends the response; on
    // failure it also closes the ticket before reporting.
    this.waitOPResult(ArgenteaOPType.DEMAT_PMV, _amount, _xact, _code, null, _mealVoucherProgressive);
    BaseElvis.logger.info("PMV Payment END!");

  }

  public void UPBPaperMealServiceReverse(
      int _xact,
      int _amount,
      String _code,
      long _mealVoucherProgressive)
      throws IOException {

    // Same realignment rule as the payment: -1 is replaced before the progressive goes into the
    // string.
    _mealVoucherProgressive = this.checkProgressives(_mealVoucherProgressive);

    BaseElvis.logger.info("PMV Reverse START:");
    BaseElvis.logger.info("  PMV Reverse Amount: " + _amount);
    BaseElvis.logger.info("  PMV Reverse XACT: " + _xact);
    BaseElvis.logger.info("  PMV Reverse CODE: " + _code);
    BaseElvis.logger.info("  PMV Reverse PROGRESSIVE: " + _mealVoucherProgressive);

    // Same parameter layout as the payment, but no ticket is opened; success on 107 advances the
    // progressive by one and reports it.
    String _inputParam = "";
    _inputParam += "COUP_CODE=" + _code + "-";
    _inputParam += "PROG=" + _mealVoucherProgressive + "-";
    _inputParam += "CASSA=" + EFTArgenteaConfig.RUPP + "-";
    _inputParam += "COD_DEV=1234567890-";
    _inputParam += "COD_SCON=" + _xact + "-";
    _inputParam += "RFU_1=-";
    _inputParam += "RFU_2=-";

    _szTicket = new char[11];
    LibArgenteaGiftCard.ReverseTransactionDBP(_inputParam.toCharArray(), _szTicket);
    BaseElvis.logger.info("PMV Reverse [" + _inputParam + "] WAIT for result...");
    this.waitOPResult(ArgenteaOPType.REVERSE_PMV, _amount, _xact, _code, null, _mealVoucherProgressive);
    BaseElvis.logger.info("PMV Reverse END!");

  }

  public void UPBElectronicMealService(
      int _xact,
      int _amount)
      throws IOException {

    BaseElvis.logger.info("EMV Payment START:");
    BaseElvis.logger.info("  EMV Payment Amount: " + _amount);
    BaseElvis.logger.info("  EMV Payment XACT: " + _xact);

    // The second argument is an empty char array; on 107 waitOPResult bills through ArgenteaEMV,
    // and on errors it reports code -1 instead of 1 for this type.
    LibArgentea.PaymentBPE(_amount, "".toCharArray(), _szTicket);

    BaseElvis.logger.info("EMV Payment WAIT for result...");
    this.waitOPResult(ArgenteaOPType.PAYMENT_EMV, _amount, _xact, null, null, -1);
    BaseElvis.logger.info("EMV Payment END!");

  }

  @Override
  public void UPBConfirm(int xact, String opid, boolean confirm) throws IOException {
    // Always answers success, whatever xact, opid and confirm hold, and calls no library.
    this._callback.response(0, "CONFIRM OK!", null, null, null, null, 0, null, null, 0, 0);
  }

  @Override
  public void RefundEMV(int _amount) throws IOException {
    BaseElvis.logger.info("RefundEMV START:");
    BaseElvis.logger.info("  RefundEMV Amount: " + _amount);

    // The refund goes through VoidBPE and is polled as REFUND_EMV, which shares the EMV billing
    // and the totalEMVAmount response at 107 with EMV payments.
    LibArgentea.VoidBPE(_amount, "".toCharArray(), _szTicket);
    BaseElvis.logger.info("RefundEMV WAIT for result...");
    this.waitOPResult(ArgenteaOPType.REFUND_EMV, _amount, -1, null, null, -1);
    BaseElvis.logger.info("RefundEMV END!");
  }

  @Override
  public void MobileCreditActivation(int amount, String code, String serialNo) throws IOException {
    BaseElvis.logger.info("MobileCreditActivation START:");
    BaseElvis.logger.info("  MobileCreditActivation Amount: " + amount);
    BaseElvis.logger.info("  MobileCreditActivation Code: " + code);
    BaseElvis.logger.info("  MobileCreditActivation S/N: " + serialNo);

    // Requests a PIN for serialNo; code is not sent here but passed to waitOPResult for
    // ConfermaRicarica. That confirmation is sent when the status reaches 105, and polling then
    // continues until 107 bills and confirms.
    LibArgenteaRicariche.RichiestaPIN(_codCassa_DEPR, 0, serialNo.toCharArray(),
        amount, _szTicket);
    BaseElvis.logger.info("MobileCreditActivation WAIT for result...");
    this.waitOPResult(ArgenteaOPType.MOBILE_CREDIT_ACTIVATION, amount, -1, code, null, -1);
    BaseElvis.logger.info("MobileCreditActivation END!");
  }

  public void PrepaidCardActivation(int _amount, String _code, String _serialNo) throws IOException {
    BaseElvis.logger.info("PrepaidCardActivation START:");
    BaseElvis.logger.info("  PrepaidCard Amount: " + _amount);
    BaseElvis.logger.info("  PrepaidCard Code: " + _code);
    BaseElvis.logger.info("  PrepaidCard S/N: " + _serialNo);

    // ATTIVAZIONE DI TEST
    LibArgenteaGiftCard.GiftCardActivation(_amount, // importo operazione (in cent)
        1, // Flag test o vera
        _code.toCharArray(), // codice ricarica da prepaid card
        _serialNo.toCharArray(), // seriale carta prepaid
        _szTicket); // buffer per le operazioni get
    BaseElvis.logger.info("PrepaidCardActivation CHECK: WAIT for result...");
    boolean success =
        this.waitOPResult(ArgenteaOPType.PREPAID_CARD_ACTIVATION, _amount, -1, _code, _serialNo, -1);
    BaseElvis.logger.info("PrepaidCardActivation CHECK: END!");

    // A failed test has already been reported inside waitOPResult, through
    // OnlineItemConfirmResponse or response, so nothing more is sent here.
    if (success) {
      // ATTIVAZIONE REALE
      LibArgenteaGiftCard.GiftCardActivation(_amount, // importo operazione (in cent)
          0, // Flag test o vera
          _code.toCharArray(), // codice ricarica da prepaid card
          _serialNo.toCharArray(), // seriale carta prepaid
          _szTicket); // buffer per le operazioni get
      BaseElvis.logger.info("PrepaidCardActivation REAL: WAIT for result...");
      this.waitOPResult(ArgenteaOPType.PREPAID_CARD_ACTIVATION, _amount, -1, _code, _serialNo, -1);
      BaseElvis.logger.info("PrepaidCardActivation REAL: END!");
    }
  }

  @Override
  public void GiftCardActivation(int _amount, String _code, String _serialNo) throws IOException {
    BaseElvis.logger.info("GiftCardActivation START:");
    BaseElvis.logger.info("  GiftCard Amount: " + _amount);
    BaseElvis.logger.info("  GiftCard Code: " + _code);
    BaseElvis.logger.info("  GiftCard S/N: " + _serialNo);

    // ATTIVAZIONE DI TEST
    LibArgenteaGiftCard.Attivazione(_amount, // importo operazione (in cent)
        1, // Flag test o vera
        _code.toCharArray(), // codice ricarica
        _serialNo.toCharArray()); // seriale carta
    BaseElvis.logger.info("GiftCardActivation CHECK WAIT for result...");
    boolean success =
        this.waitOPResult(ArgenteaOPType.GIFT_CARD_ACTIVATION, _amount, -1, _code, _serialNo, -1);
    BaseElvis.logger.info("GiftCardActivation CHECK END!");

    // The real activation runs only after a successful test wait; otherwise the error was already
    // reported during the test.
    if (success) {
      // ATTIVAZIONE REALE
      LibArgenteaGiftCard.Attivazione(_amount, // importo operazione (in cent)
          0, // Flag test o vera
          _code.toCharArray(), // codice ricarica
          _serialNo.toCharArray()); // seriale carta
      BaseElvis.logger.info("GiftCardActivation REAL WAIT for result...");
      this.waitOPResult(ArgenteaOPType.GIFT_CARD_ACTIVATION, _amount, -1, _code, _serialNo, -1);
      BaseElvis.logger.info("GiftCardActivation REAL END!");
    }

  }

  public void PrepaidCardPayment(int _amount, String _serialNo) throws IOException {
    BaseElvis.logger.info("PrepaidCardPayment START:");
    BaseElvis.logger.info("  PrepaidCard S/N: " + _serialNo);

    // ***********
    // BALANCE **
    // ***********
    BaseElvis.logger.info("PrepaidCardBalance CHECK WAIT for result...");
    // The serial number goes in as both of the first two arguments.
    LibArgenteaGiftCard.GiftCardBalance(_serialNo.toCharArray(),
        _serialNo.toCharArray(), _szTicket);
    // False also when the balance parses as -1, since waitOPResult then sends a code-1 response
    // itself and returns false.
    boolean _balanceSuccess =
        this.waitOPResult(ArgenteaOPType.PREPAID_CARD_BALANCE, -1, -1, null, _serialNo, -1);
    BaseElvis.logger.info("PrepaidCardBalance CHECK END!");

    if (_balanceSuccess) {

      // Pays at most the available balance. Example: 5000 requested with a balance of 3000 pays
      // 3000; with a balance of 8000 it pays 5000. The real payment's response carries
      // _amountToPay, so the caller sees the smaller value.
      int _amountToPay = -1;
      if (ArgenteaPrepaidCard.prepaidCardBalance >= _amount) {
        _amountToPay = _amount;
      } else {
        _amountToPay = ArgenteaPrepaidCard.prepaidCardBalance;
      }

      // *************
      // TEST PAY **
      // *************
      LibArgenteaGiftCard.GiftCardPayment(_amountToPay,
          1,
          "0000000000000".toCharArray(), // codice autorizzazione su pagamento in
                                         // contanti
          _serialNo.toCharArray(),
          "".toCharArray(),
          _szTicket);
      BaseElvis.logger.info("PrepaidCardPayment CHECK WAIT for result...");
      boolean _testPaySuccess =
          this.waitOPResult(ArgenteaOPType.PREPAID_CARD_PAYMENT, _amountToPay, -1, null, _serialNo, -1);
      BaseElvis.logger.info("PrepaidCardPayment CHECK END!");

      // The real payment runs only if the test payment's wait returned true.
      if (_testPaySuccess) {
        LibArgenteaGiftCard.GiftCardPayment(_amountToPay,
            0,
            "0000000000000".toCharArray(), // codice autorizzazione su pagamento in
                                           // contanti
            _serialNo.toCharArray(),
            "".toCharArray(),
            _szTicket);

        BaseElvis.logger.info("PrepaidCardPayment REAL WAIT for result...");
        this.waitOPResult(ArgenteaOPType.PREPAID_CARD_PAYMENT, _amountToPay, -1, null, _serialNo, -1);
        BaseElvis.logger.info("PrepaidCardPayment REAL END!");
      }
    }
  }

  public void PrepaidCardBalance(String _serialNo) throws IOException {
    BaseElvis.logger.info("PrepaidCardBalance START:");
    BaseElvis.logger.info("  PrepaidCard S/N: " + _serialNo);

    // ***********
    // BALANCE **
    // ***********
    BaseElvis.logger.info("PrepaidCardBalance CHECK WAIT for result...");
    // Same balance request as in PrepaidCardPayment, polled as PREPAID_CARD_BALANCE.
    LibArgenteaGiftCard.GiftCardBalance(_serialNo.toCharArray(),
        _serialNo.toCharArray(), _szTicket);
    boolean _balanceSuccess =
        this.waitOPResult(ArgenteaOPType.PREPAID_CARD_BALANCE, -1, -1, null, _serialNo, -1);
    BaseElvis.logger.info("PrepaidCardBalance CHECK END!");

    if (_balanceSuccess) {
      this._callback.message("SCARICO LOG GIFT CARD...");
      // Balance billing is sent before the amount response.
      this._callback.billing(ArgenteaPrepaidCard.processBalanceBilling());

      // -1 marks a missing balance; it is reported with code -1 instead of an amount.
      if (ArgenteaPrepaidCard.prepaidCardBalance == -1) {
        this._callback.PrepaidCardBalanceResponse(-1, "ERRORE! BALANCE PREPAIDCARD NON DISPONIBILE!");
        return;
      }

      // The balance is formatted by BillingLine with " EUR" appended.
      String _amount =
          BillingLine.getFormattedAmount(ArgenteaPrepaidCard.prepaidCardBalance) + " EUR";
      this._callback.PrepaidCardBalanceResponse(0, _amount);
    }
  }

  @Override
  public void GiftCardPayment(int amount, String serialNo) throws IOException {
    BaseElvis.logger.info("GiftCardPayment START...");
    // Gift-card payments use the prepaid-card flow unchanged.
    this.PrepaidCardPayment(amount, serialNo);
    BaseElvis.logger.info("GiftCardPayment END!");
  }

  /**
   * Polls until the operation reaches a final status. It returns true on success and false on a
   * reported failure or cancellation. There is no retry limit: 103, unknown statuses and 105 for
   * types without a 105 branch keep the loop going with a one-second pause. It is re-entered for
   * CLOSE_TICKET_BC, and checkProgressives calls it for realignment.
   */
  private boolean waitOPResult(
      int _opType,
      int _amount,
      int _xact,
      String _code,
      String _serialNo,
      long _mealVoucherProgressive)
      throws IOException {

    boolean _operationCompleted = false;

    int _retryCount = 0;
    // Local to this call, so the mobile-credit id fetched on 105 is still here when 107 bills with
    // it.
    char[] _idOperazione = new char[21];
    // Only used for CloseTicketBC; with _xact -1 it holds "-1".
    char[] _codScontrino = String.valueOf(_xact).toCharArray();
    char[] _codDevice = "1234567890".toCharArray();

    try {
      // Pause after the request before the first status read.
      Thread.sleep(300);
    } catch (Exception e) {
    }

    do {
      int result = -1;
      // Fresh buffers on each poll, so a shorter value never keeps characters from the previous
      // read.
      char[] _statusC = new char[5];
      char[] _errorCodeChar = new char[11];
      char[] _errorMsgCharLarge = new char[1000];

      // Each group of op types reads its status from the library that started the request.
      if (_opType == ArgenteaOPType.PAYMENT ||
          _opType == ArgenteaOPType.PAYMENT_EMV ||
          _opType == ArgenteaOPType.REFUND ||
          _opType == ArgenteaOPType.REFUND_EMV ||
          _opType == ArgenteaOPType.EFT_TOTALS ||
          _opType == ArgenteaOPType.EFT_EMV_TOTALS)
        result = LibArgentea.GetStato(0, _szTicket, _statusC);

      if (_opType == ArgenteaOPType.DEMAT_PMV ||
          _opType == ArgenteaOPType.REVERSE_PMV ||
          _opType == ArgenteaOPType.OPEN_TICKET_BC ||
          _opType == ArgenteaOPType.CLOSE_TICKET_BC ||
          _opType == ArgenteaOPType.RIALLINEAMENTO_DBP) {
        result = LibArgenteaGiftCard.GetStato(_szTicket, _statusC);
      }

      if (_opType == ArgenteaOPType.MOBILE_CREDIT_ACTIVATION)
        result = LibArgenteaRicariche.GetStatoRicarica(_codCassa_DEPR, _statusC);

      if (_opType == ArgenteaOPType.GIFT_CARD_ACTIVATION ||
          _opType == ArgenteaOPType.PREPAID_CARD_ACTIVATION ||
          _opType == ArgenteaOPType.PREPAID_CARD_BALANCE ||
          _opType == ArgenteaOPType.PREPAID_CARD_PAYMENT)
        result = LibArgenteaGiftCard.GetStatoRicarica(_codCassa_DEPR, _statusC);

      // Turns the char buffer into a trimmed string for the switch below.
      String _status = ArgenteaParser.cleanString(_statusC);
      BaseElvis.logger.severe("Argentea Status: <" + _status + "> - Argentea Result: <" + result + ">");

      // Codice di ritorno di errore
      if (result > 1000) {

        // CASO NON GESTITO DALLA LIBRERIA
        if (_opType == ArgenteaOPType.DEMAT_PMV) {
          // When a paper-voucher dematerialisation fails at library level, the open ticket is
          // closed with the unchanged progressive, and the nested wait sends its own close
          // messages.
          int closeResult =
              LibArgenteaGiftCard.CloseTicketBC(_mealVoucherProgressive,
                  _codScontrino,
                  _codDevice,
                  _szTicket);

          BaseElvis.logger.info("PMV Payment CloseTicketBC: " + closeResult);
          waitOPResult(ArgenteaOPType.CLOSE_TICKET_BC, _amount, _xact, _code, null, _mealVoucherProgressive);
        }

        // ERROR DETECTED BY ERROR CODE
        String _errorMsg = "[" + result + "] " + ArgenteaStatus.getMsg(result);

        // The message built from ArgenteaStatus is sent both as an operator message and as the
        // response text.
        this._callback.message(_errorMsg);
        BaseElvis.logger.severe("Argentea ERROR! Stato: <" + _status + "> - Argentea Result: <" + result + ">");

        // EMV payments fail with -1 and every other type with 1; the 104/110 branch uses the same
        // split.
        int _returnCode = 1;
        if (_opType == ArgenteaOPType.PAYMENT_EMV)
          _returnCode = -1;
        this._callback.response(_returnCode, _errorMsg, null, null, null, null, 0, null, null, 0, 0);
        return false;
      } else {

        // The status string decides the outcome; result is checked only for the range above 1000.
        switch (_status) {
          case "103": // operazione in corso

            // _retryCount is post-incremented, so the first message shows [0] and each later poll
            // adds one.
            if (_opType == ArgenteaOPType.EFT_TOTALS) {
              this._callback.message("[" + (_retryCount++) + "]" + " Richiesta Totali...");
            } else if (_opType == ArgenteaOPType.EFT_EMV_TOTALS) {
              this._callback.message("[" + (_retryCount++) + "]" + " Richiesta Totali BPE...");
            } else if (_opType == ArgenteaOPType.OPEN_TICKET_BC) {
              this._callback.message("[" + (_retryCount++) + "]" + " Apertura Ticket...");
            } else if (_opType == ArgenteaOPType.CLOSE_TICKET_BC) {
              this._callback.message("[" + (_retryCount++) + "]" + " Chiusura Ticket...");
            } else if (_opType == ArgenteaOPType.RIALLINEAMENTO_DBP) {
              this._callback.message("[" + (_retryCount++) + "]" + " Allineamento Ticket...");
            } else {
              this._callback.message("[" + (_retryCount++) + "]" + " Autorizzazione...");
            }

            break;
          case "105":

            // Card and Satispay payments finish on 105 as well as on 107, with the same billing
            // and response.
            if (_opType == ArgenteaOPType.PAYMENT) {
              _operationCompleted = true;
              this._callback.billing(ArgenteaPayment.processBilling(_szTicket));
              this._callback.response(0, "Transazione eseguita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, _amount);
            }

            // la ricarica resta in attesa dell'esito della conferma
            if (_opType == ArgenteaOPType.MOBILE_CREDIT_ACTIVATION) {

              this._callback.message("ATTIVAZIONE RICARICA OK!");
              // Fetches the operation id into _idOperazione for the confirmation and for the
              // billing at 107.
              LibArgenteaRicariche.GetIdOperazione(_codCassa_DEPR, _szTicket, _idOperazione);

              try {
                Thread.sleep(50);
              } catch (Exception e) {
              }

              this._callback.message("INVIO CONFERMA RICARICA...");
              // Sends the confirmation with the stored code and amount; _operationCompleted stays
              // false, so polling continues until the confirmation's outcome arrives.
              LibArgenteaRicariche.ConfermaRicarica(_codCassa_DEPR,
                  0,
                  _idOperazione,
                  _code.toCharArray(),
                  _amount);
            }

            if (_opType == ArgenteaOPType.GIFT_CARD_ACTIVATION) {
              // The billing built by processBilling here is not passed to the callback; only the
              // 107 branch sends gift-card billing.
              _operationCompleted = true;
              this._callback.message("TEST ATTIVAZIONE GIFT CARD OK!");
              ArgenteaGiftCard.processBilling(_amount, new char[0]);

              try {
                Thread.sleep(50);
              } catch (Exception e) {
              }

              this._callback.message("INVIO CONFERMA GIFT CARD...");
            }

            if (_opType == ArgenteaOPType.PREPAID_CARD_ACTIVATION) {
              // Prepaid test activations and test payments end successfully on 105 without
              // billing.
              _operationCompleted = true;
              this._callback.message("TEST ATTIVAZIONE PREPAID CARD OK!");

              try {
                Thread.sleep(50);
              } catch (Exception e) {
              }

              this._callback.message("INVIO CONFERMA PREPAID CARD...");
            }

            if (_opType == ArgenteaOPType.PREPAID_CARD_PAYMENT) {
              _operationCompleted = true;
              this._callback.message("TEST PAGAMENTO PREPAID CARD OK!");

              try {
                Thread.sleep(50);
              } catch (Exception e) {
              }

              this._callback.message("INVIO PAGAMENTO PREPAID CARD...");
            }

            break;
          case "107": // Transazione Accettata

            // Every type leaves the loop on 107; the types below that return early skip the final
            // true.
            _operationCompleted = true;
            if (_opType == ArgenteaOPType.PAYMENT) {
              this._callback.message("SCARICO LOG...");
              this._callback.billing(ArgenteaPayment.processBilling(_szTicket));
              this._callback.response(0, "Transazione eseguita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, _amount);
            }
            if (_opType == ArgenteaOPType.PAYMENT_EMV || _opType == ArgenteaOPType.REFUND_EMV) {
              this._callback.message("SCARICO LOG BPE...");
              this._callback.billing(ArgenteaEMV.processBilling(_szTicket));
              // The response amount is ArgenteaEMV.totalEMVAmount, not _amount.
              this._callback.response(0, "Transazione eseguita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, ArgenteaEMV.totalEMVAmount);
            }

            if (_opType == ArgenteaOPType.REVERSE_PMV) {
              // A reversal uses up one progressive: 5 becomes 6 and is pushed to the caller.
              _mealVoucherProgressive = _mealVoucherProgressive + 1;
              this._callback.SetPMVProgressive(_mealVoucherProgressive);

              this._callback.response(0, "Pagemento Buono Pasto annullato con successo!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, 0);
            }

            // Terminata la vendita di Buoni Cartacei (DematerializzazioneBP)
            if (_opType == ArgenteaOPType.DEMAT_PMV) {

              // INCREMENTO CONTATORE PROGRESSIVO
              _mealVoucherProgressive = _mealVoucherProgressive + 1;

              // Progressive walk for a demat that started at 5: 6 is pushed here and used for
              // CloseTicketBC, then 7 is pushed after the close. The close runs even when the
              // voucher data report failure.
              this._callback.SetPMVProgressive(_mealVoucherProgressive);

              this._callback.message("SCARICO LOG BUONI CARTACEI...");
              // Reads the voucher's status, issuer, description, value and billing from the
              // library.
              OperationResult _result = GetDatiOperBP.execute(_opType);
              this._callback.message("[" + _result.status + "] " + "BUONO " + _result.issuer + ": " + _result.description);

              int closeResult =
                  LibArgenteaGiftCard.CloseTicketBC(_mealVoucherProgressive,
                      _codScontrino,
                      _codDevice,
                      _szTicket);

              // Nested wait for the close; any error there sends a response before the one below.
              waitOPResult(ArgenteaOPType.CLOSE_TICKET_BC, _amount, _xact, _code, null, _mealVoucherProgressive);
              BaseElvis.logger.info("PMV Payment CloseTicketBC: " + closeResult);

              // INCREMENTO CONTATORE PROGRESSIVO
              _mealVoucherProgressive = _mealVoucherProgressive + 1;
              this._callback.SetPMVProgressive(_mealVoucherProgressive);

              if (!_result.success) {
                this._callback.response(1, "Transazione Fallita!", null, null, null, null, 0, null, null, 0, 0);
              } else {
                this._callback.billing(_result.billing);
                // The success amount is the voucher value from GetDatiOperBP, not _amount.
                this._callback.response(0, "Transazione eseguita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, _result.value);
              }

              return _result.success;
            }

            if (_opType == ArgenteaOPType.MOBILE_CREDIT_ACTIVATION) {
              this._callback.message("SCARICO LOG RICARICA...");
              // Bills with the operation id fetched on 105.
              this._callback.billing(ArgenteaMobileCredit.processBilling(_amount,
                  _idOperazione));
              this._callback.OnlineItemConfirmResponse(0, "RICARICA ATTIVATA!");
            }

            if (_opType == ArgenteaOPType.GIFT_CARD_ACTIVATION) {
              this._callback.message("SCARICO LOG GIFTCARD...");
              this._callback.billing(ArgenteaGiftCard.processBilling(_amount,
                  new char[0]));
              this._callback.OnlineItemConfirmResponse(0, "GIFT CARD ATTIVATA!");
            }

            if (_opType == ArgenteaOPType.PREPAID_CARD_ACTIVATION) {
              this._callback.message("SCARICO LOG PREPAIDCARD...");
              this._callback.billing(ArgenteaPrepaidCard.processBilling(_amount,
                  new char[0]));
              this._callback.OnlineItemConfirmResponse(0, "PREPAID CARD ATTIVATA!");
            }

            if (_opType == ArgenteaOPType.PREPAID_CARD_BALANCE) {
              this._callback.message("OTTENGO BALANCE PREPAIDCARD...");
              // Parses the balance into ArgenteaPrepaidCard.prepaidCardBalance, which
              // PrepaidCardPayment and PrepaidCardBalance read after this returns.
              ArgenteaPrepaidCard.processBalanceBilling();

              if (ArgenteaPrepaidCard.prepaidCardBalance == -1) {
                this._callback.response(1, "ERRORE! BALANCE PREPAIDCARD NON DISPONIBILE!", null,
                    null, null, null, 0, null, null, 0, 0);
                return false;
              }

              this._callback.message("SALDO: "
                  + BillingLine.getFormattedAmount(
                  ArgenteaPrepaidCard.prepaidCardBalance));

              try {
                Thread.sleep(50);
              } catch (Exception e) {
              }
            }

            if (_opType == ArgenteaOPType.PREPAID_CARD_PAYMENT) {
              this._callback.message("SCARICO LOG PREPAIDCARD...");
              this._callback.billing(ArgenteaPrepaidCard.processBilling(_amount,
                  _idOperazione));
              // The response amount is _amount, which is the clamped value that PrepaidCardPayment
              // passed in.
              this._callback.response(0, "Transazione eseguita!", this._PAN, "1", null, "TEST TEST", cardType, acquirerId, this._STAN, 0, _amount);
            }

            // Ticket open and close, and realignment below, end on 107 with whatever GetDatiOperBP
            // reports, returning its success flag.
            if (_opType == ArgenteaOPType.OPEN_TICKET_BC ||
                _opType == ArgenteaOPType.CLOSE_TICKET_BC) {
              OperationResult _result = GetDatiOperBP.execute(_opType);
              this._callback.message("[" + _result.status + "] " + _result.description);
              return _result.success;
            }

            if (_opType == ArgenteaOPType.RIALLINEAMENTO_DBP) {
              OperationResult _result = GetDatiOperBP.execute(_opType);
              this._callback.message("[" + _result.status + "] ALLINEAMENTO: " + _result.description);
              return _result.success;
            }

            break;
          case "109": // Operazione Contabile conclusa Correttamente

            // 109 ends a totals request; only the two totals types send billing here.
            _operationCompleted = true;
            this._callback.message("Operazione Contabile conclusa correttamente!");

            try {
              Thread.sleep(50);
            } catch (Exception e) {
            }

            if (_opType == ArgenteaOPType.EFT_TOTALS) {
              this._callback.message("SCARICO LOG TOTALI EFT...");
              this._callback.billing(ArgenteaTotals.processEFTTotBilling(_szTicket));
            }

            if (_opType == ArgenteaOPType.EFT_EMV_TOTALS) {
              this._callback.message("SCARICO LOG TOTALI BPE...");
              this._callback.billing(ArgenteaTotals.processEMVTotBilling(_szTicket));
            }

            break;

          case "111":

            // 111 ends any operation as cancelled, with response code 1 and a false result.
            _operationCompleted = true;
            this._callback.message("Annullo da Terminale...");

            try {
              Thread.sleep(50);
            } catch (Exception e) {
            }

            this._callback.response(1, "Annullato!", null, null, null, null, 0, null, null, 0, 0);

            return false;

          case "104":
          case "110":

            // operazione non eseguita: recupero il messaggio di errore
            _operationCompleted = true;

            // 104 and 110 both mean failure; the numeric error code is read from the library that
            // ran the operation.
            if (_opType == ArgenteaOPType.PAYMENT ||
                _opType == ArgenteaOPType.EFT_TOTALS ||
                _opType == ArgenteaOPType.EFT_EMV_TOTALS) {
              LibArgentea.GetNumErrore(0, _szTicket, _errorCodeChar);
            }

            if (_opType == ArgenteaOPType.MOBILE_CREDIT_ACTIVATION) {
              LibArgenteaRicariche.GetNumErr(_codCassa_DEPR, _errorCodeChar);
            }

            if (_opType == ArgenteaOPType.GIFT_CARD_ACTIVATION ||
                _opType == ArgenteaOPType.PREPAID_CARD_ACTIVATION ||
                _opType == ArgenteaOPType.PREPAID_CARD_BALANCE ||
                _opType == ArgenteaOPType.PREPAID_CARD_PAYMENT ||
                _opType == ArgenteaOPType.PAYMENT_EMV ||
                _opType == ArgenteaOPType.REFUND_EMV ||
                _opType == ArgenteaOPType.REVERSE_PMV ||
                _opType == ArgenteaOPType.OPEN_TICKET_BC ||
                _opType == ArgenteaOPType.CLOSE_TICKET_BC ||
                _opType == ArgenteaOPType.RIALLINEAMENTO_DBP) {
              LibArgenteaGiftCard.GetNumErr(_codCassa_DEPR, _errorCodeChar);
            }

            // Maps the numeric code to a message; for DEMAT_PMV the message is replaced below.
            String _errorMsg = ArgenteaError.getMsg(ArgenteaParser.cleanString(_errorCodeChar));

            // Paper-voucher failures use the library's full message text and close the open ticket
            // before reporting.
            if (_opType == ArgenteaOPType.DEMAT_PMV) {
              LibArgenteaGiftCard.GetMsgErr(_codCassa_DEPR, _errorMsgCharLarge);

              int closeResult = LibArgenteaGiftCard.CloseTicketBC(_mealVoucherProgressive,
                  _codScontrino,
                  _codDevice,
                  _szTicket);

              waitOPResult(ArgenteaOPType.CLOSE_TICKET_BC, _amount, _xact, _code, null, _mealVoucherProgressive);
              BaseElvis.logger.info("PMV Payment CloseTicketBC: " + closeResult);

              _errorMsg = ArgenteaParser.cleanString(_errorMsgCharLarge);
            }

            BaseElvis.logger.severe(_errorMsg);

            // Activations report failures through OnlineItemConfirmResponse; all other types use
            // response.
            if (_opType == ArgenteaOPType.GIFT_CARD_ACTIVATION ||
                _opType == ArgenteaOPType.PREPAID_CARD_ACTIVATION ||
                _opType == ArgenteaOPType.MOBILE_CREDIT_ACTIVATION) {
              this._callback.OnlineItemConfirmResponse(1, _errorMsg);
            } else {
              int _returnCode = 1;
              if (_opType == ArgenteaOPType.PAYMENT_EMV)
                _returnCode = -1;
              this._callback.response(_returnCode, _errorMsg, null, null, null, null, 0, null, null, 0, 0);
            }

            return false;

          default:

            // Unknown statuses are only logged, and polling continues.
            BaseElvis.logger.info("Default <" + _status + ">");
            break;
        }
      }

      // One-second pause between polls while the operation is still running.
      if (!_operationCompleted) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        }
      }
    } while (!_operationCompleted);

    // Reached only after a break with _operationCompleted set.
    return true;
  }

  /**
   * Resets any earlier connection, loads both JNI libraries once per instance and marks the
   * terminal connected; on a load failure it logs and returns with _connected false.
   */
  private void initialize() {

    if (_connected) {
      BaseElvis.logger.info("EFT-POS is connected, closing...");
      this.close();
    }

    BaseElvis.logger.info("Argentea Opening Native Library");
    try {

      if (!_libLoaded) {
        // Both libraries must load: if the second one fails, _libLoaded stays false and the next
        // open loads the first again.
        System.load ("/usr/share/elvispos/argentea-server/libArgMonetica_EMV_FC4_jni.so");
        System.load ("/usr/share/elvispos/argentea-server/libArgMonetica_MU_FC4_jni.so");
        _libLoaded = true;
      }

    } catch (Exception e) {
      BaseElvis.logger.severe("Argentea Error Opening Native Library ");
      BaseElvis.logger.logException(e);
      return;
    } catch (UnsatisfiedLinkError e) {
      // Caught separately because UnsatisfiedLinkError is an Error, not an Exception.
      BaseElvis.logger.severe("Argentea Error Opening Native Library " + e.getMessage());
      return;
    }

    BaseElvis.logger.info("Argentea Native Library succesfully open");

    // Set only after both libraries have loaded.
    _connected = true;
  }

  /**
   * -1 marks an unknown progressive, and for it a realignment request is sent and waited for. If
   * the request call returns 0 the progressive restarts at 1; otherwise -1 is returned unchanged.
   * The result of the wait does not change the returned value.
   */
  private long checkProgressives(long _mealVoucherProgressive) {

    BaseElvis.logger.info("Current PMV Progressive is " + _mealVoucherProgressive);

    if (_mealVoucherProgressive == -1) {

      int result = LibArgenteaGiftCard.RiallineamentoDBP(_szTicket);

      if (result == 0) {
        _mealVoucherProgressive = 1;
        BaseElvis.logger.info("RiallineamentoDBP inviato correttamente! PROGR: " + _mealVoucherProgressive);
      } else {
        BaseElvis.logger.severe("Errore nell'invio di RiallineamentoDBP! ERRCODE: " + result);
      }

      try {
        // Waits with the progressive just chosen; an IOException from the callback is printed and
        // not rethrown.
        this.waitOPResult(ArgenteaOPType.RIALLINEAMENTO_DBP, -1, -1, "", null, _mealVoucherProgressive);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return _mealVoucherProgressive;
  }

  /**
   * Reads eft.properties from the database and, only if that succeeds, applies the values to
   * EFTArgenteaConfig; otherwise the config keeps the values it already had.
   */
  private void loadConfig() {

    LoadPropFromDb PropFromDB = new LoadPropFromDb();
    boolean propLoadSuccess = PropFromDB.LoadProproperties("eft.properties", "JHIM", null, BaseElvis.logger);
    if (propLoadSuccess) {
      PropFromDB.applyProperties(EFTArgenteaConfig.class);
    }

    BaseElvis.logger.config("EFT Argentea Config Loaded!");
  }

  // non presenti x argentea

  @Override
  public void askLastBilling() throws IOException {
  }

  /**
   * This and the methods below do nothing for this terminal and send no callback response.
   */
  @Override
  public void Payment(int amt) throws IOException {
  }

  @Override
  public void OnlineItemConfirm(String networkId, String productId, int amount) throws IOException {
  }

  @Override
  public void PaymentCeliachia(int amount, int xact_num) {
  }

  @Override
  public void Payment88(int amount, int cardType, int discountableAmt) throws IOException {
  }

  @Override
  public void PaymentConadCard(int amount, int discountableAmt, int discountLimit) throws IOException {
  }

  @Override
  public void CashBackPayment(int amount, int cash) {
  }

  @Override
  public void UPBOnlineRecharge(int xact, int amt, String EAN, String PhoneNum) throws IOException {
  }

  @Override
  public void UPBOfflineRecharge(int xact, int amt, String EAN, String PhoneNum) throws IOException {
  }

}
