/*
 * Each test writes a program, parses it with Analyseur into an Algorithme, and runs it with
 * Processeur.execute(false). It then compares the accumulator, the ZF and CF flags, or a memory
 * cell, with hand-computed values.
 */
package archi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Regles d'execution, sur un programme lu puis execute comme le fait Lanceur avec '-exec'. */
class ProcesseurTest {

	@TempDir
	Path dossier;

	private Processeur execute(String... lignes) throws Exception {
		Algorithme algo = new Algorithme();
		// lecture returns false on a syntax error. Asserting true stops a badly written program
		// from being run.
		assertTrue(new Analyseur(LanceurTest.ecrit(dossier, lignes)).lecture(algo));
		Processeur M = new Processeur(algo);
		M.execute(false);
		return M;
	}

	// valeurs attendues : acc, ZF, CF
	private static void verifie(Processeur M, int acc, int ZF, int CF) {
		// Comparing lists puts all three values into a single failure message.
		assertEquals(List.of(acc, ZF, CF), List.of(M.getAcc(), M.getZF(), M.getCF()));
	}

	@Test
	void arithmetiqueSurHuitBits() throws Exception {
		// 200 + 100 = 300, which wraps to 44 with CF=1. 200 + 56 = 256 wraps to 0 with ZF=1 and
		// CF=1. 3 - 5 wraps to 254 with CF=1.
		verifie(execute("LOAD 200", "ADD 100", "END"), 44, 0, 1);
		verifie(execute("LOAD 200", "ADD 56", "END"), 0, 1, 1);
		verifie(execute("LOAD 3", "SUB 5", "END"), 254, 0, 1);
		verifie(execute("LOAD #0F", "NOT", "END"), 240, 0, 0);
	}

	@Test
	void comparaisonEtSautsConditionnels() throws Exception {
		// Seul le chemin JZ 5 puis JC 10 donne 6 ; tout autre chemin donne 1 ou 5.
		Processeur M = execute("LOAD 5", "CMP 5", "JC 9", "JZ 5", "END",
				"CMP 3", "JZ 9", "JC 10", "END", "LOAD 0", "ADD 1", "END");
		// CMP leaves acc at 5. CMP 5 sets ZF, so JZ 5 is taken. CMP 3 sets CF, so JC 10 is taken
		// and 5 + 1 = 6.
		assertEquals(6, M.getAcc());
		verifie(execute("LOAD 5", "CMP 7", "END"), 5, 0, 0);
	}

	@Test
	void boucleParSautArriere() throws Exception {
		// Mem[1] = 4 + 3 + 2 + 1
		Processeur M = execute("LOAD 4", "STORE Mem[0]", "ADD Mem[1]", "STORE Mem[1]",
				"LOAD Mem[0]", "SUB 1", "JZ 8", "JMP 1", "END");
		assertEquals(10, M.getMem(1));
	}

	@Test
	void divisionEtModulo() throws Exception {
		// 17 / 5 gives 3 and 17 mod 5 gives 2, with both flags left at 0.
		verifie(execute("LOAD 17", "DIV 5", "END"), 3, 0, 0);
		verifie(execute("LOAD 17", "MOD 5", "END"), 2, 0, 0);
	}
}
