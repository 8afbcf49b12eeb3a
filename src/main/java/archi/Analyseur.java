package archi;

import java.io.BufferedReader;
import java.io.FileReader;

/** Classe d'analyse de la syntaxe du programme en langage d'assemblage.
 ** Les erreurs de syntaxe arretent la lecture du fichier.
 **/

class Analyseur {

	// declaration des constantes
	private static final int TOKEN_ERREUR = -2;
	private static final int TOKEN_NULL = -1;
	private static final int TOKEN_ENTIER = 1;
	private static final int TOKEN_CROCHETO = 2;
	private static final int TOKEN_CROCHETF = 3;
	private static final int TOKEN_INSTR = 4;
	private static final int TOKEN_MEM = 5;
	private static final int TOKEN_HEXA = 6;
	public static final int INSTR_LOAD = 0;
	public static final int INSTR_STORE = 1;
	public static final int INSTR_IN = 2;
	/**
	 * OUT shares code 2 with IN. The access field tells them apart: 1 for In, 0 for Out.
	 */
	public static final int INSTR_OUT = 2;
	public static final int INSTR_CMP = 3;
	public static final int INSTR_JZ = 4;
	public static final int INSTR_JC = 5;
	public static final int INSTR_JMP = 6;
	public static final int INSTR_END = 7;
	public static final int INSTR_ADD = 8;
	public static final int INSTR_SUB = 9;
	public static final int INSTR_MUL = 10;
	public static final int INSTR_MOD = 11;
	public static final int INSTR_DIV = 12;
	public static final int INSTR_AND = 13; 
	public static final int INSTR_OR = 14; 
	public static final int INSTR_NOT = 15;

	// declaration des attributs de la classe
	private String nomFichier;		// Nom du fichier a lire
	private String ligneCourante;	// Ligne courante dans le fichier
	private int numLigne;			// Numero de la ligne courante
	private int positionCourante;	// Position courante ( en nombre de caracteres ) dans la ligne
	private String tokenCourant;	// Chaine correspondant au token courant
	private int typeToken;			// Type du token courant
	private BufferedReader br;		// Flux de lecture du fichier
	private boolean finFichier;		// Indique la fin du fichier
	private boolean commentaire;	// Indique si le reste de la ligne est un commentaire

	public Analyseur(String nomFichier) {
		this.nomFichier = nomFichier;
		ligneCourante = "";
		numLigne = 0;
		positionCourante = 0;
		tokenCourant = "";
		typeToken = TOKEN_NULL;
		br = null;
		finFichier = false;
		commentaire = false;
	}

	// Indique si la ligne a ete entierement lue
	public boolean estFinLigne() {
		return (ligneCourante == "") || (positionCourante >= ligneCourante.length());
	}

	/******************************************************************/
	/*      lecture du fichier                                        */
	/******************************************************************/

	// Ouvre le fichier a lire et lit la premiere ligne
	private boolean ouvreFichier() {
		try {
			br = new BufferedReader(new FileReader(nomFichier));
			// Opening also reads the first line, so lecture starts with a line already loaded.
			return lectureLigne();
		}
		catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}

	// Lit la ligne suivante du fichier et met a jour le numero de ligne
	private boolean lectureLigne() {
		if (br != null) {
			try {
				// readLine returns null at end of file. The method still returns true, and the
				// main loop stops through finFichier.
				ligneCourante = br.readLine();
                positionCourante = 0;
				tokenCourant = "";
				typeToken = TOKEN_NULL;
				commentaire = false;
				numLigne = numLigne + 1;
                if (ligneCourante == null) {
                    finFichier = true;
                    br.close();
                } else {
				    // Upper-casing lets keywords and hex digits be written in any case. estLettre
				    // and estHexa accept only upper case.
				    ligneCourante = ligneCourante.toUpperCase();
                }
				return true;
			}
			catch (Exception e) {
				System.out.println("Erreur lors de la lecture d'une ligne");
				System.out.println(e);
			}
		}
		return false;
	}

	// Indique si le caractere est un espace ou un tab ou le debut d'un commentaire
	private boolean caractereIgnore(char c) {
		// Once ';' is seen, commentaire stays true until lectureLigne resets it, so the rest of
		// the line is skipped.
		if (c == ';') commentaire = true;
		return commentaire || (c == ' ') || (c == '\t');
	}

	// Indique si le caractere est un chiffre entre 0 et 9
	private static boolean estChiffre(char c) {
		return (c >= '0') && (c <= '9');
	}

	// Indique si le caractere est une une lettre en majuscule
	private boolean estLettre(char c) {
		return (c >= 'A') && (c <= 'Z');
	}

	// Indique si le caractere est un caractere hexadecimal en majuscule
	private boolean estHexa(char c) {
		return ((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F'));
	}

	// Lit le prochain token de la ligne
	private void lectureToken() {
		int i;
		int debutToken; // position du premier caractere non ignore
		if ((ligneCourante != "") && (ligneCourante != null) && (positionCourante < ligneCourante.length())) {

			// enleve les espaces et les tab
			i = positionCourante;
			while ((i < ligneCourante.length()) && caractereIgnore(ligneCourante.charAt(i))) i++;
			debutToken = i;

			// S'il ne reste que des espaces et des tabulations on place tokenCourant a ""
			if (i == ligneCourante.length()) {
				tokenCourant = "";
				typeToken = TOKEN_NULL;
				positionCourante = ligneCourante.length();
			}

			// Lit un entier de la forme [0-9]+
			else if (estChiffre(ligneCourante.charAt(i))) {
				while ((i < ligneCourante.length()) && estChiffre(ligneCourante.charAt(i))) i++;
				tokenCourant = ligneCourante.substring(debutToken, i);
				typeToken = TOKEN_ENTIER;
				positionCourante = i;
			}

			// Lit '['
			else if (ligneCourante.charAt(i) == '[') {
				tokenCourant = "[";
				typeToken = TOKEN_CROCHETO;
				positionCourante = i+1;
			}

			// Lit ']'
			else if (ligneCourante.charAt(i) == ']') {
				tokenCourant = "]";
				typeToken = TOKEN_CROCHETF;
				positionCourante = i+1;
			}

			// Lit un entier de la forme #[0-9A-Fa-f]+
			else if (ligneCourante.charAt(i) == '#') {
				i++;
				if ((i < ligneCourante.length()) && estHexa(ligneCourante.charAt(i))) {
					while ((i < ligneCourante.length()) && estHexa(ligneCourante.charAt(i))) i++;
					// The token excludes the '#'. For example, "#A3" gives "A3".
					tokenCourant = ligneCourante.substring(debutToken+1, i);
					typeToken = TOKEN_HEXA;
					positionCourante = i;
				}
				else {
					tokenCourant = "";
					typeToken = TOKEN_ERREUR;
					positionCourante++;
				}
			}

			// Lecture d'un mot forme de lettres en majuscule, 'MEM', 'In', 'Out' et d'instructions
			else if (estLettre(ligneCourante.charAt(i))) {
				while ((i < ligneCourante.length()) && estLettre(ligneCourante.charAt(i))) i++;
				tokenCourant = ligneCourante.substring(debutToken, i);
				// MEM is tested before the instruction lookup. Any other unknown word becomes an
				// error token.
				if (tokenCourant.compareTo("MEM") == 0) typeToken = TOKEN_MEM;
				else if (convertInstruction() == -1) typeToken = TOKEN_ERREUR;
				else typeToken = TOKEN_INSTR;
				positionCourante = i;
			}

			// Caractere non conforme
			else {
				tokenCourant = "";
				typeToken = TOKEN_ERREUR;
				positionCourante++;
			}

		} else {
			tokenCourant = "";
			typeToken = TOKEN_NULL;
		}
	}

	// Affiche le numero de la ligne pour indiquer l'endroit ou se trouve l'erreur
	private void erreur() {
		System.out.println("Erreur de syntaxe a la ligne " + numLigne + " :\n" + ligneCourante);
	}

	// Affiche un message d'erreur
	private void erreur(String message) {
		System.out.println("Erreur de syntaxe a la ligne " + numLigne + " :\n" + ligneCourante + "\n" + message);
	}

	// Convertit l'intruction en un entier (-1 si le mot n'est pas une instruction)
	private int convertInstruction() {
		int rep = -1;
		if (tokenCourant.compareTo("LOAD") == 0) rep = Analyseur.INSTR_LOAD;
		else if (tokenCourant.compareTo("STORE") == 0) rep = Analyseur.INSTR_STORE;
		else if (tokenCourant.compareTo("CMP") == 0) rep = Analyseur.INSTR_CMP;
		else if (tokenCourant.compareTo("JZ") == 0) rep = Analyseur.INSTR_JZ;
		else if (tokenCourant.compareTo("JC") == 0) rep = Analyseur.INSTR_JC;
		else if (tokenCourant.compareTo("JMP") == 0) rep = Analyseur.INSTR_JMP;
		else if (tokenCourant.compareTo("END") == 0) rep = Analyseur.INSTR_END;
		else if (tokenCourant.compareTo("ADD") == 0) rep = Analyseur.INSTR_ADD;
		else if (tokenCourant.compareTo("SUB") == 0) rep = Analyseur.INSTR_SUB;
		else if (tokenCourant.compareTo("MUL") == 0) rep = Analyseur.INSTR_MUL;
		else if (tokenCourant.compareTo("MOD") == 0) rep = Analyseur.INSTR_MOD;
		else if (tokenCourant.compareTo("DIV") == 0) rep = Analyseur.INSTR_DIV;
		else if (tokenCourant.compareTo("AND") == 0) rep = Analyseur.INSTR_AND;
		else if (tokenCourant.compareTo("OR") == 0) rep = Analyseur.INSTR_OR;
		else if (tokenCourant.compareTo("NOT") == 0) rep = Analyseur.INSTR_NOT;
		else if ((tokenCourant.compareTo("IN") == 0) || (tokenCourant.compareTo("OUT") == 0)) rep = Analyseur.INSTR_IN;
		return rep;
	}

	/******************************************************************/
	/*      analyse de la syntaxe du programme                        */
	/******************************************************************/
	public boolean lecture(Algorithme liste) {
		if (ouvreFichier() == false) return false;
		int instr, val;
		while (!finFichier) {
			// An empty or fully read line triggers reading the next one. A read failure ends the
			// analysis as a syntax error.
			if (estFinLigne()) {
				if (lectureLigne() == false) {
					erreur();
					return false;
				}
			} else {
				// Doit etre suivi d'un mot
				lectureToken();
				// TOKEN_NULL means the rest of the line is blank or a comment, so the line
				// produces no instruction.
				if (typeToken != TOKEN_NULL) {

					if (typeToken == TOKEN_INSTR) {

						// converti le token en instruction
						instr = convertInstruction();

						// les intructions IN, OUT, END et NOT n'attendent pas de parametre, la fin de ligne doit suivre
						if ((instr == INSTR_IN) || (instr == INSTR_END) || (instr == INSTR_NOT)) {
							if (instr == INSTR_IN) {
								// OUT is stored with access 0 and IN with access 1, as
								// Instruction.execute expects.
								if (tokenCourant.compareTo("OUT") == 0) liste.ajouteInstruction(new Instruction(instr, 0, 0));
								else liste.ajouteInstruction(new Instruction(instr, 1, 0));
							} else liste.ajouteInstruction(new Instruction(instr, 0, 0));
							lectureToken();
							if (typeToken != TOKEN_NULL) {
								erreur();
								return false;
							}
						} else {	

							lectureToken();

							// Lecture d'une instruction acceptant Mem ou une valeur entiere
							if (typeToken == TOKEN_MEM) {
								// Jump targets must be immediate instruction numbers, never memory
								// cells.
								if ((instr == INSTR_JC) || (instr == INSTR_JZ) || (instr == INSTR_JMP)) {
									erreur("Entier attendu");
									return false;
								}

								lectureToken();
								if (typeToken != TOKEN_CROCHETO) {
									erreur("'[' attendu");
									return false;
								}

								lectureToken();
								if ((typeToken != TOKEN_ENTIER) && (typeToken != TOKEN_HEXA)) {
									erreur("Entier attendu");
									return false;
								}
								// The operand may be decimal or '#' hex. The Instruction
								// constructor later reduces it modulo 256.
								try {
									if (typeToken == TOKEN_ENTIER) val = Integer.parseInt(tokenCourant);
									else val = Conversion.toInt(tokenCourant);
								}
								catch (NumberFormatException e) {
									erreur();
									return false;
								}

								lectureToken();
								if (typeToken != TOKEN_CROCHETF) {
									erreur("']' attendu");
									return false;
								}

								lectureToken();
								if (typeToken != TOKEN_NULL) {
									erreur();
									return false;
								}

								liste.ajouteInstruction(new Instruction(instr, 1, val));

							}

							// Lecture d'une instruction acceptant une valeur entiere uniquement
							else if ((typeToken == TOKEN_ENTIER) || (typeToken == TOKEN_HEXA)) {
								// STORE always needs a Mem[...] operand, so an immediate value is
								// rejected.
								if (instr == INSTR_STORE) {
									erreur("'Mem' attendu");
									return false;
								}
								try {
									if (typeToken == TOKEN_ENTIER) val = Integer.parseInt(tokenCourant);
									else val = Conversion.toInt(tokenCourant);
								}
								catch (NumberFormatException e) {
									erreur();
									return false;
								}
								lectureToken();
								if (typeToken != TOKEN_NULL) {
									erreur();
									return false;
								}
								liste.ajouteInstruction(new Instruction(instr, 0, val));

							// Caractere non autorise
							} else {
								erreur();
								return false;
							}
						}

					// Caractere non autorise
					} else {
						erreur();
						return false;
					}
				}
			}
		}

		// The whole file was read without a syntax error.
		return true;
	}

}
