/*
 * Declares static native entry points into a library implemented outside Java through JNI; the
 * class holds no state and no Java logic. Each method takes primitive values and char arrays and
 * returns an int.
 */
package it.lorralia.argentea.nativeInterface;

public class LibArgentea {

	//A. Funzioni generali
	
	//A1. Recupero informazioni di errore
	public native static int GetNumErrore(int numErrore, char[] szTicket, char[] codErrore); 
    
	public native static int GetScontrino(int tipoScontrino, char[] szTicket, char[] scontrino); 
	
	/**
	 * Takes the same arguments as GetScontrino plus one more char array, datiAgg.
	 */
	public native static int GetScontrinoDatiAgg(int tipoScontrino, char[] szTicket, char[] scontrino, char[] datiAgg); 
	
	/**
	 * Has the same parameter list as GetScontrino.
	 */
	public native static int GetScontrinoChiBPE(int tipoScontrino, char[] szTicket, char[] scontrino); 
	
	public native static int GetStato(int tipoStato, char[] szTicket, char[] stato);
	
	//A2. Richiesta Totali
	public native static int RichiestaTotali(int idPos, char[] faseListino, boolean stampa);
	
	//B. Pagamento
	public native static int Pagamento(int numTransazione, int gestRinViaAdv, long numPrezzo,int numPagamento, char[] szTicket);

	//B1. Operazioni accessorie
    
	public native static int PagamentoADV(int tipoPagamento, long numPrezzo, char[] codScadenza, char[] codPin, char[] flag, char[] szTicket);
	
	//C. BPE
	public native static int  PaymentBPE(long importo, char[] IDSessione, char[] szTicket);
	
	/**
	 * Has the same shape as PaymentBPE: a long amount, then two char arrays.
	 */
	public native static int  VoidBPE(long importo, char[] IDPreautAnnul, char[] szTicket);
	
	/**
	 * Takes only the ticket array.
	 */
	public native static int  TotaliBPE(char[] szTicket);
	
}
