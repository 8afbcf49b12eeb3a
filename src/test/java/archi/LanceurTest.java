/*
 * Runs the simulator's entry point and checks its printed output against exact text. The method
 * lance runs Lanceur.main in this JVM with System.out captured, for modes that need no keyboard.
 * The method tape starts a child JVM and sends scripted keyboard input, for the interactive modes.
 * The method ecrit writes each test program to a temporary .asm file, and ProcesseurTest reuses
 * it.
 */
package archi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lance le simulateur comme un utilisateur et lit ce qu'il affiche. */
class LanceurTest {

	/**
	 * JUnit makes a new directory for each test and deletes it afterwards, so programs from
	 * different tests never mix.
	 */
	@TempDir
	Path dossier;

	static String ecrit(Path dossier, String... lignes) throws Exception {
		// createTempFile picks a unique name, so one test can write several programs into the same
		// directory.
		Path f = Files.createTempFile(dossier, "prog", ".asm");
		// Files.write with a list ends every line with the platform line separator, the last line
		// included.
		Files.write(f, List.of(lignes));
		return f.toString();
	}

	// Lanceur.main dans cette JVM (sans lecture au clavier)
	private static String lance(String... args) {
		PrintStream ancien = System.out;
		ByteArrayOutputStream sortie = new ByteArrayOutputStream();
		// Autoflush makes sure everything main printed is in the buffer before it is read.
		System.setOut(new PrintStream(sortie, true));
		try {
			Lanceur.main(args);
		} finally {
			// The restore sits in finally so that an exception thrown by main does not leave
			// System.out pointing at the buffer for later tests.
			System.setOut(ancien);
		}
		return sortie.toString();
	}

	// Lanceur.main dans une JVM fille, l'entree etant tapee sur son clavier
	private static String tape(String entree, String... args) throws Exception {
		// Uses the same java executable as the running JVM, with the classpath set to the location
		// Lanceur was loaded from.
		List<String> commande = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", Path.of(Lanceur.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), "archi.Lanceur"));
		commande.addAll(List.of(args));
		// Merging stderr into stdout puts any stack trace into the returned text, which the
		// "Exception" checks rely on.
		Process p = new ProcessBuilder(commande).redirectErrorStream(true).start();
		// Closing the stream ends the child's input, so a program that asks for more lines than
		// were scripted gets end-of-input and does not block.
		try (OutputStream clavier = p.getOutputStream()) {
			clavier.write(entree.getBytes());
		}
		// readAllBytes returns only when the child closes its output, so the 30 second waitFor
		// mostly checks that the child exits.
		String sortie = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		return sortie;
	}

	@Test
	void sansArgumentAfficheAide() {
		String sortie = lance();
		assertTrue(sortie.startsWith("\nUtilisation: java -jar archi.jar [ toto.asm [ option [ memoire ] ] ]\n"), sortie);
		assertTrue(sortie.contains("Initialise la case 8 a 163 (A3 en hexadecimal)"), sortie);
	}

	@Test
	void fichierSeulAfficheLeListing() throws Exception {
		String prog = ecrit(dossier, "; commentaire", "load #1f", "  add Mem[3] ; fin", "out", "end");
		// "#1f" is hexadecimal, so it is listed as 31. Comments and case are dropped, and each
		// line is numbered.
		assertEquals("\n 0: LOAD 31\n 1: ADD Mem[3]\n 2: Out\n 3: END\n", lance(prog));
	}

	@Test
	void erreursDeLecture() throws Exception {
		assertEquals("Erreur de syntaxe a la ligne 2 :\nSTORE 5\n'Mem' attendu\nProbleme lors de la lecture de l'algorithme.\n",
				lance(ecrit(dossier, "LOAD 1", "STORE 5")));
		String sortie = lance(dossier.resolve("absent.asm").toString(), "-exec");
		assertTrue(sortie.endsWith("Probleme lors de la lecture de l'algorithme.\n"), sortie);
	}

	@Test
	void conversionHexaEtBinaire() throws Exception {
		String prog = ecrit(dossier, "LOAD Mem[16]", "JZ 2", "END");
		// For example, operand 16 appears as hex 10 in the low byte of "0110". The option "-BIN"
		// in upper case is also accepted.
		assertEquals("\n0110 4002 7000 \n", lance(prog, "-hex"));
		assertEquals("\n0000000100010000 0100000000000010 0111000000000000 \n", lance(prog, "-BIN"));
	}

	@Test
	void executionAvecMemoire() throws Exception {
		String prog = ecrit(dossier, "LOAD Mem[0]", "ADD Mem[1]", "STORE Mem[2]", "Out", "END");
		// Cell 0 holds 5 and cell 1 holds #A, which is 10, so the output is 5 + 10 = 15.
		assertEquals("\nSortie -> 15 \n\n", lance(prog, "-exec", "0=5", "1=#A"));
		assertEquals("\nERREUR : Argument '0' invalide ('case=val' attendu avec 'case' et 'val' entiers ou nombres hexadecimaux de la forme '#xxx')\n\n",
				lance(prog, "-exec", "0"));
		assertEquals("\nERREUR : Argument 'x=5' invalide ('case=val' attendu avec 'case' et 'val' entiers ou nombres hexadecimaux de la forme '#xxx')\n\n",
				lance(prog, "-exec", "x=5"));
	}

	@Test
	void reglageMemoireSansCaseUtilisee() throws Exception {
		String prog = ecrit(dossier, "LOAD 7", "NOT", "Out", "END");
		// NOT of 7 on 8 bits is 255 - 7 = 248. Setting cell 0 is accepted even though the program
		// never uses it.
		assertEquals("\nSortie -> 248 \n\n", lance(prog, "-exec", "0=5"));
		String sortie = tape("2\n0\n5\n-1\n", prog, "-pas");
		assertFalse(sortie.contains("Exception"), sortie);
		// Counts the occurrences of the menu header: the menu must appear exactly twice.
		assertEquals(2, sortie.split("\\*\\*\\* MENU").length - 1, sortie);
	}

	@Test
	void traceAfficheLeTableau() throws Exception {
		String sortie = lance(ecrit(dossier, "LOAD Mem[0]", "ADD Mem[1]", "STORE Mem[2]", "Out", "END"), "-trace", "0=5", "1=#A");
		assertTrue(sortie.contains("\nN   RI             CO  Acc ZF CF Mem[0]  Mem[1]  Mem[2]   | Ecran\n"), sortie);
		// In row 1, Mem[2] still shows "?" because the STORE has not run yet.
		assertTrue(sortie.contains("\n1   ADD Mem[1]     2   15  0  0  5       10      ?        | \n"), sortie);
		assertTrue(sortie.contains("\n3   Out            4   15  0  0  5       10      15       | Sortie -> 15 \n"), sortie);
	}

	@Test
	void pasAPas() throws Exception {
		String prog = ecrit(dossier, "LOAD Mem[0]", "Out", "ADD 1");
		// Suivant, acc=9, algorithme, Reset, CO=1, Suivant (Out), Suivant (ADD 1), Suivant (au-dela de la fin)
		String sortie = tape("1\n3\n9\n7\n\n0\n6\n1\n1\n1\n1\n-1\n", prog, "-pas");
		assertFalse(sortie.contains("Exception"), sortie);
		assertTrue(sortie.contains("* Accumulateur : 9 "), sortie);
		assertTrue(sortie.contains("*** Algorithme :\n[0: LOAD Mem[0]]\n 1: Out\n 2: ADD 1\n"), sortie);
		// A split into two parts means "Sortie -> 9 " is printed exactly once.
		assertEquals(2, sortie.split("Sortie -> 9 ").length, sortie);
		assertTrue(sortie.contains("* Compteur ordinal : 2 "), sortie);
		String fin = sortie.substring(sortie.indexOf("ERREUR : impossible d'aller a l'instruction 3"));
		// After the out-of-range error, the state remains: 9 plus ADD 1 gives 10.
		assertTrue(fin.contains("* Accumulateur : 10 "), fin);

		String[] cases = new String[10];
		for (int i = 0; i < 10; i++) cases[i] = "ADD Mem[" + i + "]";
		sortie = tape("-1\n", ecrit(dossier, cases), "-pas");
		// With ten cells, seven are shown per row and unset cells show "?".
		assertTrue(sortie.contains("\n*     0=?    1=?    2=?    3=?    4=?    5=?    6=?        *\n"
				+ "*     7=?    8=?    9=?                                    *\n"), sortie);

		assertEquals("\nERREUR : avec l'option '-pas' on ne fixe pas le contenu de cases memoire en ligne de commande (fait en cours d'execution)\n\n",
				lance(prog, "-pas", "0=1"));
	}

	@Test
	void entreeAuClavier() throws Exception {
		// "Entree ? " is the prompt, then the typed 42 is printed back by Out.
		assertEquals("\nEntree ? Sortie -> 42 \n\n", tape("42\n", ecrit(dossier, "In", "Out", "END"), "-exec"));
	}

	@Test
	void mauvaiseOption() throws Exception {
		assertEquals("Mauvaise option : -x\n", lance(ecrit(dossier, "END"), "-x"));
	}
}
