/*
 * Stand-in for the payment libraries that EFTArgentea.initialize() loads, and for the pinpad and
 * payment service behind them, which cannot be had here. One library holds every native method
 * the driver calls; the build installs it under both file names, so both share this state: the
 * current operation (set by the last start call), card balances by serial, the paper vouchers in
 * use, and the accepted payments for totals. Each library's status call answers only for the
 * operations started through that library. Every answer is computed from the calls' inputs.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(lib, name) JNIEXPORT jint JNICALL Java_it_lorralia_argentea_nativeInterface_##lib##_##name
#define DATI_ARGS JNIEnv *env, jclass c, jcharArray codCassa, jlong numPrezzo, jcharArray idOperazione, \
  jcharArray idPin, jcharArray pin, jcharArray scadenzaPin, jcharArray importoPin, \
  jcharArray totalePin, jcharArray commissioniPin, jcharArray idTerminale, jcharArray descrizione, \
  jcharArray scontrino, jcharArray scontrino2, jcharArray scontrino3, jcharArray scontrino4, \
  jcharArray scontrino5, jcharArray scontrino6, jcharArray idTransazione, jcharArray errore

enum { PAY, SATISPAY, BPE_PAY, BPE_VOID, EFT_TOT, BPE_TOT, TICKET, DEMAT, REVERSE, TOPUP,
       GIFT, PREPAID, BALANCE, CARD_PAY };

static int op = -1, polls, result, fault, accepted;
static long seq, amount;
static char status[12], error[100], note[100], code[64], serial[64], ticket[24], cassa[16];
static long pays, paid, bpe_paid, bpe_void;
static struct { char serial[64]; long balance; } cards[256];
static int ncards;
static char vouchers[256][32];
static int nvouchers;

/* Writes s into the caller's buffer, NUL-padded, cut to its length. */
static void put(JNIEnv *env, jcharArray a, const char *s)
{
  jsize n = (*env)->GetArrayLength(env, a);
  jchar *b = calloc(n + 1, sizeof(jchar));
  for (jsize i = 0; i < n && s[i]; i++)
    b[i] = (unsigned char) s[i];
  (*env)->SetCharArrayRegion(env, a, 0, n, b);
  free(b);
}

/* Reads the caller's buffer up to its first NUL. */
static void get(JNIEnv *env, jcharArray a, char *s, int size)
{
  jsize n = (*env)->GetArrayLength(env, a);
  jchar *b = (*env)->GetCharArrayElements(env, a, NULL);
  int i = 0;
  for (; i < n && i < size - 1 && b[i]; i++)
    s[i] = (char) b[i];
  s[i] = 0;
  (*env)->ReleaseCharArrayElements(env, a, b, JNI_ABORT);
}

/* Cents as "12,50"; four buffers in turn, so one printf can take several. */
static const char *eur(long cents)
{
  static char buf[4][32];
  static int k;
  k = (k + 1) % 4;
  snprintf(buf[k], sizeof buf[k], "%ld,%02ld", cents / 100, labs(cents % 100));
  return buf[k];
}

/* A card's balance by serial, added at 0 when create is set; NULL for an unknown card. */
static long *card(const char *s, int create)
{
  for (int i = 0; i < ncards; i++)
    if (!strcmp(cards[i].serial, s))
      return &cards[i].balance;
  if (!create || ncards == 256)
    return NULL;
  snprintf(cards[ncards].serial, sizeof cards[ncards].serial, "%s", s);
  return &cards[ncards++].balance;
}

static int voucher(const char *s)
{
  for (int i = 0; i < nvouchers; i++)
    if (!strcmp(vouchers[i], s))
      return i;
  return -1;
}

static int barcode(const char *s)
{
  return strlen(s) == 26 && strspn(s, "0123456789") == 26;
}

/* The voucher code from the "COUP_CODE=<code>-..." parameters. */
static void coupon(JNIEnv *env, jcharArray a)
{
  char in[512], *p;
  get(env, a, in, sizeof in);
  code[0] = 0;
  if ((p = strstr(in, "COUP_CODE=")) != NULL)
    snprintf(code, sizeof code, "%.*s", (int) strcspn(p + 10, "-"), p + 10);
}

/*
 * A start call: the operation, the status it ends with (110 with a reason when refused) and a new
 * ticket id. A fault that a test asked for replaces the status or the result. Answers whether the
 * operation goes through, so the caller may apply what it does.
 */
static int start(JNIEnv *env, int kind, long amt, const char *final, const char *refusal, jcharArray tk)
{
  op = kind;
  amount = amt;
  polls = result = 0;
  snprintf(status, sizeof status, "%s", refusal ? "110" : final);
  snprintf(error, sizeof error, "%s", refusal ? refusal : "");
  snprintf(ticket, sizeof ticket, "%010ld", ++seq);
  if (tk)
    put(env, tk, ticket);
  if (fault > 1000)
    result = fault;
  else if (fault)
    snprintf(status, sizeof status, "%d", fault);
  int ok = !refusal && !fault;
  fault = 0;
  return ok;
}

/* "103" on the first poll after a start call, then the final status and result; nothing when
   the current operation was not started through the polled library (mine unset). */
static jint poll(JNIEnv *env, jcharArray out, int mine)
{
  if (!mine) {
    put(env, out, "");
    return 0;
  }
  put(env, out, polls++ ? status : "103");
  return polls > 1 ? result : 0;
}

static void errcode(JNIEnv *env, jcharArray out)
{
  put(env, out, strcmp(status, "110") ? "" : "011");
}

static const char *amount_refusal(long amt)
{
  return amt > 0 ? NULL : "Importo non valido.";
}

static void ticket_op(JNIEnv *env, jcharArray tk, const char *what, jcharArray xact)
{
  char x[32] = "";
  if (xact)
    get(env, xact, x, sizeof x);
  start(env, TICKET, 0, "107", NULL, tk);
  snprintf(note, sizeof note, what, x);
  code[0] = 0;
  accepted = 1;
}

static void activation(JNIEnv *env, int kind, long amt, long test, jcharArray c, jcharArray s, jcharArray tk)
{
  get(env, c, code, sizeof code);
  get(env, s, serial, sizeof serial);
  const char *refusal = amount_refusal(amt);
  if (!refusal && !*code)
    refusal = "Codice ricarica mancante.";
  if (!refusal && !*serial)
    refusal = "Seriale carta mancante.";
  long *b;
  if (start(env, kind, amt, test ? "105" : "107", refusal, tk) && !test && (b = card(serial, 1)) != NULL)
    *b += amt;
}

/* Library one: card and Satispay payments, totals, electronic meal vouchers. */

FN(LibArgentea, Pagamento)(JNIEnv *env, jclass c, jint numTransazione, jint gestRinViaAdv, jlong numPrezzo, jint numPagamento, jcharArray szTicket)
{
  if (start(env, PAY, numPrezzo, "107", amount_refusal(numPrezzo), szTicket)) {
    pays++;
    paid += numPrezzo;
  }
  return 0;
}

FN(LibArgentea, PagamentoADV)(JNIEnv *env, jclass c, jint tipoPagamento, jlong numPrezzo, jcharArray codScadenza, jcharArray codPin, jcharArray flag, jcharArray szTicket)
{
  if (start(env, SATISPAY, numPrezzo, "107", amount_refusal(numPrezzo), szTicket)) {
    pays++;
    paid += numPrezzo;
  }
  return 0;
}

FN(LibArgentea, RichiestaTotali)(JNIEnv *env, jclass c, jint idPos, jcharArray faseListino, jboolean stampa)
{
  start(env, EFT_TOT, 0, "109", NULL, faseListino);
  return 0;
}

FN(LibArgentea, PaymentBPE)(JNIEnv *env, jclass c, jlong importo, jcharArray IDSessione, jcharArray szTicket)
{
  if (start(env, BPE_PAY, importo, "107", amount_refusal(importo), szTicket))
    bpe_paid += importo;
  return 0;
}

FN(LibArgentea, VoidBPE)(JNIEnv *env, jclass c, jlong importo, jcharArray IDPreautAnnul, jcharArray szTicket)
{
  const char *refusal = amount_refusal(importo);
  if (!refusal && importo > bpe_paid - bpe_void)
    refusal = "Storno superiore al pagato.";
  if (start(env, BPE_VOID, importo, "107", refusal, szTicket))
    bpe_void += importo;
  return 0;
}

FN(LibArgentea, TotaliBPE)(JNIEnv *env, jclass c, jcharArray szTicket)
{
  start(env, BPE_TOT, 0, "109", NULL, szTicket);
  return 0;
}

FN(LibArgentea, GetStato)(JNIEnv *env, jclass c, jint tipoStato, jcharArray szTicket, jcharArray stato)
{
  return poll(env, stato, op <= BPE_TOT);
}

FN(LibArgentea, GetNumErrore)(JNIEnv *env, jclass c, jint numErrore, jcharArray szTicket, jcharArray codErrore)
{
  errcode(env, codErrore);
  return 0;
}

FN(LibArgentea, GetScontrinoDatiAgg)(JNIEnv *env, jclass c, jint tipoScontrino, jcharArray szTicket, jcharArray scontrino, jcharArray datiAgg)
{
  char r[512];
  if (op == EFT_TOT)
    snprintf(r, sizeof r, "TOTALI EFT\nPAGAMENTI: %ld\nIMPORTO EUR %s\n", pays, eur(paid));
  else
    snprintf(r, sizeof r, "%s\nOPERAZIONE %s\nIMPORTO EUR %s\nTRANSAZIONE ESEGUITA\n",
             op == SATISPAY ? "PAGAMENTO SATISPAY" : "PAGAMENTO CARTA", ticket, eur(amount));
  put(env, scontrino, r);
  return 0;
}

FN(LibArgentea, GetScontrino)(JNIEnv *env, jclass c, jint tipoScontrino, jcharArray szTicket, jcharArray scontrino)
{
  char r[512];
  snprintf(r, sizeof r, "OK$%s$1|1|%ld$$$%s\nOPERAZIONE %s\nIMPORTO EUR %s",
           op == BPE_VOID ? "STORNO ESEGUITO" : "PAGAMENTO ESEGUITO", amount,
           op == BPE_VOID ? "STORNO BUONI PASTO ELETTRONICI" : "BUONI PASTO ELETTRONICI", ticket, eur(amount));
  put(env, scontrino, r);
  return 0;
}

/* Electronic vouchers paid less refunded. */
FN(LibArgentea, GetScontrinoChiBPE)(JNIEnv *env, jclass c, jint tipoScontrino, jcharArray szTicket, jcharArray scontrino)
{
  char r[512];
  snprintf(r, sizeof r, "OK$TOTALI BPE$%ld$TOTALI BUONI PASTO ELETTRONICI\nPAGATI EUR %s\nSTORNATI EUR %s\nNETTO EUR %s",
           bpe_paid - bpe_void, eur(bpe_paid), eur(bpe_void), eur(bpe_paid - bpe_void));
  put(env, scontrino, r);
  return 0;
}

/* Library two: paper meal vouchers, gift and prepaid cards. */

FN(LibArgenteaGiftCard, GetStato)(JNIEnv *env, jclass c, jcharArray szTicket, jcharArray stato)
{
  return poll(env, stato, op > BPE_TOT && op != TOPUP);
}

FN(LibArgenteaGiftCard, GetStatoRicarica)(JNIEnv *env, jclass c, jcharArray codCassa, jcharArray stato)
{
  return poll(env, stato, op > BPE_TOT && op != TOPUP);
}

FN(LibArgenteaGiftCard, GetNumErr)(JNIEnv *env, jclass c, jcharArray codCassa, jcharArray codErrore)
{
  errcode(env, codErrore);
  return 0;
}

FN(LibArgenteaGiftCard, GetMsgErr)(JNIEnv *env, jclass c, jcharArray codCassa, jcharArray messaggio)
{
  put(env, messaggio, error);
  return 0;
}

FN(LibArgenteaGiftCard, OpenTicketBC)(JNIEnv *env, jclass c, jlong progressivo, jcharArray codScontrino, jcharArray codDevice, jcharArray szTicket)
{
  ticket_op(env, szTicket, "TICKET %s APERTO", codScontrino);
  return 0;
}

FN(LibArgenteaGiftCard, CloseTicketBC)(JNIEnv *env, jclass c, jlong progressivo, jcharArray codScontrino, jcharArray codDevice, jcharArray szTicket)
{
  ticket_op(env, szTicket, "TICKET %s CHIUSO", codScontrino);
  return 0;
}

FN(LibArgenteaGiftCard, RiallineamentoDBP)(JNIEnv *env, jclass c, jcharArray szTicket)
{
  ticket_op(env, szTicket, "PROGRESSIVO RIALLINEATO%s", NULL);
  return 0;
}

FN(LibArgenteaGiftCard, DematerializzazioneBP)(JNIEnv *env, jclass c, jcharArray parametri, jcharArray szTicket)
{
  coupon(env, parametri);
  int used = voucher(code) >= 0;
  accepted = barcode(code) && !used;
  snprintf(note, sizeof note, "%s", accepted ? "BUONO ACCETTATO" : used ? "BUONO GIA UTILIZZATO" : "BUONO NON RICONOSCIUTO");
  if (start(env, DEMAT, 0, "107", *code ? NULL : "Codice buono mancante.", szTicket) && accepted && nvouchers < 256)
    snprintf(vouchers[nvouchers++], sizeof vouchers[0], "%s", code);
  return 0;
}

FN(LibArgenteaGiftCard, ReverseTransactionDBP)(JNIEnv *env, jclass c, jcharArray parametri, jcharArray szTicket)
{
  coupon(env, parametri);
  int i = voucher(code);
  if (start(env, REVERSE, 0, "107", i < 0 ? "Buono non utilizzato." : NULL, szTicket))
    memmove(vouchers[i], vouchers[--nvouchers], sizeof vouchers[0]);
  return 0;
}

FN(LibArgenteaGiftCard, Attivazione)(JNIEnv *env, jclass c, jlong importo, jlong flagTest, jcharArray codRicarica, jcharArray seriale)
{
  activation(env, GIFT, importo, flagTest, codRicarica, seriale, NULL);
  return 0;
}

FN(LibArgenteaGiftCard, GiftCardActivation)(JNIEnv *env, jclass c, jlong importo, jlong flagTest, jcharArray codRicarica, jcharArray seriale, jcharArray szTicket)
{
  activation(env, PREPAID, importo, flagTest, codRicarica, seriale, szTicket);
  return 0;
}

FN(LibArgenteaGiftCard, GiftCardBalance)(JNIEnv *env, jclass c, jcharArray seriale, jcharArray idRifSc, jcharArray szTicket)
{
  get(env, seriale, serial, sizeof serial);
  start(env, BALANCE, 0, "107", card(serial, 0) ? NULL : "Carta sconosciuta.", szTicket);
  return 0;
}

FN(LibArgenteaGiftCard, GiftCardPayment)(JNIEnv *env, jclass c, jlong importo, jlong flagTest, jcharArray codAutorizzazione, jcharArray seriale, jcharArray faseListino, jcharArray szTicket)
{
  get(env, seriale, serial, sizeof serial);
  long *b = card(serial, 0);
  const char *refusal = b ? amount_refusal(importo) : "Carta sconosciuta.";
  if (!refusal && importo > *b)
    refusal = "Saldo insufficiente.";
  if (start(env, CARD_PAY, importo, flagTest ? "105" : "107", refusal, szTicket) && !flagTest)
    *b -= importo;
  return 0;
}

/* Paper vouchers: status-resultCode-description-codeline-value-provider-xactID-requireCommit-issuer;
   gift card: OK$<message>$<receipt>. */
FN(LibArgenteaGiftCard, GetDatiOperBP)(DATI_ARGS)
{
  char r[512];
  long *b = card(serial, 0);
  if (op == GIFT)
    snprintf(r, sizeof r, "OK$GIFT CARD %s$GIFT CARD %s\nIMPORTO EUR %s\nSALDO EUR %s",
             strcmp(status, "105") ? "ATTIVATA" : "VERIFICATA", serial, eur(amount), eur(b ? *b : 0));
  else
    snprintf(r, sizeof r, "%s-%s-%s-%s-0-DBP-%s-false-%s", accepted ? "OK" : "KO", accepted ? "00" : "05",
             note, code, ticket, barcode(code) ? "203" : "000");
  put(env, scontrino, r);
  put(env, errore, error);
  return 0;
}

/* Balance: "<cents>=" then the receipt lines; activation or payment: the receipt lines. */
FN(LibArgenteaGiftCard, GetDatiOper)(DATI_ARGS)
{
  char r[512];
  long *b = card(serial, 0);
  if (op == BALANCE)
    snprintf(r, sizeof r, "%ld=\nSALDO CARTA\nPAN: 700000%s\nSALDO EUR %s\n", b ? *b : -1, serial, eur(b ? *b : 0));
  else
    snprintf(r, sizeof r, "CARTA %s\n%s EUR %s\nOPERAZIONE %s\nSALDO EUR %s", serial,
             op == CARD_PAY ? "PAGAMENTO" : "RICARICA", eur(amount), ticket, eur(b ? *b : 0));
  put(env, scontrino, r);
  put(env, errore, error);
  return 0;
}

/* Library three: phone top-ups. */

FN(LibArgenteaRicariche, RichiestaPIN)(JNIEnv *env, jclass c, jcharArray codCassa, jlong Valore_ricarica, jcharArray IDRicarica, jlong Valore_Incasso, jcharArray szTicket)
{
  get(env, codCassa, cassa, sizeof cassa);
  get(env, IDRicarica, serial, sizeof serial);
  code[0] = 0;
  const char *refusal = amount_refusal(Valore_Incasso);
  if (!refusal && !*serial)
    refusal = "Seriale ricarica mancante.";
  start(env, TOPUP, Valore_Incasso, "105", refusal, szTicket);
  return 0;
}

FN(LibArgenteaRicariche, GetStatoRicarica)(JNIEnv *env, jclass c, jcharArray codCassa, jcharArray stato)
{
  return poll(env, stato, op == TOPUP);
}

FN(LibArgenteaRicariche, GetNumErr)(JNIEnv *env, jclass c, jcharArray codCassa, jcharArray codErrore)
{
  errcode(env, codErrore);
  return 0;
}

FN(LibArgenteaRicariche, GetIdOperazione)(JNIEnv *env, jclass c, jcharArray codCassa, jcharArray szTicket, jcharArray idOperazione)
{
  put(env, idOperazione, ticket);
  return 0;
}

/* The PIN was issued (105); confirming that operation's id accepts it (107). */
FN(LibArgenteaRicariche, ConfermaRicarica)(JNIEnv *env, jclass c, jcharArray codCassa, jlong Valore_ricarica, jcharArray idOperazione, jcharArray codice, jlong Valore_Incasso)
{
  char id[32];
  get(env, idOperazione, id, sizeof id);
  get(env, codice, code, sizeof code);
  if (op == TOPUP && !strcmp(status, "105") && !strcmp(id, ticket))
    strcpy(status, "107");
  return 0;
}

/* S/N, PIN, expiry (yyyyMMdd, a year on), terminal and transaction ids; billing provider#receipt,
   or the receipt alone when no provider code was given. */
FN(LibArgenteaRicariche, GetDatiOper)(DATI_ARGS)
{
  char r[512], number[24], expiry[16];
  unsigned long h = 5381;
  for (const char *p = serial; *p; p++)
    h = h * 33 + (unsigned char) *p;
  h = (h * 31 + seq) * 31 + amount;
  snprintf(number, sizeof number, "%016lu", h % 10000000000000000UL);
  time_t t = time(NULL) + 365L * 24 * 3600;
  strftime(expiry, sizeof expiry, "%Y%m%d", localtime(&t));
  put(env, idPin, serial);
  put(env, pin, number);
  put(env, scadenzaPin, expiry);
  snprintf(r, sizeof r, "POS%s", cassa);
  put(env, idTerminale, r);
  put(env, idTransazione, ticket);
  snprintf(r, sizeof r, "%s%sRICARICA TELEFONICA %s\nIMPORTO EUR %s\nCONSERVARE LO SCONTRINO", code, *code ? "#" : "", code, eur(amount));
  put(env, scontrino, r);
  put(env, errore, error);
  return 0;
}

/* For the tests only: the next start call ends with this status ("111") or result (over 1000). */
JNIEXPORT void JNICALL Java_it_lorralia_argentea_nativeInterface_PinpadFault_next(JNIEnv *env, jclass c, jint f)
{
  fault = f;
}
