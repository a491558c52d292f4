/*
 * Assembles the Eclipse workbench in which the plug-in runs: every bundle of the given folder
 * goes to plugins/ under Eclipse's file name <Bundle-SymbolicName>_<Bundle-Version>.jar; plain
 * jars that bundles require by name get an OSGi manifest; the plug-in is unpacked as a folder
 * (its jars/ lib dir must be a real folder); configuration/config.ini starts them all, and
 * "java -jar startup.jar" starts the workbench.
 * Usage: java AssembleEclipse.java <bundles folder> <plug-in jar> <eclipse folder>
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AssembleEclipse {

    /** Bundles to make of plain jars: symbolic name, the jars' name prefixes, required bundles. */
    private static final String[][] WRAPPED = {
        {"org.apache.batik.css", "batik-css-", ""},
        {"org.apache.batik.util", "batik-util-,batik-constants-,batik-i18n-,batik-shared-resources-", ""},
        {"org.apache.xmlgraphics", "xmlgraphics-commons-", ""},
        {"org.w3c.css.sac", "xml-apis-ext-", ""},
        {"org.apache.ant", "ant-1,ant-launcher-", ""},
        {"org.junit", "junit-", "org.hamcrest.core;visibility:=reexport"},
        {"org.hamcrest.core", "hamcrest-core-", ""},
        {"org.apache.commons.jxpath", "commons-jxpath-", ""},
    };

    /** API-only jars whose packages the framework exports, and the framework and its launcher. */
    private static final List<String> LEFT_OUT = Arrays.asList("org.osgi.framework", "org.osgi.resource",
            "org.osgi.dto", "org.osgi.namespace.implementation", "org.osgi.service.log", "org.osgi.util.tracker",
            "org.eclipse.osgi", "org.eclipse.equinox.launcher", "org.eclipse.osgi.compatibility.state");

    /**
     * args[0] is the bundles folder, args[1] the plug-in jar and args[2] the Eclipse folder, which
     * is deleted first so every run starts empty. names maps each symbolic name to its file or
     * folder under plugins/. As a TreeMap it keeps osgi.bundles in alphabetical order.
     */
    public static void main(String[] args) throws IOException {
        File bundles = new File(args[0]);
        File eclipse = new File(args[2]);
        File plugins = new File(eclipse, "plugins");
        deleteTree(eclipse.toPath());
        plugins.mkdirs();
        Map<String, String> names = new TreeMap<>();
        String extension = null;

        for (File jar : bundles.listFiles()) {
            Attributes main;
            try (JarFile jf = new JarFile(jar)) {
                // A jar without a manifest gets empty attributes, so it has no symbolic name and
                // is skipped below.
                main = jf.getManifest() == null ? new Attributes() : jf.getManifest().getMainAttributes();
            }
            String bsn = main.getValue("Bundle-SymbolicName");
            // Jars matching a WRAPPED prefix are left to the second loop, even if they already
            // carry a symbolic name.
            if (bsn == null || wrapperOf(jar) != null) {
                continue;
            }
            // Directives after the name are dropped, e.g. "org.eclipse.ui;singleton:=true" gives
            // "org.eclipse.ui".
            bsn = bsn.split(";")[0].trim();
            // The version is used as written, e.g. symbolic name a.b with Bundle-Version 1.0.0
            // gives a.b_1.0.0.jar.
            String file = bsn + "_" + main.getValue("Bundle-Version") + ".jar";
            Files.copy(jar.toPath(), new File(plugins, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // This file name is written as the framework extension in config.ini. It stays null if
            // the folder has no such bundle.
            if (bsn.equals("org.eclipse.osgi.compatibility.state")) {
                extension = file;
            }
            if (bsn.equals("org.eclipse.equinox.launcher")) {
                // java -jar startup.jar starts this Eclipse
                Files.copy(jar.toPath(), new File(eclipse, "startup.jar").toPath());
            }
            // Bundles in LEFT_OUT are still copied to plugins/ but get no osgi.bundles entry.
            if (!LEFT_OUT.contains(bsn)) {
                names.put(bsn, file);
            }
        }
        // Each WRAPPED row gathers its matching jars from the whole folder. A row that matches no
        // jar makes no bundle.
        for (String[] w : WRAPPED) {
            List<File> jars = new ArrayList<>();
            for (File jar : bundles.listFiles()) {
                // Comparing by reference works because wrapperOf returns the row array itself. The
                // first row with a matching prefix wins.
                if (w == wrapperOf(jar)) {
                    jars.add(jar);
                }
            }
            if (!jars.isEmpty()) {
                names.put(w[0], wrap(w, jars, plugins));
            }
        }

        // The plug-in is unpacked as a folder, and names refers to the folder name just as it does
        // to jar names.
        File plugin = new File(plugins, "cz.dalnevel.unitcheck.eclipse_1.0.0");
        unpack(new File(args[1]), plugin);
        names.put("cz.dalnevel.unitcheck.eclipse", plugin.getName());

        List<String> entries = new ArrayList<>();
        // Three bundles start at level 2, and core.runtime starts at the default level 4 set
        // below. The rest are installed without "start", so they are not started at launch.
        for (String bsn : names.keySet()) {
            switch (bsn) {
                case "org.apache.felix.scr":
                case "org.eclipse.equinox.common":
                case "org.eclipse.equinox.event":
                    entries.add(bsn + "@2:start");
                    break;
                case "org.eclipse.core.runtime":
                    entries.add(bsn + "@start");
                    break;
                default:
                    entries.add(bsn);
            }
        }
        File config = new File(eclipse, "configuration");
        config.mkdirs();
        // The trailing empty string makes the file end with a newline.
        Files.writeString(new File(config, "config.ini").toPath(), String.join("\n",
                "osgi.bundles=" + String.join(",", entries),
                "osgi.bundles.defaultStartLevel=4",
                "osgi.framework.extensions=reference\\:file\\:" + extension,
                "eclipse.product=org.eclipse.platform.ide",
                "eclipse.application=org.eclipse.ui.ide.workbench",
                ""));
        // The count covers only the osgi.bundles entries, not the LEFT_OUT bundles that were
        // copied.
        System.out.println("Eclipse assembled in " + eclipse + " with " + entries.size() + " bundles");
    }

    /**
     * Returns the first WRAPPED row that has a prefix starting the jar's file name, or null. For
     * example, junit-<version>.jar gives the org.junit row.
     */
    private static String[] wrapperOf(File jar) {
        for (String[] w : WRAPPED) {
            for (String prefix : w[1].split(",")) {
                if (jar.getName().startsWith(prefix)) {
                    return w;
                }
            }
        }
        return null;
    }

    /** One bundle of the jars: their entries, all packages exported, the rest imported dynamically. */
    private static String wrap(String[] w, List<File> jars, File plugins) throws IOException {
        // The version comes from the first jar only. It is the text between the last '-' and
        // ".jar", so xmlgraphics-commons-1.3.jar gives "1.3" and then 1.3.0.
        String first = jars.get(0).getName();
        String version = osgiVersion(first.substring(first.lastIndexOf('-') + 1, first.length() - 4));
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", w[0]);
        a.putValue("Bundle-Version", version);
        // No Import-Package is computed, so DynamicImport-Package * lets the classes load any
        // exported package at run time.
        a.putValue("DynamicImport-Package", "*");
        if (!w[2].isEmpty()) {
            a.putValue("Require-Bundle", w[2]);
        }
        // packages gathers the package of every class across all jars, for Export-Package once all
        // entries are copied.
        TreeSet<String> packages = new TreeSet<>();
        File out = new File(plugins, w[0] + "_" + version + ".jar");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(out))) {
            TreeSet<String> written = new TreeSet<>();
            for (File jar : jars) {
                try (JarFile jf = new JarFile(jar)) {
                    for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
                        JarEntry entry = e.nextElement();
                        String name = entry.getName();
                        // Skips META-INF, which includes the source jars' manifests, directory
                        // entries, and names already taken. When names collide, the jar earlier in
                        // the list wins.
                        if (name.startsWith("META-INF/") || entry.isDirectory() || !written.add(name)) {
                            continue;
                        }
                        // A class in the default package, whose name has no '/', adds no export.
                        if (name.endsWith(".class") && name.contains("/")) {
                            packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
                        }
                        jos.putNextEntry(new JarEntry(name));
                        try (InputStream in = jf.getInputStream(entry)) {
                            in.transferTo(jos);
                        }
                    }
                }
            }
            // Each package is exported at the bundle version, e.g. p.q;version="1.3.0".
            List<String> exports = new ArrayList<>();
            for (String p : packages) {
                exports.add(p + ";version=\"" + version + "\"");
            }
            a.putValue("Export-Package", String.join(",", exports));
            // Export-Package is known only after every class has been seen, so the manifest entry
            // is written last.
            jos.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
            mf.write(jos);
        }
        return out.getName();
    }

    /** 1.3.04 gives 1.3.4, 1.3 gives 1.3.0. */
    private static String osgiVersion(String v) {
        String[] parts = (v + ".0.0").split("\\.");
        return Integer.parseInt(parts[0]) + "." + Integer.parseInt(parts[1]) + "." + Integer.parseInt(parts[2]);
    }

    private static void unpack(File jar, File dir) throws IOException {
        try (JarFile jf = new JarFile(jar)) {
            for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                File f = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // The parent folder is created here because a jar need not list directory entries
                // before the files in them.
                f.getParentFile().mkdirs();
                try (InputStream in = jf.getInputStream(entry); OutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
            }
        }
    }

    /**
     * Sorting paths in reverse order puts children before their parents, so each directory is
     * already empty when it is deleted. File.delete failures are ignored.
     */
    private static void deleteTree(Path p) throws IOException {
        if (Files.exists(p)) {
            try (var walk = Files.walk(p)) {
                walk.sorted((x, y) -> y.compareTo(x)).forEach(f -> f.toFile().delete());
            }
        }
    }
}
