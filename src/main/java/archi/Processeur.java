package archi;

/********************************/
/*  Classe Processeur
	Représente la machine (processeur, mémoire, modules d'E/S) et permet d'exécuter un algorithme
	de deux facons :
		* en une fois, sans demander la moindre intervention de l'utilisateur
			avec dans ce cas éventuellement la représentation du contenu des entités internes
			entre chaque instruction exécutée (si paramètre "trace" à vrai)
		* en mode pas à pas avec à chaque fois un enchainement de demande d'ordre
*/
/********************************/
class Processeur {

	// *********** Les variables d'instances

	private int memoireDonnees[]; // mémoire de données (uniquement)

	private Algorithme algo; // programme exécuté

	private int acc; // l'accumulateur
	private int ZF; // Flag Zéro
	private int CF; // Flage retenue
	private int CO; // Compteur ordinal
	private int RI; // voir RI de l'algo
	// ici pour ne pas devoir passer par algo pour avoir cette valeur

	private boolean initAcc; // indique si initialisé ou non
	private boolean initZF, initCF;
	private boolean premier; // si vrai l'initialisation n'est pas encore passée
	private boolean stop; // si vrai arrêt programme
	private String ecran;// l'écran

	// *********** Les méthodes get/set et divers

	public String getEcran() {

		return ecran;
	} // end getEcran

	// résultat : contenu mémoire(adresse) ou 0 si adresse hors limite
	// ou si pas valeur positive
	public int getMem(int adresse) {

		// Negative cells (-1 and -2, shown as "?" or skipped in the displays) read as 0, as do
		// out-of-range addresses.
		if (adresse < 0 || adresse >= memoireDonnees.length)
			return 0;
		else if (memoireDonnees[adresse] < 0)
			return 0;
		else
			return memoireDonnees[adresse];
	}

	public int getAcc() {

		return acc;

	}

	public int getZF() {

		return ZF;
	}

	public int getCF() {

		return CF;
	}

	public int getCO() {

		return CO;

	}

	public int getRI() {

		return RI;

	}

	public boolean getStop() {

		return stop;

	}

	public void setEcran(String ecran) {

		this.ecran = ecran;
	} // end setEcran

	public void setMem(int adresse, int valeur) {

		if (memoireDonnees != null && adresse >= 0 && adresse < memoireDonnees.length)
			memoireDonnees[adresse] = Math.abs(valeur % 256);

	}

	public void setAcc(int valeur) {

		// Adds 256 until the value is non-negative, so -3 becomes 253. The modulo then keeps
		// 0..255, so 300 becomes 44.
		while (valeur < 0)
			valeur = valeur + 256;

		acc = valeur % 256;
		initAcc = true;
	}

	// cette méthode modifie aussi CF et ZF
	// on suppose que la modif est normale . si y a problème dans calcul
	// il y aura problème en plus plus loin dans acc
	public void setAccSec(int valeur) {

		// CF is decided on the raw value, before wrapping. For example, 256 gives CF=1, acc=0 and
		// ZF=1, while -1 gives CF=1, acc=255 and ZF=0.
		if (valeur > 255 || valeur < 0)
			CF = 1;
		else
			CF = 0;

		while (valeur < 0)
			valeur = valeur + 256;

		acc = valeur % 256;
		if (acc == 0)
			ZF = 1;
		else
			ZF = 0;

		initAcc = true;
		initCF = true;
		initZF = true;

	}

	public void setZF(int valeur) {
		// Clamps instead of rejecting, so 5 becomes 1 and -3 becomes 0.
		if (valeur > 1)
			valeur = 1;
		else if (valeur < 0)
			valeur = 0;

		this.ZF = valeur;
		initZF = true;

	}

	public void setCF(int valeur) {

		if (valeur > 1)
			valeur = 1;
		else if (valeur < 0)
			valeur = 0;

		this.CF = valeur;
		initCF = true;

	}

	// ATTENTION aucune vérif si besoin (valeurs défaut par exemple)
	// doivent etre faites ailleurs
	public void setCO(int valeur) {

		CO = valeur;
	}

	public void setRI(int valeur) {

		RI = valeur;
		// algo.avance receives this processor and may change its state, which is why execute
		// checks stop again after this call.
		algo.avance(this, valeur);
	}

	public void setStop() { // ne fait rien si abs de STOP dans programme

		stop = true;

	}

	// **********************************
	// *********** les constructeurs

	// On suppose algo créé et "bourré"
	public Processeur(Algorithme algo) {

		this.algo = algo;
		this.memoireDonnees = this.algo.getMemoireUtilisee();
		reset();
	}

	// **********************************
	// *********** Les méthodes

	public void reset() {

		// Only the "initialised" flags are cleared, and acc, ZF, CF, RI and memory keep their
		// values. The displays show "?" for any register whose flag is false.
		CO = 0;
		initAcc = false;
		initZF = false;
		initCF = false;
		premier = true;
		stop = false;
		ecran = "";
		algo.reset();
	}

	// *** Permet d'exécuter le programme en une fois
	// si le paramètre "trace" est vrai, alors trace détaillée
	// sinon rien ou presque
	public void execute(boolean trace) {

		reset(); // au début de tout

		System.out.println(); // pour fioritures

		// si trace, affichage N° trace Mem Acc ZF CF CO (idem 1ere ligne en pas a pas)
		// aff une ligne ce truc
		if (trace) {
			premieresLignes();
			afficherLigne(true);

		}

		// on écrit pas stop, car met dernière ligne dernière instruc
		while (!getStop()) {

			// CO must already be set to the next instruction before this call, because the fetch
			// reads it.
			setRI(CO);// cherche prochaine instruction à exécuter

			// stop may have been set during setRI, so the instruction is not executed in that
			// case.
			if (!stop) {
				// faut pas afficher ligne entre instruct et execute car rajoute ligne pour
				// quand aff ecran

				boolean aff = algo.getCourant().getInstruction() != Analyseur.INSTR_IN; // si vrai on affiche TOUTES
																						// valeurs avant et après

				algo.execute(this); // on exécute

				if (trace) // si on doit afficher ligne suivant courante
					afficherLigne(aff || ecran != "");

				// system en dehors if sinon 1er ecran ss ligne texte avant
				if (ecran != "") {// si execute avec ecran->aff puis reset et arrive ici car ecran est reset à
									// execution prochaine inst

					System.out.print(ecran);

					ecran = "";

					// In trace mode the newline comes from the next afficherLigne call instead.
					if (!trace) // si trace saut de ligne en fin de ligne
						System.out.println();

				} // end si ecran
			}
		}

		System.out.println(); // pour fioritures

	}

	// *** Méthodes utiles lecture

	// permet de mettre autant de caractères que nécessités
	private static String ajouteCaractere(String s, int nbCaracteres, char car) {

		// Pads only and never truncates, so a value wider than its column pushes every later
		// column to the right.
		while (s.length() < nbCaracteres)
			s += car;

		return s;
	}

	// *** Affichage

	// pour le mode trace ; appelée au début de execute
	private void premieresLignes() {

		// ENTETE 1E LIGNE

		// mise en forme longueur, débuts donnés par divers "nbEsp"
		String resu = ajouteCaractere("N", 4, ' ');
		resu += "RI";

		// These column stops (19, 23, 27, 30, 33, then 41 plus 8 per used cell) must match the
		// ones in afficherLigne, or headers and values drift apart.
		resu = ajouteCaractere(resu, 19, ' ');
		resu += "CO";

		resu = ajouteCaractere(resu, 23, ' ');
		resu += "Acc";

		resu = ajouteCaractere(resu, 27, ' ');
		resu += "ZF";

		resu = ajouteCaractere(resu, 30, ' ');
		resu += "CF";

		resu = ajouteCaractere(resu, 33, ' ');

		int nbEsp = 41; // facile à comprendre s'il y une cellule memoire 0 :mem sur colonnes 41 à 48

		// pour les cases mémoires utilisées
		if (memoireDonnees != null) {

			for (int i = 0; i < memoireDonnees.length; i++) {

				// si cased mémoire utilisée
				if (memoireDonnees[i] != -2) {

					// Used cells 0 and 2 give "Mem[0]" padded to column 41 and "Mem[2]" padded to
					// 49. Cells equal to -2 get no column.
					resu = ajouteCaractere(resu + "Mem[" + i + "]", nbEsp, ' ');

					// rappel bien mise en forme sur ligne de 7 mais suppose un espace entre chaque
					// chiffre case mémoire !!
					nbEsp += 8;

				} // end si case utilisée

			} // end for

		} // end if

		resu += " | Ecran"; // ecran à droite

		System.out.print(resu);

	} // end premieresLignes

	/*************** */
	// affiche toute la ligne info de trace
	// informations seront affichées seulement si jamais remises à jour
	// précédé de "\n" si paramètre vrai
	private void afficherLigne(boolean ln) {

		// 1ere partie
		String resu = "";
		if (algo.getCourant() != null) {
			// The RI column is left empty until an instruction has been fetched.
			resu = ajouteCaractere("" + RI, 4, ' ');
			resu += algo.getCourant();
		} // end if

		resu = ajouteCaractere(resu, 19, ' ');
		resu += "" + CO;

		resu = ajouteCaractere(resu, 23, ' ');
		if (initAcc)
			resu += acc;
		else
			resu += "?";

		resu = ajouteCaractere(resu, 27, ' ');
		if (initZF)
			resu += ZF;
		else
			resu += "?";

		resu = ajouteCaractere(resu, 30, ' ');
		if (initCF)
			resu += CF;
		else
			resu += "?";

		// mise en forme
		resu = ajouteCaractere(resu, 33, ' ');
		// Same start column and 8-character step as premieresLignes.
		int longueur = 41;

		// contenu cases memoire
		if (memoireDonnees != null) {

			for (int i = 0; i < memoireDonnees.length; i++) {

				// si case mémoire utilisée
				if (memoireDonnees[i] != -2) {

					// Si jamais initialisée
					if (memoireDonnees[i] == -1)
						resu += "?";
					else
						resu += memoireDonnees[i];

					// concat continue à partir valeurs précédentes

					resu = ajouteCaractere(resu, longueur, ' ');
					longueur += 8; // rappel bien mise en forme sur ligne de 7 mais suppose un espace entre chaque
									// chiffre case mémoire !!

				} // end if

			} // end for

		} // end if

		// et les petites fioritures
		resu += " | ";
		if (ln)
			resu = "\n" + resu;
		System.out.print(resu);

	} // end afficherLigne

	/****************** */
	// *** pour exécution du pas à pas
	public void executePas() {

		int choix;
		reset();

		do {

			tableauBord();

			System.out.println("\n*** MENU");
			System.out.println(" 0) Reset                    1) Suivant");
			System.out.println(" 2) Modifier memoire         3) Modifier acc");
			System.out.println(" 4) Modifier ZF              5) Modifier CF");
			System.out.println(" 6) Modifier CO              7) Affiche l'algorithme\n");

			choix = Clavier.readInt("Votre choix (-1 pour quitter) : ");

			switch (choix) {

				// on ne fait pas reset si arrêt algorithme, sauf si demande explicite
				case 0:
					reset();
					break;

				// préparation de l'algo et affiche instruction (utiliser affichage algo avec
				// "7")
				case 1:

					// reset si déjà arrivé à la fin
					if (this.stop)
						reset();
					else {
						setRI(CO);
						if (!stop) {
							algo.execute(this); // on exécute
							System.out.print(ecran);
							ecran = "";
						}
					} // end else

					break;

				case 2:

					System.out.println("\n*** Modification de la valeur d'une case memoire :");
					int adresse = Clavier.readInt("Case memoire     : ");
					int valeur = Clavier.readInt("Valeur           : ");
					this.setMem(adresse, valeur);

					break;

				case 3:

					System.out.println("\n*** Modification de la valeur de l'accumulateur :");
					valeur = Clavier.readInt("Nouvelle valeur (0 a 255) : ");
					this.setAcc(valeur);
					break;

				case 4:

					System.out.println("\n*** Modification de la valeur de ZF :");
					valeur = Clavier.readInt("Nouvelle valeur (0 ou 1) : ");
					this.setZF(valeur);

					break;

				case 5:
					System.out.println("\n*** Modification de la valeur de CF :");
					valeur = Clavier.readInt("Nouvelle valeur (0 ou 1) : ");
					this.setCF(valeur);

					break;

				case 6:
					System.out.println("\n*** Modification de la valeur de CO :");
					valeur = Clavier
							.readInt("Nouvelle valeur (0 a " + (algo.getNbInstructions() - 1) + ") : ");
					// Out-of-range values are silently ignored, because setCO does no check
					// itself.
					if (valeur >= 0 && valeur < algo.getNbInstructions())
						this.setCO(valeur);

					break;

				case 7:
					System.out.println("\n*** Algorithme :");
					System.out.println(algo);
					Clavier.readString("Pressez la touche entree...");
					break;

			} // end switch

		} while (choix != -1);

	} // end pas à pas

	// affichage raffiné de toutes les valeurs internes, à utiliser pour méthode
	// pas à pas
	private void tableauBord() {

		String resu = "";

		// 1ere ligne tableau de bord
		System.out.println("\n" + ajouteCaractere(resu, 60, '*'));

		// 2eme accumulateur
		resu = "* Accumulateur : ";
		if (initAcc == false)
			resu += "?";
		else
			resu += acc;

		System.out.println(ajouteCaractere(resu, 59, ' ') + "*");

		// ZF CF
		resu = "* Registres d'etat : ";
		if (initZF == false)
			resu += "ZF=?";
		else
			resu += "ZF=" + ZF;

		if (initCF == false)
			resu += " CF=?";
		else
			resu += " CF=" + CF;

		System.out.println(ajouteCaractere(resu, 59, ' ') + "*");

		// Compteur ordinal
		resu = "* Compteur ordinal : " + CO;
		System.out.println(ajouteCaractere(resu, 59, ' ') + "*");

		// Registre instruction
		if (algo.getCourant() != null)
			resu = "* Registre d'instruction : " + algo.getCourant();
		else
			resu = "* Registre d'instruction : ?";

		System.out.println(ajouteCaractere(resu, 59, ' ') + "*");

		resu = "* Memoire de donnees :";
		System.out.println(ajouteCaractere(resu, 59, ' ') + "*");

		// mise en ligne cases mémoires
		resu = "*     ";
		// Cells are padded to columns 13, 20, 27 and so on. Once the next stop passes 59, the line
		// is printed and a new one starts at 13, so at most 7 cells fit on a line.
		int nbEsp = 13;

		// pour les cases mémoires utilisées
		if (memoireDonnees != null) {

			for (int i = 0; i < memoireDonnees.length; i++) {

				// si cased mémoire utilisée
				if (memoireDonnees[i] != -2) {

					resu += i + "=";

					if (memoireDonnees[i] == -1)
						resu += "?";
					else
						resu += memoireDonnees[i];

					resu = ajouteCaractere(resu, nbEsp, ' ');
					nbEsp += 7;

					if (nbEsp > 59) { // si "déborde"

						System.out.println(ajouteCaractere(resu, 59, ' ') + "*");

						resu = "*     ";
						nbEsp = 13;

					} // end if

				} // end si case utilisée

			} // end for

		} // end si mem util

		// last ligne
		System.out.println(ajouteCaractere(resu, 59, ' ') + "*");
		// dernière ligne
		resu = "";
		System.out.println(ajouteCaractere(resu, 60, '*'));

	} // end tableau de bord
}
