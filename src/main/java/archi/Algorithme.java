package archi;

/**
 * <p> Classe algorithme </p>
 * <p> Permet de creer une liste des instructions et de tenir le compte de l'instruction courante
 * <p> Une instruction courante permet de naviguer dans l'algorithme </p>
 */
class Algorithme {
	private Instruction debut = null;
	private Instruction fin = null;
	private Instruction courant = null;
	private int nbCourant = 0;
	private int nbInstructions = 0;
	/**
	 * Highest address used by an instruction with a memory operand. -1 means no instruction
	 * touches memory.
	 */
	private int maxMem = -1; // variable de travail pour sauver la position max dans la zone Mem[] activee
	
	public Algorithme() {}
	 
	// retourne le numero de l'instruction courante
	public int getNbCourant() { 
		return nbCourant;
    }
    
	// retourne l'instruction courante
	public Instruction getCourant() { 
		return courant;
    }
	
	// retourne le nombre d'instruction
	public int getNbInstructions() { 
		return nbInstructions;
	}
	
	// ajoute une instruction a l'algorithme
	public void ajouteInstruction(Instruction instr) {
		if (fin == null) {
			debut = instr;
			fin = instr;
		} else {
			fin.setSuivant(instr);
			fin = instr;
		}
		nbInstructions++;
		// Only memory-operand instructions (access 1) count. Keeping the maximum here lets
		// getMemoireUtilisee size its array without a second pass.
		if ((instr.getAcces() == 1) && (instr.getValeur() > maxMem)) maxMem = instr.getValeur();
	}

	// retourne un tableau des definitions memoire
	// (-2 : case non definie, -1 : case utilisee dans le programme)
	public int[] getMemoireUtilisee() {
		// Returns null, not an empty array, when no instruction uses memory. Callers must handle
		// null.
		if (maxMem == -1) return null;
		// The size covers every address up to the highest one. For example, if Mem[7] is the
		// highest address used, there are 8 cells (0 to 7).
		int [] mem = new int[maxMem+1];
		Instruction i = debut;
		for (int j=0; j<maxMem+1; j++) mem[j] = -2;
		while (i != null) {
			// The index never exceeds maxMem, because ajouteInstruction raised maxMem for every
			// access-1 instruction.
			if (i.getAcces() == 1) mem[i.getValeur()] = -1;
			i = i.getSuivant();
		}
		return mem;
	}
		
	// remet a zero
	public void reset() { 
		courant = null;
		nbCourant = 0;
    }
	
    // remet a l'instruction de debut
	public void debut() { 
		courant = debut;
		nbCourant = 0;
    }
    
    // avance les pointeurs sur l'instruction suivante
    // Si l'algorithme arrive a sa fin, retourne au debut
	public void avance() {
		// Precondition: courant is not null. Call debut() or execute() first.
		courant = courant.getSuivant();
		if (courant == null) { // Si on est arrive a la fin, on reprend le debut
        	debut();
		} else nbCourant++;
    }
	
	// avance l'instruction courante jusqu'a la position i
	// si i >= nombre d'instructions, affiche une erreur et arrete le processeur
	public void avance(Processeur p, int i) {
		if (i < nbInstructions) {
			if ((i == 0) || (courant == null)) this.debut();
			// The list only links forward, so a target behind the current position restarts from
			// the first instruction.
			if (i < nbCourant) this.debut();
        	while (nbCourant < i) this.avance();
    	}
    	else {
    		System.out.println("\nERREUR : impossible d'aller a l'instruction " + i);
			p.setStop();
    	}
	}

    // execute l'instruction courante et place le CO sur l'instruction suivante
    // S'il n'y a pas d'instruction courante, place l'instruction courante au debut
    // Si l'algorithme est vide, le CO est place a 0
	public void execute(Processeur p) {
		// With no current instruction, this call only positions on the first instruction and
		// executes nothing.
		if (courant != null) courant.execute(p);
		else {
			courant = debut;
			nbCourant = 0;
		}
		// An empty algorithm leaves courant null, so CO goes back to 0.
		if (courant == null) p.setCO(0);
		else p.setCO(courant.getNumInstructionSuivante(p)); 
    }
	
	// retourne une chaine de caracteres contenant la liste d'instructions et l'instruction courante
	public String toString() {
		String liste = "";
		Instruction i = debut;
		int nb = 0;
		while (i != null) {
			if (i == courant) liste += "[" + nb + ": " + i +"]\n";
			else liste += " " + nb + ": " + i +"\n";
			i = i.getSuivant();
			nb++;
		}
		return liste;
	}

	public String toHexa() {
		String instrHexa = "";
		Instruction i = debut;
		while (i != null) {
			instrHexa += i.toHexa() + " ";
			i = i.getSuivant();
		}
		return instrHexa;
	}
	
	public String toBinaire() {
		String instrBin = "";
		Instruction i = debut;
		while (i != null) {
			instrBin += i.toBinaire() + " ";
			i = i.getSuivant();
		}
		return instrBin;
	}
	
	// affiche une chaine de caracteres contenant la liste d'instructions et l'instruction courante
	public void afficher() {
	    System.out.print(this);
	}

}
