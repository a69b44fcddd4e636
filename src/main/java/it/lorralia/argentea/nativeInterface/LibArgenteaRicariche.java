package it.lorralia.argentea.nativeInterface;

/**
 * Native static bindings only; these names repeat those in LibArgenteaGiftCard, but each class
 * links to its own native symbols.
 */
public class LibArgenteaRicariche {

	//A. Funzioni Generali

	//A1. Controllo stato periferica
	public native static int GetStato(char[] stato,char[] list);
	public native static int GetStatoRicarica(char[] stato,char[] list);
	//A2. Recupero informazioni di errore
	public native static int GetNumErr(char[] messaggio,char[] codmess);
	public native static int GetMsgErr(char[] fase,char[] messaggio);
	public native static int GetDatiOper(char[] fase,long numPrezzo, char[] numOper, char[] numAutor, char[] importOper, char[] numTerm, char[] seqTerm, char[] DataOra, char[] soggEmi, char[] CodEmi, char[] ricFis, char[] seralFisc, char[] tipoOper, char[] sconto, char[] scontrinoSingle, char[] scontrinoDouble, char[] contabili, char[] aggiuntivi, char[] extra);
	/**
	 * The char arrays receive output and must be allocated by the caller.
	 */
	public native static int GetIdOperazione(char[] idOperazione, char[] faseListino, char[] NumerazioneFiscale);
	
	//B. Gestione
	public native static int RichiestaPIN(char[] Descrizione_ricarica, long Valore_ricarica, char[] IDRicarica, long Valore_Incasso, char[] NumerazioneFiscale);
	/**
	 * IDRicarica is passed as a char array and the outcome esito is passed in as a long.
	 */
	public native static int ConfermaRicarica(char[] IDRicarica, long Valore_Incasso, char[] faseListino, char[] NumerazioneFiscale, long esito);
}
