package it.lorralia.argentea.nativeInterface;

/**
 * JNI bindings only: every method is native and static, so a native library exporting matching
 * symbols must be loaded before any call or the call fails with UnsatisfiedLinkError.
 */
public class LibArgentea {

	//A. Funzioni generali
	
	//A1. Recupero informazioni di errore
	public native static int GetNumErrore(int numErrore, char[] testoErrore, char[] descErrore); 
    
	/**
	 * Results come back through the char arrays, so callers must pass arrays already sized to hold
	 * them; the int is the call's status.
	 */
	public native static int GetScontrino(int tipoScontrino, char[] faseListino, char[] idRifSc); 
	
	public native static int GetScontrinoDatiAgg(int tipoScontrino, char[] faseListino, char[] idRifSc, char[] datiAgg); 
	
	public native static int GetScontrinoChiBPE(int tipoScontrino, char[] faseListino, char[] idRifSc); 
	
	public native static int GetStato(int tipoStato, char[] stato, char[] ID);
	
	//A2. Richiesta Totali
	public native static int RichiestaTotali(int numTotale, char[] faseListino, boolean stampa);
	
	//B. Pagamento
	public native static int Pagamento(int numFase, int gestRinViaAdv, long numPrezzo,int numPagamento, char[] idOper);

	//B1. Operazioni accessorie
    
	public native static int PagamentoADV(int statoIncasso, long numPrezzo, char[] idOperazione, char[] idRifSc, char[] faseListino, char[] dati);
	
	//C. BPE
	public native static int  PaymentBPE(long importo, char[] IDSessione, char[] dati);
	
	/**
	 * Amounts are passed as long integers, not floating point values.
	 */
	public native static int  VoidBPE(long importo, char[] IDPreautAnnul, char[] tracciatoBPE);
	
	public native static int  TotaliBPE(char[] tracciatoBPE);
	
}
