package archi;

/** Classe de conversion. */
class Conversion {

    /** Conversion d'une chaine de caracteres hexadecimale en une valeur entiere. */
    public static int toInt(String ch) {
        // The digits are not checked and must be 0-9 or A-F. For example, "A3" gives 3*1 + 10*16 =
        // 163.
        String ch_maj = ch.toUpperCase();
        int puiss = 1, val = 0;
        char c;
        for (int i=ch_maj.length()-1; i >= 0; i--) {
            c = ch_maj.charAt(i);
            if (c > '9') val += (c - 65 + 10) * puiss;
            else val += (c - 48) * puiss;
            puiss = puiss * 16;
        }
        return val;
    }

    /** Conversion d'un chiffre comprit entre 0 et F en un caractere hexadecimal. */
    public static char toHexa(int val) {
        int zero = 48; // 0
        char hexa;
        // Precondition: val is 0 to 15. 48 is '0' and 65 is 'A', so 11 gives 'B'.
        if (val < 10) hexa = (char) (zero + val);
        else hexa = (char) (65 + val - 10);
        return hexa;
    }

    // Conversion d'un entier en chaine de caracteres hexadecimale
    public static String toHexa(int val, int nb) {
        String hexa = "";
        // Produces exactly nb digits and drops higher ones. For example, toHexa(300, 2) gives
        // "2C".
        for (int i=0; i < nb; i++) {
            hexa = toHexa(val % 16) + hexa;
            val = val / 16;
        }
        return hexa;
    }

    // Conversion d'un entier en chaine de caracteres binaire
    public static String toBinaire(int val, int nb) {
        String bin = "";
        // Pads with leading zeros to nb bits. For example, toBinaire(5, 4) gives "0101".
        for (int i=0; i < nb; i++) {
            bin = (val % 2) + bin;
            val = val / 2;
        }
        return bin;
    }
}
