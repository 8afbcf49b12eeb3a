/*
 * Reads the assembly file named in the first argument into an Algorithme through
 * Analyseur.lecture, then chooses an output from the second argument. The output is a plain
 * listing, hexadecimal or binary encoding, step mode, or a run. Only a run accepts the following
 * 'case=val' arguments, which are written into the Processeur's memory before execution starts.
 * Any bad argument prints an error and returns without executing.
 */
package archi;

public class Lanceur {
	private static void aide() {
		System.out.println("\nUtilisation: java -jar archi.jar [ toto.asm [ option [ memoire ] ] ]");
		System.out.println("\n\t\tavec :");
		System.out.println("\t'archi.jar'\t: Java archive du simulateur [? precede du chemin]");		System.out.println("\t'toto.asm'\t: fichier contenant l'algorithme [? precede du chemin]");		System.out.println("\t'option'\t: prend l'une des valeurs suivantes");
		System.out.println("\t\t- '-exec'\t: execute l'algorithme");
		System.out.println("\t\t- '-trace' \t: affiche la trace d'execution");
		System.out.println("\t\t- '-pas'\t: mode pas a pas");
		System.out.println("\t\t- '-hex'\t: convertit le programme en hexadecimal");
		System.out.println("\t\t- '-bin'\t: convertit le programme en binaire");
		System.out.println("\t\t  Si [option] est ignore, le programme est simplement affiche.");
		System.out.println("\t'memoire'\t: place une valeur dans une case memoire");
		System.out.println("\t\t Liste de mem=val ou ");
		System.out.println("\t\t\t'mem' est la case memoire de 0 a 255");
		System.out.println("\t\t\t'val' est une valeur de 0 a 255");
		System.out.println("Exemple:\n\t\t java Lanceur toto.asm -exec 8=#A3 #10=15");
		System.out.println("\t\t-> Initialise la case 8 a 163 (A3 en hexadecimal) et la case 16 (10 en hexadeciimal) a 15 et ,");
		System.out.println("\t\t->    puis execute le code de toto.asm");
	}

	public static void main(String[] args) {
		if (args.length < 1) aide();
		else {
			Analyseur reader = new Analyseur(args[0]);
			Algorithme lstInstr = new Algorithme();
			if (reader.lecture(lstInstr) == false) System.out.println("Probleme lors de la lecture de l'algorithme.");
			else {
				// No instruction is bracketed in this listing, because ajouteInstruction never
				// sets a current instruction.
				if (args.length == 1) System.out.print("\n" + lstInstr);
				else if (args[1].compareToIgnoreCase("-hex") == 0) System.out.println("\n" + lstInstr.toHexa());
				else if (args[1].compareToIgnoreCase("-bin") == 0) System.out.println("\n" + lstInstr.toBinaire());
				else if (args[1].compareToIgnoreCase("-pas") == 0) {
					// Step mode rejects extra arguments before any Processeur is built.
					if (args.length > 2) {
						System.out.println("\nERREUR : avec l'option '-pas' on ne fixe pas le contenu de cases memoire en ligne de commande (fait en cours d'execution)\n");
							return;
					}
					else new Processeur(lstInstr).executePas();
				}
				else if ((args[1].compareToIgnoreCase("-exec") == 0) || (args[1].compareToIgnoreCase("-trace") == 0)) {
					Processeur M = new Processeur(lstInstr);
					if (args.length > 2) {
						int adresse, valeur;
						String [] adr_val;
						String msgErreur = "' invalide ('case=val' attendu avec 'case' et 'val' entiers ou nombres hexadecimaux de la forme '#xxx')\n";
						for (int i=2; i < args.length; i++) {
							// The limit of 2 keeps later '=' signs in the value: "8=1=2" gives "8"
							// and "1=2", and parseInt on "1=2" throws, which the catch reports.
							adr_val = args[i].split("=", 2);
							if ((adr_val.length < 2) || (adr_val[0].length() == 0) || (adr_val[1].length() == 0)) {
								System.out.println("\nERREUR : Argument '" + args[i] + msgErreur);
									return;
							}
							// A '#' prefix marks hex. A bare '#' or a digit outside 0-9 and A-F is rejected.
							try {
								if (adr_val[0].charAt(0) == '#') {
									if (!adr_val[0].substring(1).matches("[0-9A-Fa-f]+")) {
										System.out.println("\nERREUR : Argument '" + args[i] + msgErreur);
										return;
									}
									// Conversion.toInt checks no digits, so the regex above must
									// pass first; "#10" gives 1*16 + 0 = 16, and "#A3" gives 10*16
									// + 3 = 163.
									adresse = Conversion.toInt(adr_val[0].substring(1));
								}
								else adresse = Integer.parseInt(adr_val[0]);
								if (adr_val[1].charAt(0) == '#') {
									if (!adr_val[1].substring(1).matches("[0-9A-Fa-f]+")) {
										System.out.println("\nERREUR : Argument '" + args[i] + msgErreur);
										return;
									}
									valeur = Conversion.toInt(adr_val[1].substring(1));
								}
								else valeur = Integer.parseInt(adr_val[1]);
							}
							catch (NumberFormatException e) {
								System.out.println("\nERREUR : Argument '" + args[i] + msgErreur);
								return;
							}
							// Pairs are stored one at a time, so an error on a later argument
							// returns after earlier cells are set but before execution.
							M.setMem(adresse, valeur);
						}
					}
					// The trace flag is true only for '-trace'; '-exec' passes false.
					M.execute(args[1].compareToIgnoreCase("-trace") == 0);
				}
				else System.out.println("Mauvaise option : " + args[1]);
			}
		}
	}
}
