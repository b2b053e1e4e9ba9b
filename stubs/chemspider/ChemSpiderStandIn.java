/* Stand-in for the ChemSpider web search service (Search.asmx/SimpleSearch), which cannot be had here. */
package chemspider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Answers POST /Search.asmx/SimpleSearch (form field "query": a SMILES) with the ids of the
 * matching compounds of a data file (lines "SMILES&lt;tab&gt;id"), as an ArrayOfInt XML document.
 * Structures are compared by their canonical SMILES. It listens on the loopback address, so a run
 * points www.chemspider.com at it with -Djdk.net.hosts.file=stubs/chemspider/hosts.
 * Run: java chemspider.ChemSpiderStandIn [port (80)] [data file (stubs/chemspider/compounds.tsv)]
 */
public class ChemSpiderStandIn {
    private static final SmilesParser PARSER = new SmilesParser(SilentChemObjectBuilder.getInstance());
    private static final SmilesGenerator UNIQUE = new SmilesGenerator(SmiFlavor.Unique | SmiFlavor.UseAromaticSymbols);

    public static void main(String[] args) throws IOException, CDKException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/chemspider/compounds.tsv");
        start(port, data);
        System.out.println("ChemSpider stand-in on port " + port);
    }

    public static HttpServer start(int port, Path data) throws IOException, CDKException {
        final Map<String, String> ids = new HashMap<String, String>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 2) {
                ids.put(canonical(f[0]), f[1].trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Search.asmx/SimpleSearch", ex -> answer(ex, ids));
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, Map<String, String> ids) throws IOException {
        int status = 200;
        String body;
        // Only the form field query is read, so no token is checked here, unlike ChemSpider's
        // SimpleSearch, which also took a security token.
        String query = "POST".equals(ex.getRequestMethod()) ? form(ex.getRequestBody()).get("query") : null;
        if (query == null) {
            status = 400;
            body = "POST the form field query";
        } else {
            try {
                // A query matches only an exact canonical SMILES from the data file, and at most
                // one id comes back, while ChemSpider's SimpleSearch also took names and other
                // identifiers and could return several ids.
                String id = ids.get(canonical(query));
                body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                        + (id == null ? "<ArrayOfInt xmlns=\"http://www.chemspider.com/\" />\r\n"
                        : "<ArrayOfInt xmlns=\"http://www.chemspider.com/\">\r\n  <int>" + id + "</int>\r\n</ArrayOfInt>\r\n");
            } catch (CDKException e) {
                status = 400;
                body = "Not a SMILES: " + e.getMessage();
            }
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String canonical(String smiles) throws CDKException {
        IAtomContainer ac = PARSER.parseSmiles(smiles.trim());
        Aromaticity.apply(ElectronDonation.daylight(), ac);
        return UNIQUE.create(ac);
    }
}
