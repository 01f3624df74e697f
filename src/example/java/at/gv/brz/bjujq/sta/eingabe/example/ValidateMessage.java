/*
 * Command-line driver that turns each ART=path argument into an ErvMessagePartImpl, copies its
 * art, file name and bytes onto a ParsedMessagePartImpl, and has XmlDocumentParser parse it,
 * collecting the returned parts in argument order. Parse failures are not thrown but appended to
 * the shared ValidationResultImpl. Once every argument is read, four rules run over the same part
 * list, and the collected parse violations are printed last.
 */
package at.gv.brz.bjujq.sta.eingabe.example;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ErvMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ParsedMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ValidationResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0032;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0034;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0059;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0060;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ErvMessageValidatorRule;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.brz.bjujq.sta.eingabe.validator.util.XmlDocumentParser;
import at.gv.justiz.erv.commons.validation.api.PartArt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Validates a message made of the files given as ART=path, one per part, and prints each rule's result.
 */
public class ValidateMessage {

    public static void main(String[] args) throws Exception {
        XmlDocumentParser parser = new XmlDocumentParser();
        ValidationResultImpl validationResult = new ValidationResultImpl();
        List<ParsedMessagePart> parts = new ArrayList<>();
        for (String arg : args) {
            // The text before the first '=' must be an exact PartArt constant name, else valueOf
            // throws; an argument without '=' makes indexOf return -1 and substring throw.
            // Example: DOKUMENT=meta.xml gives art DOKUMENT, path meta.xml and AnhangId meta.xml.
            PartArt art = PartArt.valueOf(arg.substring(0, arg.indexOf('=')));
            Path path = Path.of(arg.substring(arg.indexOf('=') + 1));
            byte[] bytes = Files.readAllBytes(path);

            ErvMessagePartImpl part = new ErvMessagePartImpl();
            part.setArt(art);
            part.setAnhangId(path.getFileName().toString());
            // Only DOKUMENT and JUSTIZARCHIVREFERENZ files are treated as metadata; every other
            // art, PAYLOAD included, keeps the file as content.
            if (art == PartArt.DOKUMENT || art == PartArt.JUSTIZARCHIVREFERENZ) {
                part.setMetadaten(bytes);
            } else {
                part.setContent(bytes);
            }

            ParsedMessagePartImpl parsed = new ParsedMessagePartImpl();
            parsed.setArt(part.getArt());
            parsed.setAnhangID(part.getAnhangId());
            if (part.getMetadaten() != null) {
                parsed.setXmlMetaData(part.getMetadaten().readAllBytes());
            }
            // The ERVBOX kinds are not metadata arts, so their content was set above and is copied
            // raw for rules that read getXmlData.
            if (art == PartArt.ERVBOX || art == PartArt.JUSTIZARCHIVREFERENZERVBOX) {
                parsed.setXmlData(part.getContent().readAllBytes());
            }
            parts.add(parser.parseXmlData(parsed, part, validationResult, "XML-" + art));
        }

        for (ErvMessageValidatorRule rule : Arrays.asList(new BR0032(), new BR0034(), new BR0059(), new BR0060())) {
            // The lambda serves as the ParsedMessage, whose single method returns the collected
            // parts; a passing rule leaves the kind null, which prints as null.
            ResultImpl result = rule.validateErvMessage(() -> parts);
            System.out.println(rule.getClass().getSimpleName() + ": " + result.getResultKind() + " "
                    + Arrays.toString(result.getErrorMessageParams()));
        }
        for (ResultImpl violated : validationResult.getViolatedRules()) {
            System.out.println("violated " + violated.getRuleName() + ": " + violated.getResultKind() + " " + violated.getMessage());
        }
    }
}
