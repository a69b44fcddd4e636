package it.lorralia.argentea.nativeInterface;

/**
 * All methods are native and static; the class holds no state, so calls share whatever state the
 * native library keeps.
 */
public class LibArgenteaGiftCard {

	
	//A. Funzioni Generali

	//A1. Controllo stato periferica
	public native static int GetStato(char[] stato,char[] list);
	public native static int GetStatoRicarica(char[] stato,char[] list);
	//A2. Recupero informazioni di errore
	public native static int GetDatiOper(char[] fase,long numPrezzo,char[] numOper,char[] numAutor,char[] importOper,char[] numTerm,char[] seqTerm,char[] DataOra,char[] soggEmi,char[] CodEmi,char[] ricFis,char[] seralFisc,char[] tipoOper,char[] sconto,char[] scontrinoSingle,char[] scontrinoDouble,char[] contabili,char[] aggiuntivi,char[] extra);
	/**
	 * Same parameter list as GetDatiOper; the many char arrays are output buffers the caller
	 * allocates before the call.
	 */
	public native static int GetDatiOperBP(char[] fase,long numPrezzo,char[] numOper,char[] numAutor,char[] importOper,char[] numTerm,char[] seqTerm,char[] DataOra,char[] soggEmi,char[] CodEmi,char[] ricFis,char[] seralFisc,char[] tipoOper,char[] sconto,char[] scontrinoSingle,char[] scontrinoDouble,char[] contabili,char[] aggiuntivi,char[] extra);
	
	public native static int GetNumErr(char[] messaggio,char[] codmess);
	public native static int GetMsgErr(char[] fase,char[] messaggio);
	
	//B. Gestione GiftCard
	
	//B1. Attivazione/Ricarica
	public native static int Attivazione(long tipoBuono,long valore,char[] pin,char[] idOperazione);
	/**
	 * Unlike Attivazione, no pin buffer is passed here.
	 */
	public native static int GiftCardActivation(long tipoBuono,long valore,char[] idOperazione,char[] faseListino,char[] NumerazioneFiscale);

	//B2. Funzioni di Incasso
	public native static int GiftCardBalance(char[] faseListino,char[] idRifSc,char[] NumerazioneFiscale);
	/**
	 * Here pinCode is a long, while Attivazione takes the pin as a char array.
	 */
	public native static int GiftCardPayment(long prezzo,long pinCode,char[] tipoPrezzo,char[] idOperazione,char[] faseListino,char[] NumerazioneFiscale);	
	/**
	 * The price and block amount swap types between these two calls: OpenTicketBC takes the price
	 * as a long, CloseTicketBC takes the block amount as a long.
	 */
	public native static int OpenTicketBC(long prezzo, char[] IDSessione, char[] importoBlocco, char[] faseListino);
	public native static int CloseTicketBC(long importoBlocco, char[] IDSessione, char[] prezzo, char[] faseListino);

	//C. Funzioni accessorie
	public native static int DematerializzazioneBP(char[] prezzo,char[] idOperazione);
	/**
	 * Amounts in this group are char arrays, not longs.
	 */
	public native static int ReverseTransactionDBP(char[] prezzo,char[] idOperazione);
	public native static int RiallineamentoDBP(char[] idOperazione);
	
}
