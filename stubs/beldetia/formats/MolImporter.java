/* Stand-in for the outside structure importer: MDL molfile, SD file and SMILES read by CDK 2.12; from a PNG only a molfile kept in its tEXt chunk "molfile". */
package beldetia.formats;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.io.iterator.IteratingSDFReader;
import org.openscience.cdk.isomorphism.matchers.IRGroup;
import org.openscience.cdk.isomorphism.matchers.IRGroupList;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter {

    private String format;
    private BufferedReader reader;
    private IteratingSDFReader sdfReader;
    private boolean molfileRead;
    /** The R-group query of an RGfile read as "mol". */
    private RGroupQuery rgQuery;
    /** The chiral flag of a molfile's counts line. */
    private boolean chiral;

    /**
     * The format comes from opts when it names one, else from the file extension, else from the
     * content. Pictures give a structure only when they carry a molfile in a PNG text chunk.
     */
    public MolImporter(File f, String opts) throws IOException {
        byte[] data = Files.readAllBytes(f.toPath());
        String name = f.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String fmt = formatName(opts);
        if (fmt == null) {
            fmt = formatName(ext);
        }
        if (fmt == null && ext.matches("png|jpe?g|gif|bmp|svg|tiff?")) {
            String molfile = ext.equals("png") ? pngMolfile(data) : null;
            if (molfile == null) {
                throw new IOException("Structure recognition from pictures is not available: "
                        + f.getName() + " holds no molfile.");
            }
            data = molfile.getBytes(StandardCharsets.UTF_8);
            fmt = "mol";
        }
        if (fmt == null) {
            fmt = detect(new String(data, StandardCharsets.UTF_8));
        }
        open(new ByteArrayInputStream(data), fmt);
    }

    /**
     * A format that fmt does not name is told from the content.
     */
    public MolImporter(InputStream in, String fmt) throws IOException {
        String f = formatName(fmt);
        if (f == null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (int c = r.read(); c >= 0; c = r.read()) {
                sb.append((char) c);
            }
            in = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
            f = detect(sb.toString());
        }
        open(in, f);
    }

    private void open(InputStream in, String fmt) {
        format = fmt;
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (fmt.equals("sdf")) {
            sdfReader = new IteratingSDFReader(reader, SilentChemObjectBuilder.getInstance());
        }
    }

    /**
     * "mol", "sdf" or "smiles" for a format name or file extension (options after ':' ignored),
     * null when it names none of them.
     */
    static String formatName(String fmt) {
        if (fmt == null) {
            return null;
        }
        String f = fmt.toLowerCase().trim();
        if (f.indexOf(':') >= 0) {
            f = f.substring(0, f.indexOf(':'));
        }
        // In this stub "mrv" is read with the molfile reader, whereas in the library this imitates
        // mrv is an XML format with its own parser.
        if (f.equals("mol") || f.equals("mdl") || f.equals("mrv")) {
            return "mol";
        } else if (f.equals("sdf") || f.equals("sd")) {
            return "sdf";
        } else if (f.equals("smiles") || f.equals("smi")) {
            return "smiles";
        }
        // Any other name gives null here, even a format the library itself reads, so the
        // constructors fall back to guessing the format from the content.
        return null;
    }

    private static String detect(String text) {
        if (text.contains("M  END") || text.contains("V2000") || text.contains("V3000")) {
            return text.contains("$$$$") ? "sdf" : "mol";
        }
        // In this stub, text without molfile markers is taken as SMILES, one structure per line,
        // whereas the library recognises many more formats from content.
        return "smiles";
    }

    private static String pngMolfile(byte[] png) throws IOException {
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
        try {
            while (true) {
                int len = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                if (len < 0 || len > in.available()) {
                    return null;
                }
                byte[] chunk = new byte[len];
                in.readFully(chunk);
                in.readInt();
                String text = new String(chunk, StandardCharsets.ISO_8859_1);
                if (new String(type, StandardCharsets.ISO_8859_1).equals("tEXt") && text.startsWith("molfile\0")) {
                    return text.substring(8);
                }
            }
        } catch (EOFException e) {
            return null;
        }
    }

    /**
     * The next structure, or null at the end. One read without coordinates gets a 2D layout; CDK
     * draws it first so that the stereo read becomes wedges.
     */
    public Molecule read() throws IOException {
        IAtomContainer ac = next();
        if (ac == null) {
            return null;
        }
        boolean noCoords = true;
        for (IAtom a : ac.atoms()) {
            noCoords &= a.getPoint2d() == null && a.getPoint3d() == null;
        }
        if (noCoords) {
            try {
                new StructureDiagramGenerator().generateCoordinates(ac);
            } catch (CDKException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        Molecule m = rgQuery != null ? rgMolecule(ac) : CDKConverter.fromCDK(ac);
        m.setInputFormat(format);
        m.setAbsStereo(m.isAbsStereo() || chiral);
        if (noCoords) {
            Cleaner.clean(m, 2, null);
        }
        return m;
    }

    /** The scaffold as the root, then the members of each R-group. */
    private Molecule rgMolecule(IAtomContainer root) {
        RgMolecule rg = new RgMolecule();
        rg.addFragment(CDKConverter.fromCDK(root), 0);
        for (Map.Entry<Integer, IRGroupList> e : rgQuery.getRGroupDefinitions().entrySet()) {
            for (IRGroup g : e.getValue().getRGroups()) {
                rg.addFragment(CDKConverter.fromCDK(g.getGroup()), e.getKey());
            }
        }
        return rg;
    }

    private IAtomContainer next() throws IOException {
        try {
            if (format.equals("sdf")) {
                return sdfReader.hasNext() ? sdfReader.next() : null;
            } else if (format.equals("mol")) {
                if (molfileRead) {
                    return null;
                }
                molfileRead = true;
                reader.mark(1 << 16);
                String first = reader.readLine();
                reader.readLine();
                reader.readLine();
                String counts = reader.readLine();
                chiral = counts != null && counts.length() >= 15 && counts.substring(12, 15).trim().equals("1");
                reader.reset();
                if (first != null && first.startsWith("$MDL")) {
                    rgQuery = new RGroupQueryReader(reader).read(new RGroupQuery(SilentChemObjectBuilder.getInstance()));
                    return rgQuery.getRootStructure();
                }
                return new MDLV2000Reader(reader).read(new AtomContainer());
            }
            String line = reader.readLine();
            while (line != null && line.trim().isEmpty()) {
                line = reader.readLine();
            }
            if (line == null) {
                return null;
            }
            String[] parts = line.trim().split("\\s+", 2);
            IAtomContainer ac = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(parts[0]);
            if (parts.length > 1) {
                ac.setTitle(parts[1]);
            }
            return ac;
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void close() throws IOException {
        reader.close();
    }

    /**
     * A molfile (or SD file) or SMILES string, told apart by its content.
     */
    public static Molecule importMol(String text) throws IOException {
        return importMol(text, detect(text));
    }

    public static Molecule importMol(String text, String fmt) throws IOException {
        MolImporter mi = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), fmt);
        try {
            return mi.read();
        } finally {
            mi.close();
        }
    }
}
