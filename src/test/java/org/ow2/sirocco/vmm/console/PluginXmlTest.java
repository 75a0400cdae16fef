/*
 * Cross-checks plugin.xml and the help tables of contents against the classes, ids, icons and
 * resources they name. Attribute values are gathered into sorted sets and either compared with
 * assertDeclared or loaded as classes, files or classpath resources. Relative paths resolve
 * against the working directory, so the tests must run from the project root.
 */
package org.ow2.sirocco.vmm.console;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PluginXmlTest {
    final List<Element> elements;

    PluginXmlTest() throws Exception {
        // JUnit creates a new instance for each test method by default, so plugin.xml is parsed
        // again before every test.
        elements = parse("plugin.xml");
    }

    static List<Element> parse(String file) throws Exception {
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
                .getElementsByTagName("*");
        return IntStream.range(0, all.getLength()).mapToObj(i -> (Element) all.item(i)).toList();
    }

    Set<String> attributes(String tag, String attribute) {
        Set<String> r = new TreeSet<>();
        for (Element e : elements) {
            // A null tag matches any element. hasAttribute keeps out the empty string that
            // getAttribute returns for a missing attribute. The sorted set drops duplicates and
            // stays mutable for callers.
            if ((tag == null || e.getTagName().equals(tag)) && e.hasAttribute(attribute)) r.add(e.getAttribute(attribute));
        }
        return r;
    }

    static void assertDeclared(Set<String> declared, Set<String> used) {
        Set<String> undeclared = new TreeSet<>(used);
        undeclared.removeAll(declared);
        // Comparing the leftover with an empty set makes a failure list every undeclared name at
        // once.
        assertEquals(Set.of(), undeclared);
    }

    @Test
    void everyClassItNamesExists() throws Exception {
        Set<String> classes = attributes(null, "class");
        classes.addAll(attributes("instanceof", "value"));
        // The size check stops a vacuous pass. Classes are loaded without initialization, so no
        // static initializer runs, and a missing class throws ClassNotFoundException.
        assertTrue(classes.size() > 20);
        for (String c : classes) Class.forName(c, false, getClass().getClassLoader());
    }

    @Test
    void everyCommandParameterAndDefinitionReferencedIsDeclared() {
        Set<String> commands = attributes("command", "id");
        // This command is referenced but no command element here defines it, so it is counted as
        // declared.
        commands.add("org.eclipse.ui.window.preferences");
        assertDeclared(commands, attributes(null, "commandId"));
        assertDeclared(attributes("commandParameter", "id"), attributes("parameter", "name"));
        assertDeclared(attributes("definition", "id"), attributes("reference", "definitionId"));
    }

    @Test
    void idsAndIconsTheCodeNamesExist() throws Exception {
        Set<String> ids = attributes(null, "id");
        attributes("extension", "id").forEach(id -> ids.add("org.ow2.sirocco.vmm.console." + id));
        ids.addAll(attributes("commandParameter", "id"));
        Set<String> named = new TreeSet<>(List.of("org.ow2.sirocco.vmm.console.defaultperspective",
                "org.ow2.sirocco.vmm.console.logperspective", "org.ow2.sirocco.vmm.console.newVM",
                "org.ow2.sirocco.vmm.console.vmplacementpolicy", attributes("product", "application").iterator().next()));
        Set<String> icons = new TreeSet<>();
        List<Path> files = new ArrayList<>(Files.walk(Path.of("src/main/java")).filter(Files::isRegularFile).toList());
        files.add(Path.of("plugin.xml"));
        for (Path f : files) {
            // Group 1 captures a quoted string that starts with the package prefix, and group 2
            // captures an icon path. Because [\w.-] excludes '/', an icon in a subfolder is cut
            // off at the folder name and then fails isFile. Only .java files feed named, so every
            // such quoted string in Java must be a declared id; in plugin.xml these strings
            // include class attributes and the ids themselves.
            Matcher m = Pattern.compile("\"(org\\.ow2\\.sirocco\\.vmm\\.console\\.[\\w.]+)\"|(icons/[\\w.-]+)").matcher(Files.readString(f));
            while (m.find()) {
                if (m.group(2) != null) icons.add(m.group(2));
                else if (f.toString().endsWith(".java")) named.add(m.group(1));
            }
        }
        assertDeclared(ids, named);
        assertTrue(icons.size() >= 6);
        for (String icon : icons) assertTrue(new File(icon).isFile(), icon);
    }

    @Test
    void tocAndTopicsItNamesAreInTheBundle() throws Exception {
        Set<String> tocs = attributes("toc", "file");
        assertFalse(tocs.isEmpty());
        for (String toc : tocs) {
            // Each toc must exist both as a classpath resource, looked up from the classpath root
            // because of the leading slash, and as a file that parse reads from the working
            // directory.
            assertNotNull(getClass().getResource("/" + toc), toc);
            for (Element e : parse(toc)) {
                for (String attribute : List.of("href", "topic")) {
                    String href = e.getAttribute(attribute);
                    // A missing href or topic attribute reads as empty and is skipped.
                    if (!href.isEmpty()) assertNotNull(getClass().getResource("/" + href), href);
                }
            }
        }
    }
}
