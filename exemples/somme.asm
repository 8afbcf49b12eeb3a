; Somme de deux cases memoire : Mem[2] = Mem[0] + Mem[1], puis affichage
LOAD Mem[0]
ADD Mem[1]
STORE Mem[2]
Out
END
