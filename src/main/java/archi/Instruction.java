package archi;

/** Classe representant les instructions ecrites dans un Assembleur
 **<p> Chaque instruction est representee sur 16 bits :
 **<p> les 4 premiers bits donnent le numero de l'instruction
 **<p> les 4 bits suivants indiquent si la constante est un nombre ou une
 **<p> position memoire
 **<p> les 8 derniers donnent la valeur ou le numero de la case
 **<p> memoire
 **/
class Instruction {
    
    // Nom des differentes instructions possibles
    public static final String[] lstInstr = {"LOAD", "STORE", "In/Out", "CMP", "JZ", "JC", "JMP", "END", "ADD", "SUB", "MUL", "MOD", "DIV", "AND", "OR", "NOT"};

    private int instr;
    private int acces;
    private int valeur;
    private Instruction suivant;

    /** Constructeur de la classe. */
    public Instruction(int i, int a, int v) {
        instr = i; acces = a;
        while (v < 0) v += 256;
        valeur = v % 256;
        suivant = null;
    }

    /** Retourne l'instruction a effectuer. */
    public int getInstruction() { return instr; }

    /** Retourne 0 si c'est une valeur imediate,
        1 pour un acces memoire.*/
    public int getAcces() { return acces; }

    /** Retourne la valeur ou le numero de la case memoire. */
    public int getValeur() { return valeur; }

    /** Retourne l'instruction suivante. */
    public Instruction getSuivant() { return suivant; }

    /** Definit l'instruction suivante. */
    public void setSuivant(Instruction next) { suivant = next; }

    /** Execute l'instruction */
    public void execute(Processeur M) {
        int val = valeur;
        // A memory operand is replaced by the cell's content. STORE still uses valeur as the
        // target address.
        if (acces == 1) val = M.getMem(val);
        switch (instr) {
            case Analyseur.INSTR_LOAD: M.setAcc(val); break;
            case Analyseur.INSTR_STORE: M.setMem(valeur, M.getAcc()); break;
            case Analyseur.INSTR_AND: M.setAccSec(M.getAcc() & val); break;
            case Analyseur.INSTR_OR: M.setAccSec(M.getAcc() | val); break;
            // For an accumulator from 0 to 255, this is the 8-bit complement. For example, 0x0F
            // gives 0xF0.
            case Analyseur.INSTR_NOT: M.setAccSec( 0xff - M.getAcc()); break;
            // Access 0 is Out (display the accumulator) and access 1 is In (read the keyboard).
            case Analyseur.INSTR_IN: if (acces == 0) M.setEcran("Sortie -> " + M.getAcc() + " "); 
                                    else M.setAcc(Clavier.readInt("Entree ? ")); break;
            case Analyseur.INSTR_ADD: M.setAccSec(M.getAcc() + val); break;
            case Analyseur.INSTR_SUB: M.setAccSec(M.getAcc() - val); break;
            case Analyseur.INSTR_MUL: M.setAccSec(M.getAcc() * val); break;
            // A zero operand makes Java integer division or modulo throw ArithmeticException.
            case Analyseur.INSTR_MOD: M.setAccSec(M.getAcc() % val); break;
            case Analyseur.INSTR_DIV: M.setAccSec(M.getAcc() / val); break;
            // CF is set when the operand is smaller than the accumulator. JZ and JC test these
            // flags.
            case Analyseur.INSTR_CMP: if (val == M.getAcc()) M.setZF(1); else M.setZF(0);
                            if (val < M.getAcc()) M.setCF(1); else M.setCF(0); break;
            case Analyseur.INSTR_END: M.setCO(0); M.setStop(); break;
        }
    }

    /** Indique le numero de l'instruction suivante en fonction
        des informations referencees dans le processeur. */
    public int getNumInstructionSuivante(Processeur M) {
        // Normally continues at RI+1. JMP, or JZ/JC with their flag set, jumps to the instruction
        // number held in valeur.
        int num = M.getRI() + 1;
        if ((instr == Analyseur.INSTR_JMP) || ((instr == Analyseur.INSTR_JZ) && (M.getZF() == 1)) || ((instr == Analyseur.INSTR_JC) && (M.getCF() == 1))) num = valeur;
        return num;
    }

    /** Affiche l'instruction. */
    public String toString() {
        // lstInstr is indexed by opcode. Entry 2 is replaced below by "In" or "Out".
        String str = lstInstr[instr];
        if (instr == Analyseur.INSTR_IN) {
            if (acces == 0) str = "Out"; else str = "In";
        } else  if ((instr != Analyseur.INSTR_END) && (instr != Analyseur.INSTR_NOT)) {
            if (acces == 0) str += " " + valeur;
            else str += " Mem[" + valeur + "]";
        }
        return str;
    }

    // Conversion en hexadecimal
    public String toHexa() {
        // Yields 4 hex digits: opcode, access, then two for the value. For example, LOAD Mem[16]
        // gives "0110".
        String instrHexa = Conversion.toHexa(instr, 1) + Conversion.toHexa(acces, 1);
        instrHexa += Conversion.toHexa(valeur, 2);
        return instrHexa;
    }

    // Conversion en binaire
    public String toBinaire() {
        String instrBin = Conversion.toBinaire(instr, 4) + Conversion.toBinaire(acces, 4);
        instrBin += Conversion.toBinaire(valeur, 8);
        return instrBin;
    }

    /** Affiche l'instruction. */
    public void afficher() {
        System.out.println(this);
    }
}
