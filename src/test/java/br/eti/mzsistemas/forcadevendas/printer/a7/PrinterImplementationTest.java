package br.eti.mzsistemas.forcadevendas.printer.a7;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrinterImplementationTest {

    @Test
    public void trocaSoAPrimeiraTagDaLinhaEEncaixaCadaLinhaEm49Bytes() throws Exception {
        PrinterImplementation printer = new PrinterImplementation();
        String[] tags = { "#a", "#b" };
        String[] infos = { "1", "2" };
        assertArrayEquals(new String[] { "#b 1", "sem tag", "2" },
                printer.fillTemplate(new String[] { "#b #a", "sem tag", "#b" }, tags, infos));

        File impressora = new File(System.getProperty("a7.impressora.arquivo"));
        impressora.delete();
        assertTrue(printer.connect(false));
        printer.genAllByFields(new String[] { "#a e #b", "A|" + "x".repeat(50) }, tags, infos);
        printer.disconnect();

        String saida = new String(Files.readAllBytes(impressora.toPath()), StandardCharsets.ISO_8859_1);
        assertEquals(7 + 49 + 2 * 49 + 47 + 1, saida.length());
        assertEquals("\r\n\u001b3\u0006\r\n", saida.substring(0, 7));
        assertEquals("Ú" + "Ä".repeat(45) + "¿\r\n", saida.substring(7, 56));
        assertEquals("³1 e #b" + " ".repeat(39) + "³\r\n", saida.substring(56, 105));
        assertEquals("³A³" + "x".repeat(43) + "³\r\n", saida.substring(105, 154));
        assertEquals("À" + "Ä".repeat(45) + "Ù\n", saida.substring(154));
    }
}
