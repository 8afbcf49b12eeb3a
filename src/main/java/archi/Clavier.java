package archi;

import java.util.Scanner;

 /** Classe de saisie au clavier. */
class Clavier {
    /**
     * A single Scanner on System.in is shared by every read, so all of them use the same input
     * buffer.
     */
    private static Scanner cl = new Scanner(System.in);
    
    /** Saisie d'un entier au clavier.*/
    public static int readInt() {
        int valeur = 0;
        try {
            // Non-numeric input leaves the result at 0.
            valeur = cl.nextInt();
        } catch (Exception e) {
        } finally {
            // This always discards the rest of the line, including a rejected token, so the next
            // read starts on fresh input.
            cl.nextLine();
        }
        return valeur;
    }

    /** Affichage d'un texte (invite) et saisie d'un entier au clavier. */
    public static int readInt(String invite) {
        System.out.print(invite);
        return readInt();
    }
    
    /** Saisie d'une chaine de caracteres au clavier. */
    public static String readString() {
        String valeur = "";
        try {
            valeur = cl.nextLine();
        } catch (Exception e) {
        }
        return valeur;
    }

    /** Affichage d'un texte (invite) et saisie d'une chaine de caracteres au clavier. */
    public static String readString(String invite) {
        System.out.print(invite);
        return readString();
    }
}
