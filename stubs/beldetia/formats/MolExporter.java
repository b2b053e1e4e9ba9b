/* Stand-in for the outside structure exporter: MDL molfile, SD file and SMILES written by CDK 2.12. */
package beldetia.formats;

import beldetia.struc.Molecule;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.io.setting.IOSetting;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MolExporter {

    private final String format;
    private final Writer writer;
    private SDFWriter sdfWriter;

    /**
     * fmt: "mol", "sdf" or "smiles" (or another name MolImporter knows for them).
     */
    public MolExporter(OutputStream out, String fmt) throws IOException {
        format = MolImporter.formatName(fmt);
        if (format == null) {
            throw new IOException("Unsupported format: " + fmt);
        }
        writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        if (format.equals("sdf")) {
            sdfWriter = new SDFWriter(writer);
            for (IOSetting s : sdfWriter.getSettings()) {
                if (s.getName().equals("WriteAromaticBondTypes")) {
                    try {
                        s.setSetting("true");
                    } catch (CDKException e) {
                        throw new IOException(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static String exportToFormat(Molecule m, String fmt) throws IOException {
        if ("smiles".equals(MolImporter.formatName(fmt))) {
            return smiles(m);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MolExporter ex = new MolExporter(out, fmt);
        ex.write(m);
        ex.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Stereo comes from the wedges and the double bond geometry; aromatic bonds are written
     * lower case.
     */
    private static String smiles(Molecule m) throws IOException {
        IAtomContainer ac = CDKConverter.toCDKForExport(m);
        try {
            return new SmilesGenerator(SmiFlavor.Stereo | SmiFlavor.AtomAtomMap | SmiFlavor.UseAromaticSymbols)
                    .create(ac);
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void write(Molecule m) throws IOException {
        try {
            if (format.equals("smiles")) {
                String name = m.getName();
                writer.write(smiles(m) + (name != null && !name.isEmpty() ? " " + name : "") + "\n");
            } else if (format.equals("sdf")) {
                sdfWriter.write(CDKConverter.toCDKForExport(m));
                sdfWriter.flush();
            } else {
                StringWriter sw = new StringWriter();
                MDLV2000Writer mw = new MDLV2000Writer(sw);
                mw.setWriteAromaticBondTypes(true);
                mw.write(CDKConverter.toCDKForExport(m));
                // the chiral flag of the counts line (the fourth) from the absolute stereo flag, stereo centres or not
                String[] lines = sw.toString().split("\n", 5);
                lines[3] = lines[3].substring(0, 12) + (m.isAbsStereo() ? "  1" : "  0") + lines[3].substring(15);
                writer.write(String.join("\n", lines));
            }
            writer.flush();
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void close() throws IOException {
        if (sdfWriter != null) {
            sdfWriter.close();
        } else {
            writer.close();
        }
    }
}
