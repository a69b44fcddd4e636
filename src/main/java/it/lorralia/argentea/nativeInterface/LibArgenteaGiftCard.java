package it.lorralia.argentea.nativeInterface;

/**
 * All methods are native and static; the class holds no state, so calls share whatever state the
 * native library keeps.
 */
public class LibArgenteaGiftCard {

	
	//A. Funzioni Generali

	//A1. Controllo stato periferica
	public native static int GetStato(char[] szTicket,char[] stato);
	public native static int GetStatoRicarica(char[] codCassa,char[] stato);
	//A2. Recupero informazioni di errore
	public native static int GetDatiOper(char[] codCassa,long numPrezzo,char[] idOperazione,char[] idPin,char[] pin,char[] scadenzaPin,char[] importoPin,char[] totalePin,char[] commissioniPin,char[] idTerminale,char[] descrizione,char[] scontrino,char[] scontrino2,char[] scontrino3,char[] scontrino4,char[] scontrino5,char[] scontrino6,char[] idTransazione,char[] errore);
	/**
	 * Same parameter list as GetDatiOper; the many char arrays are output buffers the caller
	 * allocates before the call.
	 */
	public native static int GetDatiOperBP(char[] codCassa,long numPrezzo,char[] idOperazione,char[] idPin,char[] pin,char[] scadenzaPin,char[] importoPin,char[] totalePin,char[] commissioniPin,char[] idTerminale,char[] descrizione,char[] scontrino,char[] scontrino2,char[] scontrino3,char[] scontrino4,char[] scontrino5,char[] scontrino6,char[] idTransazione,char[] errore);
	
	public native static int GetNumErr(char[] codCassa,char[] codErrore);
	public native static int GetMsgErr(char[] codCassa,char[] messaggio);
	
	//B. Gestione GiftCard
	
	//B1. Attivazione/Ricarica
	public native static int Attivazione(long importo,long flagTest,char[] codRicarica,char[] seriale);
	/**
	 * Unlike Attivazione, the ticket buffer is passed here too.
	 */
	public native static int GiftCardActivation(long importo,long flagTest,char[] codRicarica,char[] seriale,char[] szTicket);

	//B2. Funzioni di Incasso
	public native static int GiftCardBalance(char[] seriale,char[] idRifSc,char[] szTicket);
	/**
	 * As in the activations, flagTest 1 runs a test and 0 the real operation.
	 */
	public native static int GiftCardPayment(long importo,long flagTest,char[] codAutorizzazione,char[] seriale,char[] faseListino,char[] szTicket);	
	/**
	 * A ticket is closed with the voucher progressive, receipt code and device code that it was
	 * opened with.
	 */
	public native static int OpenTicketBC(long progressivo, char[] codScontrino, char[] codDevice, char[] szTicket);
	public native static int CloseTicketBC(long progressivo, char[] codScontrino, char[] codDevice, char[] szTicket);

	//C. Funzioni accessorie
	public native static int DematerializzazioneBP(char[] parametri,char[] szTicket);
	/**
	 * The voucher is passed as dash-separated key=value parameters in one char array.
	 */
	public native static int ReverseTransactionDBP(char[] parametri,char[] szTicket);
	public native static int RiallineamentoDBP(char[] szTicket);
	
}
