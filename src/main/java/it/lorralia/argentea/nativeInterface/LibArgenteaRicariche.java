package it.lorralia.argentea.nativeInterface;

/**
 * Native static bindings only; these names repeat those in LibArgenteaGiftCard, but each class
 * links to its own native symbols.
 */
public class LibArgenteaRicariche {

	//A. Funzioni Generali

	//A1. Controllo stato periferica
	public native static int GetStato(char[] szTicket,char[] stato);
	public native static int GetStatoRicarica(char[] codCassa,char[] stato);
	//A2. Recupero informazioni di errore
	public native static int GetNumErr(char[] codCassa,char[] codErrore);
	public native static int GetMsgErr(char[] codCassa,char[] messaggio);
	public native static int GetDatiOper(char[] codCassa,long numPrezzo, char[] idOperazione, char[] idPin, char[] pin, char[] scadenzaPin, char[] importoPin, char[] totalePin, char[] commissioniPin, char[] idTerminale, char[] descrizione, char[] scontrino, char[] scontrino2, char[] scontrino3, char[] scontrino4, char[] scontrino5, char[] scontrino6, char[] idTransazione, char[] errore);
	/**
	 * idOperazione receives the output and must be allocated by the caller.
	 */
	public native static int GetIdOperazione(char[] codCassa, char[] szTicket, char[] idOperazione);
	
	//B. Gestione
	public native static int RichiestaPIN(char[] codCassa, long Valore_ricarica, char[] IDRicarica, long Valore_Incasso, char[] szTicket);
	/**
	 * Confirms the operation whose id GetIdOperazione read, with the top-up's code and amount.
	 */
	public native static int ConfermaRicarica(char[] codCassa, long Valore_ricarica, char[] idOperazione, char[] codice, long Valore_Incasso);
}
